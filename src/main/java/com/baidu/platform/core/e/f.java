/*
 * Builds a ShareUrlResult from a URL-resolution reply: a state of success gives the url with
 * NO_ERROR, while a null reply, any other state or a JSON parse failure gives RESULT_NOT_FOUND,
 * and the result is then handed to a.a.
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.share.ShareUrlResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短串解析结果处理类
 */
public class f extends com.baidu.platform.base.c {

	@Override
	public void a(String jsonInfo) {

		ShareUrlResult result = new ShareUrlResult();
		JSONObject json = null;

		if (jsonInfo != null) {
			try {
				json = new JSONObject(jsonInfo);
				if (json != null) {
					// optString never yields null here, so a reply lacking state simply fails the
					// comparison and counts as not found.
					if (json.optString("state").equals("success")) {
						result.setUrl(json.optString("url"));
						result.setType(a().ordinal());
						result.error = SearchResult.ERRORNO.NO_ERROR;
					} else {
						result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			}
		} else {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		a.a(result);
	}
}
