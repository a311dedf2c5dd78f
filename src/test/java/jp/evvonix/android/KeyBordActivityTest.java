/*
 * Checks the text-input round trip. The renderer's KeyBord call opens KeyBordActivity prefilled
 * with the given text, and the finish flag stays 0 until input ends. After the Done action and the
 * pause, the engine reads the new characters, and CharInit then clears both the text and the flag.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KeyBordActivityTest {
	@Test
	public void typedTextReachesTheEngineOnConfirm() {
		GlTest2Activity game = GlThread.startActivity();
		GlThread.startRenderer(game);
		GlTest2Renderer.KeyBord("abc", 1);
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(KeyBordActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<KeyBordActivity> controller = Robolectric.buildActivity(KeyBordActivity.class, it).setup();
		EditText edit = (EditText)shadowOf(controller.get()).getContentView();
		assertEquals("abc", edit.getText().toString());
		assertEquals(0, GlTest2Renderer.CharFinishGet(0));

		edit.setText("xY");
		// Done only finishes the screen; the text reaches the engine when the pause runs.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(controller.get().isFinishing());
		// onPause is the step that copies the text and sets the flag.
		controller.pause();
		assertEquals(2, GlTest2Renderer.CharNumGet(0));
		assertEquals('x', GlTest2Renderer.CharGet(0));
		assertEquals('Y', GlTest2Renderer.CharGet(1));
		assertTrue(GlTest2Renderer.CharFinishGet(0) != 0);

		// CharInit empties the string and resets the flag.
		GlTest2Activity.CharInit();
		assertEquals(0, GlTest2Renderer.CharNumGet(0));
		assertEquals(0, GlTest2Renderer.CharFinishGet(0));
	}
}
