/*
 * Plays the tutorial's two parts through its dialogs. startPartOne opens the screen, marks the win
 * sound as loaded so its playback can be checked, and clicks past the intro into Part 1. The first
 * test plays Part 1 against the random secret and checks the reds and blues each result dialog
 * explains. The second jumps to step 5 and follows Part 2's fixed script to the secret 3918.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial, both parts run through. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private CodebreakTutorial tutorial;
	private SoundPool sounds;

	private String step() {
		return Screens.dialogTitle(tutorial);
	}

	/** Enters a guess and waits the two seconds after which the tutorial shows its next step. */
	private void guess(String digits) {
		Screens.enter(tutorial, digits);
		Screens.idleFor(2000);
		assertTrue(tutorial.popupWindow.isShowing());
	}

	private void startPartOne() {
		tutorial = Screens.open("the.mastermind.free.CBTutorial");
		// The shared SoundPool is static; marking R.raw.win as loaded lets wasResourcePlayed
		// report whether the win sound played.
		sounds = ReflectionHelpers.getStaticField(SoundEffects.class, "pool");
		shadowOf(sounds).notifyResourceLoaded(R.raw.win, true);
		Screens.waitFor(() -> tutorial.popupWindow.isShowing(), 5000);
		assertEquals("Tutorial", step());
		Screens.press(tutorial, R.id.But1);
		Screens.press(tutorial, R.id.But1);
		assertEquals("Part 1", step());
		Screens.press(tutorial, R.id.But1);
		assertFalse(tutorial.popupWindow.isShowing());
	}

	@Test
	public void partOneListsTheRedsAndBluesOfEachGuess() {
		startPartOne();
		String secret = tutorial.secretCode;
		// Digits 1 to 9 missing from the four-digit secret; at least five remain, so a four-digit
		// all-miss guess is always possible.
		String absent = "";
		for (char digit = '1'; digit <= '9'; digit++)
			if (secret.indexOf(digit) < 0)
				absent += digit;

		guess(absent.substring(0, 4));
		assertEquals("Result", step());
		assertTrue(Screens.dialogText(tutorial), Screens.dialogText(tutorial).contains("a total of 0 REDs and a total of 0 BLUEs.")
				&& Screens.dialogText(tutorial).contains("However, you have no REDs and you have no BLUEs."));
		Screens.press(tutorial, R.id.But1);

		// First secret digit in place (one blue), second and third swapped (two reds), one absent
		// digit: reply 2:1.
		String mixed = "" + secret.charAt(0) + secret.charAt(2) + secret.charAt(1) + absent.charAt(0);
		guess(mixed);
		assertEquals("2:1", Screens.shownReply(tutorial, true));
		assertTrue(Screens.dialogText(tutorial), Screens.dialogText(tutorial).contains("a total of 2 REDs and a total of 1 BLUEs.")
				&& Screens.dialogText(tutorial).contains("your REDs are: " + secret.charAt(2) + ", " + secret.charAt(1)
						+ " and your BLUEs are: " + secret.charAt(0) + "."));
		Screens.press(tutorial, R.id.But1);

		Screens.enter(tutorial, secret);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.win));
		Screens.idleFor(2000);
		assertEquals("Success!", step());
		Screens.press(tutorial, R.id.But1);
		assertEquals("Part 2", step());
	}

	@Test
	public void partTwoLeadsStepByStepToTheSecret() {
		startPartOne();
		// Skips Part 1's guesses by jumping straight to step 5.
		tutorial.showStep(5);
		Screens.press(tutorial, R.id.But1);
		assertEquals("Part 2", step());
		Screens.press(tutorial, R.id.But1);
		assertEquals("3918", tutorial.secretCode);

		Screens.enter(tutorial, "5678");
		assertEquals("Wrong number", step());
		// Entering 5678 when 1234 was asked gives a Wrong number dialog naming the expected guess.
		// The guess is not added to the history.
		assertTrue(Screens.dialogText(tutorial).contains("\"1234\""));
		assertEquals("", Screens.text(tutorial, R.id.text1));
		Screens.press(tutorial, R.id.But1);

		String[] asked = { "1234", "5678", "0234", "1034", "1204", "3124", "3214", "3918" };
		for (int i = 0; i < 7; i++) {
			guess(asked[i]);
			assertEquals(Screens.reply(asked[i], "3918"), Screens.shownReply(tutorial, true));
			assertEquals("Part 2", step());
			// After 5678 one extra dialog page must be clicked before the next instruction
			// appears.
			if (asked[i].equals("5678"))
				Screens.press(tutorial, R.id.But1);
			assertTrue(Screens.dialogText(tutorial), Screens.dialogText(tutorial).contains("enter \"" + asked[i + 1] + "\" and click"));
			Screens.press(tutorial, R.id.But1);
		}
		// Clearing playback ensures the win sound checked below comes from this guess alone.
		shadowOf(sounds).clearPlayed();
		guess("3918");
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.win));
		assertEquals("Success!", step());
		// Eight history lines: the seven scripted guesses and the secret; the rejected 5678 is not
		// among them.
		assertEquals(8, Screens.text(tutorial, R.id.text1).split("\n").length);

		// But2 closes this tutorial and starts it again.
		Screens.press(tutorial, R.id.But2);
		assertTrue(tutorial.isFinishing());
		assertEquals(CodebreakTutorial.class, Screens.next(tutorial));
	}
}
