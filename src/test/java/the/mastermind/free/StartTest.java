/*
 * Starts the app through the launcher intent the package manager reports, then leaves the splash
 * screen three ways: back, touch then back, and a touch once the prompt shows. Each path must
 * start MainMenu once and finish the splash. The last test also opens the menu it leads to.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the manifest's launcher comes up and leads into the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Activity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("the.mastermind.free");
		return Screens.open(launcher);
	}

	@Test
	public void backOnTheSplashOpensTheMainMenu() {
		Activity splash = launch();
		splash.onBackPressed();
		assertEquals(MainMenu.class, Screens.next(splash));
		// The splash finishes itself rather than staying under the menu.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backAfterATouchOpensTheMainMenuOnce() {
		Splash splash = (Splash) launch();
		// The touch prompt is forced at once instead of waiting for it.
		splash.showTouchPrompt();
		Screens.touch(splash.findViewById(R.id.splashmain), MotionEvent.ACTION_DOWN);
		Screens.idleFor(1000);
		splash.onBackPressed();
		Screens.idleFor(4000);
		assertEquals(MainMenu.class, Screens.next(splash));
		// Touch and back together still start the menu only once; the previous call consumed that
		// single intent.
		assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void touchAfterThePromptWalksIntoTheMainMenu() {
		Activity splash = launch();
		TextView prompt = splash.findViewById(R.id.t3);
		// The prompt appears on a timer, so the looper's clock runs for up to 20000 ms until its
		// text changes.
		Screens.waitFor(() -> prompt.getText().toString().equals("Touch to continue..."), 20000);

		Screens.touch(splash.findViewById(R.id.splashmain), MotionEvent.ACTION_DOWN);
		Screens.idleFor(4000);
		Intent menuIntent = org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenu.class, Screens.resolve(menuIntent));
		assertTrue(splash.isFinishing());

		// The menu is opened from the intent the splash sent, as on a device.
		Activity menu = Screens.open(menuIntent);
		Button first = menu.findViewById(R.id.button1);
		Screens.waitFor(() -> Screens.shown(first), 5000);
		assertEquals("SINGLE PLAYER", first.getText().toString());
	}
}
