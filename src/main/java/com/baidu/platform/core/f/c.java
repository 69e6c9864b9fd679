/*
 * Parses a suggestion-search reply into a SuggestionResult. The override a(String) passes the
 * string to the static parser only when the inherited three-argument a returns false. The parser
 * maps the status field to an error code. On status 0 the private helper copies each entry of the
 * result array into a SuggestionInfo list. The result then goes to this.a.a on every path.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c extends com.baidu.platform.base.c {

	/**
	 * 解析建议搜索返回的json字符串
	 */
	public static boolean a(String response, SuggestionResult result) {
		JSONObject json = null;
		int status = 0;

		try {
			json = new JSONObject(response);
			if (json == null) {
				return false;
			}

			// 获取suggestion所需的内容
			status = json.optInt("status");
			// optInt gives 0 for a missing status, so that reply also reaches the success parser;
			// any status other than 0, 1 or 2, e.g. 5, becomes RESULT_NOT_FOUND.
			switch (status) {
			case 0: // 0代表成功
				a(json, result);
				break;
			case 1: // 1表示服务内部错误
				result.error = SearchResult.ERRORNO.SEARCH_SERVER_INTERNAL_ERROR;
				break;
			case 2: // 2表示参数错误
				result.error = SearchResult.ERRORNO.SEARCH_OPTION_ERROR;
				break;
			default:
				result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// 服务器返回json格式结果内部异常
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		return false;
	}

	private static boolean a(JSONObject json,
			SuggestionResult result) {

		JSONArray jsonArray = null;

		if (null == json) {
			return false;
		}

		// 表示服务请求成功，有查询结果
		result.error = SearchResult.ERRORNO.NO_ERROR;

		jsonArray = json.optJSONArray("result");
		// An absent or empty array replaces the NO_ERROR set above with RESULT_NOT_FOUND but still
		// returns true, and the suggestion list is left unset.
		if (null == jsonArray || 0 == jsonArray.length()) {
			// 查询无结果
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return true;
		}

		ArrayList<SuggestionResult.SuggestionInfo> allSuggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
		// 获取结果记录数
		int num = jsonArray.length();

		for (int i = 0; i < num; i++) {

			JSONObject jsonItem = (JSONObject) jsonArray.opt(i);
			// Null elements are skipped, so the list can hold fewer entries than num.
			if (jsonItem != null) {

				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				String field = null;

				// 获取name字段
				field = jsonItem.optString("name");
				if (field != null) {
					info.key = field;
				}

				// 获取city字段
				field = jsonItem.optString("city");
				if (field != null) {
					info.city = field;
				}

				// 获取区域地址
				field = jsonItem.optString("district");
				if (field != null) {
					info.district = field;
				}

				// 获取uid
				field = jsonItem.optString("uid");
				if (field != null) {
					info.uid = field;
				}

				// 获取poi的经纬度
				JSONObject locationObj = jsonItem.optJSONObject("location");
				// pt stays unset when the entry has no location object; inside one, a missing lat
				// or lng becomes NaN through optDouble.
				if (locationObj != null) {
					info.pt = new LatLng(locationObj.optDouble("lat"),locationObj.optDouble("lng"));
				}

				allSuggestions.add(info);
			}
		}

		result.setSuggestionInfo(allSuggestions);
		return true;
	}

	/**
	 * 处理建议搜索的json字符串
	 */
	@Override
	public void a(String jsonInfo) {

		SuggestionResult result = new SuggestionResult();
		
		if (!a(jsonInfo, result,true)) {
			a(jsonInfo, result);
		}

		this.a.a(result);
	}

}
