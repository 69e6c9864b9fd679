// Stand-in for the WeChat open SDK's BaseReq: a request sent to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    /** The kind of request, e.g. 5 for a payment. */
    public abstract int getType();
}
