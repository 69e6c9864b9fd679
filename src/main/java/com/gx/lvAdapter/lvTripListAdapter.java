/*
 * Shows a user's past trips. Each row gets the start and end addresses, the start and end lease
 * times joined by a hyphen, the mileage, the duration and the cost, all turned into strings from
 * the row's map. Rows are inflated and bound once per position, cached in itemMap and returned as
 * they are on later calls. So an edit to an entry that is already shown does not appear until the
 * adapter is rebuilt.
 */
package com.gx.lvAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gx.utils.AsyncImageLoader;
import com.gx.xtcx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lvTripListAdapter extends BaseAdapter
{
	/**
	 * Position-keyed row cache that stands in for the list's own view recycling.
	 */
	private HashMap<Integer, View> itemMap = new HashMap<Integer, View>();
	private Context mmContext = null;
	private List<Map<String, Object>> mmListData = null;
	
	private AsyncImageLoader asyncImageCategory;
	
	public lvTripListAdapter(Context context,List<Map<String, Object>> data){
		mmContext = context;
		mmListData = data;
	}
	@Override
	public int getCount() {
		if( mmListData!=null)
			return mmListData.size();
		else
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list's convertView is not reused; only views cached here are returned.
		if( itemMap.get(position)==null){
			convertView = View.inflate(mmContext, R.layout.lv_item_triplist, null);
			ViewHolder holder = new ViewHolder();
			holder.textBegAddress = (TextView)convertView.findViewById(R.id.textBegAddress);
			holder.textEndAddress = (TextView)convertView.findViewById(R.id.textEndAddress);
			holder.textRentDate = (TextView)convertView.findViewById(R.id.textRentDate);
			holder.textMileageValue = (TextView)convertView.findViewById(R.id.textMileageValue);
			holder.textMinuteValue = (TextView)convertView.findViewById(R.id.textMinuteValue);
			holder.textCostValue = (TextView)convertView.findViewById(R.id.textCostValue);
			
			Map<String, Object> dataSet = mmListData.get(position);
			
			// Every key must be present, since toString on a missing value throws
			// NullPointerException. Values of any type are displayed through their toString.
			String begAddress = dataSet.get("beginLeaseAddress").toString();
			String endAddress = dataSet.get("endLeaseAddress").toString();
			// For example, times 08:00 and 09:30 display as 08:00-09:30.
			String leaseDate = dataSet.get("beginLeaseTime").toString() + "-" + dataSet.get("endLeaseTime").toString();
			String mileage = dataSet.get("mileage").toString();
			String minute = dataSet.get("duration").toString();
			String cost = dataSet.get("cost").toString();
			
			holder.textBegAddress.setText(begAddress);
			holder.textEndAddress.setText(endAddress);
			holder.textRentDate.setText(leaseDate);
			holder.textMileageValue.setText(mileage);
			holder.textMinuteValue.setText(minute);
			holder.textCostValue.setText(cost);
			
			itemMap.put(position, convertView);
			convertView.setTag(holder);
		}else{
			convertView = itemMap.get(position);
			ViewHolder holder = (ViewHolder)convertView.getTag();
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView textBegAddress = null;
		public TextView textEndAddress = null;
		public TextView textRentDate = null;
		public TextView textMileageValue = null;
		public TextView textMinuteValue = null;
		public TextView textCostValue = null;
	}

}
