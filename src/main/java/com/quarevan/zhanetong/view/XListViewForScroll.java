package com.quarevan.zhanetong.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * XListView that shows all of its rows at once, for use inside a ScrollView.
 */
public class XListViewForScroll extends XListView {

	public XListViewForScroll(Context context) {
		super(context);
	}

	public XListViewForScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
