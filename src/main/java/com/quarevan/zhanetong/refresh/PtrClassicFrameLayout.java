package com.quarevan.zhanetong.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * PtrFrameLayout with a text header: "下拉刷新" while pulling, "释放刷新" once pulled past the
 * header, "正在刷新" while refreshing.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private TextView mHeaderText;

	public PtrClassicFrameLayout(Context context) {
		super(context);
		initHeader(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		int padding = (int) (18 * getResources().getDisplayMetrics().density);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setTextColor(Color.GRAY);
		mHeaderText.setPadding(0, padding, 0, padding);
		mHeaderText.setText("下拉刷新");
		setHeaderView(mHeaderText);
	}

	@Override
	protected void onPullStateChanged(boolean overHeader, boolean refreshing) {
		if (refreshing) {
			mHeaderText.setText("正在刷新");
		} else if (overHeader) {
			mHeaderText.setText("释放刷新");
		} else {
			mHeaderText.setText("下拉刷新");
		}
	}
}
