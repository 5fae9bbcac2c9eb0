package the.mastermind.free;

import android.app.Activity;
import android.view.View;

/**
 * Runs the splash's background loop (frame0-frame38, one every 75 ms) on a screen's root view
 * while its window has focus. The loop is kept in the view's tag so unbind stops that view's own.
 */
public class FocusBinder {

	static int[] frames;

	/**
	 * Looks the 39 frame ids up once; later calls keep them.
	 */
	public static void setup(Activity activity) {
		if (frames != null)
			return;
		frames = new int[39];
		for (int i = 0; i < frames.length; i++)
			frames[i] = activity.getResources().getIdentifier("frame" + i, "drawable", activity.getPackageName());
	}

	public static void bind(final View view, Activity activity) {
		setup(activity);
		// Stops any loop already on this view first, so binding twice never runs two loops at
		// once.
		unbind(view, activity);
		Runnable loop = new Runnable() {
			int frameIndex = 0;

			public void run() {
				view.setBackgroundResource(frames[frameIndex]);
				frameIndex++;
				// Wraps after frame 38 back to frame 0, matching the 39 ids looked up in setup.
				if (frameIndex > 38)
					frameIndex = 0;
				view.postDelayed(this, 75);
			}
		};
		// The tag is what unbind reads to find this loop; anything else stored in the tag is not
		// removed.
		view.setTag(loop);
		view.post(loop);
	}

	public static void unbind(View view, Activity activity) {
		if (view.getTag() instanceof Runnable)
			view.removeCallbacks((Runnable) view.getTag());
	}
}
