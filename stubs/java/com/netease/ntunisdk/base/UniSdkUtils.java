package com.netease.ntunisdk.base;

import android.util.Log;

/**
 * Stand-in for the channel SDK framework's log helper.
 */
public class UniSdkUtils {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
