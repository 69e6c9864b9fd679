/*
 * Handles new-user registration in two network steps: asking the server to text a verification
 * code to a phone number, then sending the registration itself. Both requests encrypt their
 * sensitive fields with the RSA public key held by XTApp, where other screens use the AES transmit
 * key. Registration also signs the request with a SHA-256 verify code built from the plaintext
 * values. A successful registration closes the screen, and a failure shows the server's message.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RSAUtils;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    private ImageView BackMenuBtn;//返回按钮
    private EditText editTextUserPhone;//手机号码
    private EditText editTextVerifyCode;//验证码
    private EditText editTextPassword;//密码
    private EditText editTextPasswordAgent;//密码重复
    private Button VerifyCodeBtn;//验证码按钮
    private Button UserRegistryBtn;//注册
    private TextView UserProtocolBtn;//使用协议
    private XTApp xtapp;//全局变量

    /**
     * Sends only the RSA-encrypted phone number as it was typed, with no format or empty check.
     * The user must call this before UserRegistry, because the code they receive by SMS has to be
     * typed into editTextVerifyCode.
     */
    private void SendRegistryCode(){
        xtapp = (XTApp) getApplicationContext();
        String TPublicKey = xtapp.getSPublicKey();
        String telephone = RSAUtils.RSAEncrypt(editTextUserPhone.getText().toString(), TPublicKey);

        Map<String, String> paramsA = new HashMap<>();
        paramsA.put("telephone", telephone);
        AsyncThread.AsyncCallback cb_uat = new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String respStr) {
                try{
                    // A code of 1 means success and gets a fixed toast; any other code shows the
                    // server's strInfo text. A parse exception is only printed, so the user sees
                    // nothing in that case.
                    xtcxJsonPacker.standardHolder stad = xtcxJsonPacker.sendRegistCode(respStr);
                    if(stad.code == 1){
                        PubVoidUtil.ShowToastMessage(RegisterActivity.this, "请求已发送,请注意查看短信");
                    }else
                        PubVoidUtil.ShowToastMessage(RegisterActivity.this, stad.strInfo);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // This call passes 4 as the first argument, where every other request in these screens
        // passes 0.
        AsyncThread.connServerThread(4, this, NetInterface.sendRegistCodeUrl, paramsA, cb_uat);
    }

    //显示内嵌浏览器
    private void ShowWebView(String titlestr, String urlstr){
        Intent intent = new Intent(this, WebURLActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", titlestr);
        bundle.putString("url", urlstr);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * The telephone passed in is the raw text. It goes into the signature unencrypted and is
     * RSA-encrypted only for sending.
     */
    private void UserRegistry(String telephone, String password, String verificationCode){
        xtapp = ((XTApp) getApplicationContext());
        String TPublicKey = xtapp.getSPublicKey();//RSA公钥
        String pass = SHA256Utils.SHAEncrypt(password);
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();

        // The invitation code is a fixed value here, not user input. It is both signed and sent in
        // plain text.
        String invitationCode = "123456";
        // The keys are in alphabetical order, each followed by its value and then a fixed suffix.
        // For example, with hash H, phone P, time T, token K and code C the string reads
        // "invitationCode123456passwordHtelephonePtimeTtokenKverificationCodeC" plus the suffix.
        // The password appears as its SHA-256 hash, never in raw form.
        String str ="invitationCode" + invitationCode
                + "password" + pass
                + "telephone" + telephone
                + "time" + time
                + "token" + token
                + "verificationCode" + verificationCode
                + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(str);

        // Only token, telephone and the password hash are RSA-encrypted, and only after the
        // signature has been built from their plain values. Time, invitationCode, verificationCode
        // and verifyCode are sent unencrypted.
        token = RSAUtils.RSAEncrypt(token, TPublicKey);
        telephone = RSAUtils.RSAEncrypt(telephone, TPublicKey);
        pass = RSAUtils.RSAEncrypt(pass, TPublicKey);

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("time", time);
        params.put("telephone", telephone);
        params.put("password", pass);
        params.put("invitationCode", invitationCode);
        params.put("verificationCode", verificationCode);
        params.put("verifyCode", verifyCode);
        AsyncThread.AsyncCallback cb = new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String respStr) {
                try{
                    xtcxJsonPacker.standardHolder sh = xtcxJsonPacker.UserRegistry(respStr);
                    // On code 1 the activity is finished and the server message is still shown. On
                    // any other code the screen stays open with the message, so the user can
                    // correct the entries and try again.
                    if(sh.code == 1){
                        RegisterActivity.this.finish();
                    }
                    PubVoidUtil.ShowToastMessage(RegisterActivity.this, sh.strInfo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        AsyncThread.connServerThread(0, this, NetInterface.RegistUrl, params, cb);
    }



    private void initView(){
        BackMenuBtn = (ImageView)findViewById(R.id.BackMenuBtn);
        editTextUserPhone = (EditText)findViewById(R.id.editTextUserPhone);
        editTextVerifyCode = (EditText)findViewById(R.id.editTextVerifyCode);
        editTextPassword = (EditText)findViewById(R.id.editTextPassword);
        editTextPasswordAgent = (EditText)findViewById(R.id.editTextPasswordAgent);
        VerifyCodeBtn = (Button)findViewById(R.id.VerifyCodeBtn);
        UserRegistryBtn = (Button)findViewById(R.id.UserRegistryBtn);
        UserProtocolBtn = (TextView) findViewById(R.id.UserProtocolBtn);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        VerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendRegistryCode();
            }
        });


        UserRegistryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String telephone = editTextUserPhone.getText().toString();
                String password = editTextPassword.getText().toString();
                // The mismatch check runs before the verification code is read. Empty fields are
                // not rejected, and matching empty passwords still reach UserRegistry.
                if(!password.equals(editTextPasswordAgent.getText().toString())){
                    PubVoidUtil.ShowToastMessage(RegisterActivity.this, "两次输入的密码不一致");
                    return;
                }
                String verificationCode = editTextVerifyCode.getText().toString();
                UserRegistry(telephone, password, verificationCode);
            }
        });

        UserProtocolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowWebView("用户协议", "");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }
}
