/*
 * Builds a ShareUrlResult from a short-URL reply. The reply is parsed only when the inherited
 * a(jsonInfo, result, false) returns false. A status_sdk of 0 yields shorturl with NO_ERROR, and
 * any other status or a parse failure yields RESULT_NOT_FOUND. The result is then handed to a.a.
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.share.ShareUrlResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短串搜索结果处理类
 */
public class d extends com.baidu.platform.base.c {

	@Override
	public void a(String jsonInfo) {

		ShareUrlResult result = new ShareUrlResult();
		JSONObject json = null;

		// 获取错误code
		if (!a(jsonInfo, result, false)) {
			if (jsonInfo == null)
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			try {
				json = new JSONObject(jsonInfo);
				if (jsonInfo != null) {
					// optInt returns 0 when status_sdk is absent, so a reply without that key is
					// also taken as success.
					if ((json.optInt("status_sdk") ) == 0) {
						result.setUrl(json.optString("shorturl"));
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
		}
		a.a(result);
	}

}
