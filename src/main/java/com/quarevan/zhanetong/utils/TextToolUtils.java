package com.quarevan.zhanetong.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class TextToolUtils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 将 text 中出现的每个 key 标红 */
	public static SpannableStringBuilder highlight(String text, String key) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (key == null || key.length() == 0) {
			return builder;
		}
		int start = text.indexOf(key);
		while (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(Color.RED), start, start + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start = text.indexOf(key, start + key.length());
		}
		return builder;
	}
}
