/*
 * Runs a two-sided code-breaking game against the AI, where the player keeps a secret code for the
 * AI to break while trying to break the AI's code. showStage fills and shows one shared popup
 * dialog for each step, from the intro and code choice to the win and loss screens. The OK button
 * handler plays a full turn: it scores the player's guess against aiCode, narrows guessCandidates,
 * then lets the AI guess from answerCandidates and narrows that list by the same scoring. Holding
 * the info button posts revealRunnable, which toggles Reveal Mode, where the guess history is
 * shown with coloured digits.
 */
package the.mastermind.free;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class CodebreakPvAI extends GameActivity
{
	/**
	 * guessSpans holds the latest player guess, with red on digits found at another position in
	 * aiCode and blue on exact matches; historySpans collects every such guess, newline-separated,
	 * for Reveal Mode.
	 */
	private SpannableString guessSpans = new SpannableString(""), historySpans = new SpannableString("");
	/**
	 * secretCode is the player's code, which the AI guesses; aiCode is the code the player must
	 * break, and a luck reroll in the OK handler can replace it mid-game.
	 */
	public String secretCode = "", aiCode;
	/**
	 * Set the first time Reveal Mode is switched on and never cleared in this class; the end
	 * screens use it to pick their closing hint.
	 */
	private boolean revealUsed = false;
	public final Handler handler = new Handler();
	
	
	/**
	 * Acts only if pendingFlag is still set when the delay ends, so a cancelled press does
	 * nothing; clearing the flag afterwards stops the button's release from also being treated as
	 * a tap.
	 */
	public final Runnable revealRunnable = new Runnable()
	{
		public void run()
		{
			if (pendingFlag)
			{
				SoundEffects.playError();
				
				if (!revealAnswer)
					setRevealMode(true);
				else
					setRevealMode(false);
			}
						
			pendingFlag = false;
		}
	};

	
	
	/**
	 * Stage 0 is the custom-game intro, 1 the welcome and code choice, 2 the ready screen, 3 the
	 * player's win and 4 the AI's win; any other value just shows the dialog with its current
	 * contents.
	 */
	public void showStage(final int stage)
	{
		// Once the game has ended, gameOver blocks any further dialog from opening, including
		// later win or loss screens.
		if (gameOver)
			return;
			
		// Hidden on every call because the dialog view is reused; only stages 1 and 4 make it
		// visible again.
		dialogView.findViewById(R.id.But3).setVisibility(View.GONE);

		switch (stage)
		{
			case 0:
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Custom Game");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("This is a custom game using the settings you have set in the Options menu.");
				((TextView) dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
				((Button) dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();
							showStage(1);
						}
					});
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;

			case 1:
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Custom Game");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Welcome! This is a custom game against the AI. Its difficulty could range from very easy to extremely hard, depending on the chosen settings." +
						"\n\nIf this is your first time playing, it is highly recommended to go through the Tutorial first. It would give you the basic understanding of the game, which you need to be able to defeat Android." +
						"\n\nIf you are familiar with the game, try to defeat the Android by breaking its code before it breaks yours!" +
						"\n\nSet the code which Android would have to break manually or choose to generate a random code.");
				((TextView) dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
				((Button) dialogView.findViewById(R.id.But1)).setText("Set");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();

							// After Generate, roundCount is 1 and this moves on to stage 2;
							// otherwise the dialog just closes, so the player types a code and the
							// OK handler stores it while roundCount is 0.
							if (roundCount == 1)
								showStage(2);
						
							popupWindow.dismiss();
						}
					});
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But2)).setText("Generate");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							dialogView.findViewById(R.id.But3).setVisibility(View.GONE);
							// The generated code is the player's code, which the AI must break.
							secretCode = answerCandidates.get(random.nextInt(answerCandidates.size()));
							// Marks the secret code as chosen, so the OK handler scores the next
							// submission as a guess instead of storing it as the code.
							roundCount = 1;
							((TextView) dialogView.findViewById(R.id.TV2)).setText("Random code: " + secretCode + "\n\nPress \"OK\" to confirm.");
							((Button) dialogView.findViewById(R.id.But1)).setText("OK");
							// Replaces the Set listener, so confirming a generated code skips
							// stage 2 and starts play directly.
							dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										SoundEffects.playClick();
										popupWindow.dismiss();

										pendingFlag = true;
										// Passing the current value keeps the mode as it is, but
										// reapplies the info button's look and the history text
										// and shows the toast.
										setRevealMode(revealAnswer);
									}
								});
							// The AI's own code is drawn from guessCandidates, with the index
							// bounded by answerCandidates' size.
							aiCode = guessCandidates.get(random.nextInt(answerCandidates.size()));
						}
					});
				dialogView.findViewById(R.id.But3).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But3)).setText("Play the Tutorial");
				dialogView.findViewById(R.id.But3).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							// The tutorial runs as a separate activity, started by its action
							// string once this one is finished.
							popupWindow.dismiss();
							finish();
							startActivity(new Intent("the.mastermind.free.CBTutorial"));
						}
					});
				break;

			case 2:
				((Button) dialogView.findViewById(R.id.But1)).setText("I am ready!");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();

							// Worked trace: with revealAnswer false, this flips it to true; 500 ms
							// later revealRunnable sees true and calls setRevealMode(false), so
							// the mode ends where it began while the error sound, toast and button
							// styling still play out.
							revealAnswer = !revealAnswer;
							pendingFlag = true;

							handler.postDelayed(revealRunnable, 500);
						}
					});
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Get ready!");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("OK, the code which Android would have to guess is " + secretCode + ".\n\nTry to guess Android's code before it can guess yours! There is no time limit here, so take your time and make every guess count!\n\nGood Luck!");
				break;

			case 3:
				SoundEffects.playWin();
				((TextView) dialogView.findViewById(R.id.TV1)).setText("You Won!");
				// The four blocks cover digitCount 4 or 5 with algorithm 1 or 2; any other mix
				// leaves TV2 and But1 with the text of an earlier stage.
				if (digitCount == 4 && algorithm == 1)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Congratulations! You defeated Android!\n\nNow you may try the \"Random\" algorythim or even go for a 5-digits code!");
					((Button) dialogView.findViewById(R.id.But1)).setText("Ok, great!");
				}
				if (digitCount == 4 && algorithm == 2)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Congratulations! You defeated Android!\n\nNow you may try doing it with a 5-digit code!");
					((Button) dialogView.findViewById(R.id.But1)).setText("No problem!");

					if (revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nNow try without Reveal Mode. ;)");
				}
				if (digitCount == 5 && algorithm == 1)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("You cracked 5-digits code faster then Android! Very good!\n\nNow you may try against the \"Random\" algorythim for maximum difficulty!");
					((Button) dialogView.findViewById(R.id.But1)).setText("Bring it on!");

					if (revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nNow try without Reveal Mode. ;)");
				}
				if (digitCount == 5 && algorithm == 2)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("WOW! You cracked 5-digits code faster then Android, even though it used its best algorithym! Amazing!\n\nYou are The One!");
					((Button) dialogView.findViewById(R.id.But1)).setText("I know Kung-Fu!");

					if (revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nNow try without Reveal Mode. ;)");
				}
				// OK leaves the board on screen and sets gameOver, so the guard at the top of this
				// method refuses all later dialogs; only Play Again restarts.
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();
							gameOver = true;
						}
					});
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But2)).setText("Play Again");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();
							restartActivity();
						}
					});
				break;

			case 4:
				// This stage sets no text or listener on But3, so it shows whatever stage 1 last
				// gave it.
				dialogView.findViewById(R.id.But3).setVisibility(View.VISIBLE);
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Android won!");
				if (digitCount == 4 && algorithm == 1)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Android cracked your code faster. It was probably just bad luck.\n\nYou may continue until you break its code or use \"Reveal Mode\" to better your understanding of the game.");
					((Button) dialogView.findViewById(R.id.But1)).setText("OK");

					// The hint is added only while Reveal Mode has never been used in this game.
					if (!revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nTry using Reveal Mode by pressing and holding the [i] button. It helps a lot!");
				}
				if (digitCount == 4 && algorithm == 2)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Android cracked your code faster.\n\nYou may continue until you break its code or try the \"Consecutive\" algorithym in the options.");
					((Button) dialogView.findViewById(R.id.But1)).setText("OK");

					if (!revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nTry using Reveal Mode by pressing and holding the [i] button. It helps a lot!");
				}
				if (digitCount == 5 && algorithm == 1)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Android cracked your code faster.\n\nYou may continue until you break its code or try playing with a 4-digit code instead.");
					((Button) dialogView.findViewById(R.id.But1)).setText("I can do this!");

					if (!revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nTry using Reveal Mode by pressing and holding the [i] button. It helps a lot!");
				}
				if (digitCount == 5 && algorithm == 2)
				{
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Android cracked your code faster.\n\nIt's ok, only the One can beat Android on those settings. ;)");
					((Button) dialogView.findViewById(R.id.But1)).setText("It's... too fast!");

					if (!revealUsed)
						((TextView) dialogView.findViewById(R.id.TV2)).append("\n\nTry using Reveal Mode by pressing and holding the [i] button. It helps a lot!");
				}
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();
							gameOver = true;
						}
					});
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But2)).setText("Play Again");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							SoundEffects.playClick();
							popupWindow.dismiss();
							restartActivity();
						}
					});
				break;

			default:
				break;
		}

		// Shared by every stage: the dialog is centred over the root layout, and the ad loader is
		// pointed at the dialog's ad container each time it opens.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
		popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0, 0);
		AdLoader.init(this, this, (ViewGroup) dialogView.findViewById(R.id.adlayout));
	}
	
	
	
	/**
	 * Turning the mode on shows historySpans with its colours; turning it off shows the same
	 * history as plain text, so the colour hints disappear without losing any lines.
	 */
	void setRevealMode(final boolean setIt)
	{
		final Context context = getApplicationContext();
		
		if (setIt)
		{
			revealAnswer = true;
			revealUsed = true;
			
			// The on state uses a black shadow of radius 5 and the light stroke; the off branch
			// restores the green text, the theme shadow and the plain stroke.
			infoButton.setShadowLayer(5f, 0, 0, Color.BLACK);
			infoButton.setBackgroundResource(R.drawable.stroke_light);
			// Switching on shows the coloured history at once, and switching off its plain text.
			upperInfoText.setText(historySpans);
			Toast.makeText(context, "Reveal Mode ON!", Toast.LENGTH_LONG).show();
		}
		else
		{
			revealAnswer = false;
			
			infoButton.setTextColor(greenColor);
			infoButton.setShadowLayer(shadowRadius, 0, 0, shadowColor);
			infoButton.setBackgroundResource(R.drawable.stroke);
			// toString drops every colour span and keeps only the digits and line breaks.
			upperInfoText.setText(historySpans.toString());
			Toast.makeText(context, "Reveal Mode OFF!", Toast.LENGTH_LONG).show();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		hintMode = 1;

		// ALL VIEWS
		initViews();

		// Setup Dialog
		setupDialog();
		
		// InfoButton: tap opens help, long press toggles Reveal Mode
		infoButton.setOnTouchListener(new Button.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A press starts a one-second timer; if it fires before release,
					// revealRunnable toggles Reveal Mode.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						handler.postDelayed(revealRunnable, 1000);
						pendingFlag = true;
					}

					// pendingFlag is still true only if the timer has not fired, so a quick
					// release counts as a tap: the timer is cancelled and help opens in mode 1.
					if (event.getAction() == MotionEvent.ACTION_UP)
						if (pendingFlag)
						{
							SoundEffects.playClick();
							pendingFlag = false;
							handler.removeCallbacks(revealRunnable);

							Intent i = new Intent("the.mastermind.free.HELP");
							i.putExtra("mode", 1);
							startActivity(i);
						}

					// Returning false leaves the event unconsumed, so the button still gets its
					// normal touch handling.
					return false;
				}
			});

		gameTimerView.setVisibility(View.GONE);
		bonusTimerView.setVisibility(View.GONE);
		
		// ok button
		okButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// Submissions are ignored until all digitCount slots hold a digit.
					if (findFirstEmptySlot() < digitCount)
						return;

					SoundEffects.playClick();
					okButton.setBackgroundResource(R.drawable.stroke_rect);

					String currentGuess = "";
					for (int i = 0; i < digitCount; i++)
						currentGuess += guessedNumbers[i];

					// With roundCount 0, the entry is the player's secret code: it is stored,
					// stage 2 opens and the AI picks its code, with no scoring this turn.
					if (roundCount == 0)
					{
						secretCode = currentGuess;
						showStage(2);
						aiCode = guessCandidates.get(random.nextInt(answerCandidates.size()));
					}
					else
					{
						// With luck 3 or 1, a player guess that equals the AI's code is rerolled
						// to another candidate, so the player cannot win on that guess while more
						// than two candidates remain.
						if ((luck == 3 || luck == 1) && guessCandidates.size() > 2)
							if (currentGuess.equals(aiCode))
							{
								guessCandidates.remove(aiCode);

								// The index is drawn from size minus one, so the last candidate is
								// never picked; with 5 candidates left after the removal,
								// nextInt(4) chooses among the first four.
								aiCode = guessCandidates.get(random.nextInt(guessCandidates.size() - 1));
							}
						
						guessSpans = new SpannableString(currentGuess);

						// count k 
						int k = 0;
						// Every pair of equal digits at different positions adds one to k; for
						// guess 1234 against code 1243, the 3 and 4 each match off-position, so k
						// is 2 and b below is 2.
						for (int i = 0; i < digitCount; i++)
							for (int j = 0; j < digitCount; j++)
								if (currentGuess.charAt(i) == (aiCode.charAt(j)))
									if (i != j)
									{
										k++;
										// Any candidate lacking a digit that scored an
										// off-position match is dropped.
										for (int i2 = guessCandidates.size() - 1; i2 >= 0; i2--)
											if (!guessCandidates.get(i2).contains("" + currentGuess.charAt(i)))
												guessCandidates.remove(i2);

										guessSpans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1, 0);
									}

						// count b 
						int b = 0;
						for (int i = 0; i < digitCount; i++)
							if (currentGuess.charAt(i) == (aiCode.charAt(i)))
							{
								b++;
								// An exact match at position i keeps only candidates with that
								// same digit at i.
								for (int i2 = guessCandidates.size() - 1; i2 >= 0; i2--)
									if (guessCandidates.get(i2).charAt(i) != currentGuess.charAt(i))
										guessCandidates.remove(i2);

								guessSpans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), i, i + 1, 0);
							}

						// Pruning guess
						for (int i = guessCandidates.size() - 1; i >= 0; i--)
						{
							// Each remaining candidate is scored against the guess by the same
							// pair-counting as k and b; it stays only if both counts equal the
							// ones the player just got, so guessCandidates stays consistent with
							// all feedback shown so far.
							int candidateK = 0;
							int candidateB = 0;

							for (int i2 = 0; i2 < digitCount; i2++)
								for (int i3 = 0; i3 < digitCount; i3++)
									if (guessCandidates.get(i).charAt(i3) == (currentGuess.charAt(i2)))
										if (i2 == i3)
											candidateB++;
										else
											candidateK++;

							if (candidateB != b || candidateK != k)
								guessCandidates.remove(i);
						}

						// SET REVEAL MODE OUTPUT
						historySpans = new SpannableString(TextUtils.concat(historySpans, historySpans.toString().equals("") ? "" : "\n", guessSpans));

						// With Reveal Mode off only the plain guess is appended; with it on, the
						// whole coloured history replaces the text.
						if (!revealAnswer)
							upperInfoText.append((upperInfoText.getText().toString().equals("") ? "" : "\n") + currentGuess);
						else
							upperInfoText.setText(historySpans);

						((TextView) findViewById(R.id.k1)).append((((TextView) findViewById(R.id.k1)).getText().equals("") ? "" : "\n") + Integer.toString(k));
						((TextView) findViewById(R.id.dots1)).append((((TextView) findViewById(R.id.dots1)).getText().equals("") ? "" : "\n") + ":");
						((TextView) findViewById(R.id.b1)).append((((TextView) findViewById(R.id.b1)).getText().equals("") ? "" : "\n") + Integer.toString(b));

						//ScrollView scroll to bottom
						scrollView.post(new Runnable()
							{
								public void run()
								{
									// Posted so the scroll runs after the new lines are laid out
									// and reaches the real bottom.
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});

						// The player's guess is checked first, so a winning guess ends the turn
						// before the AI moves, and the player wins if both would solve the code in
						// the same round.
						if (b == digitCount)
						{
							showStage(3);
							gameOver = true;
						}
						else
						{
							// The AI's guess at the player's code.
							String aiGuess = "";
							// An empty candidate list means the AI skips its turn without output.
							if (answerCandidates.size() > 0)
							{
								// Algorithms other than 2 take the list's first candidate, as does
								// algorithm 2 once fewer than 3 remain; otherwise a random index
								// below size minus one is used, so with 10 candidates nextInt(9)
								// picks one of the first nine.
								if (algorithm != 2 || answerCandidates.size() < 3)
								{
									aiGuess = answerCandidates.get(0);
									answerCandidates.remove(0);
								}
								else
								{
									int aiGuessSlot = random.nextInt(answerCandidates.size() - 1);
									aiGuess = answerCandidates.get(aiGuessSlot);
									answerCandidates.remove(aiGuessSlot);
								}

								// With luck 2 or 1, a pick that hits the player's code is
								// discarded and replaced once, which gives the player one more
								// turn; the replacement can still match.
								if ((luck == 2 || luck == 1) && answerCandidates.size() > 1)
								{
									if (aiGuess.equals(secretCode))
									{
										if (algorithm != 2 || answerCandidates.size() < 3)
										{
											aiGuess = answerCandidates.get(0);
											answerCandidates.remove(0);
										}
										else
										{
											int aiGuessSlot = random.nextInt(answerCandidates.size() - 1);
											aiGuess = answerCandidates.get(aiGuessSlot);
											answerCandidates.remove(aiGuessSlot);
										}
									}
								}

								//count k 
								k = 0;
								// The AI's guess is scored against secretCode by the same
								// pair-counting as the player's guess.
								for (int i = 0; i < digitCount; i++)
									for (int j = 0; j < digitCount; j++)
										if (aiGuess.charAt(i) == (secretCode.charAt(j)))
											if (i != j)
												k++;

								//count b 
								b = 0;
								for (int i = 0; i < digitCount; i++)
									if (aiGuess.charAt(i) == (secretCode.charAt(i)))
										b++;

								//output
								lowerInfoText.append((lowerInfoText.getText().equals("") ? "" : "\n") + aiGuess);
								((TextView) findViewById(R.id.k2)).append((((TextView) findViewById(R.id.k2)).getText().equals("") ? "" : "\n") + Integer.toString(k));
								((TextView) findViewById(R.id.dots2)).append((((TextView) findViewById(R.id.dots2)).getText().equals("") ? "" : "\n") + ":");
								((TextView) findViewById(R.id.b2)).append((((TextView) findViewById(R.id.b2)).getText().equals("") ? "" : "\n") + Integer.toString(b));

								// After a win the list is cleared and gameOver is set, so the
								// pruning below does nothing and showStage returns early from then
								// on.
								if (b == digitCount)
								{
									showStage(4);
									answerCandidates.clear();
									gameOver = true;
								}

								//Pruning answers
								for (int i = answerCandidates.size() - 1; i >= 0; i--)
								{
									// A candidate survives only if it would score the same b and k
									// against aiGuess; the counts are symmetric, so secretCode
									// itself, if still listed, always survives.
									int candidateK = 0;
									int candidateB = 0;

									for (int i2 = 0; i2 < digitCount; i2++)
										for (int i3 = 0; i3 < digitCount; i3++)
											if (answerCandidates.get(i).charAt(i3) == (aiGuess.charAt(i2)))
												if (i2 == i3)
													candidateB++;
												else
													candidateK++;

									if (candidateB != b || candidateK != k)
										answerCandidates.remove(i);
								}
							}
						}
					}

					// Runs after every accepted submission, including the secret-code entry.
					resetGame();
				}
			});

		//** START **//
		new Thread()
		{
			public void run()
			{
				// The 200 ms wait runs off the UI thread; the finally block opens stage 1 on the
				// UI thread even if the sleep is interrupted.
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				finally
				{
					runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								showStage(1);
							}
						});
				}
			}
		}.start();
	}
}
