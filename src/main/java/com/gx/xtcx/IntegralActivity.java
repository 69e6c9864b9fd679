/*
 * Shows the signed-in user's list by posting once to the coupon-list endpoint when the screen is
 * created. onCreate binds the views and then calls GetIntegrals. GetIntegrals signs and encrypts
 * the session values held by the application object and hands them to AsyncThread. The callback
 * parses the reply into listIntegrals and installs a new adapter on the ListView. textMyIntegral
 * is passed to both the parser and the adapter, and resetIntegralValue lets any holder of this
 * activity overwrite its text.
 */
package com.gx.xtcx;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvIntegralAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegralActivity extends AppCompatActivity {

	/**
	 * Stays null until the first reply is parsed, and is replaced as a whole by each reply.
	 */
	List<Map<String,Object>> listIntegrals=null;

	private ImageView BackMenuBtn;
	TextView textMyIntegral;
	ListView listViewIntegral;
	
	TextView textLoadingHint;
	XTApp xtapp;
	
	@SuppressWarnings("deprecation")
	private void GetIntegrals()
	{
		String strToken,strtime,strUserUUID,strVerifyCode,strTransmitToken,strTransmitUserUUID;
		
		strtime=PubVoidUtil.getCurrentMillis();
		strToken=xtapp.getToken();
		strUserUUID=xtapp.getUserUUID();
		String seed="123456";
		// The hash covers the plain token and UUID, not the encrypted ones, in the fixed order
		// time, token, userUUID, then seed. The server can match it only by joining the same
		// values the same way.
		strVerifyCode=SHA256Utils.getVerifyCode("time"+strtime+"token"+strToken+"userUUID"+strUserUUID+seed);
		
		String transmit_key=xtapp.getTransmitKey();
		// Only token and UUID are encrypted, with the transmit key stored at login. Time goes in
		// plain form because it is also part of the hash.
		strTransmitToken=AESUtils.AESEncrypt(strToken, transmit_key);
		strTransmitUserUUID=AESUtils.AESEncrypt(strUserUUID, transmit_key);
		
		Map<String,String> params = new HashMap<String,String>();
        params.put("token", strTransmitToken);
        params.put("time", strtime);
        params.put("userUUID", strTransmitUserUUID);
        params.put("verifyCode", strVerifyCode);
        
        // The callback hides the hint before parsing, so it is hidden even when parsing throws.
        textLoadingHint.setVisibility(View.VISIBLE);
		            			
		AsyncThread.connServerThread(0, this, NetInterface.findCouponListUrl, params, new AsyncThread.AsyncCallback() {
			
			@Override
			public void GetPostReturnProc(String strJson) {
				try {											
					textLoadingHint.setVisibility(View.GONE);
					// The total TextView goes to the parser as well, so parsing can fill the
					// header while it builds the rows.
					listIntegrals=xtcxJsonPacker.findCouponList(strJson,xtapp.getTransmitKey(), textMyIntegral);
				
	                lvIntegralAdapter adapter = new lvIntegralAdapter(IntegralActivity.this, 
	                		listIntegrals,textMyIntegral);
	                listViewIntegral.setAdapter(adapter);	
				} catch (Exception e) {
					e.printStackTrace();
					PubVoidUtil.ShowToastMessage(IntegralActivity.this, "操作失败");
				}
			}
		});
		
	}

	private void initView() {
		BackMenuBtn= (ImageView) findViewById(R.id.BackMenuBtn);
		textMyIntegral=(TextView) findViewById(R.id.textMyIntegral);
		listViewIntegral=(ListView) findViewById(R.id.listViewStream);
		textLoadingHint=(TextView) findViewById(R.id.textViewLoadingHint);
		textLoadingHint.setVisibility(View.GONE);
		
		BackMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		xtapp=(XTApp) getApplicationContext();
		
		initView();
		
		// Must follow initView, because GetIntegrals uses textLoadingHint and its callback uses
		// listViewIntegral.
		GetIntegrals();
	}

	
	/**
	 * Changes a view, so like every view update it must run on the UI thread.
	 */
	public void resetIntegralValue(String svalue){
		textMyIntegral.setText(svalue);
	}
}
