/*
 * Logs in with the phone number and password the user types. UserLoginProc hashes the password and
 * builds a verify code from the plain values. It then RSA-encrypts token, phone and hashed
 * password with the server's public key, and sends the app's own public key in the clear. On reply
 * code 1 the callback stores login status, user UUID and transmit key in XTApp and closes the
 * screen; any other code shows the server's message. The other buttons close the screen or open
 * the forgot-password and register screens.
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

public class LoginActivity extends AppCompatActivity {


	private EditText editTextUserPhone,editTextUserPassword;
	private Button LoginBtn;
	private TextView ForgetPassBtn;
	private Button RegisterBtn;
	
	private ImageView BackMenuBtn;

    private XTApp xtapp;
    
    private void UserLoginProc()
    {
    	String strSPublicKey,strAPublicKey,strPassword,strPhone,strToken,strTime,strVerifyCode;
    	String strsPassword,strsUserName,strsToken;
    	
    	strSPublicKey=xtapp.getSPublicKey();
    	strAPublicKey=xtapp.getAppPublicKey();
    	// The password is hashed first, so both the verify code and the encrypted field carry the
    	// hash, never the typed text.
    	strPassword=SHA256Utils.SHAEncrypt(editTextUserPassword.getText().toString());
    	strToken=xtapp.getToken();
    	strPhone=editTextUserPhone.getText().toString();
    	strTime=PubVoidUtil.getCurrentMillis();
    	String seed="123456";
    	// Field names run alphabetically, aPublicKey, password, time, token, username, then the
    	// seed. The hash is over plain values, so the server must decrypt the fields before it can
    	// check it.
    	strVerifyCode=SHA256Utils.getVerifyCode("aPublicKey"+strAPublicKey+"password"+strPassword+
    			"time"+strTime+"token"+strToken+"username"+strPhone+seed);
    	// If any of the three encryptions throws, the outer catch shows the failure toast and no
    	// request is sent.
    	try {
			strsToken=RSAUtils.RSAEncrypt(strToken, strSPublicKey);
			strsUserName=RSAUtils.RSAEncrypt(strPhone, strSPublicKey);
			strsPassword=RSAUtils.RSAEncrypt(strPassword, strSPublicKey);
			
			Map<String,String> params = new HashMap<String,String>();
            params.put("token", strsToken);
            params.put("time", strTime);
            params.put("username", strsUserName);
            params.put("password", strsPassword);
            // Sent unencrypted because the reply is decoded with the matching private key in the
            // callback.
            params.put("aPublicKey", strAPublicKey);
            params.put("verifyCode",strVerifyCode);
            
            AsyncThread.connServerThread(1, this, NetInterface.LoginUrl, params, new AsyncThread.AsyncCallback() {
    			
    			@Override
    			public void GetPostReturnProc(String strJson) {
    				xtcxJsonPacker.LoginHolder mHolder;
    				try {
    					mHolder=xtcxJsonPacker.UserLogin(strJson,xtapp.getAppPrivateKey());
    					// Only code 1 counts as success; any other code keeps the screen open and
    					// shows mHolder.strInfo.
    					if (mHolder.code==1) 
    					{
    						xtapp.setStatus(true);
    						xtapp.setUserUUID(mHolder.userUUID);
    						// IntegralActivity and the profile screens encrypt token and UUID with
    						// this key, so their requests depend on a successful login here.
    						xtapp.setTransmitKey(mHolder.transmitKey);
    						
    						finish();
    					}
    					else{
        					PubVoidUtil.ShowToastMessage(LoginActivity.this, mHolder.strInfo);
    					}
    					
					} catch (Exception e) {
						e.printStackTrace();
						PubVoidUtil.ShowToastMessage(LoginActivity.this, "操作失败");
					}
    			}
    		});
            
            
		} catch (Exception e) {
			e.printStackTrace();
			PubVoidUtil.ShowToastMessage(LoginActivity.this, "操作失败");
		}
    }
	
	
	private void initView()
	{
		// XTApp is fetched here rather than in onCreate. The login button is wired below, so xtapp
		// is set before any click can reach UserLoginProc.
		xtapp=(XTApp) getApplicationContext();
		
		BackMenuBtn= (ImageView) findViewById(R.id.BackMenuBtn);
        editTextUserPhone=(EditText) findViewById(R.id.editTextUserPhone);
        editTextUserPassword=(EditText) findViewById(R.id.editTextUserPassword);
        LoginBtn=(Button) findViewById(R.id.LoginBtn);
        ForgetPassBtn=(TextView) findViewById(R.id.ForgetPassBtn);
        RegisterBtn=(Button) findViewById(R.id.RegisterBtn);
		
		BackMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserLoginProc();
			}
		});
		
		ForgetPassBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		Intent intent=new Intent(LoginActivity.this,ForgetPasswordActivity.class);             
                startActivity(intent);
			}
		});
		
		RegisterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);             
                startActivity(intent);
			}
		});
		
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}

}
