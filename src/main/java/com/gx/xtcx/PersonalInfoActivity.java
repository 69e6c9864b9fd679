/*
 * Displays the profile photo, nickname and sex cached in XTApp's UserHolder, with entries to edit
 * the details, change the photo and change the password. The text fields are filled once in
 * onCreate from memory, not from the server. Values saved on the edit screen therefore show only
 * when this activity is created again. The photo is the exception: the image screen is started for
 * a result, and the bitmap it returns is placed straight into the view.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncImageLoader;
import com.gx.utils.RoundImageView;

public class PersonalInfoActivity extends AppCompatActivity {

	private ImageView BackMenuBtn;
	private TextView EditInfoBtn;
	private RoundImageView PersonalImageBtn;
	private TextView textViewName,textViewSexual;
	private TableRow ModifyPasswordRow;

    private XTApp xtapp;

	/**
	 * Reads the holder's fields with no check, so it relies on the holder being filled before this
	 * screen opens. It must also run after initView, which binds the views it writes.
	 */
	private void getUserInfo()
	{
		xtapp=(XTApp) getApplicationContext();
		xtcxJsonPacker.UserHolder mUserData=xtapp.getUserHolder();

		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.getDrawable(asyncImageLoader,mUserData.photo,PersonalImageBtn);

		textViewName.setText(mUserData.nickname);
		textViewSexual.setText(mUserData.sex);
	}

	private void initView()
	{
		BackMenuBtn= (ImageView) findViewById(R.id.BackMenuBtn);
		EditInfoBtn= (TextView) findViewById(R.id.EditInfoBtn);
		PersonalImageBtn= (RoundImageView) findViewById(R.id.PersonalImageBtn);
		textViewName=(TextView) findViewById(R.id.textViewName);
		textViewSexual=(TextView) findViewById(R.id.textViewSexual);
		ModifyPasswordRow=(TableRow) findViewById(R.id.ModifyPasswordRow);

		BackMenuBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		EditInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		Intent intent=new Intent(PersonalInfoActivity.this,PersonalInfo_EditActivity.class);             
                startActivity(intent);
			}
		});

		PersonalImageBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonalInfoActivity.this,PersonalInfo_ImageActivity.class);
				// This is the only launch for a result in this activity. onActivityResult
				// therefore ignores the request code and trusts any RESULT_OK to come from the
				// image screen.
				startActivityForResult(intent,0);
			}
		});
		
		ModifyPasswordRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		Intent intent=new Intent(PersonalInfoActivity.this,PersonalInfo_PasswordActivity.class);             
                startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The image screen puts this bitmap in the extra only after a successful upload, so
			// the view changes only when the server accepted the photo.
			Bitmap bitmap = data.getParcelableExtra("bitmap");
			PersonalImageBtn.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initView();
		getUserInfo();
	}
	
}
