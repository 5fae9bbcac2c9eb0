package the.mastermind.free;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service: it reads what an ad request needs and shows no ad.
 */
public class AdLoader {

	/**
	 * Static, so it keeps the last activity passed to init until another call replaces it.
	 */
	static Activity activity;

	private static Handler handler = new Handler();

	/**
	 * Needs a live activity, because its resources and telephony service are read at once.
	 */
	public static void init(Activity a, Context c, ViewGroup main) {
		activity = a;

		String format = activity.getResources().getString(R.string.screenSize);
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = tm.getSimCountryIso();

	}
}
