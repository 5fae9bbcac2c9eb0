/*
 * Plays short game sound effects through one shared static SoundPool. load must run first: it
 * stores the context, releases any earlier pool, queues five raw samples under keys 1 to 5 and
 * sets a flag once a sample loads, after which each play method maps its key to a pool sample and
 * plays it at the preference volume.
 */
package the.mastermind.free;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;

public class SoundEffects {

	static boolean loaded = false;
	static Context context;
	private static SoundPool pool;
	private static SparseIntArray soundIds;

	public static void playClick() {
		playSound(1);
	}
	
	public static void playEndServo() {
		playSound(3);
	}

	public static void playError() {
		playSound(4);
	}

	public static void playSound(final int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		int volumePercent = prefs.getInt("soundFX", 50);

		// the preference stores the volume as a percentage
		float vol = (float) volumePercent / 100;
		// A stored 50 gives 0.5; 5 or less gives at most 0.05 and stays silent, as does any call
		// before a sample loads.
		if (vol > .05f && loaded) {
			// Same volume on both channels, priority 1, no loop, normal rate.
			pool.play(soundIds.get(id), vol, vol, 1, 0, 1f);
		}
	}

	public static void playStartServo() {
		playSound(2);
	}

	public static void playWin() {
		playSound(5);
	}

	@SuppressLint("UseSparseArrays")
	public static void load(Context appContext) {
		context = appContext;

		// The pool of an earlier load is released before it is replaced.
		if (pool != null)
			pool.release();
		// Allows up to five sounds playing at once.
		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIds = new SparseIntArray();
		
		soundIds.put(1, pool.load(context, R.raw.click, 1));
		soundIds.put(4, pool.load(context, R.raw.error, 1));
		soundIds.put(5, pool.load(context, R.raw.win, 1));
		soundIds.put(2, pool.load(context, R.raw.startservo, 1));
		soundIds.put(3, pool.load(context, R.raw.endservo, 1));

		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// status 0 means the sample loaded successfully
				if (status == 0) {
					// Set by the first successful sample, not after all five.
					loaded = true;
				}
			}
		});

	}

}
