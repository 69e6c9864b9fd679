// Stand-in for the Alipay SDK's PayTask (the real one hands the order to the Alipay app and
// blocks until the user is done): payV2 always answers that the user cancelled - resultStatus
// "6001", an empty result and a memo. A test can shadow payV2 to answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
