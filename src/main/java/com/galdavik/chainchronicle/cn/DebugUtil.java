/*
 * Gives the app one tagged debug-log call that does nothing in release builds.
 */
package com.galdavik.chainchronicle.cn;

/**
 * Debug output that is written only while BuildConfig.DEBUG is true.
 */
public class DebugUtil {
	public static class Log {
		public static void d(String tag, String msg) {
			if (BuildConfig.DEBUG) {
				android.util.Log.d(tag, msg);
			}
		}
	}
}
