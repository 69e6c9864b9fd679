// Stand-in for the Baidu search SDK's internal result listener: reply handlers (base.c) hand
// each parsed result to it through a(result).
package com.baidu.platform.base;

import com.baidu.mapapi.search.core.SearchResult;

public interface SearchListener {

    void a(SearchResult result);
}
