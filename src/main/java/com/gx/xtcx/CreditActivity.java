/*
 * Shows the user's credit score and its detail records. onCreate binds the views, and then
 * GetCreditList builds a signed request from the app-wide token and user id and posts it through
 * AsyncThread. In the callback, the reply goes to xtcxJsonPacker, which also receives the score
 * and beat-count views, and the returned rows are shown in the list through lvCreditListAdapter.
 * The views must be bound before the request starts, because both the loading hint and the
 * callback use them.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvCreditListAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditActivity extends AppCompatActivity {

    private ImageView BackMenuBtn;//返回
    private TextView textViewCreditValue;//信用积分
    private TextView textViewBeatCount;
    private TextView textLoadingHint;//加载提示
    private ListView listViewCredit;//信用明细信息

    /**
     * Holds the rows parsed from the last reply. It is null until the first callback runs, and
     * each reply replaces it rather than adding to it.
     */
    private List<Map<String, Object>> listCredit = null;

    private XTApp xtapp;

    /**
     * 功能：查看信用积分细流信息
     */
    private void GetCreditList() {
        String strSecretCode;
        String strMacCode;
        String strRequestTime;
        String strRequestToken;
        String strRequestUserUUID;
        String strRequestTransmitKey;

        String retrminfo;

        xtapp = (XTApp)this.getApplicationContext();

        strRequestTime = PubVoidUtil.getCurrentMillis();
        retrminfo = xtapp.getToken();
        strRequestToken = retrminfo;
        strRequestUserUUID = xtapp.getUserUUID();

        //将请求的必要参数按ASCII排序，才能进行verifyCode的SHA256单项加密
        strMacCode = "time" + strRequestTime + "token" + retrminfo + "userUUID" + strRequestUserUUID + "123456";
        // The digest is computed here from the plain token and user id, before the next lines
        // overwrite strRequestToken and strRequestUserUUID with their encrypted forms; moving it
        // below them would sign different text.
        strSecretCode = SHA256Utils.getVerifyCode(strMacCode);

        //将请求的必要参数token和userUUID加密，准备传输。
        strRequestTransmitKey = xtapp.getTransmitKey();
        strRequestToken = AESUtils.AESEncrypt(retrminfo, strRequestTransmitKey);
        strRequestUserUUID = AESUtils.AESEncrypt(strRequestUserUUID, strRequestTransmitKey);

        Map<String, String> map = new HashMap<String, String>();
        map.put("token", strRequestToken);
        map.put("time", strRequestTime);
        map.put("userUUID", strRequestUserUUID);
        map.put("verifyCode", strSecretCode);

        // Shown before the call and hidden first thing in the callback, so it is gone even when
        // parsing then throws and the list keeps its earlier adapter.
        textLoadingHint.setVisibility(View.VISIBLE);
        AsyncThread.connServerThread(0, this, NetInterface.findCreditRecordListUrl, map, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String resultBack) {
                try {
                    textLoadingHint.setVisibility(View.GONE);
                    listCredit = xtcxJsonPacker.findCreditRecordList(resultBack, xtapp.getTransmitKey(), textViewCreditValue, textViewBeatCount);

                    lvCreditListAdapter listAdapter = new lvCreditListAdapter(CreditActivity.this, listCredit);
                    listViewCredit.setAdapter(listAdapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        BackMenuBtn = (ImageView) this.findViewById(R.id.BackMenuBtn);
        textViewCreditValue = (TextView) this.findViewById(R.id.textViewCreditValue);
        textViewBeatCount = (TextView) this.findViewById(R.id.textViewBeatCount);
        listViewCredit = (ListView) this.findViewById(R.id.listViewStream);
        textLoadingHint = (TextView) this.findViewById(R.id.textViewLoadingHint);

        //返回按钮事件
        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditActivity.this.finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        // Must come before GetCreditList, which reads textLoadingHint, listViewCredit and the two
        // score views.
        initView();
        //获取信用积分
        GetCreditList();
    }

}
