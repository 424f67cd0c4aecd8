/*
 * Asks the studio server, on a background thread, for a promotion matching this game, region,
 * channel and version, and shows it at most once per promotion id. A marker file named after the
 * id in the app's data directory records that the promotion was taken. The dialog's confirm button
 * opens the promotion's url through ecNative.
 */
package com.lanmerix.promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;

import com.lanmerix.lib.CheckVersion;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecNative;
import com.lanmerix.wc3.chn.WC3Activity;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

/** Shows the promotion that the studio server offers for this game, once per promotion. */
public class ecPromotion {
	private final ApplicationInfo appInfo;
	private final String query;

	public ecPromotion(ApplicationInfo appInfo, String game, String region, String channel, int version) {
		this.appInfo = appInfo;
		this.query = "game=" + game + "&region=" + region + "&channel=" + channel + "&version=" + version;
	}

	public void CheckPromotionFromServer() {
		new Thread() {
			public void run() {
				try {
					JSONObject promotion = new JSONObject(CheckVersion.convertStreamToString(
							new URL("https://www.studio.example/Games/promotion?" + query).openStream()));
					// For example, id 12 gives the file promotion_12 in dataDir.
					File shown = new File(appInfo.dataDir, "promotion_" + promotion.getString("id"));
					// createNewFile is true only when the file did not exist yet, so a later run
					// with the same id skips the dialog. The marker is written before the dialog
					// is shown.
					if (shown.createNewFile()) {
						show(promotion.getString("message"), promotion.getString("url"));
					}
				} catch (Exception e) {
					// No answer, bad JSON or a missing id, message or url field all end here, and
					// nothing is shown.
					ecLogUtil.ecLogInfo("ecPromotion", "no promotion: " + e);
				}
			}
		}.start();
	}

	private static void show(final String message, final String url) {
		final Activity activity = WC3Activity.getActivity();
		// show is called from the worker thread, so the dialog is built and shown on the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This relies on ecNative.CheckInit having already stored an
								// activity.
								ecNative.showWebsite(url);
							}
						}).setNegativeButton("取消", null).create().show();
			}
		});
	}
}
