package com.quarevan.zhanetong.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 显示给定毫秒数的提示
 */
public class ToastCustom {

	public static void showToast(Context context, String text, int duration) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
