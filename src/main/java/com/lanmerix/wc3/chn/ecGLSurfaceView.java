package com.lanmerix.wc3.chn;

import android.content.Context;
import android.opengl.GLSurfaceView;

/** The game's view: an OpenGL ES 2 surface drawn by ecRender. */
public class ecGLSurfaceView extends GLSurfaceView {
	public ecGLSurfaceView(Context context) {
		super(context);
		// Must come before setRenderer, which starts the GL thread with this version.
		setEGLContextClientVersion(2);
		setRenderer(new ecRender());
	}
}
