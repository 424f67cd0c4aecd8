/*
 * Reports the build's version code, which CheckVersion compares with the server's.
 */
package com.lanmerix.lib;

import com.lanmerix.wc3.chn.BuildConfig;

public class ecApk {
	public int getVersionCode() {
		return BuildConfig.VERSION_CODE;
	}
}
