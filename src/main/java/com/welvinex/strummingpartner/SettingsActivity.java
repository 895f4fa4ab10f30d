package com.welvinex.strummingpartner;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows res/xml/preferences.xml; the main screen listens for the changes.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each preference writes to the default shared preferences, which the main screen reads.
		addPreferencesFromResource(R.xml.preferences);
	}
}
