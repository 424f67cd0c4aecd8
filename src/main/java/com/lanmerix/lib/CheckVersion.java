/*
 * Fetches the server's version JSON on a new thread and compares its version_code with the APK's
 * build version code. When the server's code is higher, the server's url is posted to the UI
 * thread for the update dialog. Any failure is only logged. Either way, startShowGame then runs on
 * that same worker thread. convertStreamToString is the shared stream reader that the promotion,
 * payment and HTTP helpers also use.
 */
package com.lanmerix.lib;

import com.lanmerix.wc3.chn.WC3Activity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class CheckVersion {
	private final WC3Activity activity;
	private final CallBack callBack;

	public CheckVersion(WC3Activity activity, CallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	/** Offers a newer version when the server has one; the game starts whatever the answer. */
	public void CheckForUpdatesFromServer() {
		new Thread() {
			public void run() {
				try {
					final JSONObject version = new JSONObject(convertStreamToString(
							new URL("https://www.studio.example/Games/WC3/version").openStream()));
					// Equal codes count as current. A missing or non-integer version_code throws
					// into the catch below.
					if (version.getInt("version_code") > WC3Activity.apkInfo.getVersionCode()) {
						final String url = version.getString("url");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.showUpdateDialog(activity, url);
							}
						});
					}
				} catch (Exception e) {
					ecLogUtil.ecLogInfo("CheckVersion", "no version answer: " + e);
				}
				// This sits outside the try, so the game starts even when the request or the JSON
				// fails.
				callBack.startShowGame();
			}
		}.start();
	}

	/** The whole stream as UTF-8 text, or null when it can't be read. */
	public static String convertStreamToString(InputStream is) {
		// The try-with-resources also closes the stream that the caller handed in.
		try (InputStream in = is) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
