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

	/**
	 * Returns null when no activity matches. MATCH_DEFAULT_ONLY takes only filters in the DEFAULT
	 * category, as startActivity does.
	 */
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
		// setup() brings the activity through create, start and resume to visible.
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
		// Where this package is instrumented, the deadline follows the looper's clock rather than
		// wall time.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idleFor(50);
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// This real sleep lets background threads run between steps of the looper clock.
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

	/** Taps the digit buttons for each digit in turn, 0 being button10. */
	static void type(GameActivity game, String digits) {
		int[] buttons = { R.id.button10, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
				R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
		// The digit indexes the table directly, so a non-digit character throws.
		for (char digit : digits.toCharArray())
			game.findViewById(buttons[digit - '0']).performClick();
	}

	/** Types the digits and presses OK. */
	static void enter(GameActivity game, String digits) {
		type(game, digits);
		game.okButton.performClick();
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static String dialogTitle(GameActivity game) {
		return ((android.widget.TextView) game.dialogView.findViewById(R.id.TV1)).getText().toString();
	}

	static String dialogText(GameActivity game) {
		return ((android.widget.TextView) game.dialogView.findViewById(R.id.TV2)).getText().toString();
	}

	static void press(GameActivity game, int button) {
		game.dialogView.findViewById(button).performClick();
	}

	/** The last line of a history column. */
	static String last(Activity activity, int id) {
		// An empty column splits to a single "", so the result is "".
		String[] lines = text(activity, id).split("\n");
		return lines[lines.length - 1];
	}

	/** The red:blue reply a guess earns against a code, as the rules count it. */
	static String reply(String guess, String code) {
		// Blue counts digits in place and red counts digits present elsewhere. Guess 1243 against
		// 1234 gives "2:2". Each guess digit counts on its own, so a repeated digit may count
		// twice.
		int red = 0, blue = 0;
		for (int i = 0; i < guess.length(); i++)
			if (guess.charAt(i) == code.charAt(i))
				blue++;
			else if (code.indexOf(guess.charAt(i)) >= 0)
				red++;
		return red + ":" + blue;
	}

	/** The reply the screen shows for its last guess in the left or right column. */
	static String shownReply(Activity activity, boolean left) {
		// The k column holds the reds and the b column the blues, joined as red:blue.
		return last(activity, left ? R.id.k1 : R.id.k2) + ":" + last(activity, left ? R.id.b1 : R.id.b2);
	}

	/** The drawable resource a view's background was made from. */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Sends the view one touch event of the given action. */
	static void touch(View view, int action) {
		// Down time, event time and coordinates are all 0. Only the action matters here.
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A clock's time in seconds. */
	static int seconds(Activity activity, int clock) {
		String[] time = text(activity, clock).split(":");
		// "m:ss" to seconds: "1:05" gives 65.
		return Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
	}

	/** A clock's ticks may land a few milliseconds either side of the second they name. */
	static void near(Activity activity, int expected, int clock) {
		// Allows one second either way.
		assertTrue(text(activity, clock), Math.abs(seconds(activity, clock) - expected) <= 1);
	}

	/** The screen the activity's last startActivity call leads to. */
	static Class<? extends Activity> next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("nothing was started", intent != null);
		return resolve(intent);
	}
}
