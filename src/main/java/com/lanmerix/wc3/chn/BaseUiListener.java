/*
 * Handles the QQ SDK login result. An answer with a non-empty openid finishes the login through
 * WC3Activity. An empty openid or an SDK error shows "Login Error", and a cancel does nothing.
 */
package com.lanmerix.wc3.chn;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** Receives the QQ login's answer and logs the player in with its openid. */
public class BaseUiListener implements IUiListener {
	@Override
	public void onComplete(Object response) {
		// optString gives an empty string when openid is absent, which sends the flow to
		// loginError rather than throwing.
		String openId = ((JSONObject) response).optString("openid");
		if (openId.isEmpty()) {
			loginError();
		} else {
			WC3Activity.getWC3Activity().QQLoginFinish(openId);
		}
	}

	@Override
	public void onError(UiError error) {
		loginError();
	}

	@Override
	public void onCancel() {
	}

	private static void loginError() {
		final WC3Activity activity = WC3Activity.getWC3Activity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showMessage("Login Error");
			}
		});
	}
}
