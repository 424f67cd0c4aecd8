/*
 * Thin wrappers over Android's Log at the info and debug levels.
 */
package com.lanmerix.lib;

import android.util.Log;

public class ecLogUtil {
	public static void ecLogInfo(String tag, String text) {
		Log.i(tag, text);
	}

	public static void ecLogDebug(String tag, String text) {
		Log.d(tag, text);
	}
}
