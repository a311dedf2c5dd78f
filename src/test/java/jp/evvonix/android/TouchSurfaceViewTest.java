/*
 * Checks how TouchSurfaceView fills the engine's s_touch_tbl: points in the game area are scaled
 * to 1280x720 in tenths. A move is only taken after a renderer frame.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertArrayEquals;

import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchSurfaceViewTest {
	/**
	 * Copies the first eight shorts so later events can't change the values this returns.
	 */
	private static short[] touch(TouchSurfaceView view, int action, float x, float y) throws Exception {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		return Arrays.copyOf((short[])GlThread.engineField("s_touch_tbl"), 8);
	}

	@Test
	public void touchesReachTheRendererIn1280x720TenthsAndMovesWaitForAFrame() throws Exception {
		GlTest2Activity activity = GlThread.startActivity();
		GlTest2Renderer renderer = GlThread.startRenderer(activity);
		TouchSurfaceView view = GlThread.view(activity);

		// game area 470x264 under a 56 pixel mask (28 above): the centre is 640,360
		assertArrayEquals(new short[] { 6400, 3600, 6400, 3600, 6400, 3600, 1, 1 }, touch(view, MotionEvent.ACTION_DOWN, 235, 160));
		// A move before any frame leaves the table unchanged.
		assertArrayEquals(new short[] { 6400, 3600, 6400, 3600, 6400, 3600, 1, 1 }, touch(view, MotionEvent.ACTION_MOVE, 470, 28));
		GlThread.frame(renderer);
		// After a frame, the top right corner 470,28 maps to 12800,0 and slot 6 goes from 1 to 2.
		assertArrayEquals(new short[] { 6400, 3600, 12800, 0, 6400, 3600, 2, 1 }, touch(view, MotionEvent.ACTION_MOVE, 470, 28));
		// Release at 0,292 (28 + 264, the bottom left) gives 0,7200, while 12800,0 shifts to slots
		// 4-5 and slot 7 drops to 0.
		assertArrayEquals(new short[] { 6400, 3600, 0, 7200, 12800, 0, 3, 0 }, touch(view, MotionEvent.ACTION_UP, 0, 292));
	}
}
