/*
 * Settings screen for a game against the computer, letting the player choose code length (4 or 5
 * digits), an algorithm (1 or 2), a reveal on/off toggle and one of four luck modes. loadSettings
 * reads the saved choices from the default SharedPreferences, highlights the matching buttons and
 * applies the shared font, colour and shadow styling. setupListeners then wires each option so a
 * click updates the field, moves the highlight and commits the new value at once, so the next
 * visit starts from it. The start button hands the current fields to the game activity as Intent
 * extras, and the tutorial button opens a separate screen.
 */
package the.mastermind.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class SetupPvAI extends Activity
{
	// 1 = luck for all, 2 = for me, 3 = for AI, 4 = disabled
	private int luck;
	/**
	 * Saved under "reveal"; true shows the button as "On" with the light stroke background.
	 */
	private boolean reveal;
	/**
	 * Only 4 or 5 are set by the buttons, and the value is passed to the game under "digits".
	 */
	private int digits;
	/**
	 * 1 pairs with the alg_cons button and 2 with alg_random; saved and passed under "alg".
	 */
	private int algorithm;
	/**
	 * Set in loadSettings and used by every listener to write changes, so loadSettings must run
	 * before any click arrives.
	 */
	SharedPreferences preferences;

	/**
	 * Uses findViewById throughout, so it needs the content view inflated first; it only ever sets
	 * highlight backgrounds, so buttons left unselected keep their layout background.
	 */
	private void loadSettings()
	{

		try
		{
			// The preferences field must be assigned here, because the listeners added later write
			// through it.
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			algorithm = preferences.getInt("alg", 1);
			Integer.parseInt(preferences.getString("game_time", "3"));
			Integer.parseInt(preferences.getString("bonus_time", "10"));
			preferences.getString("bg", "running");
			reveal = preferences.getBoolean("reveal", false);
			// Stored as an int, as the digit buttons write it with putInt.
			digits = preferences.getInt("digits", 4);
			luck = preferences.getInt("luck", 2);
		}
		catch (Exception ex)
		{
			// Any exception in the reads, for example a ClassCastException when a key holds a
			// different type, resets all four options to their defaults together, so the screen
			// never shows a partly loaded set.
			ex.printStackTrace();
			algorithm = 1;
			reveal = false;
			digits = 4;
			luck = 2;
		}
		
		(digits == 4 ? findViewById(R.id.digits4) : findViewById(R.id.digits5)).setBackgroundResource(R.drawable.stroke_light_rect);
		(algorithm == 1 ? findViewById(R.id.alg_cons) : findViewById(R.id.alg_random)).setBackgroundResource(R.drawable.stroke_light_rect);
		
		// Only the "On" state gets the light background; "Off" leaves the layout's default
		// background.
		if(reveal)
		{
			findViewById(R.id.reveal_button).setBackgroundResource(R.drawable.stroke_light_rect);
			((Button)findViewById(R.id.reveal_button)).setText("On");
			
		}
		else
			((Button)findViewById(R.id.reveal_button)).setText("Off");
		
		// A stored value outside 1 to 4 matches no case, so no luck button is highlighted, and the
		// first luck click will then clear nothing.
		switch(luck)
		{
			case 1:
				findViewById(R.id.luck_for_all).setBackgroundResource(R.drawable.stroke_light_rect);
				break;
			case 2:
				findViewById(R.id.luck_for_me).setBackgroundResource(R.drawable.stroke_light_rect);
				break;
			case 3:
				findViewById(R.id.luck_for_ai).setBackgroundResource(R.drawable.stroke_light_rect);
				break;
			case 4:
				findViewById(R.id.luck_disabled).setBackgroundResource(R.drawable.stroke_light_rect);
				break;
		}
		
		// Loaded once and reused for every label and button below.
		final Typeface tf = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		((TextView)findViewById(R.id.title)).setTypeface(tf);
		((TextView)findViewById(R.id.code_length)).setTypeface(tf);
		((TextView)findViewById(R.id.reveal_mode_text)).setTypeface(tf);
		((TextView)findViewById(R.id.luck_text)).setTypeface(tf);
		((TextView)findViewById(R.id.algorythim)).setTypeface(tf);
		((Button)findViewById(R.id.digits4)).setTypeface(tf);
		((Button)findViewById(R.id.digits5)).setTypeface(tf);
		((Button)findViewById(R.id.alg_cons)).setTypeface(tf);
		((Button)findViewById(R.id.alg_random)).setTypeface(tf);
		((Button)findViewById(R.id.reveal_button)).setTypeface(tf);
		((Button)findViewById(R.id.luck_for_all)).setTypeface(tf);
		((Button)findViewById(R.id.luck_for_me)).setTypeface(tf);
		((Button)findViewById(R.id.luck_for_ai)).setTypeface(tf);
		((Button)findViewById(R.id.luck_disabled)).setTypeface(tf);
		((Button)findViewById(R.id.play_tutorial)).setTypeface(tf);
		((Button)findViewById(R.id.start_game)).setTypeface(tf);
		
        // Looked up once from resources and applied to every text view and button.
        final int green = getResources().getColor(R.color.green);
        ((TextView)findViewById(R.id.title)).setTextColor(green);
		((TextView)findViewById(R.id.code_length)).setTextColor(green);
		((TextView)findViewById(R.id.reveal_mode_text)).setTextColor(green);
		((TextView)findViewById(R.id.luck_text)).setTextColor(green);
		((TextView)findViewById(R.id.algorythim)).setTextColor(green);
		((Button)findViewById(R.id.digits4)).setTextColor(green);
		((Button)findViewById(R.id.digits5)).setTextColor(green);
		((Button)findViewById(R.id.alg_cons)).setTextColor(green);
		((Button)findViewById(R.id.alg_random)).setTextColor(green);
		((Button)findViewById(R.id.reveal_button)).setTextColor(green);
		((Button)findViewById(R.id.luck_for_all)).setTextColor(green);
		((Button)findViewById(R.id.luck_for_me)).setTextColor(green);
		((Button)findViewById(R.id.luck_for_ai)).setTextColor(green);
		((Button)findViewById(R.id.luck_disabled)).setTextColor(green);
		((Button)findViewById(R.id.play_tutorial)).setTextColor(green);
		((Button)findViewById(R.id.start_game)).setTextColor(green);
		
		((Button)findViewById(R.id.digits4)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.digits5)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.reveal_button)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.luck_for_all)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.luck_for_me)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.luck_for_ai)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.luck_disabled)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.play_tutorial)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.start_game)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.alg_cons)).setShadowLayer(10, 0, 0, Color.BLACK);
		((Button)findViewById(R.id.alg_random)).setShadowLayer(10, 0, 0, Color.BLACK);
		((TextView)findViewById(R.id.algorythim)).setShadowLayer(10, 0, 0, Color.BLACK);
		
		((TextView)findViewById(R.id.title)).setShadowLayer(10, 0, 0, Color.LTGRAY);
		((TextView)findViewById(R.id.code_length)).setShadowLayer(10, 0, 0, Color.LTGRAY);
		((TextView)findViewById(R.id.reveal_mode_text)).setShadowLayer(10, 0, 0, Color.LTGRAY);
		((TextView)findViewById(R.id.luck_text)).setShadowLayer(10, 0, 0, Color.LTGRAY);

		
	}
	
	/**
	 * The digit and algorithm listeners share one pattern: play the click, return early if the
	 * option is already chosen, update the field, light the chosen button, reset its partner to
	 * stroke_rect, then commit.
	 */
	private void setupListeners()
	{
		findViewById(R.id.digits4).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				// Clicking the already-selected button still plays the sound, but it skips the
				// redundant background change and preference write.
				if(digits == 4)
					return;
				
				digits = 4;

				findViewById(R.id.digits4).setBackgroundResource(R.drawable.stroke_light_rect);
				findViewById(R.id.digits5).setBackgroundResource(R.drawable.stroke_rect);
				// commit writes synchronously before returning, so the value is stored even if the
				// activity is left right away.
				Editor editor = preferences.edit();
				editor.putInt("digits", digits);
				editor.commit();
			}
		});
		
		findViewById(R.id.digits5).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				if(digits == 5)
					return;
				
				digits = 5;

				findViewById(R.id.digits5).setBackgroundResource(R.drawable.stroke_light_rect);
				findViewById(R.id.digits4).setBackgroundResource(R.drawable.stroke_rect);
				Editor editor = preferences.edit();
				editor.putInt("digits", digits);
				editor.commit();
			}
		});
		
		findViewById(R.id.alg_cons).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				if(algorithm == 1)
					return;
				
				algorithm = 1;

				findViewById(R.id.alg_cons).setBackgroundResource(R.drawable.stroke_light_rect);
				findViewById(R.id.alg_random).setBackgroundResource(R.drawable.stroke_rect);
				Editor editor = preferences.edit();
				editor.putInt("alg", algorithm);
				editor.commit();
			}
		});
		
		findViewById(R.id.alg_random).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				if(algorithm == 2)
					return;
				
				algorithm = 2;

				findViewById(R.id.alg_random).setBackgroundResource(R.drawable.stroke_light_rect);
				findViewById(R.id.alg_cons).setBackgroundResource(R.drawable.stroke_rect);
				Editor editor = preferences.edit();
				editor.putInt("alg", algorithm);
				editor.commit();
			}
		});
		
		// Unlike the paired buttons, this is a single toggle with no early return: each click
		// flips the value and saves it.
		findViewById(R.id.reveal_button).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				if(reveal)
				{
					reveal = false;
					findViewById(R.id.reveal_button).setBackgroundResource(R.drawable.stroke_rect);
					((Button)findViewById(R.id.reveal_button)).setText("Off");
				}
				else
				{
					reveal = true;
					findViewById(R.id.reveal_button).setBackgroundResource(R.drawable.stroke_light_rect);
					((Button)findViewById(R.id.reveal_button)).setText("On");
				}


				Editor editor = preferences.edit();
				editor.putBoolean("reveal", reveal);
				editor.commit();
			}
		});

		// One listener shared by all four luck buttons. It first clears the highlight of the
		// current mode, then lights the clicked button. Example: luck is 2 and luck_for_ai is
		// tapped, so luck_for_me goes back to stroke_rect, luck_for_ai is lit, luck becomes 3 and
		// 3 is saved.
		OnClickListener luckListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();

				switch(luck)
				{
					case 1:
						findViewById(R.id.luck_for_all).setBackgroundResource(R.drawable.stroke_rect);
						break;
					case 2:
						findViewById(R.id.luck_for_me).setBackgroundResource(R.drawable.stroke_rect);
						break;
					case 3:
						findViewById(R.id.luck_for_ai).setBackgroundResource(R.drawable.stroke_rect);
						break;
					case 4:
						findViewById(R.id.luck_disabled).setBackgroundResource(R.drawable.stroke_rect);
						break;
				}

				// Choosing by the clicked view's id lets one listener serve all four buttons;
				// tapping the button that is already active clears and re-lights it, leaving the
				// state the same.
				switch(v.getId())
				{
					case R.id.luck_for_all:
						findViewById(R.id.luck_for_all).setBackgroundResource(R.drawable.stroke_light_rect);
						luck = 1;
						break;
					case R.id.luck_for_me:
						findViewById(R.id.luck_for_me).setBackgroundResource(R.drawable.stroke_light_rect);
						luck = 2;
						break;
					case R.id.luck_for_ai:
						findViewById(R.id.luck_for_ai).setBackgroundResource(R.drawable.stroke_light_rect);
						luck = 3;
						break;
					case R.id.luck_disabled:
						luck = 4;
						findViewById(R.id.luck_disabled).setBackgroundResource(R.drawable.stroke_light_rect);
						break;
				}
				
				// Written on every luck click, even when the value did not change.
				Editor editor = preferences.edit();
				editor.putInt("luck", luck);
				editor.commit();
			}
		};
		
		findViewById(R.id.luck_for_all).setOnClickListener(luckListener);
		findViewById(R.id.luck_for_me).setOnClickListener(luckListener);
		findViewById(R.id.luck_for_ai).setOnClickListener(luckListener);
		findViewById(R.id.luck_disabled).setOnClickListener(luckListener);
		
		// The extras come from the fields rather than from preferences, so they match the last
		// clicks on this screen.
		findViewById(R.id.start_game).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				// An implicit Intent by action string, so it starts only if some activity declares
				// this action in an intent filter.
				Intent intent = new Intent("the.mastermind.free.CBPVAI");
				intent.putExtra("digits", digits);
				intent.putExtra("reveal", reveal);
				intent.putExtra("luck", luck);
				intent.putExtra("alg", algorithm);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.play_tutorial).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundEffects.playClick();
				startActivity(new Intent("the.mastermind.free.CBTutorial"));
			}
		});
	}
	
    /**
     * setContentView must come before loadSettings and setupListeners, because both look up views,
     * and loadSettings must come before setupListeners so the preferences field is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setuppvai);
        
		loadSettings();
		setupListeners();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
	    super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, so the ad and focus setup is repeated each time the window
        // comes back to the front, and unbound when focus is lost.
        if(hasFocus)
        {
            AdLoader.init(this, this, (ViewGroup)findViewById(R.id.adlayout));
           	FocusBinder.bind(findViewById(R.id.ml), this);
        }
        else
           	FocusBinder.unbind(findViewById(R.id.ml), this);
    }
}
