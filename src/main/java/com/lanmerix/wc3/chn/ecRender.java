package com.lanmerix.wc3.chn;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Placeholder renderer: the engine's drawing is not part of this project, so while the game runs
 * each frame is cleared to one solid colour.
 */
public class ecRender implements GLSurfaceView.Renderer {
	/**
	 * Frames stay uncleared until this is true.
	 */
	public static boolean isAppRunning = false;

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The viewport follows every size change, e.g. a rotation.
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (isAppRunning) {
			// RGBA, each channel from 0 to 1; an alpha of 1 is opaque.
			GLES20.glClearColor(0.1f, 0.3f, 0.2f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}
	}
}
