/*
 * Runs a two-player codebreaking match. A Bluetooth link is set up first, each player then fixes a
 * secret code, and the players take turns guessing the other's code on one shared board. showPhase
 * drives the flow by refilling one popup dialog for each step, and its buttons move the game to
 * the next phase. okButton reads the board and either stores a code or scores a guess: roundCount
 * 0 and 1 store player 1's and player 2's code, and from 2 on its parity picks who is guessing.
 * Each player has a TurnTimer; a guess stops the guesser's clock, rebuilds it from the time left
 * and starts the opponent's, and a clock running out opens the other player's win dialog.
 */
package the.mastermind.free;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CodebreakBT extends GameActivity {

	/**
	 * Request code for the device-list activity opened by the Connect button; onActivityResult
	 * matches on it to read the chosen device.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_DISCOVERABLE = 2;

	/**
	 * One player's countdown clock, updated each second. Player 1 writes to gameTimerView and, on
	 * finish, opens phase 4 (Player 2 won). Player 2 writes to bonusTimerView and, on finish,
	 * opens phase 5. Any other player value updates no view.
	 */
	public class TurnTimer extends CountDownTimer {

		int player;

		public TurnTimer(long millisInFuture, long countDownInterval, int player) {
			super(millisInFuture, countDownInterval);
			this.player = player;
			millisLeft = millisInFuture;
		}

		/**
		 * Remaining time as of the latest tick, starting at the full duration. Callers read it to
		 * rebuild the clock after a cancel, because a CountDownTimer restarted with start() counts
		 * down from its original duration again.
		 */
		long millisLeft;

		@Override
		public void onFinish() {
			switch (player) {
				case 1:
					gameTimerView.setText("--:--");
					showPhase(4);
					break;
				case 2:
					bonusTimerView.setText("--:--");
					showPhase(5);
					break;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			millisLeft = millisUntilFinished;
			switch (player) {
				case 1:
					gameTimerView.setText(formatTime(millisUntilFinished));
					break;
				case 2:
					bonusTimerView.setText(formatTime(millisUntilFinished));
					break;
			}
		}

	}
	
	BluetoothAdapter bluetoothAdapter = null;
	private BluetoothService bluetoothService = null;
	
    /**
     * The latest guess with a coloured span per matched digit, and the spanned guess histories of
     * player 1 and player 2; the histories are shown in place of plain guesses when revealAnswer
     * is true.
     */
    private SpannableString feedbackText = new SpannableString("");
    private SpannableString historyFirst = new SpannableString("");
    private SpannableString historySecond = new SpannableString("");
    	
    /**
     * Each code comes from answerCandidates or from the board digits, and is compared one
     * character per position against guesses.
     */
    String player1Code, player2Code;
	/**
	 * Both clocks are replaced rather than restarted whenever time has to carry over, so other
	 * code must read these fields again instead of keeping a reference.
	 */
	TurnTimer player1Timer, player2Timer;

	public final Handler helpHandler = new Handler();
	/**
	 * Posted 1000 ms after the info button goes down. If the finger is still down, pendingFlag is
	 * still true, so a toast is shown. Clearing the flag means the later ACTION_UP does not open
	 * help, so a long press never reaches the help screen.
	 */
	public final Runnable helpRunnable = new Runnable() {
		@Override
		public void run() {
			SoundEffects.playClick();
			if (pendingFlag) {
				Toast.makeText(getApplicationContext(), "Reveal mode not available", Toast.LENGTH_SHORT).show();
			}
			pendingFlag = false;
		}
	};
	
	// The Handler that gets information back from the BluetoothService
	private final Handler serviceHandler = new Handler() {
        // what 1 is a state change with the new state in arg1, what 4 carries the device name
        // under "device_name", and what 5 carries text under "toast". Any other value is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // STATE_CONNECTED means the link is up. The connect dialog closes and player 1 is asked
            // for a code.
            case 1:
            	switch (msg.arg1) {
                case BluetoothService.STATE_CONNECTED:
                    // Connected: ask player 1 to set the secret code.
                	popupWindow.dismiss();
                	showPhase(1);
                    break;
            	}
                break;
            case 4:
            	Toast.makeText(getApplicationContext(), "Connected to "
                        + msg.getData().getString("device_name"), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
                               Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

	/**
	 * Fills the shared dialog for one step and shows it. 0 is connect or host, 1 and 2 are the
	 * code entry for each player, 3 is the start, and 4 and 5 are the win dialogs. Once
	 * gameOver is set, every call is ignored. Every call stops both timers, so the game clock
	 * never runs while a dialog is up.
	 */
	public void showPhase(int phase) {		
		
		if(gameOver) {
			return;
		}
		
		player1Timer.cancel();
		player2Timer.cancel();

		switch (phase) {
			case 0:
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Connect");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("");
				((Button) dialogView.findViewById(R.id.But1)).setText("Connect");
				// Connect opens the device list through its action string. The chosen address
				// comes back through onActivityResult, which starts the connection.
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();																													
						Intent serverIntent = new Intent("the.mastermind.free.DEVICES");
						startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
						((TextView) dialogView.findViewById(R.id.TV2)).setText("Connecting...");
					}
				});
				((Button) dialogView.findViewById(R.id.But2)).setText("Host");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						// Host starts listening first and asks for discoverability, for 300
						// seconds, only when the adapter is not already discoverable; only in that
						// case does the waiting text appear.
						bluetoothService.start();
						if (bluetoothAdapter.getScanMode() !=
								BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
							Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
							discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
							startActivity(discoverableIntent);
							dialogView.findViewById(R.id.But2).setBackgroundResource(R.drawable.stroke_light_rect);
							((TextView) dialogView.findViewById(R.id.TV2)).setText("Waiting for connection...");
						}
					}
				});
				// But3 is set up only in this phase. Later phases leave its visibility and
				// listener unchanged, so Cancel keeps closing the activity.
				dialogView.findViewById(R.id.But3).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But3)).setText("Cancel");
				dialogView.findViewById(R.id.But3).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case 1:
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Player 1 code");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Player 1, please set your sercet code and don't let Player 2 see it!\n\nYou may do it manually or choose to generate a random code.");
				((Button) dialogView.findViewById(R.id.But1)).setText("Set");
				// roundCount is 1 here only after Generate, so Set moves straight on to player 2's
				// code. Otherwise the dialog just closes and the code is entered on the board,
				// where okButton stores it with roundCount 0 and opens phase 2.
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						if (roundCount == 1) {
							showPhase(2);
						}
					}
				});
				((Button) dialogView.findViewById(R.id.But2)).setText("Generate");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						// Picks a random entry from answerCandidates and sets roundCount to 1 to
						// mark player 1's code as stored. Pressing Generate again replaces the
						// code. Set is relabelled OK but keeps the listener above.
						player1Code = answerCandidates.get(random.nextInt(answerCandidates.size()));
						roundCount = 1;
						((TextView) dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER_HORIZONTAL);
						((TextView) dialogView.findViewById(R.id.TV2)).setText("Random code: " + player1Code + "\n\nPress \"OK\" to confirm.");
						((Button) dialogView.findViewById(R.id.But1)).setText("OK");
					}
				});
				break;
			case 2:
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Player 2 code");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Player 2, please set your sercet code and don't let Player 1 see it!\n\nYou may do it manually or choose to generate a random code.");
				((Button) dialogView.findViewById(R.id.But1)).setText("Set");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						// Same rule as player 1: roundCount is 2 only after Generate. Otherwise
						// okButton stores the board entry with roundCount 1 and opens phase 3.
						if (roundCount == 2) {
							showPhase(3);
						}
					}
				});
				((Button) dialogView.findViewById(R.id.But2)).setText("Generate");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						player2Code = answerCandidates.get(random.nextInt(answerCandidates.size()));
						// roundCount 2 makes the next board entry count as player 1's first guess,
						// scored against player2Code.
						roundCount = 2;
						((TextView) dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER_HORIZONTAL);
						((TextView) dialogView.findViewById(R.id.TV2)).setText("Random code: " + player2Code + "\n\nPress \"OK\" to confirm.");
						((Button) dialogView.findViewById(R.id.But1)).setText("OK");
					}
				});
				break;
			case 3:
				// Only one button is used for the start, so But2 is hidden.
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Good Luck!");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Let the best codebreaker win!");
				((Button) dialogView.findViewById(R.id.But1)).setText("Game on!");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						// gameStarted lets onResume restart a clock. Player 1 always moves first.
						gameStarted = true;
						player1Timer.start();
						popupWindow.dismiss();
					}
				});
				break;
			case 4:
				SoundEffects.playWin();
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Player 2 won!");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Player 2 won this round!\n\nYou can continue to play, just to see how close you were to winning or start a new game.");
				((Button) dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						// gameOver blocks every later showPhase call, including timer finishes and
						// further wins, while the board stays playable.
						gameOver = true;
					}
				});
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But2)).setText("Play Again");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						// Play Again discards the current match by restarting the activity.
						restartActivity();
					}
				});
				break;
			case 5:
				SoundEffects.playWin();
				// But2 is hidden and then shown again below, so it ends up visible as Play Again.
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				((TextView) dialogView.findViewById(R.id.TV1)).setText("Player 1 won!");
				((TextView) dialogView.findViewById(R.id.TV2)).setText("Player 1 won this round!\n\nYou can continue to play, just to see how close you were to winning or start a new game.");
				((Button) dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						gameOver = true;
					}
				});
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button) dialogView.findViewById(R.id.But2)).setText("Play Again");
				dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						restartActivity();
					}
				});
				break;
		}
		// Every phase ends here. The listeners set above replace those from the previous phase on
		// the same buttons, and the popup is centred over the ml view.
		AdLoader.init(activity, activity, (ViewGroup) dialogView.findViewById(R.id.adlayout));
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
		popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The device list returns the chosen MAC address, which is turned into a BluetoothDevice
		// and passed to connect. A cancelled pick clears the Connecting... text.
		if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
			// Get the device MAC address
			String address = data.getExtras()
					.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			// Get the BluetoothDevice object
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			
			// Attempt to connect to the device
			bluetoothService.connect(device, false);
		}
		else if (requestCode == REQUEST_CONNECT_DEVICE && resultCode != Activity.RESULT_OK) {
			((TextView) dialogView.findViewById(R.id.TV2)).setText("");
		}
		if (requestCode == REQUEST_DISCOVERABLE && resultCode == RESULT_OK) {
			runOnUiThread(new Runnable() { 
			    @Override
			    public void run() {
			    	dialogView.findViewById(R.id.But2).setBackgroundResource(R.drawable.stroke_light_rect);
					((TextView) dialogView.findViewById(R.id.TV2)).setText("Waiting for connection...");
			    } 
			});
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.game);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The service reports link state, device name and toast text back through serviceHandler.
		bluetoothService = new BluetoothService(CodebreakBT.this, serviceHandler);

		// hintMode and revealAnswer must be set before the shared board code uses them.
		hintMode = 3;
		initViews();
		revealAnswer = false;
		headerView1.setText("You");
		headerView2.setText("Oponent");

		// gameTime is in minutes at 60000 ms each, so gameTime 5 gives each player 300000 ms. Both
		// views show the full time until the first tick.
		player1Timer = new TurnTimer(gameTime * 60000, 1000, 1);
		player2Timer = new TurnTimer(gameTime * 60000, 1000, 2);

		gameTimerView.setText(formatTime(gameTime * 60000));
		bonusTimerView.setText(formatTime(gameTime * 60000));
		
		// A short tap opens help with mode 1. Holding for a second lets helpRunnable take the
		// press instead. Returning false leaves the event unconsumed.
		infoButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//set flag; if the finger stays down for a second the runnable clears it...
					helpHandler.postDelayed(helpRunnable, 1000);					
					pendingFlag = true;
				}
				
				//...and then when finger is lifted, if flag is set 
				if(event.getAction() == MotionEvent.ACTION_UP && pendingFlag){	
					
					SoundEffects.playClick();
					
					// then action is performed....
					pendingFlag = false;
					helpHandler.removeCallbacks(helpRunnable);
					
					Intent infoIntent = new Intent("the.mastermind.free.HELP");
					infoIntent.putExtra("mode", 1);
					startActivity(infoIntent);
					
				}
				
				return false;
			}
			
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Does nothing until every slot is filled, that is, until findFirstEmptySlot
				// returns digitCount or more.
				if (findFirstEmptySlot() < digitCount) return;

				SoundEffects.playClick();
				okButton.setBackgroundResource(R.drawable.stroke_rect);

				String guess = "";

				// Digits are concatenated in slot order, so slots 1, 2, 3, 4 give "1234"; scoring
				// reads only the first character of each digit.
				for (int i = 0; i < digitCount; i++) {
					guess += guessedNumbers[i];
				}

				// With roundCount 0 or 1 the entry is a secret code, not a guess. showPhase only
				// refills the dialog, so calling it before the assignment changes nothing.
				if (roundCount == 0) {
					showPhase(2);
					player1Code = guess;
				} else if (roundCount == 1) {
					showPhase(3);
					player2Code = guess;
				} else {
					feedbackText = new SpannableString(guess);
					int wrongPlace = 0;
					int correctPlace = 0;
					for (int i = 0; i < digitCount; i++) {
						for (int j = 0; j < digitCount; j++) {
							// An even roundCount compares against player2Code and an odd one
							// against player1Code. Every guess digit is checked against every code
							// digit: same position counts in correctPlace (blue), other position
							// in wrongPlace (red). Code "1234" with guess "1243" gives 2 and 2.
							// Repeated digits count once per match, so guess "1111" against "1234"
							// gives 1 and 3.
							if (Integer.toString(guessedNumbers[i]).charAt(0) == (roundCount % 2 == 0 ? player2Code : player1Code).charAt(j)) {
								if (i == j) {
									correctPlace++;
									feedbackText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), i, i + 1, 0);
								} else {
									wrongPlace++;
									feedbackText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1, 0);
								}
							}
						}
					}

					// All digits in place ends the round, but only while gameOver is false.
					// Once a player has pressed OK on a win dialog, guesses are still scored and
					// listed but cannot end the game again.
					if (correctPlace == digitCount && !gameOver) {
						// An odd roundCount means player 2 has found player1Code. The winning
						// guess is recorded on player 2's rows before that player's win dialog
						// opens; the even branch does the same for player 1.
						if (roundCount % 2 != 0) {
							historySecond = new SpannableString(TextUtils.concat(historySecond, (historySecond.toString().equals("") ? "" : "\n"), feedbackText));
							if (!revealAnswer) {
								lowerInfoText.append((lowerInfoText.getText().equals("") ? "" : "\n") + (guess));
							} else {
								lowerInfoText.setText(historySecond);
							}
							((TextView) findViewById(R.id.k2)).append((((TextView) findViewById(R.id.k2)).getText().equals("") ? "" : "\n") + (wrongPlace));
							((TextView) findViewById(R.id.dots2)).append((((TextView) findViewById(R.id.dots2)).getText().equals("") ? ":" : "\n:"));
							((TextView) findViewById(R.id.b2)).append((((TextView) findViewById(R.id.b2)).getText().equals("") ? "" : "\n") + (correctPlace));
							showPhase(4);
						} else {
							historyFirst = new SpannableString(TextUtils.concat(historyFirst, (historyFirst.toString().equals("") ? "" : "\n"), feedbackText));
							if (!revealAnswer) {
								upperInfoText.append((upperInfoText.getText().equals("") ? "" : "\n") + (guess));
							} else {
								upperInfoText.setText(historyFirst);
							}
							((TextView) findViewById(R.id.k1)).append((((TextView) findViewById(R.id.k1)).getText().equals("") ? "" : "\n") + (wrongPlace));
							((TextView) findViewById(R.id.dots1)).append((((TextView) findViewById(R.id.dots1)).getText().equals("") ? ":" : "\n:"));
							((TextView) findViewById(R.id.b1)).append((((TextView) findViewById(R.id.b1)).getText().equals("") ? "" : "\n") + (correctPlace));
							showPhase(5);
						}
						// Scoring a win returns early, so the scroll below is skipped, but
						// resetGame still runs.
						player1Timer.cancel();
						player2Timer.cancel();
						resetGame();
						return;
					}

					if (roundCount != 0 && roundCount != 1) {
						// An odd roundCount is player 2's guess. Player 2's clock is stopped and
						// rebuilt. Player 1's clock, rebuilt at the end of player 1's last turn,
						// is then started, so it resumes from player 1's remaining time rather
						// than the full game time.
						if (roundCount % 2 != 0) {
							// timers swap
							long millisLeft = player2Timer.millisLeft;
							player2Timer.cancel();
							// The timer is rebuilt from the time left, with no bonus for the first
							// guess on a board. Later guesses add bonusTime seconds: 45000 ms left
							// and bonusTime 10 gives 55000 ms. The rebuilt timer is only started
							// when that player's turn comes back.
							if (lowerInfoText.getText().equals("")) {
								player2Timer = new TurnTimer(millisLeft, 1000, player2Timer.player);
								bonusTimerView.setText(formatTime(millisLeft));
							} else {
								player2Timer = new TurnTimer(millisLeft + bonusTime * 1000, 1000, player2Timer.player);
								bonusTimerView.setText(formatTime(millisLeft + bonusTime * 1000));
							}
							player1Timer.start();
							// In revealAnswer mode the whole coloured history replaces the text;
							// otherwise the plain guess is appended. The k, dots and b columns
							// then get the wrong-place count, a ':' separator and the
							// correct-place count, with a newline before each entry except the
							// first, so each row lines up with its guess.
							historySecond = new SpannableString(TextUtils.concat(historySecond, (historySecond.toString().equals("") ? "" : "\n"), feedbackText));
							if (!revealAnswer) {
								lowerInfoText.append((lowerInfoText.getText().equals("") ? "" : "\n") + (guess));
							} else {
								lowerInfoText.setText(historySecond);
							}
							((TextView) findViewById(R.id.k2)).append((((TextView) findViewById(R.id.k2)).getText().equals("") ? "" : "\n") + (wrongPlace));
							((TextView) findViewById(R.id.dots2)).append((((TextView) findViewById(R.id.dots2)).getText().equals("") ? ":" : "\n:"));
							((TextView) findViewById(R.id.b2)).append((((TextView) findViewById(R.id.b2)).getText().equals("") ? "" : "\n") + (correctPlace));
						} else {
							// timers swap
							long millisLeft = player1Timer.millisLeft;
							player1Timer.cancel();
							// Player 1's mirror case. The empty-text check runs before this guess
							// is appended, so player 1's first guess also adds no bonus.
							if (upperInfoText.getText().equals("")) {
								player1Timer = new TurnTimer(millisLeft, 1000, player1Timer.player);
								gameTimerView.setText(formatTime(millisLeft));
							} else {
								player1Timer = new TurnTimer(millisLeft + bonusTime * 1000, 1000, player1Timer.player);
								gameTimerView.setText(formatTime(millisLeft + bonusTime * 1000));
							}
							player2Timer.start();
							historyFirst = new SpannableString(TextUtils.concat(historyFirst, (historyFirst.toString().equals("") ? "" : "\n"), feedbackText));
							if (!revealAnswer) {
								upperInfoText.append((upperInfoText.getText().equals("") ? "" : "\n") + (guess));
							} else {
								upperInfoText.setText(historyFirst);
							}
							((TextView) findViewById(R.id.k1)).append((((TextView) findViewById(R.id.k1)).getText().equals("") ? "" : "\n") + (wrongPlace));
							((TextView) findViewById(R.id.dots1)).append((((TextView) findViewById(R.id.dots1)).getText().equals("") ? ":" : "\n:"));
							((TextView) findViewById(R.id.b1)).append((((TextView) findViewById(R.id.b1)).getText().equals("") ? "" : "\n") + (correctPlace));
						}
					}
				}

				// Posted so the scroll runs after the new rows have been laid out and reaches the
				// true bottom.
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}
				});

				resetGame();
			}
		});

		// The first dialog is shown 100 ms later on the UI thread, once the layout has had time to
		// attach. The finally block still shows it if the sleep is interrupted.
		new Thread() {
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showPhase(0);
						}
					});
				}
			}
		}.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both clocks stop while the activity is paused. millisLeft keeps the time as of the last
		// tick for onResume.
		player1Timer.cancel();
		player2Timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before "Game on!" no turn is running, so nothing is restarted.
		if (!gameStarted) return;
		CountDownTimer timer;
		// An odd roundCount is player 2's turn. Only the active player's clock is rebuilt from
		// millisLeft and started; the other stays as it was.
		if (roundCount % 2 != 0) {
			long millisLeft = player2Timer.millisLeft;
			int player = player2Timer.player;
			player2Timer = new TurnTimer(millisLeft, 1000, player);
			timer = player2Timer;
		} else {
			long millisLeft = player1Timer.millisLeft;
			int player = player1Timer.player;
			player1Timer = new TurnTimer(millisLeft, 1000, player);
			timer = player1Timer;
		}
		timer.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Bluetooth service when the activity is destroyed.
		bluetoothService.stop();
	}

}
