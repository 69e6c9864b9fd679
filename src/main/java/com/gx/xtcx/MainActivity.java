/*
 * Runs the app's home screen: a Baidu map showing cars, return points and charging points, a
 * sliding user menu, and live location tracking. onCreate initializes the map SDK, loads app data
 * and wires the views through initView, which also calls initMap and initLocation. It then starts
 * three server fetches whose callbacks store their lists and draw markers; the filter buttons
 * later clear the map and redraw from those stored lists. Location fixes fill mylatitude and
 * mylongitude, which the rental and my-location buttons read. The menu texts come from the
 * UserHolder cached in XTApp and are refreshed after login or after a menu screen returns.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.menu.SlidingMenu;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncImageLoader;
import com.gx.utils.AsyncThread;
import com.gx.utils.ExitManager;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RoundImageView;
import com.gx.utils.SHA256Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each marker records its kind in its title ("1" car, "2" return point, "3" charging point) and
 * its details in an extra-info Bundle, and the marker click listener in initMap branches on that
 * title.
 */
public class MainActivity extends AppCompatActivity {
    private MapView baiduMapView;
    private BaiduMap baiduMap;
    private LocationClient mLocationClient = null;
    private ImageView ShoppingBtn;
    private ImageView FilterBtn;
    private Button CarRentalBtn;
    private Button EnlargeBtn;
    private Button NarrowBtn;
    private Button MyLocationBtn;
    private RoundImageView MainMenuBtn;
    /**
     * Assigned in onCreate before initView, and reassigned from the application context in
     * LoadUserInfo and UserSign; it supplies login status, token, user UUID, transmit key and the
     * cached UserHolder.
     */
    private XTApp xtapp;
    private TableRow PersonalInfoRow, TripListRow, IntegralRow, CouponRow, VerifyRow, DepositRow,
            CreditRow, FavoriteRow, SettingsRow;
    private LinearLayout FilterLayout;
    private Button AllClassify, VehicleClassify, RevertClassify, ChargeClassify;
    // Empty until each fetch has come, so the filter buttons draw nothing before then.
    private List<Map<String,Object>> listCar=new ArrayList<Map<String,Object>>();
    /**
     * getReturnCarPointList's callback replaces this list wholesale instead of appending to it,
     * and RevertClassify and AllClassify redraw from whatever it holds at click time.
     */
    private List<Map<String,Object>> listReturnCarPoint=new ArrayList<Map<String,Object>>();
    private List<Map<String,Object>> listChargingPoint=new ArrayList<Map<String,Object>>();
    /**
     * Starts at 15 and is overwritten by onMapStatusChange on every map movement, so recentring
     * keeps the zoom the user last chose rather than snapping back to 15.
     */
    private float zoomLevel=15;
    /**
     * Cleared on the first fix so that only that fix moves the camera; later fixes, about one per
     * second, only move the location dot.
     */
    private boolean isFirstLocation = true;
    private SlidingMenu sliMenu;
    private LinearLayout HideInfoPanel;
    /**
     * Stays 0.0 until the first location fix arrives, so the my-location button and the rental
     * list use (0, 0) until then.
     */
    private double mylatitude;
    private double mylongitude;
    private float myl;
    /**
     * Registered with mLocationClient in initLocation; it receives fixes only while onStart has
     * the client started.
     */
    private BDLocationListener myListener = new MyLocationListener();
    private TextView textViewNiceName, textTripList, textIntegral, textCoupon, textVerify, textDeposit, textCredit;
    private RoundImageView imageViewUser;
    private Button SignBtn;
    /**
     * The two request codes let onActivityResult choose the refresh: a return from login reloads
     * the user from the server, while a return from a menu screen only redraws the cached holder.
     */
    private static final int RESULT_LOGIN=0;
    private static final int MENU_RESULT=9;

    /**
     * initMap runs before sliMenu is looked up here; its touch listener dereferences sliMenu only
     * when a touch arrives, by which time this method has assigned it.
     */
    private void initView(){
        MainMenuBtn = (RoundImageView) findViewById(R.id.MainMenuBtn);
        ShoppingBtn= (ImageView) findViewById(R.id.ShoppingBtn);
        FilterBtn= (ImageView) findViewById(R.id.FilterBtn);
        baiduMapView = (MapView) findViewById(R.id.baiduMapView);
        CarRentalBtn=(Button) findViewById(R.id.CarRentalBtn);
        EnlargeBtn = (Button) findViewById(R.id.EnlaregBtn);
        NarrowBtn=(Button) findViewById(R.id.NarrowBtn);
        MyLocationBtn=(Button) findViewById(R.id.MyLocationBtn);
        FilterLayout=(LinearLayout) findViewById(R.id.FilterLayout);
        AllClassify=(Button) findViewById(R.id.AllClassify);
        VehicleClassify=(Button) findViewById(R.id.VehicleClassify);
        ChargeClassify=(Button) findViewById(R.id.ChargeClassify);
        RevertClassify=(Button) findViewById(R.id.RevertClassify);
        initMap();
        initLocation();
        HideInfoPanel = (LinearLayout) findViewById(R.id.HideInfoPanel);
        sliMenu = (SlidingMenu) findViewById(R.id.id_menu);
        PersonalInfoRow = (TableRow) findViewById(R.id.PersonalInfoRow);
        TripListRow = (TableRow) findViewById(R.id.TripListRow);
        IntegralRow = (TableRow) findViewById(R.id.IntegralRow);
        CouponRow = (TableRow) findViewById(R.id.CouponRow);
        VerifyRow = (TableRow) findViewById(R.id.VerifyRow);
        DepositRow=(TableRow) findViewById(R.id.DepositRow);
        CreditRow = (TableRow) findViewById(R.id.CreditRow);
        FavoriteRow = (TableRow) findViewById(R.id.FavoriteRow);
        SettingsRow = (TableRow) findViewById(R.id.SettingsRow);
        imageViewUser = (RoundImageView) findViewById(R.id.imageViewUser);
        textViewNiceName = (TextView) findViewById(R.id.textViewNiceName);
        SignBtn = (Button) findViewById(R.id.SignBtn);
        textTripList = (TextView) findViewById(R.id.textTripList);
        textIntegral = (TextView) findViewById(R.id.textIntegral);
        textCoupon = (TextView) findViewById(R.id.textCoupon);
        textVerify  = (TextView) findViewById(R.id.textVerify);
        textDeposit = (TextView) findViewById(R.id.textDeposit);
        textCredit = (TextView) findViewById(R.id.textCredit);
        // Both panels start hidden. FilterBtn toggles the filter panel, and the menu, shopping and
        // rental buttons hide it again so it never stays open behind another action.
        FilterLayout.setVisibility(View.GONE);
        HideInfoPanel.setVisibility(View.GONE);
        //菜单按钮触发事件
        MainMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterLayout.setVisibility(View.GONE);
                sliMenu.toggle();
                // toggle has already flipped isOpen, so user data is redrawn only when the menu
                // has just opened, not when it closes.
                if (sliMenu.isOpen){
                    ShowUserData();
                }
            }
        });
        //购物车触发事件
        ShoppingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterLayout.setVisibility(View.GONE);


            }
        });
        //过滤触发事件
        FilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FilterLayout.getVisibility()==View.GONE){
                    FilterLayout.setVisibility(View.VISIBLE);
                }else{
                    FilterLayout.setVisibility(View.GONE);
                }

            }
        });
        // 用车
        CarRentalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterLayout.setVisibility(View.GONE);
                // An active lease sends the user to the renting screen. Otherwise the rental list
                // opens with the latest fix packed in a Bundle under "myLocation" holding
                // "latitude" and "longitude".
                if(xtapp.getUserHolder().leaseCarOrderFlag){
                    Intent intent = new Intent(MainActivity.this, RentingCarActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, CarRentalListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", mylatitude);
                    bundle.putDouble("longitude", mylongitude);
                    intent.putExtra("myLocation",bundle);
                    startActivity(intent);
                }
            }
        });

        //放大
        EnlargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The zoom animation fires onMapStatusChange, which copies the new zoom into
                // zoomLevel, so the my-location button keeps it afterwards.
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomIn());

            }
        });

        //缩小
        NarrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomOut());
            }
        });

        //我的位置
        MyLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //定位到自己的位置
                LatLng latLngcar = new LatLng(mylatitude,mylongitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLngcar).zoom(zoomLevel);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        });
        AllClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every marker of all three kinds; the loops below then redraw the stored
                // lists in order: cars, return points, charging points.
                baiduMap.clear();//清空地图上的所有的覆盖物
                /* listCar,listReturnCarPoint,listChargingPoint 为获取到的数据，一次性添加 */
                for (int i=0;i<listCar.size();i++){
                    Map<String, Object> Car = listCar.get(i);
                    ShowCarOverlays(Car);
                }
                for (int i=0;i<listReturnCarPoint.size();i++){
                    Map<String, Object> returnCarPoint = listReturnCarPoint.get(i);
                    ShowReturnCarOverlays(returnCarPoint);
                }
                for (int i=0;i<listChargingPoint.size();i++){
                    Map<String, Object> ChargingPoint = listChargingPoint.get(i);
                    ShowChargingPointOverlays(ChargingPoint);
                }

            }
        });
        VehicleClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows cars only; return points and charging points stay off the map until
                // AllClassify or their own filter button is pressed.
                baiduMap.clear();//清空地图上的所有的覆盖物
                /* listCar 为获取到的数据，一次性添加 */
                for (int i=0;i<listCar.size();i++){
                    Map<String, Object> Car = listCar.get(i);
                    ShowCarOverlays(Car);
                }

            }
        });
        RevertClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows return points only, drawn from the list kept by the last successful fetch.
                baiduMap.clear();//清空地图上的所有的覆盖物
                /* listReturnCarPoint 为获取到的数据，一次性添加 */
                for (int i=0;i<listReturnCarPoint.size();i++){
                    Map<String, Object> returnCarPoint = listReturnCarPoint.get(i);
                    ShowReturnCarOverlays(returnCarPoint);
                }

            }
        });
        ChargeClassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows charging points only; if the fetch has not returned yet the list is empty
                // and the map stays blank.
                baiduMap.clear();//清空地图上的所有的覆盖物
                /* listChargingPoint 为获取到的数据，一次性添加 */
                for (int i=0;i<listChargingPoint.size();i++){
                    Map<String, Object> ChargingPoint = listChargingPoint.get(i);
                    ShowChargingPointOverlays(ChargingPoint);
                }

            }
        });
        imageViewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens login only when logged out; its result comes back to
                // onActivityResult under RESULT_LOGIN.
                if(!xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent,RESULT_LOGIN);
                }
            }
        });

        SignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in goes to the server only for a logged-in user; otherwise a toast points
                // to the avatar.
                if(xtapp.getStatus()){
                    UserSign();
                }
                else{
                    PubVoidUtil.ShowToastMessage(MainActivity.this,"您未登录系统,请点击左侧头像登录");
                }
            }
        });

        PersonalInfoRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row and the other menu rows up to Favorite do nothing at all when the user
                // is logged out. Each returns through MENU_RESULT, which redraws the menu from the
                // cached holder.
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, PersonalInfoActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        TripListRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, TripListActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        IntegralRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, IntegralActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        CouponRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, CouponActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        VerifyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, VerifyActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        DepositRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, DepositActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        CreditRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, CreditActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        FavoriteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(xtapp.getStatus()){
                    Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivityForResult(intent,MENU_RESULT);
                }
            }
        });

        SettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings is the one row not gated on login status.
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(intent,MENU_RESULT);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read, so any return from the login screen triggers a server
        // reload, including a cancelled one.
        if(requestCode == RESULT_LOGIN){
            LoadUserInfo();
        }
        else if(requestCode == MENU_RESULT){
            ShowUserData();
        }
    }

    /**
     * Builds a signed request: the SHA-256 verify code is computed over the plain time, token and
     * UUID plus a fixed suffix, and only then are token and UUID AES-encrypted with the transmit
     * key. The digest therefore covers the plain values while the encrypted ones are sent; time is
     * sent unencrypted.
     */
    public void LoadUserInfo() {
        xtapp = (XTApp) getApplicationContext();
        String time, token, userUUID, verifyCode, transmitKey;
        time = PubVoidUtil.getCurrentMillis();
        token = xtapp.getToken();
        userUUID = xtapp.getUserUUID();
        // The digest input alternates labels and values in a fixed order (time, token, userUUID)
        // followed by the suffix; changing the order or a label changes the code.
        verifyCode = SHA256Utils.getVerifyCode("time"+time+"token"+token+"userUUID"+userUUID+"123456");
        transmitKey = xtapp.getTransmitKey();
        token = AESUtils.AESEncrypt(token,transmitKey);
        userUUID = AESUtils.AESEncrypt(userUUID,transmitKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("time", time);
        params.put("userUUID", userUUID);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, this, NetInterface.getUserUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    // The reply is decoded with the transmit key. A null user leaves the cached
                    // holder and the menu untouched, and any exception is only printed.
                    xtcxJsonPacker.UserHolder user = xtcxJsonPacker.getUser(result, xtapp.getTransmitKey());
                    if (user!=null) {
                        xtapp.setUserHolder(user);
                        ShowUserData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads only the cached UserHolder and makes no network call; LoadUserInfo is the path that
     * fetches fresh data.
     */
    private void ShowUserData() {
        if (xtapp.getStatus()){
            xtcxJsonPacker.UserHolder userHolder = xtapp.getUserHolder();
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            // The avatar is loaded asynchronously into imageViewUser, so the previous image can
            // show until it arrives.
            asyncImageLoader.getDrawable(asyncImageLoader, userHolder.photo, imageViewUser);
            textViewNiceName.setText(userHolder.nickname);
            // Each number gets a unit suffix; for example trip 12 shows "12公里" and points 30 shows
            // "30分".
            textTripList.setText(String.valueOf(userHolder.trip)+"公里");
            textIntegral.setText(String.valueOf(userHolder.points)+"分");
            textCoupon.setText(String.valueOf(userHolder.couponCount)+"张");
            // Audit states -1 to 2 map to fixed labels; any other value leaves the previous text
            // in place.
            switch(userHolder.infoAuditState) {
                case -1: {
                    textVerify.setText("未通过");
                    break;
                }
                case 0: {
                    textVerify.setText("未审核");
                    break;
                }
                case 1: {
                    textVerify.setText("审核中");
                    break;
                }
                case 2: {
                    textVerify.setText("审核通过");
                    break;
                }
                default: {
                    break;
                }
            }
            // Only state 1 shows the amount, as the deposit value followed by 元. States 0 and 2
            // show fixed texts, and other values keep the old text.
            switch(userHolder.depositState) {
                case 0:
                    textDeposit.setText("未缴纳押金");
                    break;
                case 1:
                    textDeposit.setText(String.valueOf(userHolder.deposit)+"元");
                    break;
                case 2:
                    textDeposit.setText("正在退押金");
                    break;
                default:
                    break;
            }
            textCredit.setText(String.valueOf(userHolder.creditScore)+"分");
            // The button label follows the same flag that decides which screen CarRentalBtn opens,
            // so label and destination stay in step.
            if(userHolder.leaseCarOrderFlag){
                CarRentalBtn.setText("我的租车");
            }
            else {
                CarRentalBtn.setText("租车");
            }
        }
        else{
            // When logged out, every field is reset to a placeholder so no data from a previous
            // user stays visible.
            imageViewUser.setImageResource(R.drawable.pers_0);
            textViewNiceName.setText("请登录");
            textTripList.setText("");
            textIntegral.setText("");
            textCoupon.setText("");
            textVerify.setText("");
            textDeposit.setText("");
            textCredit.setText("");
            CarRentalBtn.setText("租车");
        }
    }

    //签到
    private void UserSign() {
        // Signs and encrypts the request exactly as LoadUserInfo does but posts to SignUrl; the
        // message that xtcxJsonPacker.Sign extracts from the reply is shown as a toast.
        xtapp = (XTApp) getApplicationContext();
        String time, token;
        String userUUID, verifyCode;
        String transmitKey;
        time = PubVoidUtil.getCurrentMillis();

        token = xtapp.getToken();
        userUUID = xtapp.getUserUUID();
        verifyCode = SHA256Utils.getVerifyCode("time"+time+"token"+token+"userUUID"+userUUID+"123456");
        transmitKey = xtapp.getTransmitKey();

        token = AESUtils.AESEncrypt(token,transmitKey);
        userUUID = AESUtils.AESEncrypt(userUUID,transmitKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("time", time);
        params.put("userUUID", userUUID);
        params.put("verifyCode", verifyCode);
        AsyncThread.connServerThread(0, this, NetInterface.SignUrl, params, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    String reSign = xtcxJsonPacker.Sign(result);
                    PubVoidUtil.ShowToastMessage(MainActivity.this, reSign);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*********
     * 获取要放置的覆盖物需要的数据(车辆)
     *********/
    private void getCarList(){

        // Posts with no parameters. The callback replaces listCar and draws each car; on any
        // exception only this fetch shows a failure toast, while the other two fetches just print
        // the error.
        AsyncThread.connServerThread(0, this, NetInterface.findCarListUrl, null, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    listCar = xtcxJsonPacker.findCarList(result);
                    for (int i=0;i<listCar.size();i++){
                        Map<String, Object> Car =listCar.get(i);
                        ShowCarOverlays(Car);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PubVoidUtil.ShowToastMessage(MainActivity.this, "操作失败");
                }
            }
        });

    }

    /*********
     * 获取要放置的覆盖物需要的数据(还车点)
     *********/
    private void getReturnCarPointList(){

        AsyncThread.connServerThread(0, this, NetInterface.findReturnCarPointListUrl, null, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    // Replaces the stored list and draws each point at once, on top of whatever
                    // markers are already on the map.
                    listReturnCarPoint = xtcxJsonPacker.findReturnCarPointList(result);
                    for (int i=0;i<listReturnCarPoint.size();i++){
                        Map<String, Object> returnCarPoint = listReturnCarPoint.get(i);
                        ShowReturnCarOverlays(returnCarPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    
  

    /*********
     * 获取要放置的覆盖物需要的数据(充电站)
     *********/
    private void getChargingPointList(){
        AsyncThread.connServerThread(0, this, NetInterface.findChargingPointListUrl, null, new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String result) {
                try {
                    // Same flow as the other two fetches; because the three requests start
                    // together, their markers appear in whatever order the replies arrive.
                    listChargingPoint = xtcxJsonPacker.findChargingPointList(result);
                    for (int i=0;i<listChargingPoint.size();i++){
                        Map<String, Object> ChargingPoint = listChargingPoint.get(i);
                        ShowChargingPointOverlays(ChargingPoint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /************
     * 车辆Marker
     **************/

    private void ShowCarOverlays(Map<String, Object> Car){
        // Each cast needs the exact boxed type: Integer for carId, Double for the coordinates and
        // electricity. A missing key gives null, and unboxing it throws NullPointerException; a
        // different boxed type throws ClassCastException.
        int carId=(int) Car.get("carId");
        double latitude=(double)Car.get("latitude");
        double longitude=(double)Car.get("longitude");
        String carImgs=(String) Car.get("carImgs");
        String carNumber=(String) Car.get("carNumber");
        String address=(String) Car.get("address");
        String carType=(String) Car.get("carType");
        String carBrand=(String) Car.get("carBrand");
        double electricity=(double) Car.get("electricity");
        // Copies every field into the marker's Bundle so the click handler can show details
        // without looking anything up in listCar.
        Bundle bundle = new Bundle();
        bundle.putInt("carId", carId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("carImgs", carImgs);
        bundle.putString("carNumber", carNumber);
        bundle.putString("address", address);
        bundle.putString("carType", carType);
        bundle.putString("carBrand", carBrand);
        bundle.putDouble("electricity", electricity);
        LatLng latLng=new LatLng(latitude,longitude);
        // Title "1" tags the marker as a car for the click listener; the marker is created
        // draggable.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_car);
        //构建markerOption，用于在地图上添加marker
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .draggable(true).extraInfo(bundle).title("1");
        //在地图上添加marker，并显示
        baiduMap.addOverlay(option);
    }


    /************
     * 还车点Marker
     **************/
    private void ShowReturnCarOverlays(Map<String, Object> returnCarPoint){
        // Same casting rules as the car markers: Integer for the id and both parking counts,
        // Double for the coordinates.
        int returnCarPointId=(int) returnCarPoint.get("returnCarPointId");
        double latitude=(double)returnCarPoint.get("latitude");
        double longitude=(double)returnCarPoint.get("longitude");
        String returnCarPointName=(String) returnCarPoint.get("returnCarPointName");
        String address=(String) returnCarPoint.get("address");
        int freeParkingCount=(int) returnCarPoint.get("freeParkingCount");
        int parkingCount=(int) returnCarPoint.get("parkingCount");
        Bundle bundle = new Bundle();
        bundle.putInt("returnCarPointId", returnCarPointId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("returnCarPointName", returnCarPointName);
        bundle.putString("address", address);
        bundle.putInt("freeParkingCount", freeParkingCount);
        bundle.putInt("parkingCount", parkingCount);
        LatLng latLng=new LatLng(latitude,longitude);
        // Title "2" marks a return point; its Bundle carries the same keys that the click handler
        // reads back.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_parkinglot);
        //构建markerOption，用于在地图上添加marker
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .draggable(true).extraInfo(bundle).title("2");
        //在地图上添加marker，并显示
        baiduMap.addOverlay(option);
    }


    /************
     * 充电站Marker
     **************/
    private void ShowChargingPointOverlays(Map<String, Object> ChargingPoint){
        // Needs an Integer chargingId and Double coordinates; the two strings may be null without
        // error.
        int chargingId=(int) ChargingPoint.get("chargingId");
        double latitude=(double)ChargingPoint.get("latitude");
        double longitude=(double)ChargingPoint.get("longitude");
        String chargingPointCode=(String) ChargingPoint.get("chargingPointCode");
        String address=(String) ChargingPoint.get("address");
        Bundle bundle = new Bundle();
        bundle.putInt("chargingId", chargingId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("chargingPointCode", chargingPointCode);
        bundle.putString("address", address);
        // Title "3" marks a charging point, the last branch of the marker click listener.
        LatLng latLng=new LatLng(latitude,longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.map_charging);
        //构建markerOption，用于在地图上添加marker
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .draggable(true).extraInfo(bundle).title("3");
        //在地图上添加marker，并显示
        baiduMap.addOverlay(option);
    }


    /*************
     * 定位
     **************/

    public class MyLocationListener implements BDLocationListener {
        //当定位结果发生改变时被回调
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || baiduMapView == null)
                return;
            // The fix is stored before building the location data, so button handlers always see
            // the newest fix. The direction passed below is a constant 100, not a sensor reading.
            mylatitude=location.getLatitude();
            mylongitude=location.getLongitude();
            //设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 setMyLocationEnabled(boolean)
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())//设置定位数据的精度信息，单位：米
                    .direction(100).latitude(mylatitude)//方向信息，顺时针0-360
                    .longitude(mylongitude).build();
            baiduMap.setMyLocationData(locData);//设置定位数据
            // Only the first fix recentres the camera, at the current zoomLevel; later fixes move
            // the dot without panning.
            if (isFirstLocation) {
                isFirstLocation = false;
                LatLng ll = new LatLng(mylatitude, mylongitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(zoomLevel);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
        /**
         * Required by the listener interface; hotspot messages are ignored.
         */
        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    }

    /***
     * 初始化定位
     ***/

    private void initLocation() {
        //定位初始化
        mLocationClient = new LocationClient(this);
        // Coordinates are requested in bd09ll, the system the map uses. With a scan span of 1000
        // ms, fixes arrive roughly every second while the client is started in onStart.
        mLocationClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
    }

    private void initMap(){
        baiduMapView = (MapView) findViewById(R.id.baiduMapView);
        //隐藏缩放控件，删除百度地图logo
        baiduMapView.showZoomControls(false);
        baiduMapView.removeViewAt(1);
        //初始化地图对象
        baiduMap = baiduMapView.getMap();
        // Sets only the zoom, with no target; the first location fix later supplies the centre.
        MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel).build());
        baiduMap.setMapStatus(statusUpdate);
        //解决滑动冲突
        baiduMapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While a finger is down on the map surface, the sliding menu is told not to
                // intercept, so horizontal drags pan the map instead of opening the menu;
                // ACTION_UP releases that hold. Returning false lets the map still handle the
                // event.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    sliMenu.requestDisallowInterceptTouchEvent(false);
                }else{
                    sliMenu.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // Only onMapStatusChange does work, keeping zoomLevel current during pinch and button
        // zooms alike.
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
                zoomLevel=mapStatus.zoom;//把变化之后的缩放比例 赋给 zoomLevel
            }
        });

        //地图点击事件处理
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             * @param point 点击的地理坐标
             */
            @Override
            public void onMapClick(LatLng point) {
                // Tapping empty map hides the info panel.
                HideInfoPanel.setVisibility(View.GONE);
            }

            /**
             * 地图内 Poi 单击事件回调函数
             * @param mapPoi 点击的 poi 信息
             */
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                // Returning false leaves POI taps unconsumed.
                return false;
            }
        });
        // 覆盖物的点击监听
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The title chosen when the marker was added selects the branch, and the Bundle
                // passed as extra info holds that marker's fields.
                String tag = marker.getTitle();
                Bundle bundle =marker.getExtraInfo();
                //自己的位置
                if (tag=="0"){
                    String address=(String) bundle.get("address");
                    PubVoidUtil.ShowToastMessage(MainActivity.this,"我在这里: "+address);
                }
                //车辆
                if (tag=="1"){
                    int carId=(int) bundle.get("carId");
                    double latitude=(double)bundle.get("latitude");
                    double longitude=(double)bundle.get("longitude");
                    String carImgs=(String) bundle.get("carImgs");
                    String carNumber=(String) bundle.get("carNumber");
                    String address=(String) bundle.get("address");
                    String carType=(String) bundle.get("carType");
                    String carBrand=(String) bundle.get("carBrand");
                    double electricity=(double) bundle.get("electricity");
                    // Fields are joined with no separator; for example brand, type, plate and
                    // address run together in a single toast.
                    PubVoidUtil.ShowToastMessage(MainActivity.this,carBrand+carType+carNumber+address);
                }
                //还车点
                if (tag=="2"){
                    int returnCarPointId=(int) bundle.get("returnCarPointId");
                    double latitude=(double)bundle.get("latitude");
                    double longitude=(double)bundle.get("longitude");
                    String returnCarPointName=(String) bundle.get("returnCarPointName");
                    String address=(String) bundle.get("address");
                    int freeParkingCount=(int) bundle.get("freeParkingCount");
                    int parkingCount=(int) bundle.get("parkingCount");
                    // Shows the id, address and free parking count joined directly; for example id
                    // 5 with 3 free spaces begins "5" and ends "3".
                    PubVoidUtil.ShowToastMessage(MainActivity.this,returnCarPointId+address+freeParkingCount);
                }
                //充电站
                if (tag=="3"){
                    int chargingId=(int) bundle.get("chargingId");
                    double latitude=(double)bundle.get("latitude");
                    double longitude=(double)bundle.get("longitude");
                    String chargingPointCode=(String) bundle.get("chargingPointCode");
                    String address=(String) bundle.get("address");
                    PubVoidUtil.ShowToastMessage(MainActivity.this,chargingId+chargingPointCode+address);
                }
                // Returning true consumes every marker tap, including titles that match no branch.
                return true;
            }
        });
    }

    /**
     * 程序入口
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK must be initialized before setContentView inflates the MapView in the
        // layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        xtapp = (XTApp) getApplicationContext();
        // App data is initialized before initView because the listeners and ShowUserData read
        // login state from xtapp.
        xtapp.InitAppData();
        initView();

        /* 初始化地图覆盖物 */
        getCarList();
        // The three fetches run independently; until each reply arrives its list stays empty and
        // its filter button draws nothing.
        getReturnCarPointList();
        getChargingPointList();

    }

    /**
     * 开启定位
     */
    @Override
    protected void onStart() {
        // 开启定位图层
        baiduMap.setMyLocationEnabled(true);
        // 开始定位
        if (mLocationClient != null) {
            // The isStarted check keeps a return to the foreground from starting the client twice;
            // the location layer is enabled first so incoming data is shown.
            if (!mLocationClient.isStarted()) {
                mLocationClient.start();
            }
        }
        super.onStart();
    }

    /**
     * 关闭定位
     */
    @Override
    protected void onStop() {
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        // Stopping in onStop halts fixes while the screen is hidden; onStart restarts them.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted())
                mLocationClient.stop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        // 地图的生命周期
        baiduMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 地图的生命周期
        baiduMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed and set to null, so any late fix is ignored by the null check
        // in onReceiveLocation.
        mLocationClient.stop();
        //关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        baiduMapView.onDestroy();
        baiduMapView = null;
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back first closes an open menu; only with the menu closed does it open the exit
            // dialog. A repeat count of 0 ignores auto-repeats from a held key.
            if (sliMenu.isOpen) {
                sliMenu.toggle();
                return true;
            }
            ExitManager.Exitdialog(MainActivity.this);
            return true;
        }
        // Keys other than Back, and repeated Back presses, fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
