/*
 * Settings screen whose entries are all built from the preferences XML resource in onCreate; the
 * platform keeps the chosen values in the default shared preferences.
 */
package ev.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen
 */
public class EditPreferences extends PreferenceActivity {

	/*
	 * (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
