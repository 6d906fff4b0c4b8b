package com.quarevan.zhanetong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager whose height is the height of the page view registered for the current position.
 * Pages register themselves with setObjectForPosition; resetHeight switches to another page's
 * height.
 */
public class CustomPager extends ViewPager {

	private int mCurrentPosition;
	private HashMap<Integer, View> mChildrenViews = new HashMap<Integer, View>();

	public CustomPager(Context context) {
		super(context);
	}

	public CustomPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void resetHeight(int position) {
		mCurrentPosition = position;
		requestLayout();
	}

	public void setObjectForPosition(View view, int position) {
		mChildrenViews.put(position, view);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = mChildrenViews.get(mCurrentPosition);
		if (child != null) {
			child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
