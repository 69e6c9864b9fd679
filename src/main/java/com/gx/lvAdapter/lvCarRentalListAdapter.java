package com.gx.lvAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gx.utils.AsyncImageLoader;
import com.gx.xtcx.CarRentalDetailsActivity;
import com.gx.xtcx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each row view is cached by position in itemMap and reused without rebinding, so convertView is
 * ignored and a row keeps the data of its first build until the list is changed and
 * notifyDataSetChanged empties the cache.
 */
public class lvCarRentalListAdapter extends BaseAdapter{
	private HashMap<Integer,View> itemMap=new HashMap<Integer,View>();
	private Context mmContext=null;
	private List<Map<String,Object>> mmListData=null;
	private AsyncImageLoader asyncImageGoods;		//车辆图片异步加载
	
	public lvCarRentalListAdapter(Context _Context,List<Map<String,Object>> _listData){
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

	public final class ViewHolder {
		//辅助控件
		public ImageView  imageViewCar=null;	//自动加载图片
		public TextView   textCarName=null;//车辆名称
		public TextView   textPlateNumber=null;  //车牌号
		public TextView   textDistance=null;  //距离
		public ProgressBar eProgressBar=null;  //电池电量
		public TextView   textAddress=null;  //详细地址
		public Button 	  doRentalBtn=null;		//立即下单按钮

	}
	@Override
	public void notifyDataSetChanged() {
		itemMap.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View carListView;
		// 是否已存在 如果不存在则绘制  存在则直接获取
		if (itemMap.get(position) == null) {
			LayoutInflater inflater = LayoutInflater
					.from(mmContext);
			//绘制项目外观
			carListView = inflater.inflate(
					R.layout.lv_item_carrental, null);
			//新建一个辅助控件对象
			final  ViewHolder carViewHolder=new ViewHolder();
			//实例化各个控件和字段
			carViewHolder.imageViewCar=(ImageView)carListView.findViewById(R.id.imageViewCar);
			carViewHolder.textCarName=(TextView)carListView.findViewById(R.id.textCarName);
			carViewHolder.textPlateNumber=(TextView)carListView.findViewById(R.id.textPlateNumber);
			carViewHolder.textDistance=(TextView)carListView.findViewById(R.id.textDistance);
			carViewHolder.eProgressBar=(ProgressBar)carListView.findViewById(R.id.eProgressBar);
			carViewHolder.textAddress=(TextView)carListView.findViewById(R.id.textAddress);
			carViewHolder.doRentalBtn=(Button) carListView.findViewById(R.id.doRentalBtn);
			//调用控件-----------------------------------------
			//获取数据源的数据
			Map<String, Object> map=mmListData.get(position);
			// Every key read here must be present, because toString and the casts throw on a
			// missing one. longitude, latitude and electricity are Double, as findNearbyCarList stores them.
			String  carImgs = map.get("carImgs").toString();//车辆Url

			String  carType = map.get("carType").toString();
			String  carNumber = map.get("carNumber").toString();

			double  longitude=(Double)map.get("longitude");
			double  latitude=(Double)map.get("latitude");
			// 距离暂用固定值
			Integer distance=356;
			int  electricity= ((Double) map.get("electricity")).intValue();
			String  address = map.get("address").toString();

			// A new loader is created for each built row. The field keeps only the latest one.
			asyncImageGoods=new AsyncImageLoader();
			asyncImageGoods.getDrawable(asyncImageGoods, carImgs, carViewHolder.imageViewCar);

			carViewHolder.textCarName.setText(carType);//车辆型号
			carViewHolder.textDistance.setText(distance.toString());//距离
			carViewHolder.textPlateNumber.setText(carNumber);//车牌
			// The electricity value becomes the bar's progress, and ProgressBar clamps it to its
			// range.
			carViewHolder.eProgressBar.setProgress(electricity); //电量
			carViewHolder.textAddress.setText(address); //地址

			carViewHolder.doRentalBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// carId is read when the button is clicked, not when the row is built, and
					// must be stored as an Integer. It is passed to the details screen under the
					// key "carId".
					int carId=(int) mmListData.get(position).get("carId");
					Intent intent=new Intent(mmContext, CarRentalDetailsActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("carId",carId);
					intent.putExtras(bundle);
					mmContext.startActivity(intent);
				}
			});
			//给item赋值
			itemMap.put(position, carListView);
			//绑定辅助控件对象
			carListView.setTag(carViewHolder);
		} else {
			//直接带出之前设置好的数据
			carListView = itemMap.get(position);
			final  ViewHolder carViewHolder=(ViewHolder)carListView.getTag();
		}

		return carListView;
	}

}
