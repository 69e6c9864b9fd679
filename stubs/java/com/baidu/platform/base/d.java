// Stand-in for the Baidu search SDK's query-builder base: a subclass fills the parameters in
// field a, a(domain) names the service URL, and b(domain) joins the two into the request URL.
package com.baidu.platform.base;

import com.baidu.platform.domain.b;

public abstract class d {

    public final QueryParams a = new QueryParams();

    /** The service URL the query goes to. */
    public String a(b domain) {
        return domain.d();
    }

    /** The full request URL: a(domain) followed by the parameters. */
    public String b(b domain) {
        String url = a(domain);
        String query = a.toQueryString();
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }
}
