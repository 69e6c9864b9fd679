// Stand-in for the Baidu map SDK's SDKInitializer (the real one loads the native map engine and
// checks the API key): it only records that initialize was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
