/*
 * Lets the user replace the profile photo. It shows the current photo, then takes a new one by
 * camera or gallery. Either path records a file path in mPicturePath and shows a 128×128 preview.
 * Done uploads that file as multipart along with the encrypted token and UUID and a verify code.
 * On code 1 it stores the new photo in XTApp and hands the preview bitmap back to the caller with
 * RESULT_OK. The screen closes after any parsed reply. mPicturePath is the shared state: Camera or
 * the gallery result sets it, a cancelled camera clears it, and the upload checks it.
 */
package com.gx.xtcx;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncImageLoader;
import com.gx.utils.AsyncThread;
import com.gx.utils.MultipartEntity;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.io.File;

public class PersonalInfo_ImageActivity extends AppCompatActivity {

    private ImageView BackMenuBtn;
    private TextView DoneImageBtn;
    private ImageView imageViewPortrait;
    private Button PhotoBtn,AlbumBtn;

    /**
     * Request codes that tell camera results from gallery results apart in onActivityResult.
     */
    private static final int TAKE_CAMERA=1;
    private static final int TAKE_PHOTO=2;

    /**
     * Null until a photo is taken or picked; the upload refuses to run while it is null.
     */
    private String mPicturePath;


    private xtcxJsonPacker.UserPhotoHolder userPortrait;

    private XTApp xtapp;

    private void ShowPortrait()
    {
        xtapp=(XTApp) getApplicationContext();
        xtcxJsonPacker.UserHolder mUserData=xtapp.getUserHolder();

        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.getDrawable(asyncImageLoader,mUserData.photo,imageViewPortrait);

    }

    private void  UpdatePersonalPortrait()
    {
        String strToken,strtime,strUserUUID,strVerifyCode,strTransmitToken,strTransmitUserUUID;

        if (mPicturePath == null) {
            PubVoidUtil.ShowToastMessage(PersonalInfo_ImageActivity.this, "请先拍照或从相册选择照片");
            return;
        }
        xtapp=(XTApp) getApplicationContext();
        strtime= PubVoidUtil.getCurrentMillis();
        strToken=xtapp.getToken();
        strUserUUID=xtapp.getUserUUID();
        String seed="123456";
        // Same layout as the other screens: only time, token and userUUID are hashed, and the
        // photo bytes are not part of the verify code.
        strVerifyCode=SHA256Utils.getVerifyCode("time"+strtime+"token"+strToken+"userUUID"+strUserUUID+seed);

        String transmit_key=xtapp.getTransmitKey();
        strTransmitToken=AESUtils.AESEncrypt(strToken, transmit_key);
        strTransmitUserUUID=AESUtils.AESEncrypt(strUserUUID, transmit_key);

        MultipartEntity builder = new MultipartEntity();

        builder.addStringPart("token", strTransmitToken);
        builder.addStringPart("time", strtime);
        builder.addStringPart("userUUID", strTransmitUserUUID);
        // For a camera shot, this is the file the camera app wrote at EXTRA_OUTPUT. For a gallery
        // pick, it is the path resolved through MediaStore.
        builder.addFilePart("photo", new File(mPicturePath));
        builder.addStringPart("verifyCode",strVerifyCode);

        // A multipart builder is posted instead of a map because the photo bytes must travel with
        // the text fields.
        AsyncThread.PostMayAndByteToThread(6, this, NetInterface.updatePhotoUrl, builder, new AsyncThread.AsyncCallback() {

            @Override
            public void GetPostReturnProc(String strJson) {

                try {
                    userPortrait=xtcxJsonPacker.updatePhoto(strJson);
                    PubVoidUtil.ShowToastMessage(PersonalInfo_ImageActivity.this, userPortrait.strUpdate);
                    if (userPortrait.code == 1) {
                        xtapp.setUserPhoto(userPortrait.photo);
                        // Returns the preview bitmap on screen, not the uploaded file.
                        // PersonalInfoActivity shows it without reloading. Once a picture is
                        // chosen here, setImageBitmap has set the drawable, which the
                        // BitmapDrawable cast relies on.
                        setResult(RESULT_OK, new Intent().putExtra("bitmap",
                                ((BitmapDrawable) imageViewPortrait.getDrawable()).getBitmap()));
                    }
                    // Finishes after any parsed reply. Only code 1 sets RESULT_OK, so on failure
                    // the caller keeps its old image.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    PubVoidUtil.ShowToastMessage(PersonalInfo_ImageActivity.this, "操作失败");
                }
            }
        });
    }

    /**
     * Maps a gallery content Uri to a file path through the MediaStore DATA column, using only the
     * first row. loadInBackground runs the query on the calling thread. onActivityResult catches
     * any failure.
     */
    private String getRealPathFromURI(Uri contentUri)
    {
        String [] proj={MediaStore.Images.Media.DATA};
        CursorLoader loader= new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor=loader.loadInBackground();
        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path=cursor.getString(column_index);
        cursor.close();
        return path;
    }

    private void initView() {
        BackMenuBtn= (ImageView) findViewById(R.id.BackMenuBtn);
        DoneImageBtn= (TextView) findViewById(R.id.DoneImageBtn);
        imageViewPortrait=(ImageView) findViewById(R.id.imageViewPortrait);
        PhotoBtn=(Button) findViewById(R.id.PhotoBtn);
        AlbumBtn=(Button) findViewById(R.id.AlbumBtn);

        BackMenuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DoneImageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdatePersonalPortrait();
            }
        });
        PhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Camera();

            }
        });
        AlbumBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Gallery();
            }

        });
    }

    public void Camera() {
        try {
            File mPictureFile;
            if (PubVoidUtil.hasSdcard()) {
                // The path is fixed and an empty file created before the camera starts, so the
                // camera writes there and the upload later reads the same path.
                mPicturePath = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();
                mPictureFile = new File(mPicturePath);
                if (!mPictureFile.exists()) {
                    mPictureFile.createNewFile();
                }

                Intent intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent_Camera.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPictureFile));
                startActivityForResult(intent_Camera, TAKE_CAMERA);
            } else {
                // Without an SD card, mPicturePath is left as it was, so an earlier pick can still
                // be uploaded.
                PubVoidUtil.ShowToastMessage(PersonalInfo_ImageActivity.this, "找不到存储卡，无法进行拍照。请从相册里选择照片！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final String IMAGE_TYPE = "image/*";

    public void Gallery() {
        Intent intent_Album = new Intent(Intent.ACTION_PICK);
        intent_Album.setType(IMAGE_TYPE);
        startActivityForResult(intent_Album, TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode== RESULT_OK)
        {
            switch (requestCode)
            {
                case TAKE_CAMERA:
                {
                    // Reads the file the camera wrote at mPicturePath. The result Intent is not
                    // used, because the output location was given up front.
                    Bitmap bitmap=PubVoidUtil.cropImage(mPicturePath,128,128);
                    imageViewPortrait.setImageBitmap(bitmap);
                    break;
                }
                case TAKE_PHOTO:
                    try
                    {
                        // mPicturePath is replaced before decoding, so Done uploads this newly
                        // picked file.
                        mPicturePath = getRealPathFromURI(data.getData());

                        Bitmap bitmap = PubVoidUtil.cropImage(mPicturePath, 128, 128);
                        imageViewPortrait.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                        PubVoidUtil.ShowToastMessage(PersonalInfo_ImageActivity.this, "操作失败");
                    }
                    break;
                default:
                    break;

            }
        }
        else if (requestCode == TAKE_CAMERA)
        {
            // The cancelled camera left only the empty file that Camera() made: nothing to upload.
            mPicturePath = null;
        }
    }

    /**
     * initView must come first, since ShowPortrait writes into imageViewPortrait.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info__image);
        initView();
        ShowPortrait();
    }

}
