/*
 * Drives the rated codebreaking screen end to end and checks the RatingCalculator behind it.
 * Screen tests call start(), which sets the controller, game and secret fields. They then play
 * through the Screens helpers and move the main looper's clock to control elapsed time. Calculator
 * tests seed games through scores(), read averages, room and rank, and close the calculator
 * themselves.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rated game and the ratings RatingCalculator keeps. The game's classes are
 * instrumented so that their System.currentTimeMillis follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "the.mastermind.free")
public class RatingTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ActivityController<CodebreakRating> controller;
	private CodebreakRating game;
	private String secret;

	/**
	 * Every screen test begins here, because controller, game and secret are null until this runs.
	 */
	private void start() {
		controller = Screens.controller(new Intent("the.mastermind.free.CBRATING").putExtra("store", 1));
		game = controller.get();
		// The intro dialog may appear only after later looper work, so waitFor keeps advancing the
		// clock for up to 5000 ms until the popup shows.
		Screens.waitFor(() -> game.popupWindow.isShowing(), 5000);
		assertEquals("Get Rated", Screens.dialogTitle(game));
		// secretCode is private, so reflection reads it; the tests need it to build wrong guesses
		// and the winning one.
		secret = ReflectionHelpers.getField(game, "secretCode");
		Screens.press(game, R.id.But1);
	}

	/**
	 * Counts the rows of table_4 in the_db, opening the file read-only and closing it each call;
	 * one finished rated game is expected to add exactly one row.
	 */
	private long rows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("the_db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		long rows = DatabaseUtils.queryNumEntries(db, "table_4");
		db.close();
		return rows;
	}

	/**
	 * Returns the first generated four-digit code that is neither the secret nor not, so
	 * miss(miss("")) yields a second, different wrong guess; it throws only if no such code
	 * exists.
	 */
	private String miss(String not) {
		for (String code : CombinationGenerator.generateCombinations(4))
			if (!code.equals(secret) && !code.equals(not))
				return code;
		throw new AssertionError();
	}

	@Test
	public void aRatedGameThroughItsScreen() {
		start();
		Screens.idleFor(3000);
		assertEquals("0:02", Screens.text(game, R.id.timer1));

		// Starts from every code and keeps only codes that would earn the same reply as each
		// guess; the count the screen shows in text2 must equal this list's size.
		List<String> possible = new ArrayList<String>(CombinationGenerator.generateCombinations(4));
		for (String guess : new String[] { miss(""), miss(miss("")) }) {
			Screens.enter(game, guess);
			String reply = Screens.reply(guess, secret);
			possible.removeIf(code -> !Screens.reply(guess, code).equals(reply));
			assertEquals(guess, Screens.last(game, R.id.text1));
			assertEquals(reply, Screens.shownReply(game, true));
			assertEquals("" + possible.size(), Screens.last(game, R.id.text2));
		}

		// The screen is paused for a full minute of looper time, yet the score below reads 0:05
		// (3000 ms plus 2500 ms of play), so the paused minute is not counted.
		controller.pause();
		Screens.idleFor(60000);
		controller.resume();
		Screens.idleFor(2500);
		Screens.enter(game, secret);
		assertEquals("0", Screens.last(game, R.id.text2));
		// Exactly one row, for this game.
		assertEquals(1, rows());
		assertEquals("Your score", Screens.dialogTitle(game));
		String score = Screens.dialogText(game);
		// With one stored game the averages equal this game's own time and attempts and carry the
		// preliminary mark.
		assertTrue(score, score.startsWith("(4 digits)\n\nTime: 0:05\nAttempts: 3\n\nAverage time: 0:05 (preliminary)"
				+ "\nAverage attempts: 3 (preliminary)"));

		Screens.press(game, R.id.But3);
		// But3 starts a chooser whose EXTRA_INTENT carries the shared text; there the averages
		// appear without the preliminary mark.
		Intent share = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("Average time: 0:05\nAverage attempts: 3\n"));
		assertTrue(shared.endsWith(context.getString(R.string.play)));

		Screens.press(game, R.id.But1);
		assertFalse(game.popupWindow.isShowing());
		// One history line per attempt: two misses and the secret.
		assertEquals(3, Screens.text(game, R.id.text1).split("\n").length);
		Screens.press(game, R.id.But2);
		assertEquals(CodebreakRating.class, Screens.next(game));
	}

	@Test
	public void infoOpensHelpOnATapAndNotOnAHold() {
		start();
		Screens.touch(game.infoButton, MotionEvent.ACTION_DOWN);
		Screens.touch(game.infoButton, MotionEvent.ACTION_UP);
		assertEquals(Help.class, Screens.next(game));

		Screens.touch(game.infoButton, MotionEvent.ACTION_DOWN);
		Screens.idleFor(1000);
		Screens.touch(game.infoButton, MotionEvent.ACTION_UP);
		assertEquals("Not in this mode! ;)", ShadowToast.getTextOfLatestToast());
		// next() already consumed the Help intent, so this null check sees only what the hold
		// started.
		assertEquals(null, shadowOf(game).getNextStartedActivity());
	}

	/**
	 * Arguments come in duration, attempts pairs, each saved as a four-digit game; the calculator
	 * is returned open and the caller must close it.
	 */
	private RatingCalculator scores(int... durationAndAttempts) {
		RatingCalculator scores = new RatingCalculator(context).open();
		for (int i = 0; i < durationAndAttempts.length; i += 2)
			scores.saveScore(durationAndAttempts[i], durationAndAttempts[i + 1], 4);
		return scores;
	}

	@Test
	public void aNewBestAfterTenGamesShowsANewHighscoreOnItsWords() {
		// Ten games of 1000 ms and 9 attempts; the rated game below takes one attempt but more
		// than 1000 ms. Average attempts fall (nine 9s and a 1 give 8.2) while average time rises,
		// and the title must still read NEW HIGHSCORE!.
		scores(1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9, 1000, 9).close();
		start();
		Screens.idleFor(5000);
		Screens.enter(game, secret);
		assertEquals("NEW HIGHSCORE!", Screens.dialogTitle(game));
		Spanned score = (Spanned) ((TextView) game.dialogView.findViewById(R.id.TV2)).getText();
		int blue = context.getResources().getColor(R.color.blue);
		boolean onTheWords = false;
		// Only blue spans count; the test passes if any of them covers exactly the words Deep
		// Thinking.
		for (ForegroundColorSpan span : score.getSpans(0, score.length(), ForegroundColorSpan.class))
			if (span.getForegroundColor() == blue)
				onTheWords |= score.subSequence(score.getSpanStart(span), score.getSpanEnd(span)).toString()
						.equals("Deep Thinking");
		assertTrue(score.toString(), onTheWords);
	}

	@Test
	public void averagesAreThoseOfTheNewestTenGames() {
		RatingCalculator scores = scores();
		assertEquals("0", scores.getAverage(4, 1));
		assertEquals("0", scores.getAverage(4, 2));
		// These two slow games are the oldest and fall outside the newest ten, so they must not
		// affect the averages below.
		scores.saveScore(90000, 20, 4);
		scores.saveScore(90000, 20, 4);
		for (int i = 1; i <= 10; i++)
			scores.saveScore(i * 1000, i, 4);
		// Newest ten: times 1000 to 10000 ms average 5500; attempts 1 to 10 average 5.5, shown as
		// 5.
		assertEquals("5500", scores.getAverage(4, 1));
		assertEquals("5", scores.getAverage(4, 2));
		// Averages are kept per code length, and no five-digit game was saved.
		assertEquals("0", scores.getAverage(5, 1));
		scores.close();
	}

	@Test
	public void scoresArePreliminaryBelowTenGames() {
		RatingCalculator scores = scores(1000, 5, 1000, 5, 1000, 5, 1000, 5, 1000, 5, 1000, 5, 1000, 5, 1000, 5, 1000, 5);
		// Nine games leave room; the tenth fills it.
		assertTrue(scores.hasRoomForScore(4));
		scores.saveScore(1000, 5, 4);
		assertFalse(scores.hasRoomForScore(4));
		scores.close();
	}

	/** Ten games of 60 s and 8 attempts, then one more: the rank of the averages that follow. */
	private int rankAfter(int duration, int attempts) {
		// Deleting the database first keeps earlier calls' games out of these averages.
		context.deleteDatabase("the_db");
		RatingCalculator scores = scores(60000, 8, 60000, 8, 60000, 8, 60000, 8, 60000, 8, 60000, 8, 60000, 8,
				60000, 8, 60000, 8, 60000, 8, duration, attempts);
		int rank = scores.getRank(4, scores.getAverage(4, 1), scores.getAverage(4, 2));
		scores.close();
		return rank;
	}

	@Test
	public void rankTellsWhichAveragesAreNewBests() {
		// Nine 60000 ms games plus one of 30000 ms average 57000 ms; attempts stay at 8. Time
		// improves and attempts hold: rank 3.
		assertEquals(3, rankAfter(30000, 8));
		// 57000 ms, but attempts (72 + 18) / 10 = 9: only time improves, rank 2.
		assertEquals(2, rankAfter(30000, 18));
		// 63000 ms, but attempts (72 + 1) / 10 = 7.3: only attempts improve, rank 1.
		assertEquals(1, rankAfter(90000, 1));
		// 63000 ms and 9 attempts: neither improves, rank 0.
		assertEquals(0, rankAfter(90000, 18));
	}
}
