/*
 * Builds its screen from the pref XML resource; the preferences declared there keep their values
 * in the default shared preferences.
 */
package em.android.osushilive;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that the wallpaper chooser opens: the row's height and the background.
 */
public class LiveWallSettings extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
}
