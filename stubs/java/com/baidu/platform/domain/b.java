// Stand-in for the Baidu search SDK's service-address holder: d() is the service URL a query
// builder (base.d) sends its parameters to.
package com.baidu.platform.domain;

public class b {

    private final String serviceUrl;

    public b(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String d() {
        return serviceUrl;
    }
}
