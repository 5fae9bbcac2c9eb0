/*
 * Plays the hot-seat game through its dialogs and keypad. Player 1 types a code and player 2
 * generates one, then turns alternate, each with its own clock starting at 3:00. The controller is
 * kept so tests can pause, resume and destroy the activity, checking how the clocks and the quit
 * dialog behave.
 */
package the.mastermind.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The shared board, the quit dialog and the hot-seat game. */
@RunWith(RobolectricTestRunner.class)
public class HotSeatTest {

	private ActivityController<CodebreakPvP> controller;
	private CodebreakPvP game;

	private void start() {
		controller = Screens.controller(new Intent("the.mastermind.free.CBPVP"));
		game = controller.get();
		Screens.waitFor(() -> game.popupWindow.isShowing(), 5000);
		assertEquals("Player 1 code", Screens.dialogTitle(game));
	}

	/** Player 1 types 1234, player 2 generates a code, and the game begins. */
	private void setCodes() {
		Screens.press(game, R.id.But1);
		Screens.enter(game, "1234");
		assertEquals("Player 2 code", Screens.dialogTitle(game));
		Screens.press(game, R.id.But2);
		Screens.press(game, R.id.But1);
		assertEquals("Good Luck!", Screens.dialogTitle(game));
		Screens.press(game, R.id.But1);
		assertFalse(game.popupWindow.isShowing());
		assertEquals("1234", game.player1Code);
	}

	@Test
	public void theBoardFillsAndClearsSlots() {
		// A 0 is refused first. Tapping a chosen digit again clears it, and tapping a filled slot
		// empties it for the next digit. OK lights only when all four slots are full, and a fifth
		// digit is ignored.
		start();
		Screens.press(game, R.id.But1);
		View seven = game.findViewById(R.id.button7);
		Screens.type(game, "0");
		assertEquals("_", Screens.text(game, R.id.show1));

		Screens.type(game, "7");
		assertEquals("7", Screens.text(game, R.id.show1));
		assertEquals(R.drawable.stroke_light_rect, Screens.background(seven));
		Screens.type(game, "7");
		assertEquals("_", Screens.text(game, R.id.show1));
		assertEquals(R.drawable.stroke_rect, Screens.background(seven));

		Screens.type(game, "783");
		game.findViewById(R.id.show2).performClick();
		assertEquals("7_3", Screens.text(game, R.id.show1) + Screens.text(game, R.id.show2) + Screens.text(game, R.id.show3));
		assertEquals(R.drawable.stroke_rect, Screens.background(game.findViewById(R.id.button8)));
		Screens.type(game, "5");
		assertEquals("5", Screens.text(game, R.id.show2));
		assertEquals(R.drawable.stroke_rect, Screens.background(game.okButton));
		Screens.type(game, "9");
		Screens.idleFor(0);
		assertEquals(R.drawable.stroke_light_rect, Screens.background(game.okButton));
		Screens.type(game, "1");
		assertEquals("7539", Screens.text(game, R.id.show1) + Screens.text(game, R.id.show2)
				+ Screens.text(game, R.id.show3) + Screens.text(game, R.id.show4));
	}

	@Test
	public void theQuitDialog() {
		// On the quit dialog, But2 cancels, But1 quits with nothing started, and But3 quits and
		// starts a new hot-seat game.
		start();
		Screens.press(game, R.id.But1);
		game.onBackPressed();
		assertEquals("Quit?", Screens.dialogTitle(game));
		Screens.press(game, R.id.But2);
		assertFalse(game.popupWindow.isShowing());
		assertFalse(game.isFinishing());

		game.onBackPressed();
		Screens.press(game, R.id.But1);
		assertTrue(game.isFinishing());
		controller.destroy();
		assertEquals(null, shadowOf(game).getNextStartedActivity());

		start();
		Screens.press(game, R.id.But1);
		game.onBackPressed();
		Screens.press(game, R.id.But3);
		assertTrue(game.isFinishing());
		controller.destroy();
		assertEquals(CodebreakPvP.class, Screens.next(game));
	}

	private String clocks() {
		return Screens.text(game, R.id.timer1) + " " + Screens.text(game, R.id.timer2);
	}

	@Test
	public void turnsAlternateWithTheirClocksUntilAFullMatch() {
		start();
		setCodes();
		// Player 1 plays first, so after 5.5 s its clock is near 175 while player 2's still reads
		// 3:00.
		Screens.idleFor(5500);
		Screens.near(game, 175, R.id.timer1);
		assertEquals("3:00", Screens.text(game, R.id.timer2));

		String guess = game.player2Code.equals("5678") ? "6789" : "5678";
		String before = clocks();
		Screens.enter(game, guess);
		assertEquals(guess, Screens.last(game, R.id.text1));
		assertEquals(Screens.reply(guess, game.player2Code), Screens.shownReply(game, true));
		// The first guess leaves both clocks where they were, and then player 2's clock runs while
		// player 1's holds.
		assertEquals(before, clocks());
		int player1 = Screens.seconds(game, R.id.timer1);
		Screens.idleFor(3500);
		assertEquals(player1, Screens.seconds(game, R.id.timer1));
		Screens.near(game, 177, R.id.timer2);

		// 2103 against 1234 puts 2, 1 and 3 in the wrong places and nothing in place, so the reply
		// is 3:0.
		Screens.enter(game, "2103");
		assertEquals("2103", Screens.last(game, R.id.text2));
		assertEquals("3:0", Screens.shownReply(game, false));
		int player2 = Screens.seconds(game, R.id.timer2);
		Screens.idleFor(2500);
		Screens.near(game, player1 - 2, R.id.timer1);
		assertEquals(player2, Screens.seconds(game, R.id.timer2));

		player1 = Screens.seconds(game, R.id.timer1);
		Screens.enter(game, guess);
		// Player 1's second guess adds 10 s to that player's clock, unlike the first guess.
		assertEquals(player1 + 10, Screens.seconds(game, R.id.timer1));
		Screens.idleFor(1000);
		Screens.near(game, player2 - 1, R.id.timer2);
		// Player 2 enters player 1's code 1234, so the reply is 0:4, player 2 wins, and both
		// clocks stop.
		Screens.enter(game, "1234");
		assertEquals("0:4", Screens.shownReply(game, false));
		assertEquals("Player 2 won!", Screens.dialogTitle(game));
		String stopped = clocks();
		Screens.idleFor(5000);
		assertEquals(stopped, clocks());
	}

	@Test
	public void aClockThatRunsOutGivesTheOtherPlayerTheWin() {
		start();
		setCodes();
		// 181 s is past the 3:00 clock, and player 1's clock, which runs first, runs out.
		Screens.idleFor(181000);
		assertEquals("--:--", Screens.text(game, R.id.timer1));
		assertEquals("Player 2 won!", Screens.dialogTitle(game));
	}

	@Test
	public void aPauseKeepsTheRemainingTime() {
		start();
		Screens.press(game, R.id.But1);
		Screens.enter(game, "1234");
		// A pause and resume during setup do not start the clocks. In play, 10.5 s of running,
		// then a 60 s pause and a resume, leave player 1 near 170, so paused time is not counted.
		controller.pause();
		controller.resume();
		Screens.idleFor(5000);
		assertEquals("3:00 3:00", clocks());
		Screens.press(game, R.id.But2);
		Screens.press(game, R.id.But1);
		Screens.press(game, R.id.But1);
		Screens.idleFor(10500);
		controller.pause();
		Screens.idleFor(60000);
		controller.resume();
		Screens.idleFor(0);
		Screens.near(game, 170, R.id.timer1);
		assertEquals("3:00", Screens.text(game, R.id.timer2));
	}
}
