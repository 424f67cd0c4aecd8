/*
 * Receives the WeChat SDK's answer to a pay request. Both a first launch and a relaunch hand their
 * intent to the shared API in WC3Activity.prepareWxPay, which calls back onResp. onResp forwards a
 * pay answer's error code to WC3Activity.ResPurchaseDelay and closes this screen.
 */
package com.lanmerix.wc3.chn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanmerix.wc3.chn.WC3Activity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/** The WeChat app sends the pay result here, by this class's name. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prepareWxPay has to be set up before WeChat can call back here.
		WC3Activity.prepareWxPay.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in line with this later launch.
		setIntent(intent);
		WC3Activity.prepareWxPay.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay answers are forwarded, with errCode passed unchanged, for example 0 for a paid
		// order. Any other answer just closes the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			WC3Activity.ResPurchaseDelay(resp.errCode);
		}
		finish();
	}
}
