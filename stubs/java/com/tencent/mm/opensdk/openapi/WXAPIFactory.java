// Stand-in for the WeChat open SDK's WXAPIFactory: makes IWXAPI handles and remembers which app
// ids were registered (isRegistered, for tests).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class WXAPIFactory {

    private static final Set<String> registeredAppIds = new HashSet<String>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }

    public static synchronized boolean isRegistered(String appId) {
        return registeredAppIds.contains(appId);
    }

    static synchronized void register(String appId) {
        registeredAppIds.add(appId);
    }
}
