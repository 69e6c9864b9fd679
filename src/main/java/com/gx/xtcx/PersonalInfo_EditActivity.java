/*
 * Edits the nickname and sex. getUserInfo pre-fills both fields from XTApp's UserHolder. Save
 * sends them with the AES-encrypted token and UUID and a verify code to the update endpoint. On
 * code 1 the new values are written back into XTApp, so screens that later read the holder see
 * them. The server's message is shown either way, and the screen stays open.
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

public class PersonalInfo_EditActivity extends AppCompatActivity {
	private ImageView BackMenuBtn;
	private TextView SaveInfoBtn;
	
	private EditText editText_Name,editText_Sexual;

	private XTApp xtapp;
	/**
	 * Used only to pre-fill the two fields; saving reads the EditTexts instead.
	 */
	private xtcxJsonPacker.UserHolder UserData;

	private void UpdatePersonalBaseInfo()
	{
		String strNickName,strSex,strToken,strUserUUID,strTransmitUserUUID,strVerifyCode;
		String strTime,strTransmitToken;
		
		strNickName=editText_Name.getText().toString();
		strSex=editText_Sexual.getText().toString();
		strTime=PubVoidUtil.getCurrentMillis();
		strToken=xtapp.getToken();
		strUserUUID=xtapp.getUserUUID();
		
		String transmit_key=xtapp.getTransmitKey();
		strTransmitToken=AESUtils.AESEncrypt(strToken, transmit_key);
		strTransmitUserUUID=AESUtils.AESEncrypt(strUserUUID, transmit_key);

		String seed="123456";
		// The order is nickname, sex, time, token, userUUID, seed, all plain. For example,
		// nickname "Amy" and sex "F" start the string as "nicknameAmysexFtime...". Nickname and
		// sex also travel unencrypted in the params.
		strVerifyCode=SHA256Utils.getVerifyCode("nickname"+strNickName+"sex"+strSex+"time"+strTime+"token"+strToken+"userUUID"+strUserUUID+seed);
		
		Map<String,String> params = new HashMap<String,String>();
        params.put("token", strTransmitToken);
        params.put("time", strTime);
        params.put("userUUID", strTransmitUserUUID);
        params.put("nickname", strNickName);
        params.put("sex", strSex);
        params.put("verifyCode",strVerifyCode);
        
        // The callback uses strNickName and strSex as they were captured when Save was tapped.
        // Text typed after the tap does not reach the cache.
        AsyncThread.connServerThread(6, this, NetInterface.updateBaseInfoUrl, params, new AsyncThread.AsyncCallback() {
			
			@Override
			public void GetPostReturnProc(String strJson) {
				xtcxJsonPacker.standardHolder mHolder;
				
				try {
					mHolder=xtcxJsonPacker.updateBaseInfo(strJson);
					if (mHolder.code==1) 
					{
						// The cache changes only on success; a failed update leaves the old values
						// in XTApp.
						xtapp.setUserPersonalInfo(strNickName, strSex);
					}
					PubVoidUtil.ShowToastMessage(PersonalInfo_EditActivity.this, mHolder.strInfo);
					
				} catch (Exception e) {
					e.printStackTrace();
					PubVoidUtil.ShowToastMessage(PersonalInfo_EditActivity.this, "操作失败");
				}
			}
		});
	}

	private void getUserInfo()
	{
		// xtapp is first set here. onCreate runs this after initView, and saving needs a click, so
		// xtapp is set before UpdatePersonalBaseInfo uses it.
		xtapp=(XTApp) getApplicationContext();
		UserData=xtapp.getUserHolder();

		editText_Name.setText(UserData.nickname);
		editText_Sexual.setText(UserData.sex);
	}

	private void initView() {
		BackMenuBtn= (ImageView) findViewById(R.id.BackMenuBtn);
		SaveInfoBtn=(TextView) findViewById(R.id.SaveInfoBtn);
		editText_Name=(EditText) findViewById(R.id.editText_Name);
		editText_Sexual=(EditText) findViewById(R.id.editText_Sexual);
		
		BackMenuBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		SaveInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UpdatePersonalBaseInfo();
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info__edit);
		initView();
		getUserInfo();
	}

}
