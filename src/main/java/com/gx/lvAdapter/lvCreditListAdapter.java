/*
 * Lists credit records, each row showing the recordName and score from the map at its position.
 * Rows are inflated once per position and cached in itemMap, which this class never clears. Later
 * calls therefore return the first-built view, whatever data changes occur or whichever recycled
 * view is passed in.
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

public class lvCreditListAdapter extends BaseAdapter{
	/**
	 * Checked by getView before inflating; a hit skips all binding.
	 */
	private HashMap<Integer,View> itemMap=new HashMap<Integer,View>();
	private Context mmContext=null;
	private List<Map<String,Object>> mmListData=null;
	
	public lvCreditListAdapter(Context _Context,List<Map<String,Object>> _listData){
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
			final LayoutInflater inflater = LayoutInflater
					.from(mmContext);
			//绘制项目外观
			convertView = inflater.inflate(
					R.layout.lv_item_credit, null);
			//新建一个辅助控件对象
			final  ViewHolder carViewHolder=new ViewHolder();
			//实例化各个控件和字段
			carViewHolder.textViewCreditName=(TextView) convertView.findViewById(R.id.textViewCreditName);
			carViewHolder.textViewCreditValue=(TextView)convertView.findViewById(R.id.textViewCreditValue);
			//调用控件-----------------------------------------
			//获取数据源的数据
			Map<String, Object> map=mmListData.get(position);
			// Values of any type are shown through toString, e.g. an Integer score of 80 displays
			// as 80; a missing key throws a NullPointerException.
			String recordName= map.get("recordName").toString();
			String score=map.get("score").toString();

			carViewHolder.textViewCreditName.setText(recordName);
			carViewHolder.textViewCreditValue.setText(score);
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
	 * Set as the row's tag when built; the cached branch reads it back but binds nothing with it.
	 */
	public final class ViewHolder {
		//辅助控件
		public TextView textViewCreditName=null;
		public TextView  textViewCreditValue=null;

	}
}
