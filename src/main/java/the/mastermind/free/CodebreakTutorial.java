/*
 * Runs a guided two-part tutorial on top of the shared game screen. The OK button listener scores
 * each four-digit guess against secretCode, colours the matched digits, narrows guessCandidates,
 * adds the result to the history and count columns, and then schedules the next tutorial dialog
 * through showStep. In part one (revealAnswer true) the secret is a random candidate and the
 * coloured digits are shown; four BLUEs lead to step 5 and any other result leads to step 4. Steps
 * 5 and 6 switch to part two, which uses the fixed secret "3918". In part two each dialog's OK
 * button sets expectedGuess, and the listener rejects any other input with step 7. Scoring leaves
 * redDigits, blueDigits, redCount and blueCount set, and showStep reads them afterwards to fill
 * the one shared dialogView and popup.
 */
package the.mastermind.free;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

/**
 * Tutorial activity that reuses the GameActivity screen with timers and the right-hand column
 * hidden, and drives its own dialog sequence instead of a normal match.
 */
public class CodebreakTutorial extends GameActivity {
	/**
	 * Code that every guess is scored against; a random candidate in part one, replaced by "3918"
	 * when step 6 runs.
	 */
	String secretCode;
	/**
	 * The only input accepted while revealAnswer is false; set when a part-two dialog's OK is
	 * pressed, so it is null until step 6 is dismissed and is cleared to "" at the end.
	 */
	String expectedGuess;
	
	/**
	 * Totals from the most recent scored guess, shown in the k1 and b1 columns and quoted by step
	 * 4.
	 */
	int redCount, blueCount;
	
	/**
	 * Coloured text pieces rebuilt at the start of every showStep call from the digit arrays and
	 * totals, so they always reflect the last scored guess.
	 */
	SpannableString redDigit0, redDigit1, redDigit2, redDigit3, blueDigit0, blueDigit1, blueDigit2, blueDigit3, redTotalText, blueTotalText;
	
	/**
	 * The current guess with a red or blue span on each matched position; replaced on every scored
	 * guess.
	 */
	private SpannableString coloredGuess = new SpannableString("");
	/**
	 * All scored guesses, one per line with their colours kept, shown in upperInfoText while
	 * answers are revealed.
	 */
	private SpannableString history = new SpannableString("");
	
	/**
	 * Digits scored RED and BLUE for the last guess, packed from index 0 in the order they were
	 * found; a 0 entry means the slot is unused, which is how showStep tells how many there are.
	 */
	int[] redDigits = new int[4];
	int[] blueDigits = new int[4];
	
	/**
	 * Sets up the shared game layout for a four-digit game, picks a random secret, installs the
	 * scoring listener on the OK button, and shows the first dialog shortly after start.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		hintMode = 3;
		
		initViews();
		
		// Only the left guess column is used here, so the right-hand title and guess rows are
		// hidden.
		findViewById(R.id.RightTitleRow).setVisibility(View.GONE);
		findViewById(R.id.RightGuessRow).setVisibility(View.GONE);
		digitCount = 4;
		revealAnswer = true;
		// Drawing the secret from guessCandidates gives it the same form as every candidate that
		// the pruning below compares against.
		secretCode = guessCandidates.get(random.nextInt(guessCandidates.size()));
		
		setupDialog();
		
		gameTimerView.setVisibility(View.GONE);
		bonusTimerView.setVisibility(View.GONE);
		
		// Scores one guess per press: it checks input, counts BLUEs and REDs, prunes candidates,
		// updates the displays and then picks the next dialog from the result and mode.
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The press is ignored until findFirstEmptySlot reports digitCount or more, so a
				// partial entry is never scored.
				if (findFirstEmptySlot() < digitCount)
					return;
				
				SoundEffects.playClick();
				
				okButton.setBackgroundResource(R.drawable.stroke_rect);
				
				String guess = "";
				
				// The guess becomes a string of the slot values in order, e.g. slots 1,2,3,4 give
				// "1234"; parts of the code below compare characters, parse it and print it.
				for (int i = 0; i < digitCount; i++)
					guess = guess + guessedNumbers[i];
				
				// In part two the guess must be exactly the one the last dialog asked for;
				// otherwise step 7 repeats the request, and the entry is cleared without being
				// scored or counted.
				if (!revealAnswer && !guess.equals(expectedGuess)) {
					
					showStep(7);
					
					resetGame();
					return;
				}
				
				coloredGuess = new SpannableString(guess);

				
				redCount = 0;
				blueCount = 0; 
				
				// Fresh zeroed arrays, so the digits listed by showStep come only from this guess
				// and zeros mark the unused slots.
				redDigits = new int[4];
				blueDigits = new int[4];
								
	    		// Every guess position is compared with every secret position: equal characters at
	    		// the same index count as BLUE, and equal characters at different indexes count as
	    		// RED. For example, with secret "3918" the guess "1234" gives '1' matching index 2
	    		// and '3' matching index 0, so 2 REDs and 0 BLUEs. The guess "3124" gives '3' as a
	    		// BLUE and '1' as a RED.
	    		for (int i = 0; i < digitCount; i++) {
	    			
	    			for (int j = 0; j < digitCount; j++) {	    			

	    				if (guess.charAt(i) == secretCode.charAt(j)) {
	    					
	    					if (i == j) {
	    						
	    						blueDigits[blueCount] = Character.digit(guess.charAt(i), 10);
	    						
	    						blueCount++;
	    						
	    						// A BLUE proves the secret holds this digit at index i, so every
	    						// candidate with a different character there is removed; the loop
	    						// runs backwards so that removals do not shift indexes still to be
	    						// visited.
	    						for (int k = guessCandidates.size() - 1; k >= 0 ; k--) {
	    							
	    							if (guessCandidates.get(k).charAt(i) != guess.charAt(i))
	    								guessCandidates.remove(k);
	    						}
	    						
	    						coloredGuess.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), i, i + 1, 0);
	    					}
	    					else {
	    						
	    						redDigits[redCount] = Character.digit(guess.charAt(i), 10);
	    						
	    						redCount++;
	    						
	    						// guess.indexOf returns the first occurrence, so for a digit
	    						// repeated in the guess the position test uses that first index
	    						// rather than i.
	    						for (int k = guessCandidates.size() - 1; k >= 0 ; k--) {
	    							
	    							// A red drops candidates that lack the digit, and those that
	    							// hold it at the guess's own index of it.
	    							if (guessCandidates.get(k).indexOf(guess.charAt(i)) < 0
	    									|| (guessCandidates.get(k).indexOf(guess.charAt(i)) == guess.indexOf(guess.charAt(i))))
	    								guessCandidates.remove(k);
	    						}
	    						
	    						coloredGuess.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i + 1, 0);
	    					}
	    				}
	    			}
	    			
	    		}
	    		
	    		// Second pass: every remaining candidate is scored against the guess with the same
	    		// pairwise rule, and any whose BLUE and RED totals differ from this result is
	    		// dropped. For example, after "1234" scored 2 REDs and 0 BLUEs against "3918", the
	    		// candidate "2143" gives 4 REDs and would go.
	    		for (int k = guessCandidates.size() - 1; k >= 0 ; k--) {
					
	    			int blues = 0;
	    			int reds = 0;
	    			
					for (int i = 0; i < digitCount; i++) {
						
						for (int j = 0; j < digitCount; j++) {	    			

		    				if (guessCandidates.get(k).charAt(j) == guess.charAt(i)) {
		    					
		    					if (i == j) {		    					
		    						blues++;
		    					}
		    					else {
		    						
		    						reds++;
		    					}
		    				}
		    			}
					}
					
					// The entry at index 0 is exempt from this pass, so the list keeps that entry
					// whatever it scores.
					if ((blues != blueCount || reds != redCount) && k != 0)
						guessCandidates.remove(k);
					
				}
	    		
	    		
	    		// The separator newline is added only when there is already something in the
	    		// history, so the first line has no leading break.
	    		history = new SpannableString(TextUtils.concat(history, history.toString().equals("") ? "" : "\n", coloredGuess));
	    		
	    		// Part two shows plain guesses so the player must infer the colours, while part
	    		// one shows the coloured history. In the k1, dots1 and b1 columns that follow,
	    		// each separator is decided from dots1's text; this works because k1 is appended
	    		// before dots1 is, while all three still hold the same number of lines.
	    		if (!revealAnswer)
	    			upperInfoText.append((upperInfoText.getText().toString().equals("") ? "" : "\n") + guess);
	    		else
	    			upperInfoText.setText(history);
	    		
	    		((TextView)findViewById(R.id.k1)).append((((TextView)findViewById(R.id.dots1)).getText().toString().equals("") ? "" : "\n") + redCount);
	    		((TextView)findViewById(R.id.dots1)).append((((TextView)findViewById(R.id.dots1)).getText().toString().equals("") ? "" : "\n") + ":");	
	    		((TextView)findViewById(R.id.b1)).append((((TextView)findViewById(R.id.b1)).getText().toString().equals("") ? "" : "\n") + blueCount);
	    		
	    		// The scroll is posted so that it runs after the appended lines are laid out;
	    		// scrolling right away could stop short of the newest row.
	    		scrollView.post(new Runnable() 
		        {
		            public void run() 
		            {
		            	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		            }        
		        });
	    		
	    		// Four BLUEs end part one: the win sound plays at once and the success dialog
	    		// opens two seconds later.
	    		if (blueCount == digitCount && revealAnswer) {
	    							
					SoundEffects.playWin();
					
					digitButton1.postDelayed(new Runnable() {

				        public void run() {
				            
				        	showStep(5);
				        	
				        }
				    }, 2000);
					
					// The win returns before roundCount is incremented, so the winning guess is
					// not counted as a further round.
					resetGame();
					return;
				}   		
	    		
	    		resetGame();
	    		
	    		roundCount++;
	    		
	    		// In part two, the guess that was accepted decides which explanation comes next.
	    		// It is always equal to expectedGuess here, because any other input was rejected
	    		// above.
	    		if (!revealAnswer) {
	    			// parseInt drops leading zeros, so the expected "0234" arrives as 234, which
	    			// is why that case is written without the zero.
	    			int code = Integer.parseInt(expectedGuess);
		    		
		    		switch (code) {
						
						// "1234" against "3918" scores 2 REDs, which step 8 explains before asking
						// for "5678".
						case 1234: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(8);
						        	
						        }
						    }, 2000);									
							break;
						// "5678" scores one BLUE (the 8 at the last index), the result that step 9
						// reasons from.
						case 5678: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(9);
						        	
						        }
						    }, 2000);	
							break;
						// "0234" keeps only the 3 as a RED, so the total drops to 1, which step 11
						// reads as the 1 being a RED.
						case 234: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(11);
						        	
						        }
						    }, 2000);	
							break;
						// "1034" again scores 2 REDs, which step 12 reads as 2 not being in the
						// code.
						case 1034: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(12);
						        	
						        }
						    }, 2000);								
							break;
						// "1204" drops to 1 RED, which step 13 reads as 3 being the other RED.
						case 1204: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(13);
						        	
						        }
						    }, 2000);															
							break;
						// "3124" puts 3 at index 0 for a BLUE and leaves 1 as a RED, giving the
						// single BLUE that step 14 reasons about.
						case 3124: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(14);
						        	
						        }
						    }, 2000);															
							break;
						// "3214" moves 1 to index 2, giving 2 BLUEs, the result step 15 reasons
						// from.
						case 3214: 
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(15);
						        	
						        }
						    }, 2000);															
							break;
						// "3918" is the secret itself, so part two ends here with the win sound
						// and step 16; the revealAnswer win branch above does not fire because
						// revealAnswer is false.
						case 3918: 
							SoundEffects.playWin();
							digitButton1.postDelayed(new Runnable() {
	
						        public void run() {
						            
						        	showStep(16);
						        	
						        }
						    }, 2000);							
							break;
						// Any other value, such as the empty string never reaching here, schedules
						// no dialog.
						default : 
					
					}

	    		}
	    		else {
	    			// In part one, every guess short of four BLUEs leads to step 4, which explains
	    			// this guess's REDs and BLUEs.
	    			digitButton1.postDelayed(new Runnable() {

				        public void run() {
				            
				        	showStep(4);
				        	
				        }
				    }, 2000);				
	    		}
	    		
			}
		});
		
		// A background thread waits 200 ms before the first step. The finally block makes step 1
		// appear even if the sleep is interrupted.
		new Thread() {
	           public void run() {
	               try {

	                   // Short delay before the first tutorial step is shown
	                   sleep(200);

	               } catch (InterruptedException e) {
	                   e.printStackTrace();
	               }
	               finally {
	            	   
	            	   // The popup and dialog views must be touched on the UI thread, so the step
	            	   // is handed back through runOnUiThread.
	            	   runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
        						
        	            	   showStep(1);
        					   
                           }
                       });	
	            	   
	               }
	           }
	       }.start();
	}
	
	/**
	 * Fills the shared dialog with the text and buttons for tutorial step num and shows it. Each
	 * button handler either dismisses the popup or calls showStep again, so the steps form a
	 * chain: 0→1→2→3 at start, 5→6 after the part-one win, 9→10, and 16 last. Other steps are
	 * opened by the guess listener.
	 */
	public void showStep(int num) {

    	
		// A zero entry means no digit was recorded in that slot, so its piece is set to null and
		// left out of the step 4 text.
		if (redDigits[0] != 0) {
			redDigit0 = new SpannableString(String.valueOf(redDigits[0]));
			redDigit0.setSpan(new ForegroundColorSpan(redColor), 0, 1, 0);
    	}
		else
			redDigit0 = null;
		
		if (redDigits[1] != 0) {
			redDigit1 = new SpannableString(String.valueOf(redDigits[1]));
			redDigit1.setSpan(new ForegroundColorSpan(redColor), 0, 1, 0);
    	}
		else
			redDigit1 = null;
		
		if (redDigits[2] != 0) {
			redDigit2 = new SpannableString(String.valueOf(redDigits[2]));
			redDigit2.setSpan(new ForegroundColorSpan(redColor), 0, 1, 0);
    	}
		else
			redDigit2 = null;
		
		if (redDigits[3] != 0) {
			redDigit3 = new SpannableString(String.valueOf(redDigits[3]));
			redDigit3.setSpan(new ForegroundColorSpan(redColor), 0, 1, 0);
    	}
		else
			redDigit3 = null;
		
		// The span covers 6 characters, which is exactly "N REDs" for a single-digit count; a
		// guess yields at most four matches, so the count stays single-digit.
		redTotalText = new SpannableString(String.valueOf(redCount) + " REDs");
		redTotalText.setSpan(new ForegroundColorSpan(redColor), 0, 6, 0);
		
		if (blueDigits[0] != 0) {
			blueDigit0 = new SpannableString(String.valueOf(blueDigits[0]));
			blueDigit0.setSpan(new ForegroundColorSpan(blueColor), 0, 1, 0);
    	}
		else
			blueDigit0 = null;
		
		if (blueDigits[1] != 0) {
			blueDigit1 = new SpannableString(String.valueOf(blueDigits[1]));
			blueDigit1.setSpan(new ForegroundColorSpan(blueColor), 0, 1, 0);
    	}
		else
			blueDigit1 = null;
		
		if (blueDigits[2] != 0) {
			blueDigit2 = new SpannableString(String.valueOf(blueDigits[2]));
			blueDigit2.setSpan(new ForegroundColorSpan(blueColor), 0, 1, 0);
    	}
		else
			blueDigit2 = null;
		
		if (blueDigits[3] != 0) {
			blueDigit3 = new SpannableString(String.valueOf(blueDigits[3]));
			blueDigit3.setSpan(new ForegroundColorSpan(blueColor), 0, 1, 0);
    	}
		else
			blueDigit3 = null;
		
		// Seven characters cover "N BLUEs" for a single-digit count, matching the red text above.
		blueTotalText = new SpannableString(String.valueOf(blueCount) + " BLUEs");
		blueTotalText.setSpan(new ForegroundColorSpan(blueColor), 0, 7, 0);
		
		// Every case resets But1's text and listener and sets But2's visibility, because one
		// dialogView is reused for all steps and case 16 is the only one that makes But2 visible.
		switch (num) {
		
			// OK closes the popup and continues with step 1, the same entry point that onCreate
			// uses.
			case 0:	((TextView)dialogView.findViewById(R.id.TV1)).setText("Custom Game");
					((TextView)dialogView.findViewById(R.id.TV2)).setText("This is a custom game using the settings you have set in the Options menu.");
					((TextView)dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
					((Button)dialogView.findViewById(R.id.But1)).setText("OK");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							SoundEffects.playClick();
							
							popupWindow.dismiss();
							
							showStep(1);
						}
					});	
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					break;				
			// Shown first: it explains the RED and BLUE rules with coloured words, and Continue
			// swaps the content to step 2 without closing the popup.
			case 1: 
					SpannableString red = new SpannableString("RED");
					red.setSpan(new ForegroundColorSpan(redColor), 0, 3, 0);		
					
					SpannableString blue = new SpannableString("BLUE");
					blue.setSpan(new ForegroundColorSpan(blueColor), 0, 4, 0);
								
					SpannableString red2 = new SpannableString("DIFFERENT POSITION");
					red2.setSpan(new ForegroundColorSpan(redColor), 0, 18, 0);	
					
					SpannableString blue2 = new SpannableString("CORRECT POSITION");
					blue2.setSpan(new ForegroundColorSpan(blueColor), 0, 16, 0);
					
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Tutorial");
					((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat("This tutorial is intended to help you understand the game by explaining the rules and the thought process behind successully guessing the secret code.\n\n" +
							"This is a simple but challenging game of code-breaking, pattern-recognition and basic logic application. You can play against the AI or against another player.\n\n" +
							"Players take turn in guessing the secret code of the other player, until someone get it right. Each time a player makes a guess, he receives information about his success. " +
							"The information is given in the form of two numbers, one red and one blue.\n\n" +
							"The ", red, " number means the amount of digits you have guessed right, but which are in a ", red2, " in the secret code you are trying to guess.\n\n" +
							"The ", blue, " number means the amount of digits you have guessed right and which are in the ", blue2, " in the secret code you are trying to guess.\n\n" +
							"Considering this information limits the possibilities with each turn. In Player v.s. Player mode, players start with a time limit and gain bonus seconds with each turn. " +
							"Whoever manages to figure out the other players' secret code first - wins.\n\n" + 
							"The secret codes could not contain 0 (zero), so the 0 could be used as a \"blank\" character. There could also be no repeated digits (like in 1337).")
							, BufferType.SPANNABLE);
					((TextView)dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
					((Button)dialogView.findViewById(R.id.But1)).setText("Continue");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {

	    				public void onClick(View v) {
	    					
	    					SoundEffects.playClick();
	    					
	    					showStep(2);
	    				}
	    			});		
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					break;
			// Continue replaces the content with step 3 while the popup stays open.
			case 2: 
					((Button)dialogView.findViewById(R.id.But1)).setText("Continue");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

						@Override
						public void onClick(View v) {
							
							SoundEffects.playClick();
							
							showStep(3);
						}
					});	
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Tutorial");
					((TextView)dialogView.findViewById(R.id.TV2)).setText("The tutorial consists of two parts. In the first part we would go through the basics and explain the color coding - what RED and BLUE numbers mean. In this part your REDs and BLUEs would be revealed to you, making it significantly easier to guess the secret code.\n\n" + 
							"In the actual game you would not be able to see exactly which your red and blue numbers are. You would see only their total number as the result next to each guess. " +
							"The challenge of the game consists of you figuring out which are your red and blue numbers by trying different combinations and considering the results. " +
							"So in the second part of this tutorial we would do that by explaining the thought process in an actual example.\n\n" +
							"After successully completing this tutorial you should be able to defeat the AI on its easiest (default) settings.");
					break;
			// The first step whose button closes the popup, so the player can enter the first
			// guess of part one.
			case 3: 
					((Button)dialogView.findViewById(R.id.But1)).setText("OK");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

						@Override
						public void onClick(View v) {
							
							SoundEffects.playClick();
							
							popupWindow.dismiss();
						}
					});	
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 1");
					((TextView)dialogView.findViewById(R.id.TV2)).setText("First, let's get the obvious stuff out of the way. The game is played by entering a number " +
		    				"and pressing the [\u2713] button. " +
		    				"If you enter a digit by mistake or would like to change one of the entered digits, you could \"unclick\" it. You could also touch the digit on the display and it will get deleted, allowing you to enter a new one in its place.\n\n" +
		    				"So let's begin. A random secret code is being generated and your goal is to figure it out by making consecutive guesses and considering the results.\n\n" +
		    				"Please type in a four-gigit number and press the [\u2713] button when it lights up.");					
					break;
			// Shown two seconds after a part-one guess with fewer than four BLUEs. It quotes the
			// totals and then the actual digits from the arrays, built up by appending to TV2's
			// current spanned text.
			case 4: 
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Result");
					((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(
							"You can see the number you entered in one column and the result of your guess in another column. " +
							"As mentioned earlier, the result consists of two digits - one red and one blue - showing you the total number of your REDs and BLUEs. " + 
							"In this case you can see that you have a total of ", redTotalText, " and a total of ", blueTotalText, ".\n\n" +
							"In this part of the tutorial the actual REDs and BLUEs are also revealed in the number you entered, saving you the trouble of figuring them out."	
							), BufferType.SPANNABLE);
					
					// redDigits[0] is filled before any later slot, so a non-zero first entry
					// means at least one RED; the list adds a comma and a digit only for each
					// later non-null piece.
					if (redDigits[0] > 0)
						((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), " You can see that your REDs are: ", redDigit0 == null ? "" : redDigit0, redDigit1 == null ? "" : ", ",
								redDigit1 == null ? "" : redDigit1, redDigit2 == null ? "" : ", ", redDigit2 == null ? "" : redDigit2, redDigit3 == null ? "" : ", ", redDigit3 == null ? "" : redDigit3), BufferType.SPANNABLE);
					else
						((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), " However, you have no REDs"), BufferType.SPANNABLE);
					
					// The BLUE list stops at blueDigit2 because step 4 is reached only with fewer
					// than four BLUEs, so blueDigits[3] is always 0 here.
					if (blueDigits[0] > 0)
						((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), " and your BLUEs are: ", blueDigit0 == null ? "" : blueDigit0, blueDigit1 == null ? "" : ", ",
								blueDigit1 == null ? "" : blueDigit1, blueDigit2 == null ? "" : ", ", blueDigit2 == null ? "" : blueDigit2, "."), BufferType.SPANNABLE);
					else
						((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), " and you have no BLUEs."), BufferType.SPANNABLE);
					
					// With no match at all there is nothing to move, so the player is just asked
					// for another number.
					if (redDigits[0] == 0 && blueDigits[0] == 0)
						((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), "\n\n" +
								"Please try another number."), BufferType.SPANNABLE);
					else
					((TextView)dialogView.findViewById(R.id.TV2)).setText(TextUtils.concat(((TextView)dialogView.findViewById(R.id.TV2)).getText(), " " +
							"Remember that the blue color means that this digit is present in the secret code and is already on its right position. " +
							"The red color means that this digit is present in the secret code, but it should get to a different position, in order to turn blue. When you have 4 blue digits it means you have guessed the secred code.\n\n" +
							"Please enter another number, keeping any blue digits where they are and moving any red digits to different positions. " +
							"Any green (normal) digits are not present in the secret code and you should switch them with a different one, until you have only REDs and BLUEs in your number."), BufferType.SPANNABLE);
					((Button)dialogView.findViewById(R.id.But1)).setText("Continue");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

						@Override
						public void onClick(View v) {
							
							SoundEffects.playClick();
							
							popupWindow.dismiss();
						}
					});	
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					break;
			// Setting revealAnswer to false as soon as this dialog appears switches the listener
			// to part-two behaviour before the next guess.
			case 5:
				
					revealAnswer = false;
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Success!");
					((TextView)dialogView.findViewById(R.id.TV2)).setText("Congratulations! " +
							"You got all the digits right - 4 BLUEs. " +
							"Now you understand what the REDs and BLUEs are and you're ready to go on to the actual chalange. :)\n\n" + 
							"As already mentioned, in an actual game you would not be able to see what your REDs and BLUEs are exactly. " +
							"You would have only their total number. So now we will go through the process of figuring out what the REDs and BLUEs are, " +
							"just by analyzing their total number in the various guesses.\n\n" + 
							"Because of the complexity of the game, this time we will work with a predefined \"secret\" code and follow specific " +
							"steps to crack it, just to demonstrate the thought process.");
					((Button)dialogView.findViewById(R.id.But1)).setText("Continue");
					dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

						@Override
						public void onClick(View v) {
							
							SoundEffects.playClick();
							
							showStep(6);
						}
					});	
					dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
					break;
			// Starts part two from a clean screen: it clears the guess history and the three
			// result columns, then fixes the secret.
			case 6: 			
				
				revealAnswer = false;
			
				upperInfoText.setText("");
				history = new SpannableString("");
				
				((TextView)findViewById(R.id.k1)).setText("");	
	    		((TextView)findViewById(R.id.dots1)).setText("");	
	    		((TextView)findViewById(R.id.b1)).setText("");
			
				// A fixed secret makes each scripted guess below produce the result its dialog
				// text describes.
				secretCode = "3918";
				
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("So let's begin. What should our first guess be? " +
						"Well, it could be any random number. In theory you could guess the secret code even with the first guess (if the Luck is turned On in the Options). " +
						"However, the chances of guessing by chance are very, very slim, so we would do better if we follow up some kind of system " +
						"and work out the secret code ourselves.\n\n" + 
						"Considering that any number has equal chances of being the right one, it doesn't really matter what is our first guess is, " +
						"so lets start with the most simple one - 1234.\n\n" + 
						"Please enter \"1234\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						// The first guess that part two accepts is set only when OK is pressed,
						// just before the popup closes.
						expectedGuess = "1234";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Shown by the listener when the entry differs from expectedGuess; it repeats the
			// request without changing it, so the same guess is still expected.
			case 7:	
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Wrong number");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("Please enter \"" + expectedGuess + "\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Follows the scored "1234"; OK sets the next accepted guess.
			case 8:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("So, we have 2 REDs with guess \"1234\". Now we know that two of the digits of the " +
						"secret code are between 1 and 4. I wonder how many digits of the secret code are between 5 and 8...\n\n" + 
						"Let's find out -  please enter \"5678\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "5678";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Continue moves straight to step 10 with the popup still open, so no guess is
			// expected between these two steps.
			case 9: 
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("We have a BLUE one, nice! So not only one of the digits of the secret code is " +
						"between 5 and 8, but it is on the exact same position as in our guess of \"5678\"! Too bad we don't know which one it is... yet. :)\n\n" +
						"But there is something even more interesting with the result we got from our first two guesses. On our first guess we got 2 REDs " +
						"and on our second guess we got 1 BLUE. This makes 3 in total. But the secret code has 4 digits?! So where is the forth?\n\n" + 
						"With our first two guesses we used all the numbers from 1 to 8, so the forth digit of the secret code is not between 1 and 8. " +
						"There is only one other possible number and it is 9. This is how we know that the secret code definitelly has the number 9 in it. :)");
				((Button)dialogView.findViewById(R.id.But1)).setText("Continue");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						showStep(10);
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Sets up the zero-substitution check; OK makes "0234" the next accepted guess.
			case 10:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("So how should we proceed with our third guess? There are many options, of course. We have three goals at this point:\n" + 
						"1. Find out which the two REDs from our first guess are and find their right positions.\n" + 
						"2. Find out which the BLUE one from our second guess is and\n" + 
						"3. Find out the position of the number 9 in the secret code.\n\n" +
						"We may proceed with any of those three tasks as we like. The really good players would pursue all the tasks simultaneously, " +
						"limiting the required attempts to minimum, but this is a basic tutorial, so we will do it step by step.\n\n" + 
						"Let's start with the first one. How can we find out which are the two REDs from our first guess? Well, by method of elimination. " +
						"We know that the secret code could not contain 0, right? So we could replace one of the digits with 0 and see if this changes the result.\n\n" + 
						"Let's try this with the first digit -  please enter \"0234\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "0234";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Next check moves the zero to the second position.
			case 11:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("Well, we got only 1 RED this time, so now we know that the number 1, which we replaced " +
						"with the 0, is one of the REDs. Now we have to find the other one, so let's continue with the second digit.\n\n" + 
						"Please enter \"1034\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "1034";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Next check moves the zero to the third position.
			case 12:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("2 REDs again. This means that the number 2 is not one of the REDs from \"1234\". " +
						"Guess what our next guess is? That's right - \"1204\", to check the number 3.\n\n" + 
						"Please enter \"1204\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess  = "1204";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Next guess swaps the two found REDs.
			case 13:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("Again the REDs decreased to only 1. So now we know that the number 3 is the " +
						"other RED in \"1234\".\n\n" + 
						"So the two REDs are 1 and 3. Now we have to find their proper positions so let's swap them around and see if they turn BLUE.\n\n" + 
						"The number 1 has been only in first position, the number 3 has been only in third position. We know that 2 and 4 are not present in the secret code, " +
						"so they could serve as blank charecters, just like the 0.\n\n" + 
						"So let's try this - 3124." +
						"Please enter \"3124\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "3124";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Next guess moves the 1 to the third position.
			case 14:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("OK, we got 1 BLUE. This means we got at least one of them right. The question is - which one?\n\n" +
						"We can easily check that by moving one of them to the next position and comparing the results. Lets asume that the BLUE one is the 3. " +
						"The chances for that are 50:50. So let's move the 1 to its next unchecked position, which happens to be the third one.\n\n" +
						"Please enter \"3214\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "3214";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// Next guess is the final one, which the listener scores as four BLUEs.
			case 15:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Part 2");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("2 BLUEs! Alright! So 3 is in first position and 1 is in third position in the secret code!\n\n" +
						"We also know that the secret code has a 9 and that its forth digit is in the exactly same position as in \"5678\". So there are only two other " +
						"posible combinations which match those criteria (depending on where we put the 9) and they are \"3918\" and \"3619\".\n\n" +
						"The chances are again 50:50, so lets just try the first one. " +
						"Please enter \"3918\" and click the [\u2713] button when done.");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						expectedGuess = "3918";
						
						popupWindow.dismiss();
					}
				});	
				dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
				break;
			// End of the tutorial. OK returns the screen to reveal mode with the coloured history,
			// and Play Again restarts the activity.
			case 16:
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Success!");
				((TextView)dialogView.findViewById(R.id.TV2)).setText("We got it, again! Even though we were a bit lucky, we cracked that code like a Boss! :D\n\n" +
						"So that is basically what this game is all about - using your brain and cracking some code. Now you should be able to take on the AI on the easier settings " +						"without much problem.\n\n" +
						"If you like this app and want to contribute to its development or translation to your language, please let me know. I would appreciate any help.\n\n" +
						"You may also want to check my other apps on the market, might find them interesting.\n\n" +						
						"Now go beat the AI or some friend! Good luck! :)");
				((Button)dialogView.findViewById(R.id.But1)).setText("OK");
				dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						// Clearing expectedGuess together with restoring revealAnswer stops
						// further guesses from being checked against the script or parsed as a
						// step code.
						expectedGuess  = "";
						
						revealAnswer = true;
						
						upperInfoText.setText(history);
						
						popupWindow.dismiss();
					}
				});	
				// The only step that shows the second button, which is why every other case hides
				// it.
				dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
				((Button)dialogView.findViewById(R.id.But2)).setText("Play Again");
				dialogView.findViewById(R.id.But2).setOnClickListener(new OnClickListener() {		

					@Override
					public void onClick(View v) {
						
						SoundEffects.playClick();
						
						popupWindow.dismiss();
						
						// Restarting rebuilds the activity, which starts the tutorial again at
						// step 1 with a new random secret.
						restartActivity();
					}
				});	
				break;
		}
		
		// These three calls run after every case: set the backdrop, scroll the dialog text to its
		// top so long step text starts at the beginning, and show the popup centred on the ml
		// view.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
		((ScrollView)dialogView.findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_UP);
		popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0, 0);
		
		// The ad container inside the dialog is set up again each time a step is shown.
		AdLoader.init(activity, activity, (ViewGroup) dialogView.findViewById(R.id.adlayout));
	}
}
