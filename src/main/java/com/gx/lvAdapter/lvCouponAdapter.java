/*
 * Shows coupons, one row per map in the data list. Each row has a name, a currency-prefixed
 * amount, a start-to-end date range and a used or expired label. A row is built once per position
 * and cached in itemMap. Later getView calls for that position return the cached view and ignore
 * the recycled view passed in.
 */
package com.gx.lvAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gx.xtcx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lvCouponAdapter extends BaseAdapter{
	/**
	 * Entries are added but never removed in this class, so a position keeps its first-built row
	 * for the adapter's lifetime even if mmListData changes.
	 */
	private HashMap<Integer,View> itemMap=new HashMap<Integer,View>();
	private Context mmContext=null;
	private List<Map<String,Object>> mmListData=null;
	
	public lvCouponAdapter(Context _Context,List<Map<String,Object>> _listData){
		mmContext=_Context;
		mmListData=_listData;
	}

	@Override
	public int getCount() {
		if(mmListData!=null){
			return mmListData.size();
		}
		return 0;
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
	public View getView(int position, View view, ViewGroup parent) {
		View convertView;

		// 是否已存在 如果不存在则绘制  存在则直接获取
		if (itemMap.get(position) == null) {
			// Reached only on the first request for a position; every key read below must be
			// present, since toString and the cast throw on a missing one.
			LayoutInflater inflater = LayoutInflater
					.from(mmContext);
			//绘制项目外观
			convertView = inflater.inflate(
					R.layout.lv_item_coupon, null);
			//新建一个辅助控件对象
			final  ViewHolder carViewHolder=new ViewHolder();
			//实例化各个控件和字段
			carViewHolder.textCouponPriceTitle=(TextView)convertView.findViewById(R.id.textCouponPriceTitle);
			carViewHolder.textCouponPrice=(TextView)convertView.findViewById(R.id.textCouponPrice);
			carViewHolder.textCouponDate=(TextView)convertView.findViewById(R.id.textCouponDate);
			carViewHolder.textCouponStatus=(TextView)convertView.findViewById(R.id.textCouponStatus);
			//调用控件-----------------------------------------
			//获取数据源的数据
			Map<String, Object> map=mmListData.get(position);
			   	//优惠券名字
            final  String  couponName = map.get("couponName").toString();
            // The price_unit resource text is placed in front of the amount, so money 20 shows as
            // that unit followed by 20.
            String  money =mmContext.getString(R.string.price_unit)+map.get("money").toString();
            String createTime = map.get("createTime").toString();//优惠券开始时间
            String expireTime = map.get("expireTime").toString();//优惠券结束时间
           // couponState must be stored as an Integer: a missing key fails on unboxing and another
           // boxed type such as Long fails the cast.
           final  int couponState = (Integer)map.get("couponState");
            String couponStatusName;
            // State 0 and any unknown value show no label; only 1 and 2 get the used and expired
            // text.
            switch (couponState){
                case 0:
                    couponStatusName="";
                    break;
                case 1:
                    couponStatusName="已使用";
                    break;
                case 2:
                    couponStatusName="已过期";
                    break;
                default:
                    couponStatusName="";
                    break;
            }
            // 只保留日期部分
            if (createTime.length() >= 10){
                // Keeps the first ten characters, so a yyyy-MM-dd HH:mm:ss value becomes
                // yyyy-MM-dd, while shorter values are shown whole.
                createTime = createTime.substring(0,10);
            }
            if (expireTime.length() >= 10){
                expireTime = expireTime.substring(0,10);
            }


			carViewHolder.textCouponPriceTitle.setText(couponName);
			carViewHolder.textCouponPrice.setText(money);
			// The date line reads start 至 end, using the trimmed values.
			carViewHolder.textCouponDate.setText(createTime+" 至 "+expireTime);
			carViewHolder.textCouponStatus.setText(couponStatusName);
			
			
			
			
			//给item赋值
			itemMap.put(position, convertView);
			//绑定辅助控件对象
			convertView.setTag(carViewHolder);
		} else {
			//直接带出之前设置好的数据
			convertView = itemMap.get(position);
			final  ViewHolder carViewHolder=(ViewHolder)convertView.getTag();
		}

		return convertView;
	}
	
	/**
	 * Holds the four TextViews found once at inflation; it is attached as the row's tag.
	 */
	public final class ViewHolder {
		//辅助控件

		public TextView   textCouponPriceTitle=null; //优惠券名字
		public TextView   textCouponPrice=null;  //优惠券金额
		public TextView   textCouponDate=null;  //优惠券时间
		public TextView   textCouponStatus=null;  //优惠券状态
	}
}
