/*
 * Runs one guessing screen of a digit code game: the player taps digit buttons to fill four or
 * five slots, and taps a filled slot to clear it. initViews reads the mode from the launching
 * intent and from preferences, builds the candidate code lists, and wires every digit button and
 * slot to onClick. It must run before resetGame or updateOkButton, which use the views it looks
 * up. The guess is kept twice, as slot text and in guessedNumbers with -1 marking an empty place,
 * and onClick keeps the two in step. The back key opens a quit popup whose Play Again choice sets
 * tryAgain, and onDestroy uses that flag to relaunch the same intent.
 */
package the.mastermind.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

public class GameActivity extends Activity implements View.OnClickListener {

	/**
	 * Slot views show either a digit or "_". findFirstEmptySlot and onClick treat exactly "_" as
	 * empty, so any other placeholder text breaks slot detection.
	 */
	public TextView headerView1, headerView2, firstSlot, secondSlot, thirdSlot,
			fourthSlot, fifthSlot, gameTimerView, bonusTimerView,
			upperInfoText, lowerInfoText;
	public Button digitButton1, digitButton2, digitButton3, digitButton4,
			digitButton5, digitButton6, digitButton7, digitButton8,
			digitButton9, digitButton10, okButton, infoButton;
	/**
	 * The slot code handles a digitCount of 4 or 5. roundCount counts resetGame calls and,
	 * together with hintMode, decides when digit 0 may be entered.
	 */
	public int clickedDigit, gameTime, bonusTime,
			roundCount, shadowRadius, digitCount, shadowColor, redColor, blueColor, greenColor, currentIndex;
	int hintMode;

	/**
	 * Passed to AdLoader.init in onBackPressed.
	 */
	public Activity activity = this;
	public SharedPreferences prefs;
	public ScrollView scrollView;
	boolean gameStarted;
	public boolean revealAnswer;
	boolean tryAgain;
	boolean gameOver, pendingFlag;

	public View dialogView;

	int algorithm,luck;

	public PopupWindow popupWindow;

	public Random random = new Random();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

	}
	
	/**
	 * Formats as minutes:seconds with seconds zero-padded and minutes taken modulo 60, so 125000
	 * ms gives "2:05", and 3725000 ms (62 minutes 5 seconds) also gives "2:05".
	 */
	static String formatTime(long milliseconds) {
		int seconds = (int) (milliseconds / 1000) % 60;
		int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
		
		return ""+minutes+":"+(seconds<10?"0":"")+seconds;
	}
	public boolean filled = false;
	
	/**
	 * Holds one entry per slot: the placed digit (0 to 9), or -1 for empty. In four-digit mode
	 * onClick never writes the fifth entry, because placement requires an index below digitCount.
	 */
	public int[] guessedNumbers = { -1, -1, -1, -1,-1 };

	/**
	 * Both lists start as the full list of distinct-digit codes of digitCount length (3024 for
	 * four digits, 15120 for five) and are built separately in initViews.
	 */
	public List<String> answerCandidates,guessCandidates;
	
	/**
	 * Starts a new round: restores each digit button's look and clickability, blanks the visible
	 * slots and their guessedNumbers entries, and advances roundCount, which the digit-0 rule in
	 * onClick reads.
	 */
	public void resetGame(){
		styleView(digitButton1);
		styleView(digitButton2);
		styleView(digitButton3);
		styleView(digitButton4);
		styleView(digitButton5);
		styleView(digitButton6);
		styleView(digitButton7);
		styleView(digitButton8);
		styleView(digitButton9);
		styleView(digitButton10);
		
		firstSlot.setText("_");
		secondSlot.setText("_");
		thirdSlot.setText("_");
		fourthSlot.setText("_");
		if(digitCount==5){
			fifthSlot.setText("_");
		}
		currentIndex = 0;
		// Only the first digitCount entries are cleared; in four-digit mode the fifth entry is
		// never set by onClick, so it is already -1.
		for (int i = 0; i < digitCount; i++) {
			guessedNumbers[i] = -1;
		}	
		
		roundCount++;
	}
	
	/**
	 * Uses shadowRadius and shadowColor as set in initViews; if it is called before initViews,
	 * both are 0 and no visible shadow is drawn.
	 */
	public void styleView(TextView tv){
		tv.setTypeface(tv.getTypeface());
		tv.setTextColor(getResources().getColor(R.color.green));
		tv.setShadowLayer(shadowRadius, 0, 0, shadowColor);
			tv.setBackgroundResource(R.drawable.stroke_rect);
			tv.setClickable(true);
	}
	
	/**
	 * Inflates the popup used by the quit dialog; the window fills the screen and is created
	 * non-focusable (last argument false). onBackPressed refills its texts and listeners each time
	 * it opens.
	 */
	public void setupDialog(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.dialog, null, false);
		popupWindow = new PopupWindow(dialogView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, false);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		Button tempButton = (Button)dialogView.findViewById(R.id.But1);
		tempButton.setTypeface(font);
		TextView tempTV = (TextView)dialogView.findViewById(R.id.TV1);
		tempTV.setTypeface(font);
		tempButton = (Button)dialogView.findViewById(R.id.But1);
		tempButton.setTypeface(font);
		tempButton = (Button)dialogView.findViewById(R.id.But2);
		tempButton.setTypeface(font);
		tempButton = (Button)dialogView.findViewById(R.id.But3);
		tempButton.setTypeface(font);
		
		int textColor = getResources().getColor(R.color.green);
		tempTV = (TextView)dialogView.findViewById(R.id.TV1);
		tempTV.setTextColor(textColor);
		tempTV = (TextView)dialogView.findViewById(R.id.TV2);
		tempTV.setTextColor(textColor);
		tempButton = (Button)dialogView.findViewById(R.id.But1);
		tempButton.setTextColor(textColor);
		tempButton = (Button)dialogView.findViewById(R.id.But2);
		tempButton.setTextColor(textColor);
		tempButton = (Button)dialogView.findViewById(R.id.But3);
		tempButton.setTextColor(textColor);
		
		tempTV = (TextView)dialogView.findViewById(R.id.TV1);
		tempTV.setShadowLayer(10, 0, 0, Color.BLACK);
		tempTV = (TextView)dialogView.findViewById(R.id.TV2);
		tempTV.setShadowLayer(10, 0, 0, Color.BLACK);
		tempButton = (Button)dialogView.findViewById(R.id.But1);
		tempButton.setShadowLayer(10, 0, 0, Color.BLACK);
		tempButton = (Button)dialogView.findViewById(R.id.But2);
		tempButton.setShadowLayer(10, 0, 0, Color.BLACK);
		tempButton = (Button)dialogView.findViewById(R.id.But3);
		tempButton.setShadowLayer(10, 0, 0, Color.BLACK);
	}
	
	/**
	 * Returns the index 0 to 4 of the first slot whose text is "_", or 5 when there is none; it
	 * reads the views, not guessedNumbers. In four-digit mode a full row returns 4 or 5 depending
	 * on the fifth slot's text, and callers only compare the result against digitCount, so either
	 * value counts as full.
	 */
	public int findFirstEmptySlot(){
		int temp = 5;		
		if (firstSlot.getText().equals("_")) {
			temp = 0;
		}else if (secondSlot.getText().equals("_")) {
			temp = 1;
		}else if (thirdSlot.getText().equals("_")) {
			temp = 2;
		}else if (fourthSlot.getText().equals("_")) {
			temp = 3;
		}else if (fifthSlot.getText().equals("_")) {
			temp = 4;
		}else{
			temp = 5;
		}
		return temp;
	}
	/**
	 * Reads the settings, builds the candidate lists, looks up and styles the views, and registers
	 * this activity as the click listener for the ten digit buttons and five slots.
	 */
	@SuppressWarnings("deprecation")
	public void initViews(){
		SoundEffects.load(getApplicationContext());
		View adLayout = findViewById(R.id.adlayout);
		adLayout.setVisibility(View.GONE);
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream (AudioManager .STREAM_MUSIC);
		setupDialog();
		redColor = getResources().getColor(R.color.red);
		greenColor =  getResources().getColor(R.color.green);
		blueColor =  getResources().getColor(R.color.blue);
		// Game and bonus times are stored as strings in preferences. A non-numeric value throws
		// NumberFormatException, and the catch then falls back to defaults for every setting,
		// discarding the intent values as well.
		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Intent i = getIntent();
			algorithm = i.getIntExtra("alg", 1);
			gameTime = Integer.parseInt(prefs.getString("game_time", "3"));
			bonusTime = Integer.parseInt(prefs.getString("bonus_time", "10"));
			prefs.getString("bg", "running");
		revealAnswer =	i.getBooleanExtra("reveal", false);
		digitCount = i.getIntExtra("digits", 4);
		luck= i.getIntExtra("luck", 2);
			} catch (Exception e) {
				e.printStackTrace();
				algorithm = 1;
				gameTime =3;
				bonusTime =10;
				revealAnswer = false;
				digitCount = 4;
				luck= 1;
			}
		// Built after the try so that digitCount is settled; a digitCount above 9 yields empty
		// lists, since no longer string of distinct digits exists.
		answerCandidates = CombinationGenerator.generateCombinations(digitCount);
		guessCandidates = CombinationGenerator.generateCombinations(digitCount);
		
		gameTimerView = (TextView)findViewById(R.id.timer1);
		bonusTimerView = (TextView)findViewById(R.id.timer2);
		digitButton1 = (Button) findViewById(R.id.button1);
		digitButton2 = (Button) findViewById(R.id.button2);
		digitButton3 = (Button) findViewById(R.id.button3);
		digitButton4 = (Button) findViewById(R.id.button4);
		digitButton5 = (Button) findViewById(R.id.button5);
		digitButton6 = (Button) findViewById(R.id.button6);
		digitButton7 = (Button) findViewById(R.id.button7);
		digitButton8 = (Button) findViewById(R.id.button8);
		digitButton9 = (Button) findViewById(R.id.button9);
		digitButton10 = (Button) findViewById(R.id.button10);
		infoButton = (Button) findViewById(R.id.info);
		okButton = (Button) findViewById(R.id.buttonOK);
		firstSlot = (TextView) findViewById(R.id.show1);
		secondSlot = (TextView) findViewById(R.id.show2);
		thirdSlot = (TextView) findViewById(R.id.show3);
		fourthSlot = (TextView) findViewById(R.id.show4);
		fifthSlot = (TextView) findViewById(R.id.show5);
		headerView1 = (TextView) findViewById(R.id.textView1);
		headerView2 = (TextView) findViewById(R.id.textView2);
		scrollView = (ScrollView)findViewById(R.id.scrollView1);
		upperInfoText = (TextView)findViewById(R.id.text1);
		lowerInfoText = (TextView)findViewById(R.id.text2);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		headerView1.setTypeface(font);
		headerView2.setTypeface(font);
		gameTimerView.setTypeface(font);
		bonusTimerView.setTypeface(font);
		upperInfoText.setTypeface(font);
		lowerInfoText.setTypeface(font);	
		TextView temptv = (TextView)findViewById(R.id.b1);
		temptv.setTypeface(font);
		temptv = (TextView)findViewById(R.id.k1);
		temptv.setTypeface(font);
		temptv = (TextView)findViewById(R.id.dots1);
		temptv.setTypeface(font);
		temptv = (TextView)findViewById(R.id.b2);
		temptv.setTypeface(font);
		temptv = (TextView)findViewById(R.id.k2);
		temptv.setTypeface(font);
		temptv = (TextView)findViewById(R.id.dots2);
		temptv.setTypeface(font);
		
		digitButton1.setTypeface(font);
		digitButton2.setTypeface(font);
		digitButton3.setTypeface(font);
		digitButton4.setTypeface(font);
		digitButton5.setTypeface(font);
		digitButton6.setTypeface(font);
		digitButton7.setTypeface(font);
		digitButton8.setTypeface(font);
		digitButton9.setTypeface(font);
		digitButton10.setTypeface(font);
		infoButton.setTypeface(font, Typeface.BOLD);
		okButton.setTypeface(font);
		int textColor = getResources().getColor(R.color.green);
		digitButton1.setTextColor(textColor);
		digitButton2.setTextColor(textColor);
		digitButton3.setTextColor(textColor);
		digitButton4.setTextColor(textColor);
		digitButton5.setTextColor(textColor);
		digitButton6.setTextColor(textColor);
		digitButton7.setTextColor(textColor);
		digitButton8.setTextColor(textColor);
		digitButton9.setTextColor(textColor);
		digitButton10.setTextColor(textColor);
		okButton.setTextColor(textColor);
		infoButton.setTextColor(textColor);
		gameTimerView.setTextColor(textColor);
		bonusTimerView.setTextColor(textColor);
		headerView1.setTextColor(textColor);
		headerView2.setTextColor(textColor);
		upperInfoText.setTextColor(textColor);
		lowerInfoText.setTextColor(textColor);
		
		temptv = (TextView)findViewById(R.id.b1);
		temptv.setTextColor(getResources().getColor(R.color.blue));
		temptv = (TextView)findViewById(R.id.k1);
		temptv.setTextColor(getResources().getColor(R.color.red));
		temptv = (TextView)findViewById(R.id.dots1);
		temptv.setTextColor(getResources().getColor(R.color.green));
		temptv = (TextView)findViewById(R.id.b2);
		temptv.setTextColor(getResources().getColor(R.color.blue));
		temptv = (TextView)findViewById(R.id.k2);
		temptv.setTextColor(getResources().getColor(R.color.red));
		temptv = (TextView)findViewById(R.id.dots2);
		temptv.setTextColor(getResources().getColor(R.color.green));

		shadowRadius = 10;
		shadowColor = Color.BLACK;
		
		digitButton1.setShadowLayer(shadowRadius, 0, 0,shadowColor);
		digitButton2.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton3.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton4.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton5.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton6.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton7.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton8.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton9.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		digitButton10.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		infoButton.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		okButton.setShadowLayer(shadowRadius, 0, 0, shadowColor);
		lowerInfoText.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		upperInfoText.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		headerView1.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		headerView2.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		
		firstSlot.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		secondSlot.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		thirdSlot.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		fourthSlot.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		fifthSlot.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		
		gameTimerView.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		bonusTimerView.setShadowLayer(shadowRadius, 0, 0, Color.LTGRAY);
		
		temptv = (TextView)findViewById(R.id.b1);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		temptv = (TextView)findViewById(R.id.k1);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		temptv = (TextView)findViewById(R.id.dots1);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		temptv = (TextView)findViewById(R.id.b2);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		temptv = (TextView)findViewById(R.id.k2);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		temptv = (TextView)findViewById(R.id.dots2);
		temptv.setShadowLayer(shadowRadius, 0,0, Color.LTGRAY);
		
		firstSlot.setTypeface(font);
		secondSlot.setTypeface(font);
		thirdSlot.setTypeface(font);
		fourthSlot.setTypeface(font);
		fifthSlot.setTypeface(font);
		firstSlot.setTextColor(textColor);
		secondSlot.setTextColor(textColor);
		thirdSlot.setTextColor(textColor);
		fourthSlot.setTextColor(textColor);
		fifthSlot.setTextColor(textColor);
		
		digitButton1.setOnClickListener(this);
		digitButton2.setOnClickListener(this);
		digitButton3.setOnClickListener(this);
		digitButton4.setOnClickListener(this);
		digitButton5.setOnClickListener(this);
		digitButton6.setOnClickListener(this);
		digitButton7.setOnClickListener(this);
		digitButton8.setOnClickListener(this);
		digitButton9.setOnClickListener(this);
		digitButton10.setOnClickListener(this);
		// The slots get the same listener as the digit buttons; onClick tells them apart by their
		// parent layout.
		findViewById(R.id.show1).setOnClickListener(this);
		findViewById(R.id.show2).setOnClickListener(this);
		findViewById(R.id.show3).setOnClickListener(this);
		findViewById(R.id.show4).setOnClickListener(this);
		findViewById(R.id.show5).setOnClickListener(this);

		// The fifth slot is made visible only for five-digit codes; otherwise it keeps its layout
		// visibility but still listens for taps.
		if(digitCount==5){
			fifthSlot = (TextView)findViewById(R.id.show5);
			fifthSlot.setTypeface(font);
			fifthSlot.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces this screen with a fresh instance launched by the same intent, so the same extras
	 * apply. The no-animation flag and the zero transitions around finish suppress the switch
	 * animation.
	 */
	public void restartActivity(){
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	
	/**
	 * Shows the highlighted OK background once all digitCount slots are filled, and the plain one
	 * otherwise. The highlight is posted with zero delay, so it is applied on a later pass of the
	 * message queue rather than during the current click.
	 */
	public void updateOkButton(){
		if(findFirstEmptySlot()>=digitCount){
				okButton.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						okButton.setBackgroundResource(R.drawable.stroke_light_rect);
					}
				},0);
		}
		else{
			okButton.setBackgroundResource(R.drawable.stroke_rect);
		}
	}
	/**
	 * Opens the quit popup unless it is already showing, in which case the back key does nothing
	 * here. Each opening overwrites the dialog texts and replaces all three button listeners.
	 */
	@Override
	public void onBackPressed() {
		if (!popupWindow.isShowing()) {
            SoundEffects.playClick();
        	
        	AdLoader.init(activity, activity, (ViewGroup) dialogView.findViewById(R.id.adlayout));
      		((TextView)dialogView.findViewById(R.id.TV1)).setText("Quit?");
      		((TextView)dialogView.findViewById(R.id.TV2)).setText("Are you sure want to quit?");
	       		((Button)dialogView.findViewById(R.id.But1)).setText("Yes");
	       		dialogView.findViewById(R.id.But1).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
	            SoundEffects.playClick();
				popupWindow.dismiss();
				finish();
			}
       });
	      	
	      	((Button)dialogView.findViewById(R.id.But2)).setText("No");
	      	dialogView.findViewById(R.id.But2).setVisibility(View.VISIBLE);
	      	dialogView.findViewById(R.id.But2).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
	        	SoundEffects.playClick();
				popupWindow.dismiss();
			}
		});
		       	
		       	((Button)dialogView.findViewById(R.id.But3)).setText("Play Again");	
	      	dialogView.findViewById(R.id.But3).setVisibility(View.VISIBLE);
	      	dialogView.findViewById(R.id.But3).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
		            SoundEffects.playClick();
					popupWindow.dismiss();
					// Set before finish so that onDestroy relaunches this screen with the same
					// intent.
					tryAgain = true;
					finish();
				}
	       });
	    	
	        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.translucent_background));
	        popupWindow.showAtLocation((View) findViewById(R.id.ml), Gravity.CENTER, 0, 0);
		}
		}

	/**
	 * Binds the root layout through FocusBinder while the window has focus and unbinds it when
	 * focus is lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
			FocusBinder.bind(findViewById(R.id.ml),this);
		else{
			FocusBinder.unbind(findViewById(R.id.ml), this);
			
		}	
	}
		
	/**
	 * Handles taps on digit buttons and on slots. Digits toggle: a digit not yet placed goes into
	 * the first empty slot, and one already placed is removed from its slot. Tapping a filled slot
	 * clears it and unhighlights its digit button. Every path that changes the guess ends at
	 * updateOkButton.
	 */
	@Override
	public void onClick(View v) {
		// A view whose parent is the slot layout is a slot; anything else is treated as a digit
		// button.
		if (!(v.getParent().equals(findViewById(R.id.showLayout)))) {   // digit buttons
			TextView temp = ((TextView) v);
						// The button's label is parsed as its digit, so each label must be a plain
						// integer; the slot branch maps 0 to button10.
						clickedDigit = Integer.parseInt((String) temp.getText());
						// Digit 0 is refused with the error sound during round 0 when hintMode is
						// 1, and during rounds 0 and 1 when hintMode is 2; other modes allow it.
						if(clickedDigit==0&&roundCount==0&&hintMode==1)
						{
							SoundEffects.playError();
							return;
						}
						else if(clickedDigit==0&&(roundCount==0||roundCount==1)&&hintMode==2)
						{
							SoundEffects.playError();
							return;
						}

						else{
							currentIndex = findFirstEmptySlot();
							int placedSlot = -1;
							// Scans all five entries, so a digit placed anywhere in the row is
							// found regardless of digitCount. A digit is only placed when this
							// scan finds no match, so the row never holds duplicates.
							for (int i = 0; i < 5; i++) {
								if (guessedNumbers[i] == clickedDigit) {
									placedSlot = i;
								}
							}
							// If the row is full and the digit is not yet placed, the tap is
							// ignored without sound. With digitCount 4 and all four slots filled,
							// currentIndex is 4 or 5, and both are at least 4.
							if (currentIndex >= digitCount && placedSlot == -1) {
								return;
							}
							 SoundEffects.playClick();
							if (placedSlot == -1) {
								
								temp.setShadowLayer(5, 0, 0, Color.BLACK);
								v.setBackgroundResource(R.drawable.stroke_light_rect);
								// currentIndex is below digitCount here, so the array write and
								// the slot chosen by the switch both target the first blank view.
								guessedNumbers[currentIndex] = clickedDigit;
								
								switch (currentIndex) {
								case 0:
									firstSlot.setText(""
											+ clickedDigit);
									break;
								case 1:
									secondSlot.setText(""
											+ clickedDigit);
									break;
								case 2:
									thirdSlot.setText(""
											+ clickedDigit);
									break;
								case 3:
									fourthSlot.setText(""
											+ clickedDigit);
									break;
								case 4:
									fifthSlot.setText(""
											+ clickedDigit);
									break;
								}
								
								updateOkButton();

								return;
							}
							else{
								// A second tap on a placed digit blanks that slot and drops the
								// button highlight. Later slots keep their digits, leaving a gap
								// that the next placed digit fills first.
								switch (placedSlot) {
								case 0:
									guessedNumbers[placedSlot] = -1;
									firstSlot
											.setText("_");
									break;
								case 1:
									guessedNumbers[placedSlot] = -1;
									secondSlot
											.setText("_");
									break;
								case 2:
									guessedNumbers[placedSlot] = -1;
									thirdSlot
											.setText("_");
									break;
								case 3:
									guessedNumbers[placedSlot] = -1;
									fourthSlot
											.setText("_");
									break;
								case 4:
									guessedNumbers[placedSlot] = -1;
									fifthSlot
											.setText("_");
									break;
								}
								v.setBackgroundResource(R.drawable.stroke_rect);
							}
						}
		}
		
		
		else{ // slot views: clear the tapped slot and release its digit button
			TextView temp = ((TextView) v);
			
			 if (!(temp.getText().equals("_"))) {
				 SoundEffects.playClick();
				// The cleared digit is read from the slot text before the slot is blanked; the
				// loop below frees it in guessedNumbers, and currentIndex is refreshed to the
				// first blank slot.
				clickedDigit = Integer.parseInt((String) temp.getText());
				temp.setText("_");
				currentIndex = findFirstEmptySlot();
				// free the cleared digit wherever it is stored
				for (int i = 0; i < 5; i++) {
					if (guessedNumbers[i] == clickedDigit) {
						guessedNumbers[i] = -1;
					}
				}
					// Digits 1 to 9 map to button1 to button9, and 0 maps to button10.
					switch (clickedDigit) {
		 			case 1:
		 			{
		 				View temp2 = findViewById(R.id.button1);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 2:
		 			{
		 				View temp2 = findViewById(R.id.button2);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 3:
		 			{
		 				View temp2 = findViewById(R.id.button3);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 4:
		 			{	View temp2 = findViewById(R.id.button4);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 5:
		 			{	View temp2 = findViewById(R.id.button5);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 6:
		 			{	View temp2 = findViewById(R.id.button6);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 7:
		 			{	View temp2 = findViewById(R.id.button7);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 8:
		 			{	View temp2 = findViewById(R.id.button8);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 9:
		 			{	View temp2 = findViewById(R.id.button9);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			case 0:
		 			{	View temp2 = findViewById(R.id.button10);
		 				temp2.setBackgroundResource(R.drawable.stroke_rect);
		 				break;
		 			}
		 			default:
		 			break; 
		 			} // reset the matching digit button's background
						
			}
		 
		  	else{ // slot already empty
				// Returns before updateOkButton because nothing changed.
				return;
			 }
			
		}
		updateOkButton();
	}
	
	/**
	 * When Play Again has set tryAgain, relaunches with the intent that started this screen,
	 * keeping its alg, digits, reveal and luck extras.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tryAgain)
			startActivity(getIntent());
	}

}
