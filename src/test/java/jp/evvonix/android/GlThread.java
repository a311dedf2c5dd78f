package jp.evvonix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts GlTest2Activity as the phone would and plays the GL thread's part, which Robolectric never
 * calls: a GL10 whose calls do nothing, and a clock that moves on a frame's time before each frame. */
class GlThread {
	static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	static GlTest2Activity startActivity() {
		GlTest2Activity.allowFlg = 0;
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d7e1b4a65");
		return Robolectric.buildActivity(GlTest2Activity.class).setup().get();
	}

	static TouchSurfaceView view(GlTest2Activity activity) {
		return (TouchSurfaceView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static GlTest2Renderer startRenderer(GlTest2Activity activity) {
		GlTest2Renderer renderer = view(activity).mRenderer;
		renderer.onSurfaceCreated(GL, null);
		renderer.onSurfaceChanged(GL, GlTest2Activity.kddiScreenWidth, GlTest2Activity.kddiScreenHeight);
		return renderer;
	}

	/** A static field of the renderer that the engine shares (buffers, touch table, text images). */
	static Object engineField(String name) throws ReflectiveOperationException {
		Field field = GlTest2Renderer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static void frame(GlTest2Renderer renderer) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		renderer.onDrawFrame(GL);
	}
}
