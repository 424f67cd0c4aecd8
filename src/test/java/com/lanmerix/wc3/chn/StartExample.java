package com.lanmerix.wc3.chn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StudioServer;

/**
 * The start: Robolectric hosts the game as a device would, with the studio server stand-in answering.
 * Run it with `mvn test -Dtest=StartExample`; the engine stand-in's lines show in the output.
 */
public class StartExample extends Host {
	@Test
	public void start() {
		startGame();
		// Later output reads the dialog and views, so this waits for the promotion request first;
		// that request is checked apart from startGame, as in showsAPromotionOnce.
		until(() -> StudioServer.requests.stream().anyMatch(r -> r.startsWith("GET /Games/promotion")));
		idle();
		RelativeLayout layout = activity.findViewById(R.id.mainLayout);
		System.out.println("view size: " + ActivityBase.mViewWidth + "x" + ActivityBase.mViewHeight);
		System.out.println("game view attached to mainLayout: " + (layout.indexOfChild(ActivityBase.mGLView) >= 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
		controller.pause().stop().destroy();
		until(() -> engine.contains("nativeDone()"));
	}
}
