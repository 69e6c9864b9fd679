/*
 * Lists coupons that can be bought with points. Each row shows a price with a currency-unit
 * prefix, the points it costs, the service days and an exchange button. Rows are inflated once per
 * position and cached in itemMap. Pressing exchange sends a signed request for that coupon's id.
 * On a success code, the returned point balance is saved on the application object and written
 * into the TextView passed to the constructor; the server's message is toasted either way.
 */
package com.gx.lvAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gx.utils.AESUtils;
import com.gx.utils.AsyncThread;
import com.gx.utils.NetInterface;
import com.gx.utils.PubVoidUtil;
import com.gx.utils.SHA256Utils;
import com.gx.xtcx.R;
import com.gx.xtcx.XTApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lvIntegralAdapter extends BaseAdapter {

	/**
	 * Row cache keyed by position; a row is bound once and then returned unchanged.
	 */
	private HashMap<Integer, View> itemMap = new HashMap<Integer, View>();
	private Context mmContext = null;
	private List<Map<String, Object>> mmListData = null;
	/**
	 * Label owned by the caller that shows the user's point total; it is rewritten after a
	 * successful exchange.
	 */
	private TextView mmTextIntegral = null;
	private XTApp xtapp;

	public lvIntegralAdapter(Context context, List<Map<String, Object>> data,
			TextView mTextIntegral) {
		mmContext = context;
		mmListData = data;
		mmTextIntegral = mTextIntegral;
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
		if (itemMap.get(position) == null) {
			convertView = View.inflate(mmContext, R.layout.lv_item_integral,
					null);
			ViewHolder holder = new ViewHolder();
			holder.textIntegralPrice = (TextView) convertView
					.findViewById(R.id.textIntegralPrice);
			holder.textIntegralValue = (TextView) convertView
					.findViewById(R.id.textIntegralValue);
			holder.textPromotionDate = (TextView) convertView
					.findViewById(R.id.textPromotionDate);
			holder.ExchangeBtn = (Button) convertView
					.findViewById(R.id.ExchangeBtn);

			Map<String, Object> dataSet = mmListData.get(position);

			// money must be stored as a Double and costPoints as an Integer, or these casts throw
			// ClassCastException.
			double money = (Double) dataSet.get("money");
			int costPoints = (Integer) dataSet.get("costPoints");
			String serviceDays = dataSet.get("serviceDays").toString();

			// String.valueOf on a double always keeps a decimal part, so money 10 shows as the
			// unit string, a space and 10.0.
			String moneyStr = mmContext.getString(R.string.price_unit) + " "
					+ String.valueOf(money);

			holder.textIntegralPrice.setText(moneyStr);
			holder.textIntegralValue.setText("兑换花费"
					+ String.valueOf(costPoints) + "积分");
			holder.textPromotionDate.setText(serviceDays);
			holder.ExchangeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The coupon id is read at click time from whatever entry is then at this
					// position, not when the row was built.
					int couponId = (Integer) mmListData.get(position).get(
							"couponId");
					ExchangeCoupon(couponId);
				}
			});

			itemMap.put(position, convertView);
			convertView.setTag(holder);

		} else {
			convertView = itemMap.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView textIntegralPrice = null;
		public TextView textIntegralValue = null;
		public TextView textPromotionDate = null;
		public Button ExchangeBtn = null;
	}

	/**
	 * 兑换优惠券
	 */
	private void ExchangeCoupon(int _couponId) {
		xtapp = (XTApp) mmContext.getApplicationContext();

		String time = PubVoidUtil.getCurrentMillis();
		String token = xtapp.getToken();
		String userUUID = xtapp.getUserUUID();

		// The signature string is the name/value pairs in a fixed order plus a constant suffix,
		// then hashed. It uses the plain couponId, while the couponId that is posted is encrypted.
		StringBuffer buffer = new StringBuffer();
		buffer.append("couponId").append(String.valueOf(_couponId));
		buffer.append("time").append(time);
		buffer.append("token").append(token);
		buffer.append("userUUID").append(userUUID);
		buffer.append("123456");
		String verifyCode = SHA256Utils.getVerifyCode(buffer.toString());

		String transmitKey = xtapp.getTransmitKey();
		String codeEncrypt_token = AESUtils.AESEncrypt(token, transmitKey);
		String codeEncrypt_userUUID = AESUtils.AESEncrypt(userUUID,
				transmitKey);
		// Unlike the favourites delete request, the id here is encrypted along with the token and
		// UUID.
		String codeEncrypt_couponId = AESUtils.AESEncrypt(
				String.valueOf(_couponId), transmitKey);

		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("token", codeEncrypt_token);
		postParam.put("time", time);
		postParam.put("userUUID", codeEncrypt_userUUID);
		postParam.put("couponId", codeEncrypt_couponId);
		postParam.put("verifyCode", verifyCode);

		AsyncThread.connServerThread(0, mmContext, NetInterface.exchangeCouponUrl, postParam,
				new AsyncThread.AsyncCallback() {
					@Override
					public void GetPostReturnProc(String strResult) {
						try {
							// The reply is decoded with the transmit key, read again when the
							// response arrives.
							xtcxJsonPacker.ExchangeHolder exchangeHolder = xtcxJsonPacker
									.exchangeCoupon(strResult,
											xtapp.getTransmitKey());
							if (exchangeHolder.code == 1) {
								xtapp.setPoints(exchangeHolder.points);
								mmTextIntegral.setText(String
										.valueOf(exchangeHolder.points));
							}
							// The server message is toasted for both success and failure codes.
							PubVoidUtil.ShowToastMessage(mmContext,
									exchangeHolder.strInfo);
						} catch (Exception e) {
							e.printStackTrace();
							PubVoidUtil.ShowToastMessage(mmContext, "操作失败");
						}
					}

				});
	}
}
