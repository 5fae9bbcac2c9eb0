/*
 * Shows the opening screen: it plays intro music when the "introMusic" preference allows, cycles
 * 39 background frames while the window has focus, and reveals the logo and texts on a timer. A
 * background thread waits 1 s to fade in the logo and show "Loading...", 6 s more to fade in two
 * further lines, and then calls showTouchPrompt. The first touch fades the music, plays a click
 * and opens the main menu 4 s later, while Back opens it at once. One handler carries both the
 * frame loop and the delayed launch, which is why Back can clear everything it holds.
 */
package the.mastermind.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class Splash extends Activity {

	Animation textAnimation;
	SharedPreferences preferences;
	MediaPlayer musicPlayer;
	boolean introSkipped = false;
	boolean musicEnabled = true;
	int frameIndex = 0;
	/**
	 * Size must match the 39 ids set in loadFrames and the wrap check in frameLoop.
	 */
	int[] frames = new int[39];
	final Handler handler = new Handler();

	/**
	 * Shows one frame, advances the index with a wrap from 38 to 0 and reposts itself, so a full
	 * cycle of 39 frames takes 39 × 75 = 2925 ms.
	 */
	private Runnable frameLoop = new Runnable() {
		public void run() {
			getWindow().setBackgroundDrawableResource(frames[frameIndex]);
			frameIndex++;
			if (frameIndex > 38)
				frameIndex = 0;
			handler.postDelayed(this, 75);
		}
	};

	private void loadFrames() {
		frames[0] = R.drawable.frame0;
		frames[1] = R.drawable.frame1;
		frames[2] = R.drawable.frame2;
		frames[3] = R.drawable.frame3;
		frames[4] = R.drawable.frame4;
		frames[5] = R.drawable.frame5;
		frames[6] = R.drawable.frame6;
		frames[7] = R.drawable.frame7;
		frames[8] = R.drawable.frame8;
		frames[9] = R.drawable.frame9;
		frames[10] = R.drawable.frame10;
		frames[11] = R.drawable.frame11;
		frames[12] = R.drawable.frame12;
		frames[13] = R.drawable.frame13;
		frames[14] = R.drawable.frame14;
		frames[15] = R.drawable.frame15;
		frames[16] = R.drawable.frame16;
		frames[17] = R.drawable.frame17;
		frames[18] = R.drawable.frame18;
		frames[19] = R.drawable.frame19;
		frames[20] = R.drawable.frame20;
		frames[21] = R.drawable.frame21;
		frames[22] = R.drawable.frame22;
		frames[23] = R.drawable.frame23;
		frames[24] = R.drawable.frame24;
		frames[25] = R.drawable.frame25;
		frames[26] = R.drawable.frame26;
		frames[27] = R.drawable.frame27;
		frames[28] = R.drawable.frame28;
		frames[29] = R.drawable.frame29;
		frames[30] = R.drawable.frame30;
		frames[31] = R.drawable.frame31;
		frames[32] = R.drawable.frame32;
		frames[33] = R.drawable.frame33;
		frames[34] = R.drawable.frame34;
		frames[35] = R.drawable.frame35;
		frames[36] = R.drawable.frame36;
		frames[37] = R.drawable.frame37;
		frames[38] = R.drawable.frame38;
	}

	/**
	 * Runs on its own thread so the 200 ms sleeps do not block the UI: the volume drops by 0.05
	 * from 1 each step, about 20 steps or 4 s, before the player is stopped and released. An
	 * IllegalStateException from a player in the wrong state ends the fade.
	 */
	private void fadeOutMusic() {
		Thread fader = new Thread() {
			public void run() {
				try {
					if (musicPlayer != null && musicPlayer.isPlaying()) {
						float volume = 1;
						while (volume > 0) {
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							volume = volume - 0.05f;
							musicPlayer.setVolume(volume, volume);
						}
						musicPlayer.stop();
						musicPlayer.release();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		};
		if (!fader.isAlive()) {
			fader.start();
		}
	}

	/**
	 * Called from the timer thread, so the text and animation changes are handed to the UI thread.
	 */
	public void showTouchPrompt() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				textAnimation = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.fadeout);
				TextView prompt = (TextView) findViewById(R.id.t3);
				prompt.setText("Touch to continue...");
				Animation anim;
				anim = AnimationUtils.loadAnimation(getBaseContext(),
						R.anim.fadein3);
				findViewById(R.id.t3).startAnimation(anim);
			}
		});

		findViewById(R.id.splashmain).setOnTouchListener(
				new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// The listener removes itself on the first touch, so later touches start
						// no second fade or launch.
						findViewById(R.id.splashmain).setOnTouchListener(null);
						runOnUiThread(new Runnable() {
							public void run() {
								fadeOutMusic();
								findViewById(R.id.t3).setAnimation(null);
								findViewById(R.id.t3).setVisibility(View.INVISIBLE);
								SoundEffects.playClick();
								// The 4000 ms delay is about as long as the volume fade.
								handler.postDelayed(new Runnable() {
									public void run() {
										startActivity(new Intent(
												"the.mastermind.free.MAINMENU"));
										finish();
									}
								}, 4000);

							}
						});

						// Returning false leaves the touch unconsumed.
						return false;
					}
				});
	}

	@Override
	public void onBackPressed() {
		SoundEffects.playClick();
		// Drops a pending delayed menu launch from a touch, opens the main menu, then super
		// finishes this screen.
		handler.removeCallbacksAndMessages(null);
		startActivity(new Intent("the.mastermind.free.MAINMENU"));
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		SoundEffects.load(getApplicationContext());

		// The logo view is sized to 0.68 of the screen width; a 480 px wide display gives
		// (int)(480 * 0.68) = 326 px.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		View v = findViewById(R.id.neo);
		ViewGroup.LayoutParams params = v.getLayoutParams();
		int height = (int) (width * 0.68);
		params.height = height;
		v.setLayoutParams(params);

		try {
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The preference defaults to true, and a failure reading it also leaves music on.
			musicEnabled = preferences.getBoolean("introMusic", true);
			preferences.getBoolean("menuanim", true);
		} catch (Exception e) {
			e.printStackTrace();
			musicEnabled = true;
		}

		if (musicEnabled) {
			try {
				// MediaPlayer.create returns null when it fails; the next call then throws and the
				// catch leaves the screen without music.
				musicPlayer = MediaPlayer.create(Splash.this, R.raw.piano);
				// Full volume, 1, where fadeOutMusic starts from.
				musicPlayer.setVolume(1, 1);
				musicPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								// Releases the player once the track ends on its own.
								musicPlayer.release();
								
							}
						});
				musicPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		loadFrames();

		Typeface font = Typeface.createFromAsset(getAssets(), "MATRIX.ttf");
		this.findViewById(R.id.t1).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.t2).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.t1)).setTypeface(font);
		((TextView) findViewById(R.id.t2)).setTypeface(font);
		((TextView) findViewById(R.id.t3)).setTypeface(font);
		int color = Color.rgb(165, 205, 165);
		((TextView) findViewById(R.id.t1)).setTextColor(color);
		((TextView) findViewById(R.id.t2)).setTextColor(color);
		((TextView) findViewById(R.id.t3)).setTextColor(color);
		((TextView) findViewById(R.id.t3)).setText("Loading...");
		int shadow = getResources().getColor(R.color.green);
		((TextView) findViewById(R.id.t1)).setShadowLayer(10, 0f, 0f, shadow);
		((TextView) findViewById(R.id.t2)).setShadowLayer(10, 0f, 0f, shadow);
		((TextView) findViewById(R.id.t3)).setShadowLayer(10, 0f, 0f, shadow);
		final Animation fadeIn = AnimationUtils.loadAnimation(this,
				R.anim.fadein);
		final Animation fadeIn2 = AnimationUtils.loadAnimation(this,
				R.anim.fadein2);
		// Each sleep's finally block runs the next UI step even when the sleep is interrupted, and
		// each step is gated on introSkipped.
		new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (!introSkipped) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.neo).setVisibility(View.VISIBLE);
								findViewById(R.id.neo).startAnimation(fadeIn);
								findViewById(R.id.t3).setVisibility(View.VISIBLE);
							}
						});
					}
				}

				try {
					sleep(6000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (!introSkipped) {
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.t1).setVisibility(View.VISIBLE);
								findViewById(R.id.t2).setVisibility(View.VISIBLE);
								findViewById(R.id.t1).startAnimation(fadeIn2);
								findViewById(R.id.t2).startAnimation(fadeIn2);
							}
						});
					}
				}

				if (!introSkipped) {
					showTouchPrompt();
				}
			}
		}.start();
	}

	@Override
	protected void onPause() {
		// Music fades whenever the screen leaves the foreground, including after the main menu
		// starts.
		fadeOutMusic();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Frames animate only while focused. Removing frameLoop on focus loss stops it from
		// reposting itself.
		if (hasFocus)
			handler.postDelayed(frameLoop, 50);
		else
			handler.removeCallbacks(frameLoop);
	}

}
