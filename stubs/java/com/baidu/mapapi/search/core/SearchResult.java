// Stand-in for the Baidu search SDK's SearchResult: the base of every search result, whose
// public error field says whether and why the search failed.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        SEARCH_SERVER_INTERNAL_ERROR,
        SEARCH_OPTION_ERROR
    }

    public ERRORNO error;
}
