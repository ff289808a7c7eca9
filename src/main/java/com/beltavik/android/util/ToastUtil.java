package com.beltavik.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows short toasts through a single shared Toast.
 */
public class ToastUtil {

	/**
	 * 避免显示多个toast ,这里设置成为全局变量
	 */
	private static Toast toast;


	/**
	 * 显示一个Toast,内容为字符串资源
	 */
	public static void show(Context context, int message) {
		if (context != null) {
			show(context, context.getString(message));
		}
	}

	/**
	 * 显示一个Toast,复用同一个Toast实例
	 */
	public static void show(Context context, String message) {
		// A null context or an empty message shows nothing.
		if (context != null && !TextUtils.isEmpty(message)) {
			// The Toast is created on first use and then reused, so a new message replaces the one
			// on screen instead of queueing. It keeps the application context, not a screen.
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}
}
