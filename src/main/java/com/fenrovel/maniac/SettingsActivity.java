/*
 * Opens settings under the stored theme. It reads SELECTED_THEME from the preferences file,
 * applies its style, and places a SettingsFragment as the content when starting fresh.
 */
package com.fenrovel.maniac;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import app.theme.ThemeStyles;

import app.ui.SettingsFragment;

/**
 * Settings screen: shows SettingsFragment, a framework PreferenceFragment, as its whole content.
 * MainActivity starts it for result 0 and restarts itself when it returns.
 */
public class SettingsActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences prefs = getSharedPreferences(getString(R.string.PREFERENCES_FILE), MODE_PRIVATE);
        // The theme must be set before super.onCreate so that the screen uses it.
        setTheme(ThemeStyles.styleOf(prefs.getInt("SELECTED_THEME", 6)));
        super.onCreate(savedInstanceState);
        // After a recreation the framework has already restored the fragment.
        if (savedInstanceState == null) {
            // replace rather than add, so the content holds only this fragment; commit runs later,
            // not at once.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
