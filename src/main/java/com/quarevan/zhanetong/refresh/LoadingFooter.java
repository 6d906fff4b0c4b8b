package com.quarevan.zhanetong.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * List footer showing the load-more state. Idle shows nothing, Loading shows a spinner and a
 * text, InvalidateNet shows a network error text.
 */
public class LoadingFooter {

	public enum State {
		Idle, Loading, InvalidateNet
	}

	private LinearLayout mView;
	private ProgressBar mProgressBar;
	private TextView mTextView;
	private State mState = State.Idle;

	public LoadingFooter(Context context) {
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		mView = new LinearLayout(context);
		mView.setOrientation(LinearLayout.HORIZONTAL);
		mView.setGravity(Gravity.CENTER);

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mView.addView(mProgressBar);

		mTextView = new TextView(context);
		mTextView.setTextColor(Color.GRAY);
		mTextView.setPadding(padding, padding, padding, padding);
		mView.addView(mTextView);

		setState(State.Idle);
	}

	public View getView() {
		return mView;
	}

	public State getState() {
		return mState;
	}

	public void setState(State state) {
		mState = state;
		switch (state) {
		case Idle:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
			break;
		case Loading:
			mProgressBar.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("正在加载...");
			break;
		case InvalidateNet:
			mProgressBar.setVisibility(View.GONE);
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText("网络不可用，请检查网络");
			break;
		}
	}
}
