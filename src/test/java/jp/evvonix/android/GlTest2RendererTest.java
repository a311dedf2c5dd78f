/*
 * Robolectric tests of renderer helpers used by the engine: measuring text and drawing it onto two
 * text images, launching an app or a browser, the unique ID, and the language code. Each test
 * starts the activity and the renderer through GlThread and reads renderer statics through
 * reflection.
 */
package jp.evvonix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.net.Uri;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class GlTest2RendererTest {
	/**
	 * Returns the shadow of one of the renderer's static text canvases, so the tests can read what
	 * text was drawn on it.
	 */
	private static ShadowLegacyCanvas canvas(String name) throws Exception {
		return (ShadowLegacyCanvas)shadowOf((Canvas)GlThread.engineField(name));
	}

	@Test
	public void textIsMeasuredAndSpillsPast512OntoTheSecondImage() throws Exception {
		GlThread.startRenderer(GlThread.startActivity());
		// Robolectric's legacy Paint measures a character as 1 pixel
		assertEquals(30, GlTest2Renderer.TextSizeGet("abc", 20) >> 16);

		GlTest2Renderer.TextBegin(0);
		GlTest2Renderer.TextDraw("ab", 100, 0, 255, 255, 255, 255, 20);
		// Drawn at x 508, the 6-character text runs past 512, so besides the first image it is
		// also drawn on the second at 508 - 512 = -4; the first image therefore holds 2 texts and
		// the second holds 1.
		GlTest2Renderer.TextDraw("abcdef", 508, 0, 255, 255, 255, 255, 20);
		GlTest2Renderer.TextEnd(0);
		ShadowLegacyCanvas canvas0 = canvas("s_canvas0");
		ShadowLegacyCanvas canvas1 = canvas("s_canvas1");
		assertEquals(2, canvas0.getTextHistoryCount());
		assertEquals(1, canvas1.getTextHistoryCount());
		assertEquals("abcdef", canvas1.getDrawnTextEvent(0).text);
		assertEquals(-4.0f, canvas1.getDrawnTextEvent(0).x, 0.0f);
	}

	@Test
	public void downLoadLaunchesAListedAppElseOpensTheBrowser() {
		GlTest2Activity activity = GlThread.startActivity();
		GlThread.startRenderer(activity);
		// With no matching launcher activity installed, DownLoad opens a web page.
		GlTest2Renderer.DownLoad(0);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.lgworld.com"), browser.getData());

		ComponentName app = new ComponentName("com.lg.apps.cubeapp", "com.lg.apps.cubeapp.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Once a launcher activity for that package exists, DownLoad starts it instead.
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
		GlTest2Renderer.DownLoad(0);
		assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void languageAndUniqueId() {
		GlThread.startRenderer(GlThread.startActivity());
		// The ID is expected to be the hash code of the ANDROID_ID that GlThread.startActivity
		// sets.
		assertEquals("3f2a9c0d7e1b4a65".hashCode(), GlTest2Renderer.getUniqueID(0));

		Locale saved = Locale.getDefault();
		Locale[] locales = { Locale.JAPAN, Locale.US, Locale.FRANCE, Locale.KOREA, Locale.GERMANY, Locale.JAPANESE };
		// Expected codes: Japan 0, US 1, France 2, Korea 3, and Germany and plain Japanese with no
		// country also 1.
		int[] languages = { 0, 1, 2, 3, 1, 1 };
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			assertEquals(locales[i].toString(), languages[i], GlTest2Renderer.LanguageGet(0));
		}
		// The default locale is put back so that later tests see the original one.
		Locale.setDefault(saved);
	}
}
