// Stand-in for the Baidu search SDK's search-kind enum: what a reply handler (base.c) is
// handling. Share-URL results carry its ordinal as their type.
package com.baidu.platform.base;

public enum SearchType {
    UNKNOWN,
    SUGGESTION_SEARCH,
    SHARE_URL_SEARCH
}
