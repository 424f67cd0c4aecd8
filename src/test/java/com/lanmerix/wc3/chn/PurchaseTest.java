/*
 * Robolectric tests of the purchase paths started by StartPurchase(order, product index, payment
 * type). They cover WeChat Pay against a faked WeChat install and its SDK's answer, Alipay with
 * and without its app, the Xsolla pay station, an index past the product table, the result codes
 * the game hears, and the purchase-type table from the studio server. Installs are faked through
 * the shadow package manager. heard waits for the engine's printed line.
 */
package com.lanmerix.wc3.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lanmerix.wc3.chn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubs.StudioServer;

public class PurchaseTest extends Host {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fakes an installed app with the given package name and manifest meta-data, so install checks
	 * find it.
	 */
	private static void install(String packageName, Bundle metaData) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		app.applicationInfo.metaData = metaData;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	/**
	 * Polls for the next activity start on the application, since payments start activities from
	 * worker threads.
	 */
	private static Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda hand back the intent it polled.
		until(() -> (next[0] = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String latestDialogMessage() {
		// valueOf gives "null" instead of throwing when the dialog has no message.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void wechatPayEndToEnd() {
		startGame();
		Bundle wechat = new Bundle();
		// This meta-data names WeChat's pay entry class, which the pay request's component points
		// at.
		wechat.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		install("com.tencent.mm", wechat);
		activity.StartPurchase("E7", 4, 2);
		Intent payReq = nextStarted();
		assertEquals("com.tencent.mm", payReq.getComponent().getPackageName());
		// Only the prepay id's wx prefix is checked.
		assertTrue(payReq.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
		// isPurchase stays set while the payment is outstanding.
		assertTrue(WC3Activity.isPurchase);

		// The WeChat app answers to the pay entry by its name.
		PayResp resp = new PayResp();
		// errCode 0 is a completed payment.
		resp.errCode = 0;
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = activity.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		// send starts the activity named by the target package and class; nextStarted picks up
		// that intent.
		MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
		// The token extra is added so that the SDK accepts the intent in handleIntent.
		Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup();
		// onResp hands errCode 0 to ResPurchaseDelay, which reports it to the engine with the
		// current order E7.
		heard("PurchaseSuccess(0, E7)");
		assertFalse(WC3Activity.isPurchase);
	}

	@Test
	public void wechatMissingOrUnreachable() {
		startGame();
		// With WeChat not installed, the purchase fails at once: the engine hears -1 and a dialog
		// explains why.
		activity.StartPurchase("E8", 4, 2);
		heard("PurchaseSuccess(-1, E8)");
		assertEquals("尚未安装微信App，请前往微信官网下载", latestDialogMessage());

		install("com.tencent.mm", new Bundle());
		// With WeChat present but the server stopped, no order can be fetched, so the result is -1
		// with a toast.
		StudioServer.stop();
		activity.StartPurchase("E9", 4, 2);
		heard("PurchaseSuccess(-1, E9)");
		assertEquals("请检查网络是否畅通，再进行支付!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipay() {
		startGame();
		// Type 1 is Alipay. Without its app, the purchase fails with -1 and a dialog.
		activity.StartPurchase("A1", 1, 1);
		heard("PurchaseSuccess(-1, A1)");
		assertEquals("尚未安装支付宝App，请前往支付宝官网下载", latestDialogMessage());

		// With the app, the order comes from the studio server and the real SDK answers: unpaid here.
		install("com.eg.android.AlipayGphone", null);
		// Product 2 gives code wc3_2 (WC3_Items[2 - 1]), and the order id A2 is sent as
		// out_trade_no.
		activity.StartPurchase("A2", 2, 1);
		// No real payment happens, so the status is neither 9000 nor 8000, and handleMessage maps
		// it to -1.
		heard("PurchaseSuccess(-1, A2)");
		assertTrue(StudioServer.requests.contains("GET /Games/WC3/alipay_order?product=wc3_2&out_trade_no=A2"));
		// The Alipay SDK showed its progress dialog while it tried to pay.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void alipayResultCodes() {
		startGame();
		WC3Activity.SET_ORDER_ID = "A3";
		// Messages posted straight to the handler test only its mapping: status 9000 gives 0.
		WC3Activity.mEcHandler.obtainMessage(0, Map.of("resultStatus", "9000")).sendToTarget();
		heard("PurchaseSuccess(0, A3)");
		// Status 8000 gives 1.
		WC3Activity.mEcHandler.obtainMessage(0, Map.of("resultStatus", "8000")).sendToTarget();
		heard("PurchaseSuccess(1, A3)");
		// Any other status, such as 6001, gives -1.
		WC3Activity.mEcHandler.obtainMessage(0, Map.of("resultStatus", "6001")).sendToTarget();
		heard("PurchaseSuccess(-1, A3)");
	}

	@Test
	public void xsolla() {
		startGame();
		// Type 4 splits the order at "|": X1 is the order id and T9 the token in the pay-station
		// URL.
		activity.StartPurchase("X1|T9", 3, 4);
		assertEquals("https://secure.xsolla.com/paystation4/?token=T9", nextStarted().getDataString());
		// The engine hears the product index 3 and the order X1.
		heard("nativeXsollaPurchaseResult(3, X1)");
	}

	@Test
	public void indexPastTheTableStartsNothing() {
		startGame();
		// One past the table's length matches no product, so nothing may follow.
		activity.StartPurchase("P1", ecHandler.WC3_Items.length + 1, 1);
		// idle gives any worker thread time to act before the checks that nothing happened.
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		// No purchase result of any kind may reach the engine.
		assertTrue(engine.stream().noneMatch(l -> l.startsWith("PurchaseSuccess")));
	}

	@Test
	public void resultReachesTheGame() {
		startGame();
		WC3Activity.SET_ORDER_ID = "R1";
		WC3Activity.isPurchase = true;
		// Code 2 shows a dialog, is passed to the engine, and leaves isPurchase set.
		WC3Activity.ResPurchaseDelay(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		heard("PurchaseSuccess(2, R1)");
		assertTrue(WC3Activity.isPurchase);
		// Code 1 clears isPurchase before the engine hears it.
		WC3Activity.ResPurchaseDelay(1);
		assertFalse(WC3Activity.isPurchase);
		heard("PurchaseSuccess(1, R1)");
	}

	@Test
	public void purchaseTypeTable() throws Exception {
		startGame();
		// A body that is not a table leaves every lookup at 0.
		serve(folder.getRoot(), "Games/WC3/purchase_type", "not a table");
		activity.RequestPurchaseType();
		assertEquals(0, WC3Activity.GetPurchaseType("wc3_9"));
		// The default files list wc3_9 with type 2; a code that is not listed, such as wc3_2,
		// throws.
		StudioServer.start(new File("stubs/www"));
		activity.RequestPurchaseType();
		assertEquals(2, WC3Activity.GetPurchaseType("wc3_9"));
		assertThrows(RuntimeException.class, () -> WC3Activity.GetPurchaseType("wc3_2"));
	}
}
