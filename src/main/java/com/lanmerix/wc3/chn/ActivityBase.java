package com.lanmerix.wc3.chn;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host's side of the game: the GL view and its measured size, and the lifecycle and input
 * events that the engine hears through WC3Activity's natives, queued on the GL thread.
 */
public class ActivityBase extends Activity {
	public static ecGLSurfaceView mGLView;
	public static int mViewWidth;
	public static int mViewHeight;

	/**
	 * Engine calls run on the GL thread, and they are dropped while there is no view.
	 */
	private static void toEngine(Runnable call) {
		if (mGLView != null) {
			mGLView.queueEvent(call);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGLView != null) {
			mGLView.onPause();
		}
		// Queued rather than called, so the engine hears it on its own GL thread.
		toEngine(WC3Activity::nativePause);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGLView != null) {
			mGLView.onResume();
		}
		toEngine(WC3Activity::nativeResume);
	}

	@Override
	protected void onDestroy() {
		if (mGLView != null) {
			// Removing the window right after this stops the GL thread and drops what it has not run
			// yet, so the engine's last call is waited for (1 s at most).
			final CountDownLatch done = new CountDownLatch(1);
			mGLView.queueEvent(() -> {
				WC3Activity.nativeDone();
				done.countDown();
			});
			try {
				// On timeout, destruction simply goes on without waiting any longer.
				done.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller and continues destroying.
				Thread.currentThread().interrupt();
			}
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sent to the engine, so the default handling that would finish the
		// activity never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toEngine(WC3Activity::DeviceBackKey);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_SCROLL) {
			// Read now, since the MotionEvent may be recycled before the GL thread runs the call.
			final float offset = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
			toEngine(() -> WC3Activity.MouseScrollWheel(offset));
			return true;
		}
		return super.onGenericMotionEvent(event);
	}
}
