/*
 * Runs a two-page flow that authorizes a credit query and then shows the resulting score. Page one
 * shows the user's photo and takes a name and an ID number. Confirming sends them AES-encrypted
 * with the app's transmit key and signed with a verify code from SHA256Utils, and a success reply
 * triggers a second request for the score. When that request succeeds, the score is written to
 * page two and the pager moves there. Both steps share XTApp's token and transmit key, and swiping
 * is blocked so only the code changes pages.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.lvAdapter.MyViewPageAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncImageLoader;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RoundImageView;
import com.gx.utils.SHA256Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZhiMaCreditActivity extends AppCompatActivity
{
    /**
     * Refreshed from getApplicationContext at the start of each method that uses it.
     */
    private XTApp xtapp;               //XTApp对象

    private ImageView BackMenuBtn;
    private ViewPager zhimaViewPager;
    private View view1, view2;
    private ArrayList<View> viewList;

    private RoundImageView roundImageApp;  //头像
    private EditText editTextName;         //用户名称
    private EditText editTextUserIDNumber; //用户身份证号码
    private Button ConfirmEmpowerBtn;      //授权确定按钮

    private TextView textViewZhiMaValue;   //芝麻值

    private void ReadData()
    {
        // Must run after initView, because roundImageApp is found there. The photo URL from the
        // shared user holder is handed to AsyncImageLoader to fill it.
        xtapp = ((XTApp) getApplicationContext());
        xtcxJsonPacker.UserHolder userObj = xtapp.getUserHolder();
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.getDrawable(asyncImageLoader, userObj.photo, roundImageApp);
    }

    //芝麻信用用户授权
    private void ZMAuthority(String strName, String IDCode)
    {
        xtapp = ((XTApp) getApplicationContext());
        String time = PubVoidUtil.getCurrentMillis();
        String tokenValue = xtapp.getToken();

        String typeValue = "123456";
        // Key names and plain values are joined in key-name order with a fixed suffix. For IDCode
        // X, name N, time 1000 and token T the text is IDCodeXnameNtime1000tokenT123456.
        String strEnditValue = "IDCode" + IDCode + "name" + strName + "time" + time + "token" +
                tokenValue + typeValue;
        String verifyCode = SHA256Utils.getVerifyCode(strEnditValue);

        // Read from XTApp at call time, so it must already have been set through setTransmitKey
        // when the user confirms.
        String TransmitKey = xtapp.getTransmitKey();
        String EncryptTokenValue = AESUtils.AESEncrypt(tokenValue, TransmitKey);
        String EncryptStrName = AESUtils.AESEncrypt(strName, TransmitKey);
        String EncryptIDCode = AESUtils.AESEncrypt(IDCode, TransmitKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", EncryptTokenValue);
        params.put("time", time);
        params.put("name", EncryptStrName);
        params.put("IDCode", EncryptIDCode);
        params.put("verifyCode", verifyCode);

        AsyncThread.AsyncCallback callback = new AsyncThread.AsyncCallback()
        {
            @Override
            public void GetPostReturnProc(String result)
            {
                try
                {
                    xtcxJsonPacker.ZMXYUserHolder userZMXY = xtcxJsonPacker.getZMXYUserInfo(result, xtapp.getTransmitKey());
                    // Code 1 starts the score request with the returned ZMXYUserInfo. The server's
                    // message is shown in every case that does not throw, whether it succeeded or
                    // not.
                    if(userZMXY.code == 1)
                    {
                        //获取芝麻分
                        ZMXYCreditScore(userZMXY.ZMXYUserInfo);
                    }
                    PubVoidUtil.ShowToastMessage(ZhiMaCreditActivity.this, userZMXY.strInfo);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any exception during parsing, including a null holder, ends with a generic
                    // failure message.
                    PubVoidUtil.ShowToastMessage(ZhiMaCreditActivity.this, "操作失败");
                }
            }
        };
        AsyncThread.connServerThread(0, this,
                NetInterface.getZMXYUserInfoUrl, params, callback);
    }

    //芝麻信用分获取
    private void ZMXYCreditScore(String ZMXY_token)
    {
        xtapp = ((XTApp) getApplicationContext());
        String tokenValue = xtapp.getToken();
        String time = PubVoidUtil.getCurrentMillis();
        String TransmitKey = xtapp.getTransmitKey();
        String EncryptTokenValue = AESUtils.AESEncrypt(tokenValue, TransmitKey);
        // ZMXY_token is the value returned by the authorization step, and it is sent encrypted
        // with the same transmit key.
        String EncryptZMXY_token = AESUtils.AESEncrypt(ZMXY_token, TransmitKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", EncryptTokenValue);
        params.put("time", time);
        params.put("ZMXY_token", EncryptZMXY_token);

        AsyncThread.AsyncCallback callback = new AsyncThread.AsyncCallback()
        {
            @Override
            public void GetPostReturnProc(String result)
            {
                try
                {
                    xtcxJsonPacker.ZMXYHolder zmxyValue = xtcxJsonPacker.getZMXY(result);
                    // Any code other than 1 leaves the user on page one with no message.
                    if(zmxyValue.code == 1)
                    {
                        //显示芝麻分,进入芝麻信用界面
                        textViewZhiMaValue.setText(String.valueOf(zmxyValue.ZMXYCreditScore));
                        // Page index 1 is view2, which initView adds second.
                        zhimaViewPager.setCurrentItem(1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    PubVoidUtil.ShowToastMessage(ZhiMaCreditActivity.this, "操作失败");
                }
            }
        };
        AsyncThread.connServerThread(0, this,
                NetInterface.getZMXYUrl, params, callback);
    }

    private void initView()
    {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        zhimaViewPager = (ViewPager) findViewById(R.id.zhimaViewPager);
        // view1 is the authorization form and view2 the score page. Their order in viewList fixes
        // the pager indices used elsewhere.
        view1 = View.inflate(this, R.layout.layout_zhi_ma_confirm_empower, null);
        view2 = View.inflate(this, R.layout.layout_zhi_ma_complete, null);
        viewList = new ArrayList<View>();
        viewList.add(view1);
        viewList.add(view2);

        MyViewPageAdapter adapter = new MyViewPageAdapter(viewList);
        zhimaViewPager.setAdapter(adapter);
        zhimaViewPager.setCurrentItem(0);

        roundImageApp = (RoundImageView) view1.findViewById(R.id.roundImageApp);
        editTextName = (EditText) view1.findViewById(R.id.editTextName);
        editTextUserIDNumber = (EditText) view1.findViewById(R.id.editTextUserIDNumber);
        ConfirmEmpowerBtn = (Button) view1.findViewById(R.id.ConfirmEmpowerBtn);

        textViewZhiMaValue = (TextView) view2.findViewById(R.id.textViewZhiMaValue);

        // Returning true consumes every touch, so the user cannot swipe; pages change only through
        // setCurrentItem.
        zhimaViewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        BackMenuBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        ConfirmEmpowerBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both fields are sent as typed, with no trimming or empty check.
                String strName = editTextName.getText().toString();
                String IDCode = editTextUserIDNumber.getText().toString();
                ZMAuthority(strName, IDCode);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_ma_credit);
        initView();
        ReadData();
    }
}
