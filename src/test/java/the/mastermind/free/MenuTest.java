/*
 * Drives the main menu, whose five buttons are relabelled for each level (main, single player,
 * multiplayer, help) and start screens by intent. Tests wait on the labels because the relabelling
 * is animated unless the menuanim preference is off. The same tests cover the exit dialog's
 * buttons, the background frame loop tied to window focus, and the options screen's volume slider
 * and game-time setting, which a new hot-seat screen reads.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main menu's levels, its exit dialog, the frame loop, and the options screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private MainMenu menu;

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private Button button(int n) {
		// n is 1-based: button(1) is button1 and button(5) is button5.
		return menu.findViewById(new int[] { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5 }[n - 1]);
	}

	/** Waits until exactly the given labels show, from the top button down. */
	private void showsLevel(String... labels) {
		// Polls for up to 15 s. A level counts as shown when buttons 1 to labels.length are
		// visible with those labels and every later button is hidden.
		Screens.waitFor(() -> {
			for (int i = 1; i <= 5; i++) {
				boolean wanted = i <= labels.length;
				if (Screens.shown(button(i)) != wanted || wanted && !button(i).getText().toString().equals(labels[i - 1]))
					return false;
			}
			return true;
		}, 15000);
	}

	private Intent click(int n) {
		button(n).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/** Lets the menu's worker thread post its work, then runs it without moving the clock. */
	private static void settle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		try {
			// A real sleep, not clock time, because the worker runs on its own thread.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static final String[] MAIN = { "SINGLE PLAYER", "MULTIPLAYER", "OPTIONS", "HELP", "EXIT" };

	@Test
	public void levelsRelabelTheButtonsAndStartTheirScreens() {
		menu = Screens.open("the.mastermind.free.MAINMENU");
		showsLevel(MAIN);
		assertEquals(Options.class, Screens.resolve(click(3)));

		button(1).performClick();
		showsLevel("CUSTOM GAME", "GET RATED");
		assertEquals(SetupPvAI.class, Screens.resolve(click(1)));
		assertEquals(CodebreakRating.class, Screens.resolve(click(2)));
		menu.onBackPressed();
		showsLevel(MAIN);

		button(2).performClick();
		showsLevel("HOT SEAT", "BLUETOOTH");
		assertEquals(CodebreakPvP.class, Screens.resolve(click(1)));
		// Bluetooth starts nothing and only shows a toast.
		assertNull(click(2));
		assertEquals("Under development", ShadowToast.getTextOfLatestToast());
		menu.onBackPressed();
		showsLevel(MAIN);

		button(4).performClick();
		showsLevel("TUTORIAL", "GAME RULES", "CHANGELOG", "FEEDBACK");
		assertEquals(CodebreakTutorial.class, Screens.resolve(click(1)));
		Intent changelog = click(3);
		assertEquals(Help.class, Screens.resolve(changelog));
		assertEquals(3, changelog.getIntExtra("mode", 0));
		Intent feedback = click(4);
		assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
		Intent mail = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Intent rules = click(2);
		assertEquals(Help.class, Screens.resolve(rules));
		assertEquals(1, rules.getIntExtra("mode", 0));
	}

	@Test
	public void withoutTheMenuAnimationTheButtonsShowAtOnce() {
		// Set before opening, so the menu already reads it when it is created.
		prefs().edit().putBoolean("menuanim", false).commit();
		menu = Screens.open("the.mastermind.free.MAINMENU");
		settle();
		for (int i = 1; i <= 5; i++)
			assertTrue(Screens.shown(button(i)) && button(i).getText().toString().equals(MAIN[i - 1]));
		assertNull(button(1).getAnimation());
		button(1).performClick();
		settle();
		assertEquals("CUSTOM GAME", button(1).getText().toString());
		assertTrue(Screens.shown(button(1)) && !Screens.shown(button(3)));
		assertNull(button(1).getAnimation());
	}

	@Test
	public void backOnTheMainLevelOpensTheExitDialog() {
		menu = Screens.open("the.mastermind.free.MAINMENU");
		showsLevel(MAIN);
		menu.onBackPressed();
		assertTrue(menu.popupWindow.isShowing());
		View dialog = menu.dialogLayout;

		dialog.findViewById(R.id.But1).performClick();
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com?subject=The%20Mastermind", mail.getDataString());

		// But4 opens a web page but leaves the menu running, unlike But3 below.
		dialog.findViewById(R.id.But4).performClick();
		Intent donate = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertEquals("www.paypal.com", donate.getData().getHost());
		assertFalse(menu.isFinishing());

		Button rate = dialog.findViewById(R.id.But3);
		assertEquals("Rate & Update", rate.getText().toString());
		rate.performClick();
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(menu.getString(R.string.play_final), store.getDataString());
		// Rate & Update closes the popup and finishes the menu after opening the store page.
		assertFalse(menu.popupWindow.isShowing());
		assertTrue(menu.isFinishing());

		menu = Screens.open("the.mastermind.free.MAINMENU");
		showsLevel(MAIN);
		menu.onBackPressed();
		menu.dialogLayout.findViewById(R.id.But2).performClick();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void theFrameLoopRunsOnTheMenuWhileItHasFocus() {
		prefs().edit().putBoolean("menuanim", false).commit();
		ActivityController<MainMenu> controller = Screens.controller(new Intent("the.mastermind.free.MAINMENU"));
		View root = controller.get().findViewById(R.id.mn);
		controller.windowFocusChanged(true);
		List<Integer> shown = new ArrayList<Integer>();
		// Samples every 5 ms and records only changes of background. 41 frames cover 0 to 38 and
		// then wrap to 0 and 1.
		while (shown.size() < 41) {
			Screens.idleFor(5);
			if (shown.isEmpty() || shown.get(shown.size() - 1) != Screens.background(root))
				shown.add(Screens.background(root));
		}
		for (int i = 0; i < 41; i++)
			assertEquals(menuFrame(i % 39), (int) shown.get(i));

		// Losing focus stops the loop, so the same background object stays in place through 300
		// ms.
		controller.windowFocusChanged(false);
		Object stopped = root.getBackground();
		Screens.idleFor(300);
		assertSame(stopped, root.getBackground());
	}

	private int menuFrame(int n) {
		// The same name lookup that FocusBinder.setup performs, so the expected ids match what the
		// loop sets.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier("frame" + n, "drawable", "the.mastermind.free");
	}

	private static void collect(View view, List<View> into) {
		// Depth-first, parent before its children, so every view in the tree ends up in the list.
		into.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), into);
	}

	private static List<View> views(Dialog dialog) {
		List<View> all = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), all);
		return all;
	}

	private static boolean showsText(Dialog dialog, String text) {
		for (View view : views(dialog))
			if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
				return true;
		return false;
	}

	@Test
	public void optionsSetTheSoundVolumeAndTheGameTime() {
		PreferenceActivity options = Screens.open("the.mastermind.free.OPT");
		assertEquals(5, options.getPreferenceScreen().getPreferenceCount());
		// Row 0 opens the volume dialog, and its SeekBar is found by walking the dialog's view
		// tree.
		options.getListView().performItemClick(null, 0, 0);
		Dialog volume = ShadowDialog.getLatestDialog();
		SeekBar bar = null;
		for (View view : views(volume))
			if (view instanceof SeekBar)
				bar = (SeekBar) view;

		SoundEffects.load(RuntimeEnvironment.getApplication());
		SoundPool pool = ReflectionHelpers.getStaticField(SoundEffects.class, "pool");
		// Marks the click sound as loaded in the shadow pool before it is played.
		shadowOf(pool).notifyResourceLoaded(R.raw.click, true);

		// Progress 80 stores 80 under soundFX, shows 80%, and plays the click at volume 0.8.
		bar.setProgress(80);
		assertEquals(80, prefs().getInt("soundFX", -1));
		assertTrue(showsText(volume, "80%"));
		SoundEffects.playClick();
		assertEquals(0.8f, shadowOf(pool).getResourcePlaybacks(R.raw.click).get(0).leftVolume, 0.001f);

		// Progress 5 shows Mute, and the click is then not played at all.
		bar.setProgress(5);
		assertEquals(5, prefs().getInt("soundFX", -1));
		assertTrue(showsText(volume, "Mute"));
		shadowOf(pool).clearPlayed();
		SoundEffects.playClick();
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));

		((EditTextPreference) options.findPreference("game_time")).setText("5");
		// After game_time is set to 5, a new hot-seat screen shows 5:00 on both its timers.
		CodebreakPvP hotSeat = Screens.open("the.mastermind.free.CBPVP");
		assertEquals("5:00", hotSeat.gameTimerView.getText().toString());
		assertEquals("5:00", hotSeat.bonusTimerView.getText().toString());
	}
}
