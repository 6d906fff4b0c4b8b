/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so findViewById runs
 * once per id; the tag must be unset or that array.
 */
package com.quarevan.zhanetong.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 泛型写法的万能适配器辅助类
 */
public class ViewHolder {
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
