package com.elnomex.dialoguedoodle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnonix.appszoomsdk.DalnoNix;
import com.elnomex.dialoguedoodle.utils.DBHelper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests share: a fresh start for the app's singletons, and waiting for its background work. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The app's singletons outlive a test in one JVM: each test starts as a fresh install. */
	public static void freshInstall() throws Exception {
		// The database singleton is closed and cleared, so the next getInstance opens the file
		// again. The file and the preferences stay as they are.
		Field db = DBHelper.class.getDeclaredField("mInstance");
		db.setAccessible(true);
		if (db.get(null) != null) {
			((DBHelper) db.get(null)).close();
		}
		db.set(null, null);
		Field sdk = DalnoNix.class.getDeclaredField("mDalnoNix");
		sdk.setAccessible(true);
		sdk.set(null, null);
		// no ad server unless a test starts one: the SDK's calls stay on this machine
		System.setProperty("dalnonix.host", "http://127.0.0.1:9/");
		Field cache = DalnoNix.class.getDeclaredField("useCache");
		cache.setAccessible(true);
		cache.set(null, true);
		// every sound asset plays for a second
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Runs the main looper until the condition holds: background tasks post their results to it. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 20 seconds, with a failure instead of a hang.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Posted results run before each check. The sleep gives background threads time to
			// move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Polls every 20 ms.
			Thread.sleep(20);
		}
		fail("timed out waiting for the app");
	}
}
