package com.lanmerix.wc3.chn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StudioServer;

/** The host's part: the studio server stand-in, the game's start, and the engine's lines to read. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
	/** What the engine stand-in printed, a line a call. */
	static final List<String> engine = new CopyOnWriteArrayList<>();

	static {
		// The engine reports by println. Each line is recorded and also printed, with autoflush
		// on.
		System.setOut(new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				// The list is copy-on-write because lines arrive from GL and worker threads while
				// the test reads them.
				engine.add(line);
				super.println(line);
			}
		});
	}

	protected ActivityController<WC3Activity> controller;
	protected WC3Activity activity;

	@Before
	public void setUpHost() throws Exception {
		// Robolectric's credential service swallows requests; without it the manifest's provider answers.
		ShadowServiceManager.setServiceAvailability("credential", false);
		// A fresh server and empty logs for each test; a line left from an earlier test would
		// satisfy heard.
		StudioServer.start(new File("stubs/www"));
		StudioServer.requests.clear();
		engine.clear();
	}

	/** Starts the game as the host does and waits until the game view is in mainLayout. */
	protected WC3Activity startGame() {
		controller = Robolectric.buildActivity(WC3Activity.class).setup();
		activity = controller.get();
		RelativeLayout layout = activity.findViewById(R.id.mainLayout);
		// setup returns before the game view is in the layout, so this waits for it.
		until(() -> layout.indexOfChild(ActivityBase.mGLView) >= 0);
		return activity;
	}

	/** Runs the main looper, its clock going on 100 ms a turn, until the condition holds (10 s at most). */
	protected static void until(BooleanSupplier condition) {
		// 200 turns advance the looper clock 20 s, with about 10 s of real sleep at most.
		for (int turn = 0; turn < 200; turn++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// Gives the GL and worker threads real time to progress.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out; the engine heard " + engine);
	}

	/** Lets what is under way finish: a short wait, then the main looper's due work. */
	protected static void idle() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves these files, path to text, in place of stubs/www. */
	protected static void serve(File root, String... pathsAndTexts) throws Exception {
		// Arguments pair up as path, text, path, text. An odd count throws on the missing text.
		for (int i = 0; i < pathsAndTexts.length; i += 2) {
			File file = new File(root, pathsAndTexts[i]);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), pathsAndTexts[i + 1]);
		}
		// Restarts the server on the new root.
		StudioServer.start(root);
	}

	protected static void heard(String line) {
		// Waits for an exact line, e.g. "PurchaseSuccess(0, E7)".
		until(() -> engine.contains(line));
	}
}
