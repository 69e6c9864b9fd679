/*
 * Runs the pick-up step for one rental car, whose id arrives in the starting intent. The user
 * takes four photos of the car, one per image button. Each press stores a new file path in its
 * slot and starts the camera. onActivityResult then either shows the scaled photo or puts the
 * earlier path back. The confirm button sends a signed multipart order with the four files. A
 * successful order stores the order code and a rental flag on the XTApp object and opens
 * RentingCarActivity.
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
import android.widget.Button;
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
import java.util.HashMap;
import java.util.Map;

public class CarRentalDetailsActivity extends AppCompatActivity {
    private ImageView BackMenuBtn;
    private ImageView photoImgBtn1;
    private ImageView photoImgBtn2;
    private ImageView photoImgBtn3;
    private ImageView photoImgBtn4;
    private Button ConfirmCarRentalBtn;
    private TextView RepairBtn;

    /**
     * Read from the intent in onCreate and used in both signed requests and the repair hand-off.
     */
    private int carId;
    /**
     * Absolute photo paths for the four slots; null until a photo has been taken, and CreatRental
     * refuses to send while any is null.
     */
    private String carImgName1;
    private String carImgName2;
    private String carImgName3;
    private String carImgName4;
    // The path a slot held before its camera started, put back when the camera gives no photo.
    private String lastImgName;
    /*****使用照相机拍照获取图片*******/
    private static final int TAKE_CAMERA_IMAGE_1 = 1;
    private static final int TAKE_CAMERA_IMAGE_2 = 2;
    private static final int TAKE_CAMERA_IMAGE_3 = 3;
    private static final int TAKE_CAMERA_IMAGE_4 = 4;

    private XTApp xtapp;

    /**
     * 启动照相机
     */
    private void Camera(File file, int REQUEST_CODE) {
        // With EXTRA_OUTPUT the camera writes the full image into the given file, and the request
        // code tells onActivityResult which slot it belongs to.
        Intent cameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));
        startActivityForResult(cameraIntent, REQUEST_CODE);
    }

    //获取租车详情
    private void getCarDetail() {
        xtapp = (XTApp) getApplicationContext();
        String time = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        // The sign string joins each field name and its plain value in a fixed order and ends with
        // "123456", for example carId 7, time "1000", token "t", userUUID "u" gives
        // "carId7time1000tokentuserUUIDu123456".
        String signSource = "carId" + String.valueOf(carId) + "time" + time + "token" + token + "userUUID"
                + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(signSource);

        String TKey = xtapp.getTransmitKey();

        // The locals are overwritten only after verifyCode is built, because the signature must be
        // made over the plain token and userUUID.
        token = AESUtils.AESEncrypt(token, TKey);
        userUUID = AESUtils.AESEncrypt(userUUID, TKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("carId", String.valueOf(carId));
        params.put("token", token);
        params.put("time", time);
        params.put("userUUID", userUUID);
        params.put("verifyCode", verifyCode);

        AsyncThread.connServerThread(0, this,
                NetInterface.getCarUrl, params, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {
                        try {
                            xtcxJsonPacker.getCar(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
    }

    //创建租车订单
    private void CreatRental() {
        // Reading the app object here keeps xtapp set for the reply callback, which reads the
        // transmit key and stores the order.
        xtapp = (XTApp) getApplicationContext();

        String createTime = PubVoidUtil.getCurrentMillis();
        String token = xtapp.getToken();
        String userUUID = xtapp.getUserUUID();
        // Same sign layout as getCarDetail, but with this request's own time, which must match the
        // "time" part sent below.
        String signSource = "carId" + String.valueOf(carId) + "time" + createTime + "token" + token + "userUUID"
                + userUUID + "123456";
        String verifyCode = SHA256Utils.getVerifyCode(signSource);

        String TKey = xtapp.getTransmitKey();
        // Only token and userUUID are encrypted; carId, time and verifyCode go out as plain
        // strings.
        String PToken = AESUtils.AESEncrypt(token, TKey);
        String PUserUUID = AESUtils.AESEncrypt(userUUID, TKey);

        MultipartEntity reqEntity = new MultipartEntity();
        reqEntity.addStringPart("token", PToken);
        reqEntity.addStringPart("time", createTime);
        reqEntity.addStringPart("userUUID", PUserUUID);
        reqEntity.addStringPart("carId", String.valueOf(carId));
        reqEntity.addStringPart("verifyCode", verifyCode);

        // All four carImgName fields must be set, which happens only after each photo has been
        // taken.
        if (carImgName1 == null || carImgName2 == null || carImgName3 == null || carImgName4 == null) {
            PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "请先拍照");
            return;
        }
        reqEntity.addFilePart("carImg1", new File(carImgName1));
        reqEntity.addFilePart("carImg2", new File(carImgName2));
        reqEntity.addFilePart("carImg3", new File(carImgName3));
        reqEntity.addFilePart("carImg4", new File(carImgName4));

        // Sends the text parts and the four photo files in one multipart POST.
        AsyncThread.PostMayAndByteToThread(4,
                this, NetInterface.createLeaseCarOrderUrl, reqEntity, new AsyncThread.AsyncCallback() {
                    @Override
                    public void GetPostReturnProc(String result) {
                        try {
                            // The reply is decoded with the transmit key read again at reply time.
                            xtcxJsonPacker.LeaseCarOrderHolder holder = xtcxJsonPacker.createLeaseCarOrder(result, xtapp.getTransmitKey());
                            // Code 1 means success. Any other code shows the server's strInfo
                            // text, and the screen stays open so the user can retry.
                            if (holder.code == 1) {
                                xtapp.setleaseCarOrderCode(holder.leaseCarOrderCode);//全局变量保存订单编号
                                xtapp.setleaseCarOrderFlag(true);//全局变量保存是否有租车信息
                                Intent intent = new Intent(CarRentalDetailsActivity.this, RentingCarActivity.class);
                                startActivity(intent);
                            } else {
                                PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, holder.strInfo);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // A parse or decode failure shows a generic failure toast and sets no
                            // order state.
                            PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "操作失败");
                        }

                    }
                });
    }

    private void initView() {
        BackMenuBtn = (ImageView) findViewById(R.id.BackMenuBtn);
        photoImgBtn1 = (ImageView) findViewById(R.id.photoImgBtn1);
        photoImgBtn2 = (ImageView) findViewById(R.id.photoImgBtn2);
        photoImgBtn3 = (ImageView) findViewById(R.id.photoImgBtn3);
        photoImgBtn4 = (ImageView) findViewById(R.id.photoImgBtn4);
        ConfirmCarRentalBtn = (Button) findViewById(R.id.ConfirmCarRentalBtn);
        RepairBtn = (TextView) findViewById(R.id.RepairBtn);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CarRentalDetailsActivity.this.finish();
            }
        });

        // Each press picks a fresh file name, so retaking a photo points the slot at a new file.
        // The empty file is created first so the camera has a target. On any exception, such as
        // from createNewFile, the slot gets back its earlier path and a failure is shown.
        photoImgBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // lastImgName is shared by all four slots. This works because only one camera
                    // runs at a time, so it always holds the previous path of the slot now being
                    // shot.
                    lastImgName = carImgName1;
                    // Without storage the slot's path is left as it was and no camera starts.
                    if (PubVoidUtil.hasSdcard()) {

                        carImgName1 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File pictureFile = new File(carImgName1);
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        Camera(pictureFile, TAKE_CAMERA_IMAGE_1);
                    } else {
                        PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName1 = lastImgName;
                    PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "操作失败");
                }
            }
        });

        // Same steps as slot 1, for slot 2 and request code 2.
        photoImgBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lastImgName = carImgName2;
                    if (PubVoidUtil.hasSdcard()) {
                        carImgName2 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File pictureFile = new File(carImgName2);
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        Camera(pictureFile, TAKE_CAMERA_IMAGE_2);
                    } else {
                        PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName2 = lastImgName;
                    PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "操作失败");
                }
            }
        });

        // Same steps as slot 1, for slot 3 and request code 3.
        photoImgBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lastImgName = carImgName3;
                    if (PubVoidUtil.hasSdcard()) {
                        carImgName3 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File pictureFile = new File(carImgName3);
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        Camera(pictureFile, TAKE_CAMERA_IMAGE_3);
                    } else {
                        PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName3 = lastImgName;
                    PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "操作失败");
                }
            }
        });

        // Same steps as slot 1, for slot 4 and request code 4.
        photoImgBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    lastImgName = carImgName4;
                    if (PubVoidUtil.hasSdcard()) {
                        carImgName4 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                        File pictureFile = new File(carImgName4);
                        if (!pictureFile.exists()) {
                            pictureFile.createNewFile();
                        }
                        Camera(pictureFile, TAKE_CAMERA_IMAGE_4);
                    } else {
                        PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "找不到存储卡，无法进行拍照。");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    carImgName4 = lastImgName;
                    PubVoidUtil.ShowToastMessage(CarRentalDetailsActivity.this, "操作失败");
                }
            }
        });

        ConfirmCarRentalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CreatRental checks that all four photos are present and shows a toast instead of
                // sending if one is missing.
                CreatRental();
            }
        });

        RepairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarRentalDetailsActivity.this, RepairReportActivity.class);
                Bundle bundle = new Bundle();
                // Passed under the same "carId" key that this screen reads in onCreate.
                bundle.putInt("carId", carId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel nothing is redrawn, and the slot gets back the path it had before the camera
        // started (null if no photo was taken), so the new empty file is never sent.
        if (resultCode == RESULT_OK) {
            // On success the slot's file is scaled to its button's layout width and height and
            // shown on that button.
            Bitmap bitmap = null;
            // A request code outside 1 to 4 matches no case, so neither branch changes any slot.
            switch (requestCode) {
                case TAKE_CAMERA_IMAGE_1:
                    ViewGroup.LayoutParams layout1 = photoImgBtn1.getLayoutParams();
                    bitmap = PubVoidUtil.cropImage(carImgName1, layout1.width, layout1.height);
                    photoImgBtn1.setImageBitmap(bitmap);
                    break;
                case TAKE_CAMERA_IMAGE_2:
                    ViewGroup.LayoutParams layout2 = photoImgBtn2.getLayoutParams();
                    bitmap = PubVoidUtil.cropImage(carImgName2, layout2.width, layout2.height);
                    photoImgBtn2.setImageBitmap(bitmap);
                    break;
                case TAKE_CAMERA_IMAGE_3:
                    ViewGroup.LayoutParams layout3 = photoImgBtn3.getLayoutParams();
                    bitmap = PubVoidUtil.cropImage(carImgName3, layout3.width, layout3.height);
                    photoImgBtn3.setImageBitmap(bitmap);
                    break;
                case TAKE_CAMERA_IMAGE_4:
                    ViewGroup.LayoutParams layout4 = photoImgBtn4.getLayoutParams();
                    bitmap = PubVoidUtil.cropImage(carImgName4, layout4.width, layout4.height);
                    photoImgBtn4.setImageBitmap(bitmap);
                    break;
            }
        } else {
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_rental_details);
        // The starting intent must carry extras; if the "carId" key is missing, Bundle.getInt
        // gives 0.
        Bundle bundle = getIntent().getExtras();
        carId = bundle.getInt("carId");
        initView();
        // initView runs first so the buttons are wired before the detail request goes out.
        getCarDetail();
    }
}
