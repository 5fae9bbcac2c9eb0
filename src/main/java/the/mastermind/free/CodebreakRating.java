/*
 * Runs a timed, rated code-breaking mode. onCreate builds the candidate list, picks the secret
 * from it and, after a short delay, shows the intro popup, whose Go button starts the
 * once-a-second timer. Each OK press scores the guess against the secret, removes candidates that
 * would give different feedback, and appends guess, feedback and candidates left to the history
 * columns. A full match stops the timer and opens the rating popup, which saves the game and shows
 * the averages. onPause and onResume move paused time into pausedTotal so it is not counted in
 * elapsedTime.
 */
package the.mastermind.free;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class CodebreakRating extends GameActivity 
{
	/**
	 * The guess just submitted, with each digit coloured blue for a right-place match or red for a
	 * digit found elsewhere in the secret.
	 */
	private SpannableString 	currentGuessSpans = new SpannableString("");
	/**
	 * Every coloured guess so far, joined by newlines; it replaces the plain history text once the
	 * code is solved.
	 */
	private SpannableString 	historySpans = new SpannableString("");
	
	private String currentGuess = "", secretCode = "", timeText;
	private long startTime;
	public long elapsedTime;
	/**
	 * pausedTotal is subtracted from the elapsed time; pauseStart is 0 except between onPause and
	 * the next onResume.
	 */
	public long pausedTotal = 0, pauseStart = 0;
	
	public final Handler timerHandler = new Handler();
	public final Handler helpHandler = new Handler();
	/**
	 * Runs one second after a press on the info button. If the press is still pending it shows a
	 * toast and clears the flag, so the later release does not open help.
	 */
	public final Runnable helpRunnable = new Runnable() {
		@Override
		public void run() {
			if(pendingFlag )
			{
				Toast.makeText(getApplicationContext(), "Not in this mode! ;)", Toast.LENGTH_SHORT).show();
			}
			pendingFlag = false;
		}
	};
	/**
	 * elapsedTime = now - (startTime + pausedTotal). For example, with a start of 10000, now 25000
	 * and 3000 paused, the timer shows 12000 ms. The runnable reposts itself every second until
	 * removeCallbacks stops it.
	 */
	private Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			long now = System.currentTimeMillis();
			elapsedTime = now - (startTime + pausedTotal);
			((TextView)findViewById(R.id.timer1)).setText(formatTime(elapsedTime));
			timerHandler.postDelayed(this, 1000);
		}
	};
	String averageTime;
	String averageAttempts;
	int ratingLevel;
	
	/**
	 * Fills the shared dialogView for the given mode, then shows popupWindow centred on the main
	 * layout. Mode 0 changes no text but still shows the popup.
	 */
	public void showRatingDialog(int mode)
	{
		switch(mode)
		{
			case 0:
			break;
			case 1: // Intro dialog
				((TextView)dialogView.findViewById(R.id.TV1)).setText("Get Rated");
				((TextView)dialogView.findViewById(R.id.TV2)).setText(
			"In this mode your goal is to try and break a random secret code as fast "
		+"and with as few attempts as possible. "
		
		+"The average scores of your last 10 games represent your Fast Thinker (average time) and Deep Thinker (average attempts) ratings, "
		+"which you could share and compare with your friends."
		
		+"\n\nThe right column shows the number of possible combinations left, if"
		+" you fully and correctly consider the feedback from all your attempts so far. "
		+"This is actually very hard for a person to do in real time, but if an attempt does not decrease "
		+"the possible combinations, then it was not really useful.\n\nHave fun and good luck!");						
	    		((TextView)dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
	    		((Button)dialogView.findViewById(R.id.But1)).setText("Go!");
	    		dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						SoundEffects.playClick();
						popupWindow.dismiss();
						// The timer starts only here, when the player dismisses the intro.
						// Removing pending callbacks first keeps a second, parallel timer chain
						// from starting.
						startTime = System.currentTimeMillis(); 
						pausedTotal = 0;
						timerHandler.removeCallbacks(timerRunnable);				
						timerHandler.postDelayed(timerRunnable, 100);
						
					}});
	    		dialogView.findViewById(R.id.But2).setVisibility(View.GONE);
			break;			
			case 2:
				// 1. Calculate ratings
				RatingCalculator scoreKeeper = new RatingCalculator(this);
				scoreKeeper.open();
				// The score is saved before the averages are read, so the averages include this
				// game.
				scoreKeeper.saveScore(elapsedTime, roundCount, digitCount);
	    		// Type 1 gives the average time in milliseconds as a numeric string, which
	    		// Long.parseLong below needs. Type 2 gives the average attempts.
	    		averageTime = scoreKeeper.getAverage(digitCount, 1);
	    		averageAttempts = scoreKeeper.getAverage(digitCount, 2);
	    		// When there is still room for more scores, the ratings count as preliminary. Such
	    		// a score never shows the highscore headline, and it offers the share button.
	    		boolean preliminaryScore = scoreKeeper.hasRoomForScore(digitCount);
	    		ratingLevel = scoreKeeper.getRank(digitCount, averageTime, averageAttempts);
	    		scoreKeeper.close();
	    		
				// 2. Popup
				timeText = formatTime(elapsedTime);		
	    		
	    		if(ratingLevel != 0 && !preliminaryScore)
	    		{
					((TextView)dialogView.findViewById(R.id.TV1)).setTextColor(getResources().getColor(R.color.blue));
					((TextView)dialogView.findViewById(R.id.TV1)).setText("NEW HIGHSCORE!");
				}
				else
					((TextView)dialogView.findViewById(R.id.TV1)).setText("Your score");
	    		        	
	        	int red = getResources().getColor(R.color.red);
	        	int green = getResources().getColor(R.color.green);
	        	int blue = getResources().getColor(R.color.blue);
	        	SpannableString averageTimeSpans = new SpannableString(""+formatTime(Long.parseLong(averageTime)));	        	
	        	SpannableString averageAttemptsSpans = new SpannableString(""+averageAttempts);
	        	
	        	// ratingLevel 2 marks a new time best, 1 a new attempts best and 3 both, so each
	        	// average turns blue only for its own record.
	        	averageTimeSpans.setSpan(new ForegroundColorSpan(ratingLevel==2 || ratingLevel==3 ? blue : red), 0, averageTimeSpans.toString().length(), 0);		
	     		averageAttemptsSpans.setSpan(new ForegroundColorSpan(ratingLevel==1 || ratingLevel==3 ? blue : red), 0, averageAttemptsSpans.toString().length(), 0);
	     		
        		SpannableString averageText = new SpannableString(TextUtils.concat(
	     			"\n\nAverage time: ",
	     			averageTimeSpans, 
	     			preliminaryScore ? " (preliminary)" : "", 
	     			"\nAverage attempts: ",
	     			averageAttemptsSpans,
	     			!preliminaryScore ? "" : " (preliminary)",
	     			preliminaryScore ? "\n\nYou must play at least 10 games to get your accurate ratings." : ""));  
	        	
	     		SpannableString specialText;
	     		
				switch(ratingLevel)
				{
					case 0: // No new highscore
									
					break;
					case 1: // New Deep Thinking highscore
			
					specialText = new SpannableString("\n\nYou just got a new highscore for Deep Thinking!");
					// Index 35 is just past "\n\nYou just got a new highscore for " (2 + 33
					// characters), and the end at length-1 leaves the final "!" uncoloured.
					specialText.setSpan(new ForegroundColorSpan(blue), 35, specialText.toString().length()-1, 0);
					averageText = new SpannableString(TextUtils.concat(averageText, specialText));

					break;				
					case 2: // New Fast Thinking highscore

						specialText = new SpannableString("\n\nYou just got a new highscore for Fast Thinking!");
						specialText.setSpan(new ForegroundColorSpan(blue), 35, specialText.toString().length()-1, 0);
						averageText = new SpannableString(TextUtils.concat(averageText, specialText));

					break;
					case 3: // New highscore for both ratings
						
						specialText = new SpannableString("\n\nYou just got a new highscore for Fast Thinking AND Deep Thinking at the same time! Very good!");
						// 35 to 66 covers exactly "Fast Thinking AND Deep Thinking" (31
						// characters).
						specialText.setSpan(new ForegroundColorSpan(blue), 35, 66, 0);
						averageText = new SpannableString(TextUtils.concat(averageText, specialText));				
					break;			
				}
				
				if(preliminaryScore) // Ask for sharing preliminary score
				{
					dialogView.findViewById(R.id.But3).setVisibility(View.VISIBLE);  
					Typeface tf = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
					((Button)dialogView.findViewById(R.id.But3)).setTypeface(tf, Typeface.BOLD);
					dialogView.findViewById(R.id.But3).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) 
						{
							SoundEffects.playClick();
							   // The "store" extra chooses which store string ends the shared
							   // text. A missing value or one other than 1 to 4 falls back to the
							   // play string.
							   int storeIndex = getIntent().getExtras().getInt("store", 1);
					   		   String store;
					   		   switch(storeIndex)
					   		   {
					   			case 1: store = getResources().getString(R.string.play);  		break;
					   			case 2: store = getResources().getString(R.string.amazon);		break;
					   			case 3: store = getResources().getString(R.string.slideme);		break;
					   			case 4: store = getResources().getString(R.string.getjar);		break;	
					   			default: store = getResources().getString(R.string.play);  	
					   		   }
					   		   shareScore("My Highscore on The Mastermind!", 
									        "I just got new highscore on The Mastermind!\n\n"+
									        "My ratings in "+digitCount+" digits mode are:\n"
									     	+"Average time: "+formatTime(Long.parseLong(averageTime))+"\n"
									     	+"Average attempts: "+averageAttempts+"\n"
									     	+"\nThink you can beat that? :P\n"+store);
							
						}});
				}    
				
	    		
	    		((TextView)dialogView.findViewById(R.id.TV2)).setText("("+digitCount+" digits)\n\nTime: "+timeText+"\nAttempts: "+roundCount);     		
	    		((TextView)dialogView.findViewById(R.id.TV2)).append(averageText);
	    		((TextView)dialogView.findViewById(R.id.TV2)).setGravity(Gravity.CENTER);
	    		
	    		((Button)dialogView.findViewById(R.id.But1)).setText("OK");
	    	    dialogView.findViewById(R.id.But1).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						SoundEffects.playClick();
						popupWindow.dismiss();
					}});
	    	    
	    	    // But2 was hidden by the intro dialog, so it must be made visible again here.
	    	    dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
	    	    ((Button)dialogView.findViewById(R.id.But2)).setText("Play Again");
	    	    dialogView.findViewById(R.id.But2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) 
					{
						SoundEffects.playClick();
						popupWindow.dismiss();
						// The popup is dismissed before the activity restarts.
						restartActivity();
					}});
			break;
		}	
			// Applies to every mode, so each branch only fills in texts and listeners.
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background)); 
			popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0,0); 
	}
		
	public void shareScore(String subject, String text)
	{
		// Sends a plain-text share intent through a chooser titled "Share your score:".
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	
		startActivity(Intent.createChooser(intent,"Share your score:"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);  	
		setContentView(R.layout.game);
		hintMode = 3;
		// initViews looks up views from the layout, so it must come after setContentView.
		initViews(); // After setContentView()
		headerView1.setText("Player");
		headerView2.setText("Progress");
		
		setupDialog();
		answerCandidates = CombinationGenerator.generateCombinations(digitCount);
		// The secret is drawn from the same list that the candidate counter later prunes, so it is
		// always one of the counted combinations.
		secretCode = answerCandidates.get(random.nextInt(answerCandidates.size()));	
		((TextView)findViewById(R.id.timer2)).setText("("+answerCandidates.size()+"\u2193)");
		findViewById(R.id.fb2).setVisibility(View.GONE);
		
		// A quick tap opens the help activity on release. Holding for one second lets helpRunnable
		// fire, which shows the toast and clears pendingFlag, so the release then does nothing.
		// Returning false leaves the event unconsumed.
		infoButton.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					helpHandler.postDelayed(helpRunnable, 1000);	
					pendingFlag = true ;
				}
				 
				 if (event.getAction() == MotionEvent.ACTION_UP)
				 {
					 if (pendingFlag )
					 {
						 pendingFlag = false ;
						 helpHandler.removeCallbacks(helpRunnable);
						 startActivity(new Intent("the.mastermind.free.HELP"));
					 }
				 }
				 return false ;
			}});
	    
	    // OK button
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Returns early while findFirstEmptySlot() is below digitCount.
				if(findFirstEmptySlot()<digitCount)
					return;
				SoundEffects.playClick();
				okButton.setBackgroundResource(R.drawable.stroke_rect);	
				int countA = 0, countB = 0;
				
				currentGuess = "";
				for(int i=0; i<digitCount;++i)
					currentGuess+=guessedNumbers[i];
				currentGuessSpans = new SpannableString(currentGuess);
				
				// Each guess position is compared with every secret position. For secret "1234"
				// and guess "1325", the 1 gives A, the 3 and 2 each give B and the 5 nothing, so
				// A=1 and B=2.
				for(int i=0; i<digitCount; i++) // For all guess positions
					for(int j=0; j<digitCount; j++) // For all secret positions
						if(currentGuess.charAt(i) == secretCode.charAt(j))
							if(i == j)
							{
								countA++;
								currentGuessSpans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), i, i+1, 0);
							}
							else
							{
								countB++;	
								currentGuessSpans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), i, i+1, 0);
							}
			
		
				// Eliminate the candidates that do not fit this feedback
				if(answerCandidates.size()>0)
				{
					// These are the same counts as countA and countB, worked out again from the
					// real secret, as the feedback each candidate must reproduce.
					int guessesA= 0;
					int guessesB= 0;
					for(int i=0; i<digitCount; i++) // For all guess positions
						for(int j=0; j<digitCount; j++) // For all secret positions
							if(currentGuess.charAt(i) == secretCode.charAt(j))
								if(i == j)
									guessesA++;
								else
									guessesB++;
					
					// A solved guess empties the list, so the progress column shows 0.
					if(guessesA == digitCount)
						answerCandidates.clear();
					
					// Iterating from the end keeps remove(k) from shifting entries that have not
					// been checked yet.
					for(int k=answerCandidates.size()-1; k>=0; --k)
					{
						int countCandA= 0;
						int countCandB= 0;
						
						// The candidate takes the secret's role in the same nested comparison,
						// giving the feedback it would produce if it were the code.
						for(int i=0; i<digitCount; i++) // For all guess positions
							for(int j=0; j<digitCount; j++) // For all candidate positions
								if(answerCandidates.get(k).charAt(j) == currentGuess.charAt(i))
									if(i == j)
										countCandA++;
									else
										countCandB++;
					
						// Keep every candidate that gives the same feedback
						if(countCandA==guessesA && countCandB==guessesB)
							continue;
						
						answerCandidates.remove(k);
					}					

				}
				// A newline goes before each entry except the first, so every column stays
				// line-aligned with the guesses.
				upperInfoText.append((upperInfoText.getText().equals("") ? "" : "\n")+currentGuess);
				lowerInfoText.append((lowerInfoText.getText().equals("") ? "" : "\n")+answerCandidates.size());
	
				((TextView)findViewById(R.id.k1)).append((((TextView)findViewById(R.id.k1)).getText().equals("") ? "" : "\n")+countB);	
				((TextView)findViewById(R.id.dots1)).append(((TextView)findViewById(R.id.dots1)).getText().equals("") ? ":" : "\n:");
				((TextView)findViewById(R.id.b1)).append((((TextView)findViewById(R.id.b1)).getText().equals("") ? "" : "\n")+countA);
				
				historySpans = new SpannableString(TextUtils.concat(historySpans, (historySpans.toString().equals("") ? "" : "\n"), currentGuessSpans)); 
				// Posted so that the scroll runs after the appended lines are laid out.
				scrollView.post(new Runnable() {            
		            public void run() {
		                scrollView.fullScroll(View.FOCUS_DOWN);        
		            }
		       });
				// resetGame runs after every submission, before the win check.
				resetGame();
				
				// The gameOver flag makes sure the timer stop and rating run once, even if OK
				// is tapped again after the win.
				if(countA == digitCount && !gameOver) // Execute only once
				{
					gameOver = true;
					// Swaps the plain guess list for the coloured history only when the game is
					// won.
					upperInfoText.setText(historySpans);
					timerHandler.removeCallbacks(timerRunnable);		
					showRatingDialog(2);
				}
			}});
		
		/*************************************************************** 
		 * Popup with instructions thread***************************** 
		 ***************************************************************/
		new Thread()
		{
		    // Sleeps 200 ms off the UI thread, then moves to the UI thread to set up and show the
		    // intro popup, so onCreate itself never blocks.
		    public void run () 
		    {
		      try {
				sleep(200);
		      } catch(java.lang.InterruptedException ie) {
		    	  ie.printStackTrace();
		      }
		    	runOnUiThread(new Runnable() 
		      {
		    	  @Override
		    	  public void run() 
		    	  {
		    		setupDialog();
		    		showRatingDialog(1); 		
		    	  }
		    	});
		    }
		 }.start();		
		
	}
	

	@Override
	protected void onPause()
	{
		super.onPause();
		// Records when the pause began, for onResume to measure. The timer is stopped so it
		// doesn't update while the activity is in the background.
		pauseStart = System.currentTimeMillis();
		timerHandler.removeCallbacks(timerRunnable);		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// pauseStart stays 0 until the first onPause. The first onResume therefore adds no paused
		// time and doesn't start the timer, which begins with the intro's Go button and stops
		// when the code is solved.
		if(pauseStart != 0)
		{
			// For example, a pause at 50000 and a resume at 58000 add 8000 ms to pausedTotal.
			pausedTotal += System.currentTimeMillis() - pauseStart;
			pauseStart = 0;
			// A startTime of 0 means Go was never pressed. Once gameOver is set, the final time
			// must stay frozen.
			if(startTime != 0 && !gameOver)
				timerHandler.postDelayed(timerRunnable, 1000);		
		}
	}
}
