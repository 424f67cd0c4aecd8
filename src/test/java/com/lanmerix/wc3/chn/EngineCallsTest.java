/*
 * Robolectric tests that start the game through Host and check the calls between WC3Activity and
 * the engine. Edit boxes opened by the engine report their text back. Copy calls fill the
 * clipboard and show a toast or dialog. Link calls start view intents, with fall-backs when no app
 * takes them. The support mail carries device and app details. Lifecycle, back-key and scroll
 * events reach the engine. heard polls until the engine has printed the given line.
 */
package com.lanmerix.wc3.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EngineCallsTest extends Host {
	/**
	 * Text of the clipboard's first item; this throws if nothing has been copied.
	 */
	private String clip() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/**
	 * Data URI of the next intent the activity started. Robolectric takes that intent off its
	 * queue, so each call sees the following one.
	 */
	private String started() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void textInput() {
		startGame();
		// The email box opens empty despite the given text, as the asserts below show.
		activity.OpenKeyboard("edit_email", "ignored while the box is empty");
		EditText mail = activity.findViewById(R.id.editTextMail);
		assertTrue(mail.getVisibility() == View.VISIBLE && mail.isFocused());
		assertEquals("", mail.getText().toString());
		// Typing fires the box's change listener, which forwards the new text to the engine.
		mail.setText("me@example.com");
		heard("EditBoxChanged(me@example.com)");
		// Opening the box again with non-empty text fills it, and the engine hears that text as a
		// change too.
		activity.OpenKeyboard("edit_email", "you@example.com");
		assertEquals("you@example.com", mail.getText().toString());
		heard("EditBoxChanged(you@example.com)");

		// edit_key opens the other box, editText1, with focus.
		activity.OpenKeyboard("edit_key", "");
		EditText key = activity.findViewById(R.id.editText1);
		assertTrue(key.getVisibility() == View.VISIBLE && key.isFocused());
	}

	@Test
	public void clipboard() {
		startGame();
		activity.CopyUUID("U-1");
		assertEquals("U-1", clip());
		assertEquals("ID已复制,可粘贴到其他地方", ShadowToast.getTextOfLatestToast());
		WC3Activity.CopyQQService();
		assertEquals("123456789", clip());
		assertEquals("客服QQ已经复制", ShadowToast.getTextOfLatestToast());
		WC3Activity.CopyQQGroup("G-7");
		assertEquals("G-7", clip());
		assertEquals("官方QQ群已经复制", ShadowToast.getTextOfLatestToast());
		// The WeChat account name is copied, and the explanation comes as a dialog rather than a
		// toast.
		WC3Activity.OpenWeChat();
		assertEquals("GameStudioOfficial", clip());
		assertEquals("微信公众号已复制，您可以打开微信搜索关注。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void links() {
		startGame();
		WC3Activity.OpenQQService();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", started());
		WC3Activity.OpenQQGroup("K1");
		// Only the prefix is checked here; the group key follows in an encoded URL.
		assertTrue(started().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
		WC3Activity.OpenSinaWeibo();
		assertEquals("sinaweibo://userinfo?uid=1234567890", started());
		WC3Activity.OpenTieba();
		// Only the prefix is checked here; the forum name follows encoded.
		assertTrue(started().startsWith("https://tieba.baidu.com/f?kw="));

		// No app takes QQ's or Weibo's links: a toast, and Weibo's web page in the browser.
		String weiboPage = "https://weibo.com/GameStudioOfficial";
		// Only Weibo's web page resolves to an activity; the app links resolve to nothing.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(weiboPage)), new ResolveInfo());
		// From here on, starting an intent that no activity resolves fails, as on a device without
		// the app.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		WC3Activity.OpenQQService();
		// QQ's link has no taker, so a toast explains the failure.
		assertEquals("打开QQ时遇到了问题，可能是因为未安装QQ", ShadowToast.getTextOfLatestToast());
		WC3Activity.OpenSinaWeibo();
		// Weibo's app link has no taker, so the web page is opened instead.
		assertEquals(weiboPage, started());
	}

	@Test
	public void supportMail() {
		startGame();
		activity.OpenMail("crash 7");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@studio.example", mail.getDataString());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The test environment reports Android 15, and the device language follows it.
		assertTrue(text, text.contains("------App Info------\nAndroid Version: 15\nDevice Language: "));
		assertTrue(text, text.contains("App Name: WC3\nApp ID: com.lanmerix.wc3.chn\nExtra: crash 7"));

		// With unresolvable intents failing, no mail app takes the SENDTO intent, so OpenMail
		// falls back to a toast.
		shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.OpenMail("crash 8");
		assertEquals("Mail App not Found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifecycleAndInput() {
		startGame();
		controller.pause();
		heard("nativePause()");
		controller.resume();
		heard("nativeResume()");
		// The back key reaches onKeyDown, which queues DeviceBackKey on the GL thread.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		heard("DeviceBackKey()");
		MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
		pointer[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
		coords[0].setAxisValue(MotionEvent.AXIS_VSCROLL, 1.5f);
		// A mouse-sourced scroll with a vertical axis value of 1.5 reaches onGenericMotionEvent as
		// ACTION_SCROLL.
		activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, pointer, coords,
				0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_MOUSE, 0));
		heard("MouseScrollWheel(1.5)");
		// Destroy waits up to one second for nativeDone to run on the GL thread before the window
		// goes.
		controller.pause().stop().destroy();
		heard("nativeDone()");
	}
}
