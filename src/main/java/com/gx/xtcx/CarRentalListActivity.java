/*
 * Lists rental cars near a location handed in by the caller. onCreate binds the views and then
 * GetCarRentals reads the latitude and longitude from the "myLocation" bundle. It builds a signed
 * query for the first ten cars within a fixed distance and shows a loading hint while it waits.
 * The reply callback hides the hint, parses the list and sets a new adapter on the list view. The
 * back icon closes the screen.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gx.lvAdapter.lvCarRentalListAdapter;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarRentalListActivity extends AppCompatActivity {
    private ImageView BackMenuBtn;
    private ListView listViewCarRental;
    private TextView textLoadingHint;
    private List<Map<String, Object>> listCarRental = null;

    private XTApp xtapp;
    private void GetCarRentals() {
        Intent intent = getIntent();
        // The caller must put a "myLocation" bundle in the intent; if it is absent, bundle is null
        // and the next line throws.
        Bundle bundle = intent.getBundleExtra("myLocation");
        double latitude = bundle.getDouble("latitude");         //纬度
        double longitude = bundle.getDouble("longitude");         //经度

        // Distance 600, offset 0 and page size 10 are fixed, so only the first page is ever asked
        // for.
        String distance = String.valueOf(600);
        String mlatitude = String.valueOf(latitude);
        String mlongitude = String.valueOf(longitude);
        // Keys are joined in the order distance, latitude, longitude, pageOffset, pageSize, plus
        // "123456". For example, latitude 30.5 and longitude 114.3 give
        // "distance600latitude30.5longitude114.3pageOffset0pageSize10123456", and each value must
        // match the string sent in params.
        String signSource = "distance" + distance + "latitude" + mlatitude +
                "longitude" + mlongitude + "pageOffset" + "0" + "pageSize" + "10" + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(signSource);

        Map<String, String> params = new HashMap<String, String>();
        params.put("longitude", mlongitude);
        params.put("latitude", mlatitude);
        params.put("distance", distance);
        params.put("pageOffset", String.valueOf(0));
        params.put("pageSize", String.valueOf(10));
        params.put("verifyCode", verifyCode);

        textLoadingHint.setVisibility(View.VISIBLE);

        AsyncThread.connServerThread(0, this,
                NetInterface.findNearbyCarListUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    // The hint is hidden before parsing, so it goes away even if the reply cannot
                    // be parsed.
                    textLoadingHint.setVisibility(View.GONE);
                    listCarRental = xtcxJsonPacker.findNearbyCarList(result);
                    // A new adapter replaces any earlier one with the freshly parsed list.
                    lvCarRentalListAdapter carRentallistAdapter = new lvCarRentalListAdapter(
                            CarRentalListActivity.this, listCarRental);
                    listViewCarRental.setAdapter(carRentallistAdapter);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    private void initView() {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        listViewCarRental = (ListView) findViewById(R.id.listViewStream);
        textLoadingHint = (TextView) findViewById(R.id.textViewLoadingHint);
        textLoadingHint.setVisibility(View.GONE);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CarRentalListActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_list);
        xtapp = (XTApp) getApplicationContext();
        initView();
        GetCarRentals();
    }
}
