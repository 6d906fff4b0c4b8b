package com.quarevan.zhanetong.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Builds the tiles shown in the FlowLayouts of the home and "my" pages.
 */
public class TextViewChannel {

	/**
	 * An icon over a one-line title, a quarter of the screen wide, so four fit in a row.
	 */
	public static View createHotView(Context context, String imgUrl, String title) {
		int width = context.getResources().getDisplayMetrics().widthPixels / 4;
		int iconSize = width / 2;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(0, iconSize / 4, 0, iconSize / 4);
		layout.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, new LinearLayout.LayoutParams(iconSize, iconSize));
		Glide.with(context).load(imgUrl).into(imageView);

		TextView textView = new TextView(context);
		textView.setText(title);
		textView.setSingleLine(true);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.DKGRAY);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * kind "tonglan" gives a banner the full given width and a fifth of it high; any other kind
	 * gives a tile half the width wide and a quarter of it high, so two fit in a row.
	 */
	public static View createAdView(Context context, String imgUrl, int width, String kind) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if ("tonglan".equals(kind)) {
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width, width / 5));
		} else {
			imageView.setLayoutParams(new ViewGroup.LayoutParams(width / 2, width / 4));
		}
		Glide.with(context).load(imgUrl).into(imageView);
		return imageView;
	}
}
