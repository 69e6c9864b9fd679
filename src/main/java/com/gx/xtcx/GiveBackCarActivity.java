/*
 * Shows the closing screen of a car rental: the order code and total cost handed in by the
 * previous screen, four car photos taken with the system camera, and a choice between two payment
 * types. It then submits one multipart request that creates the payment order. Each photo slot
 * keeps a file path; tapping a slot points the camera at a new empty file, and onActivityResult
 * either shows a cropped preview or, on cancel, restores the earlier path through the shared
 * lastImgName. CreatePayOrder signs the fields with a SHA-256 digest, AES-encrypts the identifiers
 * with the app's transmit key, and will not post until all four paths are set. On a success code
 * it clears the lease state held in XTApp and closes.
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
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.gx.lvAdapter.xtcxJsonPacker;
import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.MultipartEntity;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;

import java.io.File;

public class GiveBackCarActivity extends AppCompatActivity {
	/**
	 * Assigned only inside CreatePayOrder, not in onCreate, so it stays null until the first
	 * submit.
	 */
	private XTApp xtapp;

	private ImageView BackMenuBtn;
	
	private TextView textViewBeginRentalTime;//租车开始时间
	private TextView textViewEndRentalTime;	//结束租车的时间
	private TextView textViewCumulRentalTime;//累计租车时间
	private TextView textViewBeginRentalAddress;//开始租车的地点
	private TextView textViewEndRentalAddress;//还车地点
	private TextView textViewCumulRentalMileage;//累计租车里程
	private TextView textViewCumulTimeFormula;//累计租车时间的计算公式
	private TextView textViewCumulTimeMoney;//累计租车时间的价格
	private TextView textViewCumulMileageFormula;//累计租车里程的计算公式
	private TextView textViewCumulMileageMoney;//租车里程的费用
	private TextView textViewAmountOfMoney;//金额小计
	//优惠券的两个元素，row可以点击
	private TableRow MyCouponRow;//优惠券所在的行
	private TextView textViewMyCoupon;//显示选择的优惠券

	private TextView textViewActualMoney;//实际费用=(金额-优惠券)
	private ImageView photoImgBtn1;
	private ImageView photoImgBtn2;
	private ImageView photoImgBtn3;
	private ImageView photoImgBtn4;
	private CheckedTextView checkedAliPay;
	private CheckedTextView checkedWxPay;
	private Button ConfirmGiveBackCarBtn;
	
	
	/**
	 * Comes from the launching intent and is sent AES-encrypted as returnCarOrderCode.
	 */
	private String returnCarOrderCode;//还车的订单编号
	/**
	 * Only displayed in textViewAmountOfMoney; it is not part of the payment request.
	 */
	private double cost;//总费用
	
	//用来拍摄照片的代码
	private String carImgName1;//车辆照片1的路径
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell which
	 * slot a photo belongs to.
	 */
	private static final int TAKE_CAMERA_IMAGE_1 = 1;
	
	private String carImgName2;//车辆照片2的路径
	private static final int TAKE_CAMERA_IMAGE_2 = 2;
	
	private String carImgName3;//车辆照片3的路径
	private static final int TAKE_CAMERA_IMAGE_3 = 3;
	
	private String carImgName4;//车辆照片4的路径
	private static final int TAKE_CAMERA_IMAGE_4 = 4;
	
	/**
	 * One field serves all four slots, so it holds the previous path only for the capture that was
	 * started last.
	 */
	private String lastImgName;//拍照前该照片的路径，取消拍照时恢复
	
	//拍摄照片的函数
	private void Camera(File file,int nPhotoID){
		//首先是从系统里面打开camera摄像头
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, so onActivityResult
		// reads the photo from the stored path instead of from the returned intent.
		Uri u = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(intent, nPhotoID);
	}
		
	//界面中关于支付的选择，任意一个点了，另一个要变成未选中的状态
	private void setCheckedPay(int nWho){
		// Any value other than 0 or 1 leaves both boxes unchanged.
		switch(nWho){
		case 0:
			checkedAliPay.setChecked(true);//选定第一个
			checkedWxPay.setChecked(false);
			break;
		case 1:
			checkedAliPay.setChecked(false);
			checkedWxPay.setChecked(true);//选定第二个
			break;
		}
	}
	
	//创建支付订单
	private void CreatePayOrder(){
		// onCreate never assigns xtapp, so this line is what makes it usable both here and in the
		// reply callback.
		xtapp = (XTApp)getApplicationContext();
		// The coupon id is always 0 here, since the coupon row's click handler is empty.
		String personalCouponId = String.valueOf(0);
		//确定支付方式
		String strPayType = "";
		if (checkedAliPay.isChecked()) {
			strPayType = "支付宝";
		}
		// WeChat is checked second, so it would win if both boxes were checked; if neither is
		// checked, the empty default is sent.
		if (checkedWxPay.isChecked()) {
			strPayType = "微信支付";
		}
		
		String curTime = PubVoidUtil.getCurrentMillis();
		String strToken = xtapp.getToken();
		String strUserUUID = xtapp.getUserUUID();

		// The digest covers the plain values followed by a fixed suffix, in exactly this order, so
		// changing the order or any value changes verifyCode.
		String strAllVerifyData = "personalCouponId" + personalCouponId +
								  "payType" + strPayType +
								  "time" + curTime +
								  "token" + strToken +
								  "userUUID" + strUserUUID + "123456";

		String strRequestSafeCode = SHA256Utils.getVerifyCode(strAllVerifyData);

		// The transmit key is held by XTApp; token, user id, order code and coupon id are
		// AES-encrypted, while time, payType and the digest stay plain.
		String strAesTransmitKey = xtapp.getTransmitKey();
		String strAesToken = AESUtils.AESEncrypt(strToken, strAesTransmitKey);
		String strAesUserUUID = AESUtils.AESEncrypt(strUserUUID, strAesTransmitKey);
		String strAesReturnCarOrderCode = AESUtils.AESEncrypt(returnCarOrderCode, strAesTransmitKey);
		String strAesPersonalCouponId = AESUtils.AESEncrypt(personalCouponId, strAesTransmitKey);

		MultipartEntity mltEntity = new MultipartEntity();
		mltEntity.addStringPart("token", strAesToken);
		mltEntity.addStringPart("time", curTime);
		mltEntity.addStringPart("userUUID", strAesUserUUID);
		mltEntity.addStringPart("returnCarOrderCode", strAesReturnCarOrderCode);
		mltEntity.addStringPart("payType", strPayType);//不加密

		//四张车辆照片都拍过才能提交
		if (carImgName1 == null || carImgName2 == null || carImgName3 == null || carImgName4 == null) {
			PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "请先拍照");
			return;
		}
		mltEntity.addFilePart("carImg1", new File(carImgName1));
		mltEntity.addFilePart("carImg2", new File(carImgName2));
		mltEntity.addFilePart("carImg3", new File(carImgName3));
		mltEntity.addFilePart("carImg4", new File(carImgName4));
		mltEntity.addStringPart("personalCouponId", strAesPersonalCouponId);
		mltEntity.addStringPart("verifyCode", strRequestSafeCode);//不加密
		// The parts go out as one multipart post, with the four files uploaded together with the
		// fields.
		AsyncThread.PostMayAndByteToThread(4, this, NetInterface.createLeaseCarOrderPayUrl, mltEntity, new AsyncThread.AsyncCallback() {
			@Override
			public void GetPostReturnProc(String rt) {
				try{
					xtcxJsonPacker.LeaseCarOrderPayHolder h = xtcxJsonPacker.createLeaseCarOrderPay(rt);
					
					if(h.code==1){
						// Clearing the lease flag and order code in XTApp lets the rest of the app
						// treat the rental as finished before this screen closes.
						xtapp.setleaseCarOrderFlag(false);
						xtapp.setleaseCarOrderCode("");
						GiveBackCarActivity.this.finish();
					}
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, h.strInfo);
				}catch(Exception e){ 
					e.printStackTrace(); 
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "操作失败");
				}
			}
		});
	}
	
	private void initView(){
		//得到对应的实例化
		BackMenuBtn = (ImageView)findViewById(R.id.BackMenuBtn);
		
		textViewBeginRentalTime = (TextView)findViewById(R.id.textViewBeginRentalTime);
		textViewEndRentalTime = (TextView)findViewById(R.id.textViewEndRentalTime);
		textViewCumulRentalTime = (TextView)findViewById(R.id.textViewCumulRentalTime);
		textViewBeginRentalAddress = (TextView)findViewById(R.id.textViewBeginRentalAddress);
		textViewEndRentalAddress = (TextView)findViewById(R.id.textViewEndRentalAddress);
		textViewCumulRentalMileage = (TextView)findViewById(R.id.textViewCumulRentalMileage);
		textViewCumulTimeFormula = (TextView)findViewById(R.id.textViewCumulTimeFormula);
		textViewCumulTimeMoney = (TextView)findViewById(R.id.textViewCumulTimeMoney);
		textViewCumulMileageFormula = (TextView)findViewById(R.id.textViewCumulMileageFormula);
		textViewCumulMileageMoney = (TextView)findViewById(R.id.textViewCumulMileageMoney);
		textViewAmountOfMoney = (TextView)findViewById(R.id.textViewAmountOfMoney);
		//优惠券的两个元素，row可以点击
		MyCouponRow = (TableRow)findViewById(R.id.MyCouponRow);//优惠券所在的行
		textViewMyCoupon = (TextView)findViewById(R.id.textViewMyCoupon);//显示选择的优惠券

		textViewActualMoney = (TextView)findViewById(R.id.textViewActualMoney);//实际费用=(金额-优惠券)
		photoImgBtn1 = (ImageView)findViewById(R.id.photoImgBtn1);
		photoImgBtn2 = (ImageView)findViewById(R.id.photoImgBtn2);
		photoImgBtn3 = (ImageView)findViewById(R.id.photoImgBtn3);
		photoImgBtn4 = (ImageView)findViewById(R.id.photoImgBtn4);
		checkedAliPay = (CheckedTextView)findViewById(R.id.checkedAliPay);
		checkedWxPay = (CheckedTextView)findViewById(R.id.checkedWxPay);
		ConfirmGiveBackCarBtn = (Button)findViewById(R.id.ConfirmGiveBackCarBtn);

		//设置对应的事件处理程序
		BackMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GiveBackCarActivity.this.finish();
			}
		});

		MyCouponRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		photoImgBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Saves the current path so that a failed or cancelled capture can put it
					// back.
					lastImgName = carImgName1;
					if (PubVoidUtil.hasSdcard()) {
						// A new file name is built on every tap, so retaking a photo points the
						// slot at a new file instead of overwriting the old one.
						carImgName1 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();

						File file = new File(carImgName1);
						// The empty file gives the camera a target; if the capture is cancelled
						// the file stays on storage, but the path reverts so it is not uploaded.
						if (!file.exists()) {
							file.createNewFile();
						}

						Camera(file, TAKE_CAMERA_IMAGE_1);
					} else {
						PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "找不到存储卡，无法进行拍照。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					carImgName1 = lastImgName;//拍照失败，恢复原来的照片路径
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "操作失败");
				}
			}
		});

		// Slots 2 to 4 repeat slot 1's steps, each with its own path field and request code.
		photoImgBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					lastImgName = carImgName2;
					if (PubVoidUtil.hasSdcard()) {
						carImgName2 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();

						File file = new File(carImgName2);
						if (!file.exists()) {
							file.createNewFile();
						}

						Camera(file, TAKE_CAMERA_IMAGE_2);
					} else {
						PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "找不到存储卡，无法进行拍照。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					carImgName2 = lastImgName;//拍照失败，恢复原来的照片路径
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "操作失败");
				}
			}
		});

		photoImgBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					lastImgName = carImgName3;
					if (PubVoidUtil.hasSdcard()) {
						carImgName3 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();

						File file = new File(carImgName3);
						if (!file.exists()) {
							file.createNewFile();
						}

						Camera(file, TAKE_CAMERA_IMAGE_3);
					} else {
						PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "找不到存储卡，无法进行拍照。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					carImgName3 = lastImgName;//拍照失败，恢复原来的照片路径
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "操作失败");
				}
			}
		});

		photoImgBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					lastImgName = carImgName4;
					if (PubVoidUtil.hasSdcard()) {
						carImgName4 = PubVoidUtil.getSDPath() + "/" + PubVoidUtil.getPhotoFileName();

						File file = new File(carImgName4);
						if (!file.exists()) {
							file.createNewFile();
						}

						Camera(file, TAKE_CAMERA_IMAGE_4);
					} else {
						PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "找不到存储卡，无法进行拍照。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					carImgName4 = lastImgName;//拍照失败，恢复原来的照片路径
					PubVoidUtil.ShowToastMessage(GiveBackCarActivity.this, "操作失败");
				}
			}
		});

		checkedAliPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toggle is overridden by setCheckedPay, which always forces this box on, so
				// tapping a checked box leaves it checked.
				checkedAliPay.toggle();
				setCheckedPay(0);
			}
		});

		checkedWxPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkedWxPay.toggle();
				setCheckedPay(1);
			}
		});

		ConfirmGiveBackCarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CreatePayOrder();
			}
		});
	}
	
	//对请求返回结果的处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On success the saved path already holds the new photo, so only the preview needs to
		// change.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap;
			switch (requestCode) {
			case TAKE_CAMERA_IMAGE_1://如果前面是camera请求过来，那么就返回有这么一个值
				// These are the layout's declared sizes, which are negative constants for
				// match_parent or wrap_content rather than pixel sizes.
				ViewGroup.LayoutParams layoutParams = photoImgBtn1.getLayoutParams();
				bitmap = PubVoidUtil.cropImage(carImgName1,layoutParams.width,layoutParams.height);
				photoImgBtn1.setImageBitmap(bitmap);
				break;
			case TAKE_CAMERA_IMAGE_2://如果前面是camera请求过来，那么就返回有这么一个值
				ViewGroup.LayoutParams layoutParams2 = photoImgBtn2.getLayoutParams();
				bitmap = PubVoidUtil.cropImage(carImgName2,layoutParams2.width,layoutParams2.height);
				photoImgBtn2.setImageBitmap(bitmap);
				break;
			case TAKE_CAMERA_IMAGE_3://如果前面是camera请求过来，那么就返回有这么一个值
				ViewGroup.LayoutParams layoutParams3 = photoImgBtn3.getLayoutParams();
				bitmap = PubVoidUtil.cropImage(carImgName3,layoutParams3.width,layoutParams3.height);
				photoImgBtn3.setImageBitmap(bitmap);
				break;
			case TAKE_CAMERA_IMAGE_4://如果前面是camera请求过来，那么就返回有这么一个值
				ViewGroup.LayoutParams layoutParams4 = photoImgBtn4.getLayoutParams();
				bitmap = PubVoidUtil.cropImage(carImgName4,layoutParams4.width,layoutParams4.height);
				photoImgBtn4.setImageBitmap(bitmap);
				break;
			default	: break;
			}
		} else {
			//取消拍照，恢复原来的照片路径（未拍过则为null），新建的空文件不上传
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
			default	: break;
			}
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_back_car);

		//取得上一个界面传递过来的值
		Intent intent = getIntent();
		// The launching screen must supply returnCarOrderCode and cost, since both are read
		// without defaults.
		Bundle extras = intent.getExtras();
		returnCarOrderCode = extras.getString("returnCarOrderCode");
		cost = extras.getDouble("cost");
		initView();
		// A double is shown with Java's default formatting, e.g. 12.5 shows "12.5" and 12 shows
		// "12.0".
		textViewAmountOfMoney.setText(String.valueOf(cost));
	}
}
