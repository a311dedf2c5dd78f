/*
 * Robolectric tests of the game activity. They check the 16:9 layout, the orientation and the
 * full-screen flag at start, the licence dialog shown on launch and both of its buttons, and the
 * renderer's static calls that turn the screen or finish the activity. The licence is never
 * allowed by the check here, so the dialog is always the unlicensed one and allowFlg stays 0 until
 * a test sets it.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GlTest2ActivityTest {
	@Test
	public void startShowsTheGameIn16to9BehindTheLicenceDialog() {
		GlTest2Activity activity = GlThread.startActivity();

		// Robolectric's display is 320x470: laid landscape, 470x264 is 16:9 and the rest is mask
		assertTrue(GlThread.view(activity) instanceof TouchSurfaceView);
		// 470*9 = 4230 is less than 320*16 = 5120, so the width stays 470 and the height is
		// 4230/16 = 264, leaving a 56-pixel mask.
		assertEquals(470, GlTest2Activity.kddiScreenWidth);
		assertEquals(264, GlTest2Activity.kddiScreenHeight);
		assertEquals(0, GlTest2Activity.kddiScreenMaskWidth);
		assertEquals(56, GlTest2Activity.kddiScreenMaskHeight);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(jp.co.melvinor.android.sf4_no_compress_googleplay.R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
		// startActivity resets allowFlg to 0, and no allow arrives.
		assertEquals(0, GlTest2Activity.allowFlg);

		// with the licence allowed by the test, frames run: the Bluetooth stop flag is taken
		GlTest2Activity.allowFlg = 100;
		GlTest2Renderer renderer = GlThread.startRenderer(activity);
		// With the licence allowed, the test expects a frame to clear the stop flag.
		GlTest2Activity.s_bluetooth_stop_flag = true;
		GlThread.frame(renderer);
		assertFalse(GlTest2Activity.s_bluetooth_stop_flag);
	}

	@Test
	public void licenceDialogBuyOpensTheStorePageAndQuitFinishes() {
		GlTest2Activity activity = GlThread.startActivity();
		// Buy opens the store page for this package and then finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getData().toString().endsWith("id=" + activity.getPackageName()));
		assertTrue(activity.isFinishing());

		activity = GlThread.startActivity();
		// A second launch brings up a new dialog; Quit finishes the activity and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void setOrientTurnsTheScreenAndSelfFinishEnds() {
		GlTest2Activity activity = GlThread.startActivity();
		// The renderer's static setOrient and selfFinish reach the running activity.
		GlTest2Renderer.setOrient(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		GlTest2Renderer.setOrient(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		GlTest2Renderer.selfFinish(0);
		assertTrue(activity.isFinishing());
	}
}
