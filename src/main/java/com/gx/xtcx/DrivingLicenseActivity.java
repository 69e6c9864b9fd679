/*
 * Collects a driving licence's details and three camera photos and submits them for review. Each
 * of the three capture buttons makes a new file path under the storage root, keeps it in its own
 * field, and starts the camera with that file as output under its own request code.
 * onActivityResult uses that code to show the matching photo or, if the capture did not succeed,
 * to bring back the matching hint. The submit button runs submitDrivingLicense, which checks the
 * typed years and date, signs the fields, encrypts the personal ones, and posts them with the
 * three photo files as one multipart request.
 */
package com.gx.xtcx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.MultipartEntity;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.io.File;
import java.util.Date;

public class DrivingLicenseActivity extends AppCompatActivity {

    /**
     * The three request codes are distinct so onActivityResult can tell which photo a result
     * belongs to; each code also picks the path field and ImageView that are used.
     */
    private static final int TAKE_CAMERA_FRONTLICENSE_IMAGE = 1;//拍照【驾驶证正面照片】
    private static final int TAKE_CAMERA_BACKLICENSE_IMAGE = 2;//拍照【驾驶证反面照片】
    private static final int TAKE_CAMERA_PICTURE_IMAGE = 3;//拍照【既有驾驶证正面又能清晰看到本人头像的照片】

    /**
     * Null until its capture button is pressed. submitDrivingLicense refuses to send while any of
     * the three is null, and onActivityResult reads it to load the image that was taken.
     */
    private String frontLicenseFileName;//驾驶证正面照片
    private String backLicenseFileName;//驾驶证反面照片
    private String pictureFileName;//既有驾驶证正面又能清晰看到本人头像的照片

    private ImageView BackMenuBtn;//返回按钮

    private EditText textDriveName;//驾驶证姓名
    private EditText textDrivePersonalID;//身份证号码
    private EditText textDriverID;//驾驶证号码
    private EditText textDriveBeginDate;//初次领证日期
    private EditText textDriveEndDate;//有效年限
    private ImageView AddPicture1;//驾驶证正面照片
    private ImageView AddPicture2;//驾驶证反面照片
    private ImageView AddPicture3;//既有驾驶证又能清晰看到本人头像的照片
    private TextView textLoadingHint;//加载提示
    private TextView pictureTextView1;
    private TextView pictureTextView2;
    private TextView pictureTextView3;
    private Button AddPictureBtn1;//【照片】拍摄按钮
    private Button AddPictureBtn2;//【照片】拍摄按钮
    private Button AddPictureBtn3;//【照片】拍摄按钮
    private Button SubmitDriverInfoBtn;//提交按钮

    /**
     * Set from the application context at each submit; the capture and result paths do not use it.
     */
    private XTApp xtapp;

    /**
     * 功能：开启摄像机进行拍摄照片
     * @param file 照片文件
     * @param type 照片类型
     */
    private void Camera(File file, int type) {
        //开启摄像机进行拍摄
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the full image into this file, so the photo is
        // read back from the path, not from the returned Intent.
        Uri uri = Uri.fromFile(file);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // type comes back as requestCode in onActivityResult, which is how the result is matched
        // to AddPicture1, 2 or 3.
        startActivityForResult(intentCamera, type);
    }

    /**
     * 功能：控件初始化
     */
    private void initView() {
        BackMenuBtn = (ImageView) this.findViewById(R.id.BackMenuBtn);
        textLoadingHint = (TextView) this.findViewById(R.id.textViewLoadingHint);
        textDriveName = (EditText) this.findViewById(R.id.textDriveName);
        textDrivePersonalID = (EditText) this.findViewById(R.id.textDrivePersonalID);
        textDriverID = (EditText) this.findViewById(R.id.textDriverID);
        textDriveBeginDate = (EditText) this.findViewById(R.id.textDriveBeginDate);
        textDriveEndDate = (EditText) this.findViewById(R.id.textDriveEndDate);
        AddPicture1 = (ImageView) this.findViewById(R.id.AddPicture1);
        pictureTextView1 = (TextView) this.findViewById(R.id.pictureTextView1);
        AddPictureBtn1 = (Button) this.findViewById(R.id.AddPictureBtn1);
        AddPicture2 = (ImageView) this.findViewById(R.id.AddPicture2);
        pictureTextView2 = (TextView) this.findViewById(R.id.pictureTextView2);
        AddPictureBtn2 = (Button) this.findViewById(R.id.AddPictureBtn2);
        AddPicture3 = (ImageView) this.findViewById(R.id.AddPicture3);
        pictureTextView3 = (TextView) this.findViewById(R.id.pictureTextView3);
        AddPictureBtn3 = (Button) this.findViewById(R.id.AddPictureBtn3);
        SubmitDriverInfoBtn = (Button) this.findViewById(R.id.SubmitDriverInfoBtn);

        //返回按钮事件
        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrivingLicenseActivity.this.finish();
            }
        });

        //驾驶证正面照拍摄按钮事件
        AddPictureBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no storage the path field keeps its earlier value, so a photo taken
                    // before stays in use.
                    if(PubVoidUtil.hasSdcard()) {
                        // The hint is hidden now and shown again by onActivityResult if the camera
                        // returns anything other than RESULT_OK.
                        pictureTextView1.setVisibility(View.GONE);
                        // Each press makes a fresh name and replaces the stored path, so the last
                        // capture is the one submitted.
                        frontLicenseFileName = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File fileImg = new File(frontLicenseFileName);
                        if(!fileImg.exists()) {
                            // Created beforehand so the file exists when its Uri is handed to the
                            // camera.
                            fileImg.createNewFile();
                        }
                        Camera(fileImg, TAKE_CAMERA_FRONTLICENSE_IMAGE);
                    } else {
                        PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    // Any failure, such as createNewFile throwing an IOException, is logged and
                    // reported with a generic toast.
                    ex.printStackTrace();
                    PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "操作失败");
                }
            }
        });

        //驾驶证反面照拍摄按钮事件
        AddPictureBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same steps as the front-photo button, but writing backLicenseFileName and
                    // hint 2 under request code 2.
                    if(PubVoidUtil.hasSdcard()) {
                        pictureTextView2.setVisibility(View.GONE);
                        backLicenseFileName = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File fileImg = new File(backLicenseFileName);
                        if(!fileImg.exists()) {
                            fileImg.createNewFile();
                        }
                        Camera(fileImg, TAKE_CAMERA_BACKLICENSE_IMAGE);
                    } else {
                        PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "操作失败");
                }
            }
        });

        //既有驾驶证又能清晰看到本人头像的照片拍摄按钮事件
        AddPictureBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same steps again for the third photo, stored in pictureFileName under
                    // request code 3.
                    if(PubVoidUtil.hasSdcard()) {
                        pictureTextView3.setVisibility(View.GONE);
                        pictureFileName = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File fileImg = new File(pictureFileName);
                        if(!fileImg.exists()) {
                            fileImg.createNewFile();
                        }
                        Camera(fileImg, TAKE_CAMERA_PICTURE_IMAGE);
                    } else {
                        PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "操作失败");
                }
            }
        });

        //提交按钮事件
        SubmitDriverInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交驾驶证审核信息到服务器
                submitDrivingLicense();
            }
        });
    }

    /**
     * 功能：创建【驾驶证审核】请求，到服务器进行认证
     */
    private void submitDrivingLicense() {
        // Returns early, with a toast and nothing sent, when the years are not an integer, the
        // date cannot be parsed, or any photo path is still null. Otherwise the request is sent,
        // and the activity closes only if the reply's code is 1.
        String strSecretCode;
        String strMacCode;
        String strRequestRealName;
        String strRequestIDCode;
        String strRequestLicenseStartDate;
        String strRequestDrivingLicenseCode;
        String strRequestLicenseServiceYears;//有效年限（年）
        String strRequestTime;
        String strRequestToken;
        String strRequestUserUUID;
        String strRequestTransmitKey;

        String retrminfo;

        // Read fresh on each submit; the token, user id and transmit key all come from this app
        // object.
        xtapp = (XTApp)this.getApplicationContext();

        strRequestDrivingLicenseCode = textDriverID.getText().toString();//驾驶证号码
        strRequestIDCode = textDrivePersonalID.getText().toString();//身份证号
        //年限按整数解析，领证日期按Date解析后再转为字符串
        try {
            // Integer.valueOf rejects empty or non-digit text, including surrounding spaces, and
            // the round trip normalises the rest: "05" is sent and signed as "5", and "-3" stays
            // "-3".
            strRequestLicenseServiceYears = String.valueOf(Integer.valueOf(textDriveEndDate.getText().toString()));
        } catch (NumberFormatException ex) {
            PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "请输入正确的有效年限");
            return;
        }
        // new Date(String) parses with Date.parse and returns Date.toString format. For example,
        // "01/15/2010" or "2010/01/15" becomes "Fri Jan 15 00:00:00 <zone> 2010". Text it cannot
        // parse (empty, or "2010-01-15") throws IllegalArgumentException: the user is told and
        // nothing is sent.
        try {
            strRequestLicenseStartDate = String.valueOf(new Date(textDriveBeginDate.getText().toString()));//领证日期
        } catch (IllegalArgumentException ex) {
            PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "请输入正确的初次领证日期，如 2015/01/01");
            return;
        }
        strRequestRealName = textDriveName.getText().toString();//持证人姓名
        strRequestTime = PubVoidUtil.getCurrentMillis();
        retrminfo = xtapp.getToken();
        strRequestToken = retrminfo;
        strRequestUserUUID = xtapp.getUserUUID();

        //将请求的必要参数按ASCII排序，才能进行verifyCode的SHA256单项加密
        strMacCode = "drivingLicenseCode" + strRequestDrivingLicenseCode
                + "IDCode" + strRequestIDCode
                + "licenseServiceYears" + strRequestLicenseServiceYears
                + "licenseStartDate" + strRequestLicenseStartDate
                + "realName" + strRequestRealName
                + "time" + strRequestTime + "token" + retrminfo
                + "userUUID" + strRequestUserUUID + "123456";
        // The digest string uses the plain values of every field, including name, ID and licence
        // number, so it must be built before the encryption steps below replace them with AES
        // output. The fixed suffix is appended last.
        strSecretCode = SHA256Utils.getVerifyCode(strMacCode);

        // One key encrypts all five encrypted fields; it is read once, so all of them use the same
        // value.
        strRequestTransmitKey = xtapp.getTransmitKey();

        //将请求的必要参数token和userUUID加密，准备传输。
        strRequestToken = AESUtils.AESEncrypt(retrminfo, strRequestTransmitKey);
        strRequestUserUUID = AESUtils.AESEncrypt(strRequestUserUUID, strRequestTransmitKey);
        //将用户输入的姓名、身份证、驾驶证号进行AES加密，准备传输。
        strRequestRealName = AESUtils.AESEncrypt(strRequestRealName, strRequestTransmitKey);
        strRequestIDCode = AESUtils.AESEncrypt(strRequestIDCode, strRequestTransmitKey);
        strRequestDrivingLicenseCode = AESUtils.AESEncrypt(strRequestDrivingLicenseCode, strRequestTransmitKey);

        // Parts are added in this order: session fields, personal fields, the two clear fields,
        // the three photos, and the digest last.
        MultipartEntity file = new MultipartEntity();
        file.addStringPart("token", strRequestToken);
        file.addStringPart("time", strRequestTime);
        file.addStringPart("userUUID", strRequestUserUUID);
        file.addStringPart("realName", strRequestRealName);
        file.addStringPart("IDCode", strRequestIDCode);
        file.addStringPart("drivingLicenseCode", strRequestDrivingLicenseCode);
        // licenseStartDate and licenseServiceYears go out unencrypted, in the same form that was
        // signed.
        file.addStringPart("licenseStartDate", strRequestLicenseStartDate);
        file.addStringPart("licenseServiceYears", strRequestLicenseServiceYears);
        // Each photo path is set by its capture button; until all three are, nothing is sent.
        if(frontLicenseFileName == null || backLicenseFileName == null || pictureFileName == null) {
            // The entity built so far is dropped; the next submit rebuilds everything, including a
            // new time value and digest.
            PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, "请先拍照");
            return;
        }
        // File parts follow the string parts; the photos are not part of the digest.
        file.addFilePart("frontLicense", new File(frontLicenseFileName));
        file.addFilePart("backLicense", new File(backLicenseFileName));
        file.addFilePart("picture", new File(pictureFileName));
        file.addStringPart("verifyCode", strSecretCode);

        // The callback parses the reply into a standardHolder and shows its strInfo whatever the
        // code. Only code 1 closes the form, so on any other code the user can correct fields and
        // submit again.
        AsyncThread.PostMayAndByteToThread(4,
                this,
                NetInterface.submitDrivingLicenseUrl,
                file,
                new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String resultBack) {
                        try {
                            xtcxJsonPacker.standardHolder response = xtcxJsonPacker.submitDrivingLicense(resultBack);
                            //弹出服务器返回信息
                            PubVoidUtil.ShowToastMessage(DrivingLicenseActivity.this, response.strInfo);
                            if(response.code == 1) {
                                //关闭本窗口
                                DrivingLicenseActivity.this.finish();
                            }
                        } catch (Exception ex) {
                            // A reply that cannot be parsed is only logged: no toast appears and
                            // the form stays open.
                            ex.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //根据处理拍摄返回的照片
        if(resultCode == Activity.RESULT_OK) {
            // On RESULT_OK, each slot decodes its own file, sized to its ImageView's layout width
            // and height, and shows it; the stored path stays set, so that photo is the one
            // submitted.
            switch (requestCode) {
                case TAKE_CAMERA_FRONTLICENSE_IMAGE:
                {
                    //对图片进行裁切
                    ViewGroup.LayoutParams para = AddPicture1.getLayoutParams();
                    Bitmap imageImg = PubVoidUtil.cropImage(frontLicenseFileName, para.width, para.height);
                    AddPicture1.setImageBitmap(imageImg);
                    break;
                }
                case TAKE_CAMERA_BACKLICENSE_IMAGE:
                {
                    //对图片进行裁切
                    ViewGroup.LayoutParams para = AddPicture2.getLayoutParams();
                    Bitmap imageImg = PubVoidUtil.cropImage(backLicenseFileName, para.width, para.height);
                    AddPicture2.setImageBitmap(imageImg);
                    break;
                }
                case TAKE_CAMERA_PICTURE_IMAGE:
                {
                    //对图片进行裁切
                    ViewGroup.LayoutParams para = AddPicture3.getLayoutParams();
                    Bitmap imageImg = PubVoidUtil.cropImage(pictureFileName, para.width, para.height);
                    AddPicture3.setImageBitmap(imageImg);
                    break;
                }
            }
        } else {
            // Any result other than RESULT_OK, such as cancelling the camera, brings back the hint
            // that the capture button hid.
            switch (requestCode) {
                case TAKE_CAMERA_FRONTLICENSE_IMAGE:
                    pictureTextView1.setVisibility(View.VISIBLE);
                    break;
                case TAKE_CAMERA_BACKLICENSE_IMAGE:
                    pictureTextView2.setVisibility(View.VISIBLE);
                    break;
                case TAKE_CAMERA_PICTURE_IMAGE:
                    pictureTextView3.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_license);

        // Only binds views and listeners; nothing is sent until the submit button is pressed.
        initView();
    }

}
