/*
 * Forwards debug and verbose messages to Android's Log only when BuildConfig.DEBUG is true.
 */
package jp.evvonix.android;

import android.util.Log;

import jp.co.melvinor.android.sf4_no_compress_googleplay.BuildConfig;

class DebugLog {
	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, msg);
	}
}
