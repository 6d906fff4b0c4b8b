package com.quarevan.zhanetong.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框:同一时刻只显示一个
 */
public class ProgressBarUtils {
	private static ProgressDialog dialog;

	public static void create(Context context, String message, boolean cancelable) {
		cancel();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void cancel() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		dialog = null;
	}
}
