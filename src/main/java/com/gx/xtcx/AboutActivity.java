/*
 * Shows the company's about screen. onCreate loads the layout, initView binds the views and click
 * handlers, and then ShowCompanyInfo asks the server for company data. Its callback fills the text
 * views from the parsed reply. The back icon closes the screen. Tapping the phone row opens the
 * dialer with whatever number the phone text view shows at that moment. A failure to parse or show
 * the reply is only printed, so the views keep their layout text.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;

public class AboutActivity extends AppCompatActivity {
    private ImageView BackMenuBtn;
    private ImageView AppImage;
    private TextView companyDescription;
    private TextView textViewCopName;
    private TextView textViewWXNumber;
    private TextView textViewPhoneNumber;
    private TableRow PhoneRow;
    private TextView textViewEmail;
    private TextView textViewVersion;

    private XTApp xtapp;

    /**
     * Set only inside the server callback, so it stays null until a reply has been parsed.
     */
    private xtcxJsonPacker.CompanyHolder Company;

    //显示公司信息
    private void ShowCompanyInfo() {
        // No parameters are sent, so the request carries no token or verify code, unlike the
        // signed requests elsewhere.
        AsyncThread.connServerThread(0, this,
                NetInterface.getCompanyUrl, null, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {
                        try {
                            Company = xtcxJsonPacker.getCompany(result);
                            companyDescription.setText(Company.companyDescription);
                            textViewCopName.setText(Company.companyFullName);
                            textViewWXNumber.setText(Company.weixinPublicNumber);
                            textViewPhoneNumber.setText(Company.phone400);
                            textViewEmail.setText(Company.email);
                            // The version comes from a string resource, not from the reply, so it
                            // is filled only when the reply parses without error.
                            textViewVersion.setText(getResources().getString(R.string.app_version));

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
    }

    private void initView() {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        AppImage = (ImageView) findViewById(R.id.AppImage);
        companyDescription = (TextView) findViewById(R.id.companyDescription);
        textViewCopName = (TextView) findViewById(R.id.textViewCopName);
        textViewWXNumber = (TextView) findViewById(R.id.textViewWXNumber);
        textViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
        PhoneRow = (TableRow) findViewById(R.id.PhoneRow);
        textViewEmail = (TextView) findViewById(R.id.textViewEmail);
        textViewVersion = (TextView) findViewById(R.id.textViewVersion);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

        PhoneRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read from the view, not from Company, so a tap before the reply
                // arrives dials the layout's placeholder text.
                String phone = textViewPhoneNumber.getText().toString();
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone));
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        xtapp = (XTApp) getApplicationContext();
        // Must run before ShowCompanyInfo, because the callback writes into the views bound here.
        initView();
        ShowCompanyInfo();
    }
}
