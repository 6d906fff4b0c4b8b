package com.quarevan.zhanetong.refresh;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;

/**
 * PtrHandler that allows a pull whenever the content is scrolled to its top.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	/**
	 * True when the content cannot scroll up any further.
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		if (content instanceof AbsListView) {
			AbsListView listView = (AbsListView) content;
			return listView.getChildCount() == 0 || (listView.getFirstVisiblePosition() == 0
					&& listView.getChildAt(0).getTop() >= listView.getPaddingTop());
		}
		return !ViewCompat.canScrollVertically(content, -1);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
