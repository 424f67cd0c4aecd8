/*
 * Builds a one-line device description (maker, model, Android release and locale tag) for
 * WC3Activity, and checks whether a package is installed.
 */
package com.lanmerix.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanmerix.wc3.chn.WC3Activity;

import java.util.Locale;

public class ecDevice {
	public ecDevice(Context context) {
		WC3Activity.SetDeviceInfo(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ ", " + Locale.getDefault().toLanguageTag());
	}

	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
