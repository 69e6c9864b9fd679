/*
 * Shows the signed-in user's coupons. onCreate binds the views and calls GetCoupons, which signs a
 * request with the current time, token and user id. It encrypts the token and user id with the
 * transmit key and shows a loading hint. The reply callback hides the hint, decodes the coupon
 * list with the same key and sets a new adapter on the list view. The back icon closes the screen.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvCouponAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends AppCompatActivity {
    private ImageView BackMenuBtn;
    private ListView listViewCoupon;
    private TextView textLoadingHint;

    private List<Map<String, Object>> listCoupons = null;

    private XTApp xtapp;

    private void GetCoupons(){
        // xtapp is set here rather than in onCreate, and the reply callback depends on it being
        // set before the request starts.
        xtapp = (XTApp) getApplicationContext();

        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        // Plain values are signed in the order time, token, userUUID, plus "123456". For example,
        // time "1000", token "t", userUUID "u" gives "time1000tokentuserUUIDu123456".
        String signSource = "time" + time + "token" + token + "userUUID" + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(signSource);

        String transmitKey = xtapp.getTransmitKey();
        // Encryption happens after signing, so the verify code covers the plain values while the
        // encrypted ones are sent.
        String PToken = AESUtils.AESEncrypt(token, transmitKey);
        String PUserUUID = AESUtils.AESEncrypt(userUUID, transmitKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", PToken);
        params.put("time", time);
        params.put("userUUID",PUserUUID);
        params.put("verifyCode", verifyCode);

        textLoadingHint.setVisibility(View.VISIBLE);

        AsyncThread.connServerThread(0,this,
                NetInterface.findPersonalCouponListUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try{
                    // Hidden before parsing so a failed parse still clears the loading hint.
                    textLoadingHint.setVisibility(View.GONE);
                    // The transmit key is read again here to decode the reply.
                    listCoupons = xtcxJsonPacker.findPersonalCouponList(result,xtapp.getTransmitKey());
                    lvCouponAdapter couponadapter = new lvCouponAdapter(CouponActivity.this,listCoupons);
                    listViewCoupon.setAdapter(couponadapter);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
    }

    private void initView(){
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        listViewCoupon = (ListView) findViewById(R.id.listViewStream);
        textLoadingHint = (TextView) findViewById(R.id.textViewLoadingHint);
        textLoadingHint.setVisibility(View.GONE);

        BackMenuBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CouponActivity.this.finish();
            }
        });

        listViewCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
        // initView must run first, since GetCoupons shows the hint and the callback fills the list
        // view bound there.
        GetCoupons();
    }
}
