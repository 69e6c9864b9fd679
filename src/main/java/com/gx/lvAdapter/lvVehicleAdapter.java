/*
 * Fills list rows with a headline, a time and a picture from a URL, taken from the map keys
 * NewsHeadline, NewsTime and NewsPicUrl. Each position is inflated and bound once and then cached
 * in itemMap. A new AsyncImageLoader is created for each row. When its getDrawable call returns
 * null, the row shows the bundled img_1 picture; otherwise it shows the returned drawable.
 */
package com.gx.lvAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gx.utils.AsyncImageLoader;
import com.gx.xtcx.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class lvVehicleAdapter extends BaseAdapter
{
	/**
	 * Row views keyed by position; once a position is cached, its first bound view is returned for
	 * good.
	 */
	private HashMap<Integer, View> itemMap = new HashMap<Integer, View>();
	private Context mmContext = null;
	private List<Map<String, Object>> mmListData = null;
	private AsyncImageLoader asyncImageITNews = null;

	public lvVehicleAdapter(Context context,List<Map<String, Object>> data)
	{
		mmContext = context;
		mmListData = data;
	}

	@Override
	public int getCount()
	{
		if( mmListData!=null)
			return mmListData.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return mmListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		// The list's convertView is ignored; reuse comes only from itemMap.
		if( itemMap.get(position)==null)
		{
			convertView = View.inflate(mmContext, R.layout.lv_item_vehicle, null);
			holder = new ViewHolder();
			holder.item_LayoutNews = (LinearLayout)convertView.findViewById(R.id.item_LayoutNews);
			holder.item_NewsHeadline = (TextView)convertView.findViewById(R.id.item_NewsHeadline);
			holder.item_NewsTime = (TextView)convertView.findViewById(R.id.item_NewsTime);
			holder.item_NewsPic = (ImageView)convertView.findViewById(R.id.item_NewsPic);

			Map<String, Object> dataSet = mmListData.get(position);

			// All three keys must be present, since toString on a missing value throws
			// NullPointerException.
			String strNewsHeadline = dataSet.get("NewsHeadline").toString();         //新闻标题
			String strNewsTime = dataSet.get("NewsTime").toString();                 //时间
			String strNewsPic = dataSet.get("NewsPicUrl").toString();                //新闻的标题图片URL
			
			holder.item_NewsHeadline.setText(strNewsHeadline);
			holder.item_NewsTime.setText(strNewsTime);
			
			asyncImageITNews = new AsyncImageLoader();
			// A null result is treated as no image at hand yet, and the placeholder is set in its
			// place.
			Drawable cachedImage = asyncImageITNews.getDrawable(asyncImageITNews, strNewsPic, holder.item_NewsPic);
			if (cachedImage == null)
			{
				holder.item_NewsPic.setImageResource(R.drawable.img_1);
			} 
			else 
			{
				holder.item_NewsPic.setImageDrawable(cachedImage);
			}

			itemMap.put(position, convertView);
			convertView.setTag(holder);
		}
		else
		{
			convertView = itemMap.get(position);
			holder = (ViewHolder)convertView.getTag();
		}


		return convertView;
	}

	public final class ViewHolder
	{
		public LinearLayout item_LayoutNews = null;
		public TextView  item_NewsHeadline = null;
		public TextView  item_NewsTime = null;
		public ImageView item_NewsPic = null;
	}

}
