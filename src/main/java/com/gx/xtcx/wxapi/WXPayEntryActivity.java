package com.gx.xtcx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gx.xtcx.Constants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat starts this activity with the outcome of a payment. The outcome is posted on the event
 * bus as a Constants.WxPayResult, where DepositActivity picks it up, and the activity closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that carries no WeChat answer leaves nothing to wait for.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Constants.WxPayResult result;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = Constants.WxPayResult.success;
                break;
            case BaseResp.ErrCode.ERR_COMM:
                result = Constants.WxPayResult.fail;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = Constants.WxPayResult.cancle;
                break;
            default:
                result = Constants.WxPayResult.error;
                break;
        }
        EventBus.getDefault().post(result);
        finish();
    }
}
