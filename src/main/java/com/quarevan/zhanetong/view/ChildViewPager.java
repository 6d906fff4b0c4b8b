package com.quarevan.zhanetong.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager placed inside a scrolling parent. It keeps the parent from taking horizontal drags,
 * lets vertical drags go to the parent, and reports a tap through OnSingleTouchListener.
 */
public class ChildViewPager extends ViewPager {

	private OnSingleTouchListener mOnSingleTouchListener;
	private float mDownX, mDownY;
	private int mTouchSlop;

	public ChildViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		mOnSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A mostly vertical drag belongs to the parent list or scroll view.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop
					&& mOnSingleTouchListener != null) {
				mOnSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
