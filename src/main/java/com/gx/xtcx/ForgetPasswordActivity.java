/*
 * Runs a two-page password reset. Page one takes a phone number and an SMS code, and can ask the
 * server to send that code. Page two takes the new password twice and submits the reset. Both
 * pages are views inflated by hand and held in a ViewPager whose swiping is blocked, so NextBtn is
 * the only way to reach page two. Field values are read from the widgets at the moment each
 * request is built, not stored in fields. Each request RSA-encrypts its sensitive fields with the
 * server public key held by XTApp, posts through AsyncThread, and handles the reply in a callback
 * that parses it with xtcxJsonPacker and shows a toast.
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
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RSAUtils;
import com.gx.utils.SHA256Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends AppCompatActivity {
	/**
	 * Application object, cast in onCreate; it supplies the token and the server public key for
	 * both requests.
	 */
	private XTApp xtapp;
	
	private ImageView	BackMenuBtn;

	private ViewPager	resetPasswordViewPager;
	private View 		view1;
	private View 		view2;
	private ArrayList<View> viewList;
	
	private EditText editTextUserPhone;
	private EditText editTextVerifyCode;
	private Button VerifyCodeBtn;
	private TextView NextBtn;
	
	private EditText editTextNewPass;
	private EditText editTextNewPassAgent;
	private Button	CompleteResetBtn;

	
	private void initView(){
		//得到对应的实例化
		BackMenuBtn = (ImageView)findViewById(R.id.BackMenuBtn);
		resetPasswordViewPager = (ViewPager)findViewById(R.id.resetPasswordViewPager);

		// Inflated with no parent so the adapter can attach them; their order in viewList makes
		// them pages 0 and 1, the indexes used by setCurrentItem.
		view1 = View.inflate(this, R.layout.layout_forget_password_1, null);
		view2 = View.inflate(this, R.layout.layout_forget_password_2, null);
		
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(view1);
		viewList.add(view2);
		
		MyViewPageAdapter pagerAdapter = new MyViewPageAdapter(viewList);
		resetPasswordViewPager.setAdapter(pagerAdapter);	
		resetPasswordViewPager.setCurrentItem(0);
		
		//界面1的详细元素
		editTextUserPhone = (EditText)view1.findViewById(R.id.editTextUserPhone);
		editTextVerifyCode = 	(EditText)view1.findViewById(R.id.editTextVerifyCode);
		VerifyCodeBtn = (Button)view1.findViewById(R.id.VerifyCodeBtn);
		NextBtn = (TextView)view1.findViewById(R.id.NextBtn);

		//界面2的详细元素
		editTextNewPass = (EditText)view2.findViewById(R.id.editTextNewPass);
		editTextNewPassAgent = (EditText)view2.findViewById(R.id.editTextNewPassAgent);
		CompleteResetBtn = (Button)view2.findViewById(R.id.CompleteResetBtn);

		//设置对应的事件处理程序
		BackMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ForgetPasswordActivity.this.finish();
			}
		});
		
		// Returning true consumes every touch, so the user cannot swipe between pages; pages
		// change only from code.
		resetPasswordViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		VerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendResetPasswordCode();
			}
		});

		NextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetPasswordViewPager.setCurrentItem(1);
			}
		});

		CompleteResetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String strNewPass = editTextNewPass.getText().toString();
				// An exact string comparison; on a mismatch nothing is sent and the user stays on
				// page two.
				if (!strNewPass.equals(editTextNewPassAgent.getText().toString())){
					PubVoidUtil.ShowToastMessage(ForgetPasswordActivity.this,"两次输入的密码不一致");
					return;
				}
				resetPassword(strNewPass);
			}
		});
	}
	
	//重设密码
	private void resetPassword(final String strNewPass){
		// The password is hashed before anything else, and that hash, not the raw text, is what
		// gets both signed into verifyCode and RSA-encrypted for transport.
		String strSHANewPass = SHA256Utils.SHAEncrypt(strNewPass);
		String strUserPhone = editTextUserPhone.getText().toString();
		String curTime = PubVoidUtil.getCurrentMillis();
		String strToken = xtapp.getToken();
		String strVerifyCode = editTextVerifyCode.getText().toString();

		// Each field name is followed by its plain value and a fixed suffix closes the string,
		// e.g. password "ab", phone "138", time "1000", token "t", code "9" gives
		// "passwordabtelephone138time1000tokentverificationCode9" plus the suffix; reordering any
		// piece changes the digest.
		String strAllVerifyData = "password" + strSHANewPass +
								  "telephone" + strUserPhone +
								  "time" + curTime +
								  "token" + strToken +
								  "verificationCode" + strVerifyCode + "123456";

		String strRequestSafeCode = SHA256Utils.getVerifyCode(strAllVerifyData);

		String strSPublicKey = xtapp.getSPublicKey();
		String strRSANewPass = RSAUtils.RSAEncrypt(strSHANewPass, strSPublicKey);
		String strRSAUserPhone = RSAUtils.RSAEncrypt(strUserPhone, strSPublicKey);
		// Token, phone and hashed password travel RSA-encrypted, while time and the SMS code go in
		// plain text even though all five are covered by the digest.
		String strRSAToken = RSAUtils.RSAEncrypt(strToken, strSPublicKey);

		Map<String,String> m = new HashMap<String,String>();
		m.put("token",strRSAToken);
		m.put("time",curTime);
		m.put("telephone",strRSAUserPhone);
		m.put("password",strRSANewPass);
		m.put("verificationCode",strVerifyCode);
		m.put("verifyCode",strRequestSafeCode);

		AsyncThread.connServerThread(6,this, NetInterface.resetPasswordUrl, m, new AsyncThread.AsyncCallback() {
			@Override
			public void GetPostReturnProc(String rt) {
				try {
					xtcxJsonPacker.standardHolder h = xtcxJsonPacker.resetPassword(rt);

					//重设成功后关闭界面
					if (h.code==1){
						ForgetPasswordActivity.this.finish();
					}
					PubVoidUtil.ShowToastMessage(ForgetPasswordActivity.this,h.strInfo);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	//请求发送短信验证码
	private void sendResetPasswordCode(){
		// Sends only the RSA-encrypted phone number, with no token, time or verifyCode, unlike
		// resetPassword.
		String strSPublicKey = xtapp.getSPublicKey();
		String strUserPhone = editTextUserPhone.getText().toString();

		String strRSAUserPhone = RSAUtils.RSAEncrypt(strUserPhone, strSPublicKey);

		Map<String,String> m = new HashMap<String,String>();
		m.put("telephone",strRSAUserPhone);

		AsyncThread.connServerThread(0,this, NetInterface.sendResetPasswordCodeUrl, m, new AsyncThread.AsyncCallback() {
			@Override
			public void GetPostReturnProc(String rt) {
				try {
					xtcxJsonPacker.standardHolder h = xtcxJsonPacker.sendResetPasswordCode(rt);

					if (h.code==1){
						PubVoidUtil.ShowToastMessage(ForgetPasswordActivity.this,"请求已发送,请注意查看短信");
					}else{
						//警告提示
						PubVoidUtil.ShowToastMessage(ForgetPasswordActivity.this,h.strInfo);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// Assigned before initView so that the requests started from the listeners can read the
		// token and the key.
		xtapp = (XTApp)getApplicationContext();
		
		initView();
	}
}
