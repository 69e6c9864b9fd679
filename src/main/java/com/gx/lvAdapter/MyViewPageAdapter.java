/*
 * Pages a fixed list of prebuilt views: instantiateItem adds the view at the position to the
 * container and returns that same view as the page key, which isViewFromObject matches by identity
 * and destroyItem later removes.
 */
package com.gx.lvAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyViewPageAdapter extends PagerAdapter {
	private List<View> views;
	public MyViewPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}


}
