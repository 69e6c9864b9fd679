package com.gx.xtcx;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncThread;
import com.gx.utils.PubVoidUtil;

class IntegralActivity$4 implements AsyncThread.AsyncCallback {
    final IntegralActivity activity;

    IntegralActivity$4(IntegralActivity activity) {
        this.activity = activity;
    }

    public void GetPostReturnProc(String strJson) {
        try {
            xtcxJsonPacker.ExchangeHolder resultHolder = xtcxJsonPacker.exchangeCoupon(strJson, this.activity.xtapp.getTransmitKey());
            if (resultHolder.code == 1) {
                this.activity.xtapp.setPoints(resultHolder.points);
                this.activity.textMyIntegral.setText(String.valueOf(this.activity.xtapp.getUserHolder().points));
            }
            PubVoidUtil.ShowToastMessage(this.activity, resultHolder.strInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
