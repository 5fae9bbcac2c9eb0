package the.mastermind.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: opens screens the way the program does, through the manifest's intent filters. */
final class Screens {

	static Class<? extends Activity> resolve(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (info == null)
			return null;
		try {
			return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> controller(Intent intent) {
		Class<? extends Activity> screen = resolve(intent);
		assertTrue("no activity for " + intent, screen != null);
		return (ActivityController<T>) Robolectric.buildActivity(screen, intent).setup();
	}

	static <T extends Activity> T open(Intent intent) {
		return Screens.<T>controller(intent).get();
	}

	static <T extends Activity> T open(String action) {
		return open(new Intent(action));
	}

	/**
	 * Runs the main looper, its clock moving 50 ms for every 10 ms that background threads may
	 * sleep, until the condition holds.
	 */
	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idleFor(50);
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** The screen the activity's last startActivity call leads to. */
	static Class<? extends Activity> next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("nothing was started", intent != null);
		return resolve(intent);
	}
}
