/*
 * Shows the settings menu. Three rows each fetch a page URL from the server and open it in
 * WebURLActivity with a fixed title, one row opens the about screen, and a button logs out. The
 * logout button's background is chosen from the app's login status once, in onCreate, and a click
 * only sends the logout request while that status is true. Logout hashes the time, token and user
 * id into a verify code, sends the token and user id AES-encrypted, and on a result of 1 clears
 * the app data and closes.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate before initView, because the logout click handler reads the status from it.
     */
    private XTApp xtapp;

    private ImageView BackMenuBtn;

    private TableRow InstructionsRow;
    private TableRow CostCalcRow;
    private TableRow LawClauseRow;
    private TableRow AboutRow;
    private Button LogoutBtn;

    /**
     * Only the look changes here; the click handler checks the status again on its own.
     */
    private void ShowBtnStyle() {

        boolean stat = xtapp.getStatus();
        Drawable selectedBg;

        if (stat) {
            selectedBg = getResources().getDrawable(R.drawable.button_style);
        } else {
            selectedBg = getResources().getDrawable(R.drawable.button_style_disabled);
        }

        LogoutBtn.setBackgroundDrawable(selectedBg);
    }

    /**
     * The title and URL travel as string extras under the keys "title" and "url".
     */
    private void ShowWebView(String title, String url) {

        Intent intent = new Intent(SettingsActivity.this, WebURLActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    //用户登出
    private void UserLogout() {

        // Reads the same application object that onCreate already stored.
        xtapp = (XTApp) getApplicationContext();                              //globle对象
        String time = PubVoidUtil.getCurrentMillis();     //当前毫秒数
        String token = xtapp.getToken();                                      //获取Token
        String userUUID = xtapp.getUserUUID();                                //获取useruuid
        // Key-ordered pairs time, token and userUUID plus a fixed literal. For example, time 1000
        // gives a string starting "time1000token…". The hash covers the plain token and user id,
        // while the map below carries encrypted copies.
        String temp = "time" + time + "token" + token + "userUUID" + userUUID + "123456";

        String verifyCode =  SHA256Utils.getVerifyCode(temp); //验证码

        String transmitKey = xtapp.getTransmitKey();                          // 获取内部传输秘钥
        String userTokenForTransmit = AESUtils.AESEncrypt(token, transmitKey);
        String useruuidForTransmit = AESUtils.AESEncrypt(userUUID, transmitKey);

        Map<String, String> mapValues = new HashMap<String, String>();
        mapValues.put("token", userTokenForTransmit);
        mapValues.put("time", time);
        mapValues.put("userUUID", useruuidForTransmit);
        mapValues.put("verifyCode", verifyCode);

        AsyncThread.connServerThread(2, this, NetInterface.LogoutUrl,
                mapValues, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {

                        try {
                            int ret = xtcxJsonPacker.UserLogout(result);
                            // Only a result of 1 clears the stored app data; any other value keeps
                            // the session and shows a failure toast.
                            if (ret == 1) {
                                xtapp.ClearAppData();
                                finish();
                            } else {
                                PubVoidUtil.ShowToastMessage(SettingsActivity.this, "操作失败");
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PubVoidUtil.ShowToastMessage(SettingsActivity.this, "操作失败");
                        }
                    }
                });
    }

    private void initView() {

        this.BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        this.InstructionsRow = (TableRow) findViewById(R.id.InstructionsRow);
        this.CostCalcRow = (TableRow) findViewById(R.id.CostCalcRow);
        this.LawClauseRow = (TableRow) findViewById(R.id.LawClauseRow);
        this.AboutRow = (TableRow) findViewById(R.id.AboutRow);
        this.LogoutBtn = (Button) findViewById(R.id.LogoutBtn);

        this.BackMenuBtn.setOnClickListener(new View.OnClickListener() {     // 关闭界面
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        this.InstructionsRow.setOnClickListener(new View.OnClickListener() { // 使用说明
            @Override
            public void onClick(View v) {

                // The request has no parameters. A parse failure is only printed, so the user sees
                // no response to the tap.
                AsyncThread.connServerThread(0, SettingsActivity.this, NetInterface.getInstructionsURLUrl,
                        null, new AsyncThread.AsyncCallback() {
                            @Override
                            public void GetPostReturnProc(String result) {

                                try {

                                    String strUrl = xtcxJsonPacker.getInstructionsURL(result);
                                    ShowWebView("使用说明", strUrl);
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }
                        });
            }
        });

        // Same pattern as the instructions row, with the charging URL and its title.
        this.CostCalcRow.setOnClickListener(new View.OnClickListener() { // 计费信息
            @Override
            public void onClick(View v) {

                AsyncThread.connServerThread(0, SettingsActivity.this, NetInterface.getChargingURLUrl,
                        null, new AsyncThread.AsyncCallback() {
                            @Override
                            public void GetPostReturnProc(String result) {

                                try {

                                    String strUrl = xtcxJsonPacker.getChargingURL(result);
                                    ShowWebView("计费信息", strUrl);

                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }
                        });
            }
        });

        // Same pattern again, with the legal terms URL and its title.
        this.LawClauseRow.setOnClickListener(new View.OnClickListener() { // 法律条款
            @Override
            public void onClick(View v) {

                AsyncThread.connServerThread(0, SettingsActivity.this, NetInterface.getLawInfoURLUrl,
                        null, new AsyncThread.AsyncCallback() {
                            @Override
                            public void GetPostReturnProc(String result) {

                                try {

                                    String strUrl = xtcxJsonPacker.getLawInfoURL(result);
                                    ShowWebView("法律条款", strUrl);

                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                }
                            }
                        });
            }
        });

        this.AboutRow.setOnClickListener(new View.OnClickListener() { // 关于我们
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        this.LogoutBtn.setOnClickListener(new View.OnClickListener() { // 用户登出
            @Override
            public void onClick(View v) {

                // The status is read at click time, so if it changed after onCreate, the click
                // follows the current value while the background still shows the old one.
                boolean stat = xtapp.getStatus();
                if (stat) {
                    UserLogout();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        xtapp = ((XTApp) getApplicationContext());

        initView();

        // Runs after initView because LogoutBtn must already be bound.
        ShowBtnStyle();
    }
}
