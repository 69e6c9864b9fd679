/*
 * Lets a user report a fault on the car whose id arrives in the launching intent. It loads fault
 * reasons into a spinner from the server, takes four camera photos into files under the SD path,
 * and posts everything as one multipart request. Each photo button stores a new file path in its
 * carImgName field before starting the camera with its own request code. onActivityResult then
 * uses that code either to restore the previous path on cancel or to show a cropped preview. On
 * submit, the plain values are hashed into a verify code, and the token, user id and text fields
 * are AES-encrypted with the app's transmit key.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.MultipartEntity;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RepairReportActivity extends AppCompatActivity {

    private XTApp xtapp;

    private ImageView BackMenuBtn;
    private ImageView photoImgBtn1;
    private ImageView photoImgBtn2;
    private ImageView photoImgBtn3;
    private ImageView photoImgBtn4;

    private Spinner spinnerFaultReason;
    private ArrayAdapter<String> adapter;
    /**
     * Starts empty and is replaced as a whole by the parsed list when the reason request returns.
     */
    private List<String> listReason = new ArrayList<String>();

    private TextView textViewPhoneNumber;
    private TextView textViewFaultDesc;
    private Button FaultReportBtn;

    private int carId; // 车辆编号
    /**
     * Absolute paths of the four photo files, null until a capture is started for that slot;
     * UploadReport sends nothing unless all four are non-null.
     */
    private String carImgName1;
    private String carImgName2;
    private String carImgName3;
    private String carImgName4;
    /**
     * One slot shared by all four photo buttons and overwritten on every click, so it holds the
     * prior path of the button pressed last.
     */
    private String lastImgName; // 拍照前该照片的路径, 取消拍照时恢复

    /**
     * Request codes given to startActivityForResult; onActivityResult maps each back to its path
     * field and ImageView, so the four values must stay distinct.
     */
    private final static int TAKE_CAMERA_IMAGE_1 = 1;
    private final static int TAKE_CAMERA_IMAGE_2 = 2;
    private final static int TAKE_CAMERA_IMAGE_3 = 3;
    private final static int TAKE_CAMERA_IMAGE_4 = 4;

    //调用拍照组件
    private void Camera(File f, int camera_id) {

        // EXTRA_OUTPUT makes the camera write the picture into f, so onActivityResult reads it
        // back from the stored path rather than from the returned intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); //拍照动作
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)); //file对象
        startActivityForResult(intent, camera_id); //请求码
    }

    /**
     * Collects the form, hashes and encrypts it and posts it. It returns early with a toast when
     * no reason is selected or any photo path is missing, and it closes the screen when the server
     * answers code 1.
     */
    private void UploadReport() {

        xtapp = (XTApp) getApplicationContext();                              //globle对象
        String faultDescription = textViewFaultDesc.getText().toString();     //故障描述描述
        // The selection is null while the reason list has not arrived or came back empty, because
        // the spinner then has no items.
        if (spinnerFaultReason.getSelectedItem() == null) {                   //故障原因未加载
            PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "请选择故障原因");
            return;
        }
        String faultReason = spinnerFaultReason.getSelectedItem().toString(); //故障原因
        String telephone = textViewPhoneNumber.getText().toString();          //电话号码
        String time = PubVoidUtil.getCurrentMillis();                         //当前毫秒数
        String token = xtapp.getToken();                                      //获取Token
        String userUUID = xtapp.getUserUUID();                                //获取useruuid
        // Field names and plain values are joined in alphabetical key order (carId,
        // faultDescription, faultReason, telephone, time, token, userUUID), then a fixed literal
        // is appended. For example, carId 7 gives a string that starts "carId7faultDescription…".
        // Changing the order or any value changes the verify code.
        String temp = "carId" + String.valueOf(this.carId) + "faultDescription" + faultDescription + "faultReason" + faultReason
                + "telephone" + telephone + "time" + time + "token" + token + "userUUID" + userUUID + "123456";

        // The hash covers plain values, while the form below carries encrypted copies of most of
        // them.
        String verifyCode =  SHA256Utils.getVerifyCode(temp); //验证码

        // The same key encrypts each text field; carId and time are sent as plain strings.
        String transmitKey = xtapp.getTransmitKey();                          //获取内部传输秘钥
        String userTokenForTransmit = AESUtils.AESEncrypt(token, transmitKey);
        String useruuidForTransmit = AESUtils.AESEncrypt(userUUID, transmitKey);
        String faultReasonForTransmit = AESUtils.AESEncrypt(faultReason, transmitKey);
        String phoneNumberForTransmit = AESUtils.AESEncrypt(telephone, transmitKey);
        String faultDescForTransmit = AESUtils.AESEncrypt(faultDescription, transmitKey);
        MultipartEntity mutiEntity = new MultipartEntity();

        mutiEntity.addStringPart("token", userTokenForTransmit);
        mutiEntity.addStringPart("time", time);
        mutiEntity.addStringPart("userUUID", useruuidForTransmit);
        mutiEntity.addStringPart("carId", String.valueOf(carId));
        mutiEntity.addStringPart("faultReason", faultReasonForTransmit);
        mutiEntity.addStringPart("telephone", phoneNumberForTransmit);
        mutiEntity.addStringPart("faultDescription", faultDescForTransmit);
        // Nothing has been sent yet, so returning here just drops the partly built entity.
        if (carImgName1 == null || carImgName2 == null || carImgName3 == null || carImgName4 == null) {
            PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "请先拍照");
            return;
        }
        // Each path is the file the camera wrote into after that slot's button was clicked.
        mutiEntity.addFilePart("carImg1", new File(carImgName1));
        mutiEntity.addFilePart("carImg2", new File(carImgName2));
        mutiEntity.addFilePart("carImg3", new File(carImgName3));
        mutiEntity.addFilePart("carImg4", new File(carImgName4));
        // The verify code is added after all data parts.
        mutiEntity.addStringPart("verifyCode", verifyCode);
        // The callback gets the raw response text; any parse error falls to the catch and shows a
        // generic failure toast.
        AsyncThread.PostMayAndByteToThread(4, this, NetInterface.submitRepairOrderUrl,
                mutiEntity, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {

                        try {
                            xtcxJsonPacker.standardHolder holder = xtcxJsonPacker.submitRepairOrder(result);
                            // Code 1 closes the screen; any other code shows the server's message
                            // and keeps the form for another try.
                            if (holder.code == 1) {
                                finish();
                            } else {
                                PubVoidUtil.ShowToastMessage(RepairReportActivity.this, holder.strInfo);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");
                        }
                    }
                });
    }

    //获取故障原因
    private void getfaultReason() {

      // No parameters are sent. On reply, the parsed list replaces listReason and a new adapter is
      // attached, which makes the first reason the selection.
      AsyncThread.connServerThread(0, this, NetInterface.findFaultReasonListUrl,
              null, new AsyncThread.AsyncCallback() {
                @Override
                public void GetPostReturnProc(String result) {

                    try {
                        listReason = xtcxJsonPacker.findFaultReasonList(result);
                        adapter = new ArrayAdapter<String>(RepairReportActivity.this,
                                android.R.layout.simple_spinner_item, listReason);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerFaultReason.setAdapter(adapter);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");

                    }
                }
            });
    }

    /**
     * Binds views and wires the handlers; it must run after setContentView because findViewById
     * searches the inflated layout.
     */
    private void initView() {

        this.BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        this.textViewPhoneNumber = (TextView) findViewById(R.id.textViewPhoneNumber);
        this.spinnerFaultReason = (Spinner) findViewById(R.id.spinnerFaultReason);
        this.textViewFaultDesc = (TextView) findViewById(R.id.textViewFaultDesc);
        this.photoImgBtn1 = (ImageView) findViewById(R.id.photoImgBtn1);
        this.photoImgBtn2 = (ImageView) findViewById(R.id.photoImgBtn2);
        this.photoImgBtn3 = (ImageView) findViewById(R.id.photoImgBtn3);
        this.photoImgBtn4 = (ImageView) findViewById(R.id.photoImgBtn4);
        this.FaultReportBtn = (Button) findViewById(R.id.FaultReportBtn);

        this.BackMenuBtn.setOnClickListener(new View.OnClickListener() {     // 关闭界面
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        this.spinnerFaultReason.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        // The four photo handlers differ only in slot and request code. Each saves the old path,
        // creates an empty file at a new path and starts the camera; without a card, nothing is
        // changed.
        this.photoImgBtn1.setOnClickListener(new View.OnClickListener() {    // 选择图片
            @Override
            public void onClick(View v) {
                try {

                    // Saved so that a cancelled capture or an exception can put this slot back,
                    // even back to null if it had no photo yet.
                    lastImgName = carImgName1;
                    if (PubVoidUtil.hasSdcard()) {

                        // The new path is stored before the camera starts so that onActivityResult
                        // can find the file by request code.
                        carImgName1 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File f = new File(carImgName1);
                        // Creates an empty placeholder at that path; an IOException here lands in
                        // the catch, which restores the old path.
                        if (!f.exists()) {
                            f.createNewFile();
                        }

                        Camera(f, TAKE_CAMERA_IMAGE_1);
                    }
                    else {
                        PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName1 = lastImgName;
                    PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");
                }
            }
        });

        // Same steps as the first button, for slot 2 and request code 2.
        this.photoImgBtn2.setOnClickListener(new View.OnClickListener() {    // 选择图片
            @Override
            public void onClick(View v) {
                try {

                    lastImgName = carImgName2;
                    if (PubVoidUtil.hasSdcard()) {

                        carImgName2 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File f = new File(carImgName2);
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        Camera(f, TAKE_CAMERA_IMAGE_2);
                    }
                    else {
                        PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName2 = lastImgName;
                    PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");
                }
            }
        });

        // Same steps for slot 3 and request code 3.
        this.photoImgBtn3.setOnClickListener(new View.OnClickListener() {    // 选择图片
            @Override
            public void onClick(View v) {
                try {

                    lastImgName = carImgName3;
                    if (PubVoidUtil.hasSdcard()) {

                        carImgName3 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File f = new File(carImgName3);
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        Camera(f, TAKE_CAMERA_IMAGE_3);
                    }
                    else {
                        PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName3 = lastImgName;
                    PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");
                }
            }
        });

        // Same steps for slot 4 and request code 4.
        this.photoImgBtn4.setOnClickListener(new View.OnClickListener() {    // 选择图片
            @Override
            public void onClick(View v) {
                try {
                    lastImgName = carImgName4;
                    if (PubVoidUtil.hasSdcard()) {

                        carImgName4 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File f = new File(carImgName4);
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        Camera(f, TAKE_CAMERA_IMAGE_4);
                    }
                    else {
                        PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName4 = lastImgName;
                    PubVoidUtil.ShowToastMessage(RepairReportActivity.this, "操作失败");
                }
            }
        });

        this.FaultReportBtn.setOnClickListener(new View.OnClickListener() {  // 提交报修
            @Override
            public void onClick(View v) {
                UploadReport();
            }
        });
    }

    /**
     * A cancel or failure puts the slot back to the saved path. On success, the captured file is
     * decoded to the ImageView's layout size and shown as a preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 可以根据多个请求代码来作相应的操作
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including RESULT_CANCELED, takes the restore path.
        if(resultCode != RESULT_OK) {
            // 取消拍照: 恢复原来的照片路径(未拍过则为null), 不上传新建的空文件
            switch (requestCode) {

                case TAKE_CAMERA_IMAGE_1:
                    carImgName1 = lastImgName;
                    break;

                case TAKE_CAMERA_IMAGE_2:
                    carImgName2 = lastImgName;
                    break;

                case TAKE_CAMERA_IMAGE_3:
                    carImgName3 = lastImgName;
                    break;

                case TAKE_CAMERA_IMAGE_4:
                    carImgName4 = lastImgName;
                    break;
            }
            return;
        }

        Bitmap bitmap;
        switch (requestCode) {

            case TAKE_CAMERA_IMAGE_1:
                // Width and height are the layout values, which are pixel sizes only for fixed
                // dimensions; MATCH_PARENT and WRAP_CONTENT come through as -1 and -2.
                ViewGroup.LayoutParams layoutParams1 = photoImgBtn1.getLayoutParams();
                bitmap = PubVoidUtil.cropImage(carImgName1, layoutParams1.width, layoutParams1.height);
                photoImgBtn1.setImageBitmap(bitmap);
                break;

            case TAKE_CAMERA_IMAGE_2:
                ViewGroup.LayoutParams layoutParams2 = photoImgBtn2.getLayoutParams();
                bitmap = PubVoidUtil.cropImage(carImgName2, layoutParams2.width, layoutParams2.height);
                photoImgBtn2.setImageBitmap(bitmap);
                break;

            case TAKE_CAMERA_IMAGE_3:
                ViewGroup.LayoutParams layoutParams3 = photoImgBtn3.getLayoutParams();
                bitmap = PubVoidUtil.cropImage(carImgName3, layoutParams3.width, layoutParams3.height);
                photoImgBtn3.setImageBitmap(bitmap);
                break;

            case TAKE_CAMERA_IMAGE_4:
                ViewGroup.LayoutParams layoutParams4 = photoImgBtn4.getLayoutParams();
                bitmap = PubVoidUtil.cropImage(carImgName4, layoutParams4.width, layoutParams4.height);
                photoImgBtn4.setImageBitmap(bitmap);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_report);

        // The launcher must put carId into the extras as an int; getInt returns 0 when the key is
        // absent.
        this.carId = getIntent().getExtras().getInt("carId");

        // initView runs before getfaultReason so that spinnerFaultReason is bound when the reply
        // callback sets its adapter.
        initView();

        //获取故障原因
        getfaultReason();
    }

}
