package jp.evvonix.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

class GLSurfaceView2 extends GLSurfaceView {
	public interface Renderer extends GLSurfaceView.Renderer {
	}

	public GLSurfaceView2(Context context) {
		super(context);
	}
}
