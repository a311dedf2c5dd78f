/*
 * Checks that GlTest2Renderer.MoviePlay starts MovieActivity with the clip number as its ID extra.
 * It then checks that the movie screen plays its raw clip in landscape, or in reverse landscape
 * once the renderer's orient is 1, and that it finishes on a touch or when the clip ends. The game
 * activity and renderer are started through GlThread first, so the started intent can be read from
 * the game's shadow.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.widget.VideoView;

import jp.co.melvinor.android.sf4_no_compress_googleplay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
	/**
	 * Asks the renderer for movie 0 and takes the intent it started from the game activity's
	 * shadow. It then builds the movie screen from that intent through the full setup lifecycle,
	 * so the screen reads the ID extra the renderer set.
	 */
	private static MovieActivity play(GlTest2Activity game) {
		GlTest2Renderer.MoviePlay(0);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(MovieActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getIntExtra("ID", -1));
		return Robolectric.buildActivity(MovieActivity.class, it).setup().get();
	}

	@Test
	public void moviePlaysTheClipUntilATouchOrItsEnd() {
		GlTest2Activity game = GlThread.startActivity();
		GlThread.startRenderer(game);
		MovieActivity movie = play(game);
		ShadowVideoView video = shadowOf((VideoView)movie.findViewById(R.id.video));
		assertEquals("android.resource://" + movie.getPackageName() + "/" + R.raw.sf4op, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, movie.getRequestedOrientation());
		movie.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue(movie.isFinishing());

		GlTest2Renderer.setOrient(1);
		movie = play(game);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, movie.getRequestedOrientation());
		// The shadow never plays the clip to its end, so the completion listener is called
		// directly, with null as its player.
		shadowOf((VideoView)movie.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
		assertTrue(movie.isFinishing());
		// setOrient is static, so it is put back to 0 here; otherwise the value would outlive this
		// test.
		GlTest2Renderer.setOrient(0);
	}
}
