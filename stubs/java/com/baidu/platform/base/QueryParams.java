// Stand-in for the Baidu search SDK's URL parameter collector (field a of a query builder,
// base.d): keeps the parameters in the order added and joins them URL-encoded.
package com.baidu.platform.base;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class QueryParams {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Adds or replaces a parameter; a null value is sent as empty. */
    public void a(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public String get(String key) {
        return params.get(key);
    }

    /** "key=value&..." in the order added, UTF-8 URL-encoded. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
