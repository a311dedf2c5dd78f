package jp.evvonix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: GlTest2Activity as the phone starts it, a few frames, and what shows.
 * Run with: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		GlTest2Activity activity = GlThread.startActivity();
		GlTest2Renderer renderer = GlThread.startRenderer(activity);
		for (int i = 0; i < 3; i++) GlThread.frame(renderer);

		System.out.println("game area: " + GlTest2Activity.kddiScreenWidth + "x" + GlTest2Activity.kddiScreenHeight
			+ ", mask: " + GlTest2Activity.kddiScreenMaskWidth + "x" + GlTest2Activity.kddiScreenMaskHeight);
		ShadowAlertDialog dialog = shadowOf((AlertDialog)ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("dialog: " + dialog.getTitle() + ": " + dialog.getMessage());
	}
}
