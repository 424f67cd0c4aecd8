/*
 * Keeps one activity in a static slot, filled by CheckInit, so that static calls such as
 * showWebsite can open a URL in a viewing app.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** The activity that the engine's static calls act through. */
public class ecNative {
	private static ecNative instance;
	private final Activity activity;

	public ecNative(Activity activity) {
		this.activity = activity;
	}

	/**
	 * showWebsite reads the instance set here, so this has to run before it.
	 */
	public void CheckInit() {
		instance = this;
	}

	public static void showWebsite(String url) {
		instance.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
