/*
 * Turns a SuggestionSearchOption into request parameters: the constructor stores keyword, region,
 * optional location, city_limit, from and output as key/value pairs through a.a, and the override
 * of a returns bizRequest.d().
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.search.sug.SuggestionSearchOption;

/**
 * 
 * 搜索建议接口URL信息的构造类
 */
public class d extends com.baidu.platform.base.d {

	/**
	 * 搜索建议接口URL信息的构造类的构造函数
	 * 
	 * @param option
	 *            搜索建议接口query参数内容
	 */
	public d(SuggestionSearchOption option) {

		a(option);
	}

	/**
	 * 将搜索建议接口query参数赋予给属性参数变量中
	 * 
	 * @param option
	 *            信息查询query参数内容
	 */
	private void a(SuggestionSearchOption option) {

		a.a("q", option.mKeyword);
		a.a("region", option.mCity);
		if(option.mLocation != null){
			// Sent as latitude then longitude joined by a comma, e.g. 39.9,116.4, and omitted
			// entirely when no location is set.
			a.a("location", option.mLocation.latitude+","+option.mLocation.longitude);
		}
		if(!option.mCityLimit){
			a.a("city_limit", "false");
		}else{
			a.a("city_limit", "true");
		}
		a.a("from", "android_map_sdk");
		a.a("output", "json");
	}

	@Override
	public String a(com.baidu.platform.domain.b bizRequest) {
		
        return bizRequest.d();
	}

}
