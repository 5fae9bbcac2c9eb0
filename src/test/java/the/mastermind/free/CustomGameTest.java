/*
 * Tests the custom game setup screen and the game against the AI, opening each screen by its
 * intent action and reading board state from fields on the activity. Setup choices persist between
 * openings and reach the game as the digits, alg, reveal and luck extras. The game helper builds
 * those extras directly instead of going through setup. Because the AI's code is random, tests
 * read aiCode from the activity and pick their guesses against it.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom game's setup screen and the game against the AI. */
@RunWith(RobolectricTestRunner.class)
public class CustomGameTest {

	@Before
	public void soundsLoadedAsTheMainMenuDoes() {
		// Runs before every test, so sounds are loaded before any screen plays one.
		SoundEffects.load(RuntimeEnvironment.getApplication());
	}

	@Test
	public void setupKeepsItsChoicesAndHandsThemToTheGame() {
		SetupPvAI setup = Screens.open("the.mastermind.free.SUPPVAI");
		// Four choices are clicked, then the screen is reopened. Each must still be highlighted
		// there, so choices persist across openings.
		for (int id : new int[] { R.id.digits5, R.id.alg_random, R.id.reveal_button, R.id.luck_for_ai })
			setup.findViewById(id).performClick();

		setup = Screens.open("the.mastermind.free.SUPPVAI");
		for (int id : new int[] { R.id.digits5, R.id.alg_random, R.id.reveal_button, R.id.luck_for_ai })
			assertEquals(R.drawable.stroke_light_rect, Screens.background(setup.findViewById(id)));
		assertEquals("On", Screens.text(setup, R.id.reveal_button));

		setup.findViewById(R.id.start_game).performClick();
		Intent game = shadowOf(setup).getNextStartedActivity();
		assertEquals(CodebreakPvAI.class, Screens.resolve(game));
		// With these clicks, digits5 gives 5, alg_random gives alg 2, the reveal button gives
		// true, and luck_for_ai gives luck 3.
		assertEquals(5, game.getIntExtra("digits", 0));
		assertEquals(2, game.getIntExtra("alg", 0));
		assertTrue(game.getBooleanExtra("reveal", false));
		assertEquals(3, game.getIntExtra("luck", 0));

		setup.findViewById(R.id.play_tutorial).performClick();
		assertEquals(CodebreakTutorial.class, Screens.next(setup));
	}

	private static CodebreakPvAI game(int digits, int algorithm, int luck) {
		// Builds the game intent directly with reveal off, skips setup, and waits for the Custom
		// Game dialog.
		Intent intent = new Intent("the.mastermind.free.CBPVAI").putExtra("digits", digits)
				.putExtra("alg", algorithm).putExtra("reveal", false).putExtra("luck", luck);
		CodebreakPvAI game = Screens.open(intent);
		Screens.waitFor(() -> game.popupWindow.isShowing(), 5000);
		assertEquals("Custom Game", Screens.dialogTitle(game));
		return game;
	}

	/** Sets the player's code on the board, as Set and then OK do. */
	private static void setCode(CodebreakPvAI game, String code) {
		Screens.press(game, R.id.But1);
		Screens.enter(game, code);
		assertEquals("Get ready!", Screens.dialogTitle(game));
		Screens.press(game, R.id.But1);
		Screens.idleFor(600);
	}

	/** Any guess that is not the AI's code. */
	private static String miss(CodebreakPvAI game) {
		// If aiCode is 2345 the result is 3456, otherwise it is 2345, so it never matches aiCode.
		return game.aiCode.equals("2345") ? "3456" : "2345";
	}

	@Test
	public void typedCodeAgainstTheAiThatReachesIt() {
		CodebreakPvAI game = game(4, 1, 4);
		Screens.press(game, R.id.But1);
		assertFalse(game.popupWindow.isShowing());
		// A 0 is refused as the first digit and the slot stays _. With only 123 typed, OK changes
		// nothing and the round stays at 0.
		Screens.type(game, "0");
		assertEquals("_", Screens.text(game, R.id.show1));
		Screens.type(game, "123");
		game.okButton.performClick();
		assertFalse(game.popupWindow.isShowing());
		assertEquals(0, game.roundCount);

		Screens.enter(game, "4");
		assertEquals("1234", game.secretCode);
		assertEquals("Get ready!", Screens.dialogTitle(game));
		Screens.press(game, R.id.But1);
		Screens.idleFor(600);
		assertFalse(game.revealAnswer);

		String guess = miss(game);
		Screens.enter(game, guess);
		assertEquals(guess, Screens.last(game, R.id.text1));
		// With luck 4, the AI's first guess is 1234, the player's own code here, so its reply is
		// 0:4 and the AI wins at once.
		assertEquals(Screens.reply(guess, game.aiCode), Screens.shownReply(game, true));
		assertEquals("1234", Screens.last(game, R.id.text2));
		assertEquals("0:4", Screens.shownReply(game, false));
		assertEquals("Android won!", Screens.dialogTitle(game));
		assertTrue(game.popupWindow.isShowing());
	}

	@Test
	public void theAiNextGuessFitsTheReplyItGot() {
		CodebreakPvAI game = game(4, 1, 4);
		setCode(game, "9876");
		Screens.enter(game, miss(game));
		String first = Screens.last(game, R.id.text2);
		Screens.enter(game, miss(game));
		// The AI's second guess must score against its first guess exactly as the real code 9876
		// does, so it stays consistent with the reply it got.
		assertEquals(Screens.reply(first, "9876"), Screens.reply(first, Screens.last(game, R.id.text2)));
	}

	@Test
	public void generatedFiveDigitCodeAndAWinningGuess() {
		CodebreakPvAI game = game(5, 1, 4);
		assertTrue(Screens.shown(game.fifthSlot));
		// But2 generates the player's code, and both codes come out five digits long to match the
		// fifth slot.
		Screens.press(game, R.id.But2);
		assertEquals(5, game.secretCode.length());
		assertEquals(5, game.aiCode.length());
		Screens.press(game, R.id.But1);

		Screens.enter(game, game.aiCode);
		assertEquals("0:5", Screens.shownReply(game, true));
		assertEquals("You Won!", Screens.dialogTitle(game));
		// But2 on the win dialog finishes this game and starts a new one of the same kind.
		Screens.press(game, R.id.But2);
		assertTrue(game.isFinishing());
		assertEquals(CodebreakPvAI.class, Screens.next(game));
	}

	@Test
	public void generatedAiCodesDiffer() {
		String first = null;
		boolean differ = false;
		// Up to four games, stopping as soon as one AI code differs from the one before it.
		for (int i = 0; i < 4 && !differ; i++) {
			CodebreakPvAI game = game(4, 1, 4);
			Screens.press(game, R.id.But2);
			differ = first != null && !first.equals(game.aiCode);
			first = game.aiCode;
		}
		assertTrue(differ);
	}

	@Test
	public void holdingInfoTogglesRevealModeAndATapOpensTheRules() {
		CodebreakPvAI game = game(4, 1, 4);
		setCode(game, "9876");
		// The AI's code reversed: every digit is right and misplaced, so every one is coloured.
		Screens.enter(game, new StringBuilder(game.aiCode).reverse().toString());

		// Holding info down for about 1 s turns reveal mode on, and the guess history then carries
		// coloured spans.
		Screens.touch(game.infoButton, MotionEvent.ACTION_DOWN);
		Screens.idleFor(1000);
		Screens.touch(game.infoButton, MotionEvent.ACTION_UP);
		assertTrue(game.revealAnswer);
		Spanned history = (Spanned) game.upperInfoText.getText();
		assertTrue(history.getSpans(0, history.length(), ForegroundColorSpan.class).length > 0);

		// A quick tap opens the rules in mode 1 instead and leaves reveal mode as it was.
		Screens.touch(game.infoButton, MotionEvent.ACTION_DOWN);
		Screens.touch(game.infoButton, MotionEvent.ACTION_UP);
		Intent rules = shadowOf(game).getNextStartedActivity();
		assertEquals(Help.class, Screens.resolve(rules));
		assertEquals(1, rules.getIntExtra("mode", 0));
		Screens.idleFor(1000);
		assertTrue(game.revealAnswer);
	}

	@Test
	public void luckForTheAiMovesItsCodeAwayFromAHit() {
		// Luck 3 favours the AI: a correct guess moves the AI's code away, so the reply is not 0:4
		// and no end dialog opens.
		CodebreakPvAI game = game(4, 1, 3);
		setCode(game, "9876");
		String hit = game.aiCode;
		Screens.enter(game, hit);
		assertNotEquals(hit, game.aiCode);
		assertNotEquals("0:4", Screens.shownReply(game, true));
		assertFalse(game.popupWindow.isShowing());
	}

	@Test
	public void setupLuckOffLetsAHitWinAndAllMovesTheCodeAway() {
		CodebreakPvAI game = game(4, 1, setupLuck(R.id.luck_disabled));
		setCode(game, "9876");
		Screens.enter(game, game.aiCode);
		assertEquals("You Won!", Screens.dialogTitle(game));

		game = game(4, 1, setupLuck(R.id.luck_for_all));
		setCode(game, "9876");
		String hit = game.aiCode;
		Screens.enter(game, hit);
		assertNotEquals(hit, game.aiCode);
	}

	private static int setupLuck(int button) {
		SetupPvAI setup = Screens.open("the.mastermind.free.SUPPVAI");
		setup.findViewById(button).performClick();
		setup.findViewById(R.id.start_game).performClick();
		// Reads the luck value that a setup button hands on, so these tests do not hard-code it.
		return shadowOf(setup).getNextStartedActivity().getIntExtra("luck", 0);
	}

	@Test
	public void luckForThePlayerMakesTheAiMissAHitOnce() {
		// With luck 2 and player code 1234, the AI's first guess lands one digit off at 1235
		// instead of winning.
		CodebreakPvAI game = game(4, 1, 2);
		setCode(game, "1234");
		Screens.enter(game, miss(game));
		assertEquals("1235", Screens.last(game, R.id.text2));
		assertFalse(game.popupWindow.isShowing());
	}

	@Test
	public void theRandomAlgorithmPicksAmongTheCandidates() {
		CodebreakPvAI game = game(4, 2, 4);
		setCode(game, "9876");
		// nextInt always returns 7, so the AI's guess must be entry 7 of the list that
		// generateCombinations(4) returns.
		game.random = new Random() {
			@Override
			public int nextInt(int bound) {
				return 7;
			}
		};
		Screens.enter(game, miss(game));
		assertEquals(CombinationGenerator.generateCombinations(4).get(7), Screens.last(game, R.id.text2));
	}
}
