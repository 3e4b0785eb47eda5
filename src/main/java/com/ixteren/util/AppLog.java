/*
 * Thin wrappers: log writes a debug line under the tag, and both show methods display a toast for
 * the given duration.
 */
package com.ixteren.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AppLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void showMessage(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	public static void showToast(Context context, String msg, int duration) {
		showMessage(context, msg, duration);
	}
}
