/*
 * Sets how the window lays out around a display cutout. It also reports, through a listener, a
 * view's width and height with the cutout's left, top and right safe insets. It waits until the
 * view has been laid out before measuring.
 */
package com.lanmerix.lib;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class ecScreenInfo {
	public interface OnScreenInfoReadyListener {
		void OnScreenInfoReady(int w, int h, int a, int b, int c);
	}

	private final Activity activity;

	public ecScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public void SetDisplayCutoutMode(int mode) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.layoutInDisplayCutoutMode = mode;
		// Changing the field alone does nothing visible; setAttributes is what makes the window
		// apply the new mode.
		activity.getWindow().setAttributes(lp);
	}

	/** Answers once the view is laid out: its size, then the cutout's safe insets left, top, right. */
	public void GetScreenInfo(final View view, final OnScreenInfoReadyListener listener) {
		// Posting defers the read until after the pending layout pass, so the width, height and
		// insets are set by then.
		view.post(new Runnable() {
			@Override
			public void run() {
				WindowInsets insets = view.getRootWindowInsets();
				// Insets are null while the view is not attached, and the cutout is null on
				// screens without one. In both cases the three insets are reported as 0.
				DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
				listener.OnScreenInfoReady(view.getWidth(), view.getHeight(),
						cutout == null ? 0 : cutout.getSafeInsetLeft(),
						cutout == null ? 0 : cutout.getSafeInsetTop(),
						cutout == null ? 0 : cutout.getSafeInsetRight());
			}
		});
	}
}
