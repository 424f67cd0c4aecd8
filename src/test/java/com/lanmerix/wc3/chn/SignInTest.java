/*
 * Robolectric tests of sign-in. QQ login is tried with QQ missing and installed, with its SDK
 * result fed back through receiveResult. Google sign-in goes through a credential provider given
 * an account and an ID token. A failed account link gets its own message. A successful login tells
 * the engine the user id and name, and creates a directory named after the id in the app's data
 * dir.
 */
package com.lanmerix.wc3.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubs.GoogleCredentialProvider;

public class SignInTest extends Host {
	/**
	 * Polls the main looper until this is the latest toast, for results that arrive off the main
	 * thread.
	 */
	private static void toasted(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void qq() {
		startGame();
		activity.QQSignIn();
		// Without the QQ package installed, no login activity is started.
		assertEquals("QQ未安装", ShadowToast.getTextOfLatestToast());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(activity.getPackageManager()).installPackage(qq);
		activity.QQSignIn();
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11101, login.requestCode);
		// receiveResult delivers the answer to the activity for this start's request code, as QQ
		// would.
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
				new Intent().putExtra("response", "{\"openid\": \"42\", \"access_token\": \"t1\"}"));
		// The openid 42 becomes the id qq_42, and the name part is blank.
		heard("nativeGameLoginSuccess(qq_42,  )");
		assertTrue(new File(activity.getApplicationInfo().dataDir, "qq_42").isDirectory());

		// An answer without an openid fails the login.
		activity.QQSignIn();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\": 100030}"));
		toasted("Login Error");
	}

	@Test
	public void google() {
		startGame();
		// The ID token's middle part is this base64url payload; its sub and name become the id 123
		// and the player's name.
		String payload = Base64.encodeToString("{\"sub\":\"123\",\"name\":\"Ann\"}".getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		GoogleCredentialProvider.setAccount("ann@example.com", "eyJhbGciOiJSUzI1NiJ9." + payload + ".c2ln");
		try {
			activity.GoogleSignIn();
			heard("nativeGameLoginSuccess(123, Ann)");
			toasted("login success: 123/Ann");
			assertTrue(new File(activity.getApplicationInfo().dataDir, "123").isDirectory());
		} finally {
			// The account is cleared even if the asserts fail, so the next sign-in and later tests
			// find none.
			GoogleCredentialProvider.setAccount(null, null);
		}
		activity.GoogleSignIn();
		// With no account available, the sign-in ends in "Login Error".
		toasted("Login Error");
	}

	@Test
	public void accountLinkFailed() {
		startGame();
		activity.AccountLoginFailed("ann");
		// A failed link shows an alert dialog rather than a toast.
		assertEquals("关联失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
