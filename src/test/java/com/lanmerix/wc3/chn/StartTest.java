package com.lanmerix.wc3.chn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubs.StudioServer;

public class StartTest extends Host {
	/**
	 * Each test gets a fresh folder, so files served in one test don't reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void startsTheGame() {
		startGame();
		assertTrue(ActivityBase.mViewWidth > 0 && ActivityBase.mViewHeight > 0);
		assertEquals(ActivityBase.mViewWidth, ActivityBase.mGLView.getLayoutParams().width);
		assertEquals(ActivityBase.mViewHeight, ActivityBase.mGLView.getLayoutParams().height);
		assertTrue(engine.contains("nativeSetPaths(zh_CN.lproj, " + Build.SERIAL + ")"));
		assertTrue(engine.toString(), engine.stream().anyMatch(l -> l.matches("SetDeviceInfo\\(.+ Android 15, .+\\)")));
		assertTrue(StudioServer.requests.contains("GET /Games/WC3/version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		View box = activity.findViewById(R.id.editText1);
		assertEquals(View.INVISIBLE, box.getVisibility());
		// The box stays invisible until the main looper's clock moves two seconds on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, box.getVisibility());
	}

	@Test
	public void startsWithoutTheServer() {
		StudioServer.stop();
		startGame();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void offersANewerVersion() throws Exception {
		serve(folder.getRoot(), "Games/WC3/version", "{\"version_code\": 29, \"url\": \"https://www.studio.example/wc3.apk\"}");
		startGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，请点击确定下载！", shadowOf(dialog).getMessage());
		// The negative button declines the download; after idling, the dialog is closed but the
		// activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!dialog.isShowing() && !activity.isFinishing());
	}

	@Test
	public void showsAPromotionOnce() throws Exception {
		serve(folder.getRoot(), "Games/promotion", "{\"id\": \"p7\", \"message\": \"新战役\", \"url\": \"https://www.studio.example/p7\"}");
		startGame();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新战役", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://www.studio.example/p7", shadowOf(activity).getNextStartedActivity().getDataString());

		// Clearing the latest dialog means the null check below sees only dialogs from the second
		// start.
		ShadowAlertDialog.reset();
		controller.pause().stop().destroy();
		startGame();
		// The second promotion request is awaited and then idled, so its answer is handled before
		// the check.
		until(() -> StudioServer.requests.stream().filter(r -> r.startsWith("GET /Games/promotion?game=wc3")).count() == 2);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
