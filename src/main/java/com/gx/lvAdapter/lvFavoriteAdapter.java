/*
 * Backs a favourites list of cars: each row shows the car's image, its brand and type joined
 * together, plate, state, address and charge level. A horizontal swipe on a row shows or hides
 * that row's remove button. Rows are inflated once per position and kept in itemMap, so later
 * getView calls for that position return the same view. Pressing remove sends a signed delete
 * request. On a success code the entry is dropped from the shared data list, the row cache is
 * cleared and the list is redrawn; otherwise the server's message is shown as a toast.
 */
package com.gx.lvAdapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gx.utils.AESUtils;
import com.gx.utils.AsyncImageLoader;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.RoundImageView;
import com.gx.utils.SHA256Utils;
import com.gx.xtcx.R;
import com.gx.xtcx.XTApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lvFavoriteAdapter extends BaseAdapter {

	/**
	 * Row views keyed by list position. A position is inflated and bound only on its first getView
	 * call, so a row does not show changes in mmListData until this map is cleared.
	 */
	private HashMap<Integer, View> itemMap = new HashMap<Integer, View>();
	private Context mmContext = null;
	private List<Map<String, Object>> mmListData = null;

	private AsyncImageLoader asyncImageGoods;
	private XTApp xtapp;
	
	/**
	 * X coordinates of the last touch-down and touch-up. They are adapter fields, so every row's
	 * touch listener shares them.
	 */
	private float beginX,endX;
	
	public lvFavoriteAdapter(Context context, List<Map<String, Object>> data) {
		mmContext = context;
		mmListData = data;
	}

	@Override
	public int getCount() {
		if (mmListData != null) {
			return mmListData.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mmListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The convertView handed in by the list is ignored; the only reuse comes from itemMap.
		if (itemMap.get(position) == null) {
			convertView = View.inflate(mmContext, R.layout.lv_item_favorite, null);
			
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						beginX = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						endX = event.getX();
						// A horizontal move of 40 pixels or more counts as a swipe. For example,
						// down at 200 and up at 150 gives 50 and shows the button. A move under 40
						// in either direction changes nothing.
						if (beginX - endX >= 40) {
							//向左滑动，删除按钮可见
							((ViewHolder)v.getTag()).itemRemove.setVisibility(View.VISIBLE);
						}else if(endX - beginX >= 40){
							//向右滑动，删除按钮消失
							((ViewHolder)v.getTag()).itemRemove.setVisibility(View.GONE);
						}
						break;
					}
					// Returning true consumes every touch event on the row, so this listener keeps
					// getting the up event that follows a down.
					return true;
				}
			});
			
			ViewHolder holder = new ViewHolder();
			holder.imageViewCar = (RoundImageView)convertView.findViewById(R.id.imageViewCar);
			holder.textCarName = (TextView)convertView.findViewById(R.id.textCarName);
			holder.textCarState = (TextView)convertView.findViewById(R.id.textCarState);
			holder.textPlateNumber = (TextView)convertView.findViewById(R.id.textPlateNumber);
			holder.eProgressBar = (ProgressBar)convertView.findViewById(R.id.eProgressBar);
			holder.textAddress = (TextView)convertView.findViewById(R.id.textAddress);
			holder.itemRemove = (Button)convertView.findViewById(R.id.itemRemove);
			// The listener keeps the position this row was built for and deletes the entry at that
			// index.
			holder.itemRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//删除选中车辆
					DeleteCarFromFavorite(position);
				}
				
			});
			
			Map<String, Object> dataSet = mmListData.get(position);
			
			// Each value is read with toString, so a missing key throws NullPointerException.
			// electricity must be stored as a Double, and carId (read on delete) as an Integer, or
			// the casts fail.
			String carImgs = dataSet.get("carImgs").toString();
			String carName = dataSet.get("carBrand").toString() + dataSet.get("carType").toString();
			String carNumber = dataSet.get("carNumber").toString();
			double electricity = (Double)dataSet.get("electricity");
			String carState = dataSet.get("carState").toString();
			String address = dataSet.get("address").toString();
			
			asyncImageGoods = new AsyncImageLoader();
			asyncImageGoods.getDrawable(asyncImageGoods, carImgs, holder.imageViewCar);
			
			holder.textCarName.setText(carName);
			holder.textCarState.setText(carState);
			holder.textPlateNumber.setText(carNumber);
			// The charge level is truncated to an int, so 76.9 shows as 76.
			holder.eProgressBar.setProgress((int)electricity);
			holder.textAddress.setText(address);

			itemMap.put(position, convertView);
			// The holder is stored as the tag so the touch listener can reach this row's remove
			// button through v.getTag().
			convertView.setTag(holder);
			
		} else {
			convertView = itemMap.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	public final class ViewHolder {
		public RoundImageView imageViewCar = null;
		public TextView textCarName = null;
		public TextView textCarState = null;
		public TextView textPlateNumber = null;
		public ProgressBar eProgressBar = null;
		public TextView textAddress = null;
		public Button itemRemove = null;
	}

	/**
	 * 删除收藏夹选中的车辆
	 */
	private void DeleteCarFromFavorite(final int _position) {
		// The application object supplies the token, user UUID and transmit key for the request.
		xtapp = (XTApp) mmContext.getApplicationContext();
		int carId = (Integer) mmListData.get(_position).get("carId");
		
		String time = PubVoidUtil.getCurrentMillis();
		String token = xtapp.getToken();
		String userUUID = xtapp.getUserUUID();
		
		// The verify string joins each parameter name to its value in a fixed order and ends with
		// a constant suffix before hashing. For example, carId 7 and time 1000 make it begin
		// carId7time1000token.
		StringBuffer buffer = new StringBuffer();
		buffer.append("carId").append(String.valueOf(carId));
		buffer.append("time").append(time);
		buffer.append("token").append(token);
		buffer.append("userUUID").append(userUUID);
		buffer.append("123456");
		String verifyCode = SHA256Utils.getVerifyCode(buffer.toString());
		
		// Token and user UUID are posted AES-encrypted with the transmit key, while carId and time
		// are posted plain. The hash is taken over the plain values.
		String transmitKey = xtapp.getTransmitKey();
		String codeEncrypt_token = AESUtils.AESEncrypt(token, transmitKey);
		String codeEncrypt_userUUID = AESUtils.AESEncrypt(userUUID, transmitKey);

		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("token", codeEncrypt_token);
		postParam.put("time", time);
		postParam.put("userUUID", codeEncrypt_userUUID);
		postParam.put("carId", String.valueOf(carId));
		postParam.put("verifyCode", verifyCode);

		AsyncThread.connServerThread(0, mmContext, NetInterface.deleteCarCollectionUrl, postParam,
				new AsyncThread.AsyncCallback() {
					@Override
					public void GetPostReturnProc(String strResult) {
						try {
							// A code of 1 means the server removed the favourite.
							xtcxJsonPacker.standardHolder stHolder = xtcxJsonPacker.deleteCarCollection(strResult);
							if (stHolder.code == 1) {
								// Removing by index shifts every later entry down by one.
								mmListData.remove(_position);
								// cached item views are keyed by position, so they are rebuilt after a removal
								itemMap.clear();
								notifyDataSetChanged();
							} else {
								PubVoidUtil.ShowToastMessage(mmContext, stHolder.strInfo);
							}
						} catch (Exception e) {
							e.printStackTrace();
							PubVoidUtil.ShowToastMessage(mmContext, "操作失败");
						}
					}

				});
	}
}
