/*
 * A menu screen with a back button that closes it and two rows that open DrivingLicenseActivity
 * and ZhiMaCreditActivity for the two verification flows.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;

public class VerifyActivity extends AppCompatActivity {

    private ImageView BackMenuBtn;

    private TableRow CarVerifyRow;
    private TableRow ZhiMaVerifyRow;

    private void initView() {

        this.BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        this.CarVerifyRow = (TableRow) findViewById(R.id.CarVerifyRow);
        this.ZhiMaVerifyRow = (TableRow) findViewById(R.id.ZhiMaVerifyRow);

        this.BackMenuBtn.setOnClickListener(new View.OnClickListener() {     // 关闭界面
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        this.CarVerifyRow.setOnClickListener(new View.OnClickListener() { // 车务认证
            @Override
            public void onClick(View v) {

                // Starts the driving-licence screen on top; this screen stays on the back stack,
                // so returning lands here.
                Intent intent = new Intent(VerifyActivity.this, DrivingLicenseActivity.class);
                startActivity(intent);
            }
        });

        this.ZhiMaVerifyRow.setOnClickListener(new View.OnClickListener() { // 芝麻认证
            @Override
            public void onClick(View v) {

                // Starts the credit verification screen in the same way, with no extras passed.
                Intent intent = new Intent(VerifyActivity.this, ZhiMaCreditActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);


        // Must follow setContentView, since initView looks up the rows in the inflated layout.
        initView();
    }
}
