/*
 * Pager adapter over a fixed list of prebuilt layouts. instantiateItem wraps the requested
 * position into the list and moves the chosen layout into the pager container.
 */
package com.quarevan.zhanetong.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import java.util.List;

public class ImageAdapter extends PagerAdapter {
	private List<RelativeLayout> viewlist;

	public ImageAdapter(List<RelativeLayout> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 views, position 7 becomes 1. Java's % keeps the sign, so -1 stays -1 and the next
		// step turns it into 2.
		position %= viewlist.size();
		if (position < 0) {
			position = viewlist.size() + position;
		}
		RelativeLayout view = viewlist.get(position);
		// A view can have only one parent, so it is detached from any earlier container before
		// addView.
		ViewParent vp = view.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Nothing is removed here; pages stay in the container until instantiateItem moves them again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
