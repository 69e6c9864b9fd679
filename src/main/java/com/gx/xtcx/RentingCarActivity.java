/*
 * Shows the user's current car-lease order and lets them control the car or start returning it.
 * onCreate caches the XTApp object, wires the buttons and requests the order. When the response
 * arrives it fills uData and the views. Every request reads the lease order code, token, UUID and
 * transmit key from XTApp, signs the plaintext values with a SHA-256 verify code, and AES-encrypts
 * selected fields. Car commands depend on uData having loaded. Returning the car creates a return
 * order and hands its code and cost to GiveBackCarActivity.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.util.HashMap;
import java.util.Map;

public class RentingCarActivity extends AppCompatActivity {
    /**
     * Stays null until the getCarOrderInfo response has been parsed. SendControlCarCommand reads
     * carId from it, and until then only asks the user to wait.
     */
    private xtcxJsonPacker.UserLeaseCarHolder uData = null;
    private ImageView BackMenuBtn;
    private ImageView imageViewCar;
    private TextView textCarName;
    private TextView textPlateNumber;
    private ProgressBar eProgressBar;
    private TextView textAddress;
    private TextView textViewBeginRentalTime;
    private TextView textViewBeginRentalAddress;
    private TextView textViewCumulRentalTime;
    private TextView textViewCumulRentalMileage;
    private Button OpenKeyBtn;
    private Button CloseKeyBtn;
    private Button WhistleBtn;
    private Button givebackAddressBtn;
    private Button GiveBackCarBtn;
    private XTApp xtapp;

    //创建还车订单
    private void CreateReturnCarOrder(){
        String leaseCarOrderCode =  xtapp.getUserHolder().leaseCarOrderCode;
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        String str = "leaseCarOrderCode" + leaseCarOrderCode
                + "time" + time
                + "token" + token
                + "userUUID" + userUUID
                + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(str);

        String tTK = xtapp.getTransmitKey();
        token = AESUtils.AESEncrypt(token, tTK);
        userUUID = AESUtils.AESEncrypt(userUUID, tTK);
        leaseCarOrderCode = AESUtils.AESEncrypt(leaseCarOrderCode, tTK);

        Map<String, String> paramA = new HashMap<>();
        paramA.put("token", token);
        paramA.put("time", time);
        paramA.put("userUUID", userUUID);
        paramA.put("leaseCarOrderCode", leaseCarOrderCode);
        paramA.put("verifyCode", verifyCode);
        AsyncThread.AsyncCallback cb = new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String respStr) {
                try{
                    // The response parser receives the transmit key as well, unlike the other
                    // parsers here, so it uses that key on the reply.
                    xtcxJsonPacker.ReturnCarOrderHolder rcoh = xtcxJsonPacker.createReturnCarOrder(respStr, xtapp.getTransmitKey());
                    // On code 1 the return screen is started with returnCarOrderCode and cost (a
                    // double) as extras, and this activity is not finished. Any other code shows
                    // the server's strInfo, and an exception is only printed.
                    if(rcoh.code == 1){
                        Intent intent = new Intent(RentingCarActivity.this, GiveBackCarActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("returnCarOrderCode", rcoh.returnCarOrderCode);
                        bundle.putDouble("cost", rcoh.cost);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        PubVoidUtil.ShowToastMessage(RentingCarActivity.this, rcoh.strInfo);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        AsyncThread.connServerThread(0, this, NetInterface.createReturnCarOrderUrl, paramA, cb);
    }


    /**
     * carId is read from uData, so nothing is sent until the order has been loaded. The command
     * string is one of the COMMAND_ values set by the buttons.
     */
    private void SendControlCarCommand(String commandStr){
        if (uData == null) {
            PubVoidUtil.ShowToastMessage(RentingCarActivity.this, "订单信息加载中，请稍后再试");
            return;
        }
        int carId = uData.carId;
        String command = commandStr;
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        // The keys appear in alphabetical order: carId, command, latitude, longitude, time, token,
        // userUUID, then the fixed suffix. String.valueOf(100.0f) gives "100.0", so the string
        // contains "latitude100.0longitude100.0". The params below use the same expression, so
        // what is signed matches what is sent.
        String str = "carId" + carId
                + "command" + command
                + "latitude" + String.valueOf(100.0f)
                + "longitude" + String.valueOf(100.0f)
                + "time" + time
                + "token" + token
                + "userUUID" + userUUID
                + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(str);

        String tTK = xtapp.getTransmitKey();
        // Only token, userUUID and command are encrypted. carId, the coordinates and time travel
        // as plain text, and command is signed in its unencrypted COMMAND_ form.
        token = AESUtils.AESEncrypt(token, tTK);
        userUUID = AESUtils.AESEncrypt(userUUID, tTK);
        command = AESUtils.AESEncrypt(command, tTK);

        Map<String, String> params = new HashMap<>();
        params.put("token", token) ;
        params.put("time", time);
        params.put("userUUID", userUUID);
        // carId is an int, so it is sent as its decimal string, matching how it was joined into
        // the signing string.
        params.put("carId", String.valueOf(carId));
        params.put("command", command);
        params.put("longitude", String.valueOf(100.0f));
        params.put("latitude", String.valueOf(100.0f));
        params.put("verifyCode", verifyCode);
        AsyncThread.AsyncCallback cba = new AsyncThread.AsyncCallback() {
            @Override
            public void GetPostReturnProc(String respStr) {
                try{
                    // Whatever the result code, the server's strInfo is shown as a toast. A parse
                    // exception is only printed, with no message to the user.
                    xtcxJsonPacker.standardHolder uMsh = xtcxJsonPacker.sendCarControlCommand(respStr);
                    PubVoidUtil.ShowToastMessage(RentingCarActivity.this, uMsh.strInfo);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        AsyncThread.connServerThread(0, this, NetInterface.sendCarControlCommandUrl, params, cba);
    }





    //获取订单
    private void getCarOrderInfo(){
            // This method needs xtapp, which onCreate sets before calling it. The getUserHolder()
            // result must hold the active lease order code, or the request is sent for the wrong
            // order.
            String leaseCarOrderCode =  xtapp.getUserHolder().leaseCarOrderCode;
            String time = PubVoidUtil.getCurrentMillis();
            String token = xtapp.getToken();
            String userUUID = xtapp.getUserUUID();
            String str = "leaseCarOrderCode" + leaseCarOrderCode
                    + "time" + time
                    + "token" + token
                    + "userUUID" + userUUID
                    + "123456";
            String verifyCode = SHA256Utils.getVerifyCode(str);

            String tTK = xtapp.getTransmitKey();
            token = AESUtils.AESEncrypt(token, tTK);
            userUUID = AESUtils.AESEncrypt(userUUID, tTK);
            leaseCarOrderCode = AESUtils.AESEncrypt(leaseCarOrderCode, tTK);

            Map<String, String> paramA = new HashMap<>();
            paramA.put("token", token);
            paramA.put("time", time);
            paramA.put("userUUID", userUUID);
            paramA.put("leaseCarOrderCode", leaseCarOrderCode);
            paramA.put("verifyCode", verifyCode);
            AsyncThread.AsyncCallback cb = new AsyncThread.AsyncCallback() {
                @Override
                public void GetPostReturnProc(String respStr) {
                    try{
                        // If parsing throws, the exception is caught below, where a failure is shown,
                        // so uData and the views keep their previous state.
                        uData = xtcxJsonPacker.getLeaseCarOrder(respStr);
                        // The brand and type are joined with no separator; for example, brand "A"
                        // and type "B" are shown as "AB".
                        String carname = uData.carBrand + uData.carType;
                        textCarName.setText(carname);
                        // The cast drops the fraction, so an electricity value of 57.9 shows as
                        // 57. The bar's maximum comes from the layout, not from this code.
                        eProgressBar.setProgress((int)uData.electricity);
                        textAddress.setText(uData.leaseAddress);
                        textViewBeginRentalTime.setText(uData.beginLeaseTime);
                        textViewBeginRentalAddress.setText(uData.leaseAddress);
                        textViewCumulRentalTime.setText(uData.duration);
                        textViewCumulRentalMileage.setText("");
                    }catch(Exception e){
                        e.printStackTrace();
                        PubVoidUtil.ShowToastMessage(RentingCarActivity.this, "操作失败");
                    }
                }
            };
            AsyncThread.connServerThread(0, this, NetInterface.getLeaseCarOrderUrl, paramA, cb);
    }




    /**
     * Only looks up the views and sets listeners. The views are filled in later by the
     * getCarOrderInfo callback.
     */
    private void initView(){
        BackMenuBtn = (ImageView)findViewById(R.id.BackMenuBtn);
        imageViewCar = (ImageView) findViewById(R.id.imageViewCar);
        textCarName = (TextView) findViewById(R.id.textCarName);
        textPlateNumber = (TextView) findViewById(R.id.textPlateNumber);
        eProgressBar = (ProgressBar) findViewById(R.id.eProgressBar);
        textAddress = (TextView) findViewById(R.id.textAddress);
        textViewBeginRentalTime = (TextView) findViewById(R.id.textViewBeginRentalTime);
        textViewBeginRentalAddress = (TextView) findViewById(R.id.textViewBeginRentalAddress);
        textViewCumulRentalTime = (TextView) findViewById(R.id.textViewCumulRentalTime);
        textViewCumulRentalMileage = (TextView) findViewById(R.id.textViewCumulRentalMileage);
        OpenKeyBtn = (Button) findViewById(R.id.OpenKeyBtn);
        CloseKeyBtn = (Button) findViewById(R.id.CloseKeyBtn);
        WhistleBtn = (Button) findViewById(R.id.WhistleBtn);
        givebackAddressBtn = (Button) findViewById(R.id.givebackAddressBtn);
        GiveBackCarBtn = (Button) findViewById(R.id.GiveBackCarBtn);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OpenKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three key buttons differ only in the command string they pass: COMMAND_OPEN,
                // COMMAND_LOCK or COMMAND_WHISTLE.
                SendControlCarCommand("COMMAND_OPEN");
            }
        });
        CloseKeyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendControlCarCommand("COMMAND_LOCK");
            }
        });
        WhistleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendControlCarCommand("COMMAND_WHISTLE");
            }
        });
        givebackAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Return-order creation does not check uData, so it can be tapped while the order details
        // are still loading.
        GiveBackCarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateReturnCarOrder();
            }
        });
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renting_car);
        // xtapp has to be set before initView and getCarOrderInfo, because the methods in this
        // activity use the field directly instead of fetching the application context themselves.
        xtapp = ((XTApp) getApplicationContext());
        initView();
        // The order request runs after initView, because its callback writes into the view fields
        // that initView assigns.
        getCarOrderInfo();
    }
}
