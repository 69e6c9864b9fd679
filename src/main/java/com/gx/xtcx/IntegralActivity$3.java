package com.gx.xtcx;

import android.view.View;

import com.gx.lvAdapter.lvIntegralAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncThread;

class IntegralActivity$3 implements AsyncThread.AsyncCallback {
    final IntegralActivity activity;

    IntegralActivity$3(IntegralActivity activity) {
        this.activity = activity;
    }

    public void GetPostReturnProc(String strJson) {
        try {
            this.activity.textLoadingHint.setVisibility(View.GONE);
            this.activity.listIntegrals = xtcxJsonPacker.findCouponList(strJson, this.activity.xtapp.getTransmitKey(), this.activity.textMyIntegral);
            lvIntegralAdapter adapter = new lvIntegralAdapter(this.activity, this.activity.listIntegrals);
            this.activity.listViewIntegral.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
