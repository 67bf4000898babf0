/*
 * Wraps android.util.Log so every level method writes only when the static LOG_ENABLED flag is
 * true; otherwise each call does nothing.
 */
package com.welletor.viewerlibrary;

import android.util.Log;

class MyLog {
	/**
	 * Defaults to false, which silences all logging.
	 */
	private static boolean LOG_ENABLED;

	public static void v(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.w(tag, msg);
		}
	}

	public static void wtf(String tag, String msg) {
		if (LOG_ENABLED) {
			Log.wtf(tag, msg);
		}
	}
}
