// Small replacement for the SSO sign-in SDK's logger (com.galtevel.core), which no registry serves.
package com.galtevel.core.common;

import android.util.Log;

public class CLog {
	private static final String TAG = "GaltevelSSO";

	/** Logs the name of the calling method. */
	public static void d() {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
	}

	public static void d(String tag, String msg) {
		Log.d(TAG, tag + msg);
	}

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + msg);
	}
}
