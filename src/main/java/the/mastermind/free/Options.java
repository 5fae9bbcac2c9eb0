package the.mastermind.free;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The options screen: the settings the game reads, from res/xml/options.xml.
 */
public class Options extends PreferenceActivity {

	/**
	 * Only the older PreferenceActivity call to addPreferencesFromResource is behind this
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.options);
	}
}
