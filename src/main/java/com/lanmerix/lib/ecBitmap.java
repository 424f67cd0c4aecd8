package com.lanmerix.lib;

import android.content.Context;

/** Holds the context that the engine loads its bitmaps through. */
public class ecBitmap {
	private static Context context;

	/**
	 * Only the last context set is kept; an earlier one is replaced.
	 */
	public static void setContext(Context c) {
		context = c;
	}
}
