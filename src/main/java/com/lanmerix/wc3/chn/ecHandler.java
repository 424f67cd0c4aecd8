package com.lanmerix.wc3.chn;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.lanmerix.lib.CheckVersion;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.wxpay.PrepareWxPay;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Runs Alipay purchases off the UI thread and hands their results to the game on the main looper. */
public class ecHandler extends Handler {
	/** One row per product, in PrepareWxPay's order: [0] the server's product code, [1] the display name. */
	public static final String[][] WC3_Items = new String[PrepareWxPay.WC3_Items.length][];

	static {
		for (int i = 0; i < WC3_Items.length; i++) {
			// Codes are 1-based, so row 0 is "wc3_1". The name is column 0 of PrepareWxPay's row.
			WC3_Items[i] = new String[]{"wc3_" + (i + 1), PrepareWxPay.WC3_Items[i][0]};
		}
	}

	private final WC3Activity activity;

	public ecHandler(WC3Activity activity) {
		// Main looper, so handleMessage and ResPurchaseDelay run on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	/**
	 * productIndex is 1-based. An index outside 1..length throws inside the try and is reported as
	 * a failure.
	 */
	public void AlipayPurchase(final int productIndex) {
		new Thread() {
			public void run() {
				Map<String, String> result = null;
				try {
					String order = CheckVersion.convertStreamToString(new URL(
							"https://www.studio.example/Games/WC3/alipay_order?product=" + WC3_Items[productIndex - 1][0]
									+ "&out_trade_no=" + URLEncoder.encode(WC3Activity.SET_ORDER_ID, "UTF-8")).openStream());
					// payV2 waits for Alipay's answer, which keeps this work off the UI thread.
					// true asks Alipay to show its loading dialog.
					result = new PayTask(activity).payV2(order, true);
				} catch (Exception e) {
					ecLogUtil.ecLogInfo("ecHandler", "alipay order failed: " + e);
				}
				// Sent in every case; a null result from a failed order or payment maps to -1.
				obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}

	/** The Alipay result: 9000 paid (0), 8000 still being processed (1), anything else failed (-1). */
	@Override
	public void handleMessage(Message msg) {
		String status = msg.obj == null ? null : ((Map<String, String>) msg.obj).get("resultStatus");
		WC3Activity.ResPurchaseDelay("9000".equals(status) ? 0 : "8000".equals(status) ? 1 : -1);
	}
}
