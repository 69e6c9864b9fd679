// Stand-in for the Baidu search SDK's reply-handler base: a subclass parses the service's reply
// in a(String) and passes the result to the listener in field a; a() is the kind of search.
package com.baidu.platform.base;

import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class c {

    /** Gets every result the handler makes. */
    public SearchListener a;
    private SearchType type = SearchType.UNKNOWN;

    /** Parses the service's reply and passes the result to a. */
    public abstract void a(String reply);

    public SearchType a() {
        return type;
    }

    public void a(SearchType type) {
        this.type = type;
    }

    /**
     * Returns true when the reply cannot be parsed, having set result.error to RESULT_NOT_FOUND;
     * false leaves the result alone for the caller to fill. A null or blank reply is always
     * unusable; with jsonRequired, so is a reply that is not a JSON object.
     */
    protected boolean a(String reply, SearchResult result, boolean jsonRequired) {
        boolean unusable = reply == null || reply.trim().length() == 0;
        if (!unusable && jsonRequired) {
            try {
                new JSONObject(reply);
            } catch (JSONException e) {
                unusable = true;
            }
        }
        if (unusable) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return unusable;
    }
}
