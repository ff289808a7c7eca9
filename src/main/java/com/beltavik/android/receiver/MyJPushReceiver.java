/*
 * Broadcast receiver whose onReceive ignores every intent, so any broadcast delivered to it has no
 * effect.
 */
package com.beltavik.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyJPushReceiver extends BroadcastReceiver {

	public static final String TAG = "MyJPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
