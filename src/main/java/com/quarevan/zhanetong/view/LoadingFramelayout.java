/*
 * Inflates the page layout as content and stacks a status overlay above it. The overlay starts in
 * the loading state. startLoading, completeLoading and loadingFailed switch it between covering
 * with a spinner, hidden, and covering with a retry text.
 */
package com.quarevan.zhanetong.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 包着页面内容的 FrameLayout:内容之上盖一层"加载中",加载失败时显示可点击的重试
 */
public class LoadingFramelayout extends FrameLayout {
	private final LinearLayout overlay;
	private final ProgressBar progress;
	private final TextView txt_state;
	private OnReloadListener onReloadListener;

	public LoadingFramelayout(Context context, int layoutId) {
		super(context);
		// The content is inflated before the overlay is added, so the overlay is the last child
		// and draws on top. TestSupport.loadingState relies on that order.
		LayoutInflater.from(context).inflate(layoutId, this, true);
		overlay = new LinearLayout(context);
		overlay.setOrientation(LinearLayout.VERTICAL);
		overlay.setGravity(Gravity.CENTER);
		overlay.setBackgroundColor(Color.WHITE);
		// Being clickable, the overlay takes every tap, so the content below cannot be touched
		// while it covers the page.
		overlay.setClickable(true);
		progress = new ProgressBar(context);
		txt_state = new TextView(context);
		txt_state.setTextColor(Color.DKGRAY);
		overlay.addView(progress);
		overlay.addView(txt_state);
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		overlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The spinner's visibility tells the two covering states apart. Taps during
				// loading are ignored, and onReload fires only after loadingFailed.
				if (progress.getVisibility() != View.VISIBLE && onReloadListener != null) {
					onReloadListener.onReload();
				}
			}
		});
		startLoading();
	}

	public void startLoading() {
		overlay.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		txt_state.setText("加载中……");
	}

	public void completeLoading() {
		overlay.setVisibility(View.GONE);
	}

	public void loadingFailed() {
		overlay.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		txt_state.setText("加载失败,点击重试");
	}

	public void setOnReloadListener(OnReloadListener listener) {
		onReloadListener = listener;
	}

	public interface OnReloadListener {
		void onReload();
	}
}
