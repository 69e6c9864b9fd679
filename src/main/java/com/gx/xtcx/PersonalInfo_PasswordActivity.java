/*
 * Lets a signed-in user change their password by checking that the new and confirmation entries
 * match and then posting a signed request. The button handler set up in initView does the match
 * check before UpdatePassword is called. UpdatePassword reads the token, user UUID and transmit
 * key from the XTApp application object, so those must already be held there. The server's reply
 * is parsed in the async callback and shown only as a toast; the screen stays open either way.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.Map;

public class PersonalInfo_PasswordActivity extends AppCompatActivity {

    private ImageView BackMenuBtn;
    private TextView DonePassBtn;
    private EditText editText_OldPassCode;
    private EditText editText_NewPassCode;
    private EditText editText_ConfPassCode;

    private XTApp xtapp;




    /**
     * Hashes both passwords, signs the request, AES-encrypts the fields and posts it. The confirm
     * field is checked by the caller; the server reply is only shown as a toast.
     */
    private void UpdatePassword(String OldPw, String NewPw){
        // The application object is fetched again on every call, so the token, UUID and key always
        // come from its current state.
        xtapp = ((XTApp) getApplicationContext());
        String newPW = SHA256Utils.SHAEncrypt(NewPw);
        String oldPW = SHA256Utils.SHAEncrypt(OldPw);

        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();

        // The signing string lists each key in alphabetical order followed by its value, then a
        // fixed suffix. For example, with hashes N and O, time T, token K and UUID U it reads
        // "newPasswordNpasswordOtimeTtokenKuserUUIDU" plus the suffix. The values are the SHA-256
        // hashes before AES is applied, so the signature is built from plaintext hashes, not from
        // the sent ciphertext.
        String str = "newPassword" + newPW
                + "password" + oldPW
                + "time" + time
                + "token" + token
                + "userUUID" + userUUID
                + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(str);

        // Only token, userUUID and the two password hashes are encrypted; time and verifyCode go
        // out as they are. The encryption has to come after getVerifyCode, because the signature
        // is built from the values before encryption.
        String tTK = xtapp.getTransmitKey();
        token = AESUtils.AESEncrypt(token, tTK);
        userUUID = AESUtils.AESEncrypt(userUUID, tTK);
        oldPW = AESUtils.AESEncrypt(oldPW, tTK);
        newPW = AESUtils.AESEncrypt(newPW, tTK);

        Map<String, String> paramA = new HashMap<>();
        paramA.put("token", token) ;
        paramA.put("time", time);
        paramA.put("userUUID", userUUID);
        paramA.put("password", oldPW);
        paramA.put("newPassword", newPW);
        paramA.put("verifyCode", verifyCode);
        AsyncThread.AsyncCallback cb = new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String respStr) {
                try{
                    // A response that fails to parse is logged and shown as 操作失败.
                    String msg = xtcxJsonPacker.updatePassword(respStr);
                    PubVoidUtil.ShowToastMessage(PersonalInfo_PasswordActivity.this, msg);
                }catch(Exception e){
                    e.printStackTrace();
                    PubVoidUtil.ShowToastMessage(PersonalInfo_PasswordActivity.this, "操作失败");
                }
            }
        };
        AsyncThread.connServerThread(0, this, NetInterface.updatePasswordUrl, paramA, cb);
    }






    private void initView(){
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        DonePassBtn = (TextView) findViewById(R.id.DonePassBtn);
        editText_OldPassCode = (EditText) findViewById(R.id.editText_OldPassCode);
        editText_NewPassCode = (EditText) findViewById(R.id.editText_NewPassCode);
        editText_ConfPassCode = (EditText) findViewById(R.id.editText_ConfPassCode);


        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DonePassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String OldPw = editText_OldPassCode.getText().toString();
                String NewPw = editText_NewPassCode.getText().toString();
                // An empty old password is not rejected here; only a mismatch between the new and
                // confirmation fields stops the request.
                if (!NewPw.equals(editText_ConfPassCode.getText().toString())) {
                    PubVoidUtil.ShowToastMessage(PersonalInfo_PasswordActivity.this, "两次输入的密码不一致");
                    return;
                }
                UpdatePassword(OldPw, NewPw);
            }
        });
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info__password);
        initView();
    }
}
