/*
 * Shows the signed-in user's trips. On creation it requests page offset 0 with size 10, signed and
 * partly encrypted like the other account requests, and fills the list view with the parsed rows
 * through lvTripListAdapter. The loading hint is hidden in initView, shown just before the request
 * and hidden first thing in the reply callback.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvTripListAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripListActivity extends AppCompatActivity {


    private XTApp xtapp;
    /**
     * Null until the reply arrives, then replaced by the rows parsed with the transmit key.
     */
    private List<Map<String, Object>> listTrips = null;

    private ImageView BackMenuBtn;
    private ListView listViewMyTrip;
    private TextView textLoadingHint;

    /**
     * 获取行程列表
     */
    private void GetTripList() {

        xtapp = (XTApp) getApplicationContext();                                 //globle对象

        String time = PubVoidUtil.getCurrentMillis();     //当前毫秒数
        String token = xtapp.getToken();                                         //获取Token
        String userUUID = xtapp.getUserUUID();                                   //获取useruuid
        // Paging is fixed, so only the first page is ever requested; both values go into the hash
        // and are sent plain in the form.
        String pageOffset = "0";
        String pageSize = "10";
        // Key order is pageOffset, pageSize, time, token, userUUID, then a fixed literal; for
        // example, "pageOffset0pageSize10time1000token…".
        String temp = "pageOffset" + pageOffset + "pageSize" + pageSize
                + "time" + time + "token" + token + "userUUID" + userUUID + "123456";

        String verifyCode =  SHA256Utils.getVerifyCode(temp);       // 验证码

        String transmitKey = xtapp.getTransmitKey();                             // 获取秘钥
        String userTokenForTransmit = AESUtils.AESEncrypt(token, transmitKey);
        String useruuidForTransmit = AESUtils.AESEncrypt(userUUID, transmitKey);


        Map<String, String> mapValues = new HashMap<String, String>();   //map参数
        mapValues.put("token", userTokenForTransmit);
        mapValues.put("time", time);
        mapValues.put("userUUID", useruuidForTransmit);
        mapValues.put("pageOffset", pageOffset);
        mapValues.put("pageSize", pageSize);
        mapValues.put("verifyCode", verifyCode);

        // Shown before the request is sent; the callback hides it before parsing, so it is also
        // hidden when parsing fails.
        textLoadingHint.setVisibility(View.VISIBLE);

        AsyncThread.connServerThread(0, this, NetInterface.findTripListUrl,
                mapValues, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {

                        try {

                            textLoadingHint.setVisibility(View.GONE);
                            // The transmit key is read from the app again rather than reusing the
                            // local copy.
                            listTrips = xtcxJsonPacker.findTripList(result, xtapp.getTransmitKey());

                            // A new adapter is created for each reply and replaces any earlier
                            // one.
                            lvTripListAdapter adapter = new lvTripListAdapter(TripListActivity.this, listTrips);
                            listViewMyTrip.setAdapter(adapter);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PubVoidUtil.ShowToastMessage(TripListActivity.this, "操作失败");
                        }
                    }
                });
    }


    private void initView() {

        this.BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        this.listViewMyTrip = (ListView) findViewById(R.id.listViewStream);
        this.textLoadingHint = (TextView) findViewById(R.id.textViewLoadingHint);
        // Hidden at start so it appears only while GetTripList waits for a reply.
        textLoadingHint.setVisibility(View.GONE);

        this.BackMenuBtn.setOnClickListener(new View.OnClickListener() {     // 关闭界面
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        this.listViewMyTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_list);

        initView();

        // Runs after initView because the request shows textLoadingHint and the callback fills
        // listViewMyTrip.
        GetTripList();
    }

}
