/*
 * Settings screen built from settings_preferences. onAttach reads login state and the account name
 * from the app's private preferences file. onCreate wires the logout, cache, restore-hidden, theme
 * and license entries to click listeners and shows the current sync state. While the fragment is
 * resumed, it reacts to changes in the screen's preferences. Sync settings are pushed to the
 * account's ContentResolver sync. Notification, theme, badge and mail choices are copied into the
 * private prefs file.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.sync.GenericAccountService;

public final class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The stored user name, used as the sync account name.
     */
    public String accountName;
    /**
     * The private preferences file; the listener below copies screen values into it.
     */
    public SharedPreferences prefs;
    /**
     * Holds the pref_key_is_first flag, which logout resets to false.
     */
    public boolean loggedIn;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 0 closes the host activity.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These fields are read in onAttach so that onCreate can already
        // use loggedIn and accountName.
        prefs = getActivity().getSharedPreferences(getString(R.string.pref_file_key), Context.MODE_PRIVATE);
        loggedIn = prefs.getBoolean(getString(R.string.pref_key_is_first), false);
        accountName = prefs.getString(getString(R.string.pref_key_user_name), "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before any findPreference call below can find them.
        addPreferencesFromResource(R.xml.settings_preferences);
        Preference preference = getPreferenceScreen().findPreference("pref_logout");
        // The logout entry is enabled only while logged in.
        preference.setEnabled(loggedIn);
        preference.setOnPreferenceClickListener(new PrefClickListener(this, preference, 0));

        preference = getPreferenceScreen().findPreference("pref_clear_cache");
        preference.setOnPreferenceClickListener(new PrefClickListener(this, preference, 1));

        preference = getPreferenceScreen().findPreference("pref_themes");
        preference.setOnPreferenceClickListener(new LinkClickListener(this, 0));

        CheckBoxPreference syncPref = (CheckBoxPreference) getPreferenceScreen().findPreference("pref_sync");
        // The checkbox is synced with the account only when logged in; otherwise it keeps its
        // stored value.
        if (loggedIn) {
            syncPref.setChecked(ContentResolver.getSyncAutomatically(GenericAccountService.getAccount(accountName), "com.fenrovel.maniac.provider"));
        }
        preference = getPreferenceScreen().findPreference("pref_restore_hidden");
        // Mode 2 sends this entry to PrefClickListener's default branch, which restores hidden
        // items.
        preference.setOnPreferenceClickListener(new PrefClickListener(this, preference, 2));

        preference = getPreferenceScreen().findPreference("pref_licenses");
        preference.setOnPreferenceClickListener(new LinkClickListener(this, 1));
    }

    @Override
    public void onPause() {
        // Unregistered in onPause and registered in onResume, so changes are handled only while
        // the screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        CheckBoxPreference checkBoxPreference;
        SharedPreferences.Editor editor;

        if (key.equals("pref_sync_interval")) {
            ListPreference intervalPref = (ListPreference) findPreference(key);

            // The list value is in minutes and addPeriodicSync takes seconds; "15" gives 60 * 15 =
            // 900 seconds.
            int mPrefValue = Integer.parseInt(intervalPref.getValue());

            ContentResolver.addPeriodicSync(
                    GenericAccountService.getAccount(accountName),
                    "com.fenrovel.maniac.provider", new Bundle(), 60 * (mPrefValue));
            Log.d(intervalPref.getValue(), "SYNCINTERVAL\u00a0PREF");
        } else {
            if (key.equals("pref_sync")) {
                CheckBoxPreference connectionPref = (CheckBoxPreference) findPreference(key);
                boolean synced = connectionPref.isChecked();
                // Mirrors the checkbox into the account's automatic sync setting.
                ContentResolver.setSyncAutomatically(GenericAccountService.getAccount(accountName), "com.fenrovel.maniac.provider", synced);
            } else {
                if (key.equals("pref_notifications_pm")) {
                    checkBoxPreference = (CheckBoxPreference) findPreference(key);
                    editor = prefs.edit();
                    Log.d(Boolean.toString(checkBoxPreference.isChecked()), "GETNOTI\u00a0PREF");
                    editor.putBoolean(getString(R.string.pref_key_notifications), checkBoxPreference.isChecked());
                } else if (key.equals("pref_notifications_sound")) {
                    checkBoxPreference = (CheckBoxPreference) findPreference(key);
                    editor = prefs.edit();
                    Log.d(Boolean.toString(checkBoxPreference.isChecked()), "GETSOUND\u00a0PREF");
                    editor.putBoolean(getString(R.string.pref_key_notifications_sound), checkBoxPreference.isChecked());
                } else if (key.equals("pref_superdark")) {
                    checkBoxPreference = (CheckBoxPreference) findPreference(key);
                    editor = prefs.edit();
                    Log.d(Boolean.toString(checkBoxPreference.isChecked()), "SUPERDARK\u00a0PREF");
                    // Stores theme 4 when checked and theme 5 when unchecked.
                    editor.putInt("SELECTED_THEME", checkBoxPreference.isChecked() ? 4 : 5);
                } else {
                    if (key.equals("pref_count_badges")) {
                        CheckBoxPreference numberPref = (CheckBoxPreference) findPreference(key);
                        editor = prefs.edit();
                        // Saved under "COUNT_BADGES", not under the preference key.
                        editor.putBoolean("COUNT_BADGES", numberPref.isChecked());

                        //remove badges
                        if (!numberPref.isChecked()) {
                            // Clears the launcher badge by inserting a count of 0 for this app's
                            // tag into an external content provider.
                            try {
                                ContentValues cv = new ContentValues();
                                cv.put("tag", "com.fenrovel.maniac/com.fenrovel.maniac.main");
                                cv.put("count", 0);
                                Uri appUri = Uri.parse("content://com.teslacoilsw.notifier/unread_count");
                                getActivity().getContentResolver().insert(appUri, cv);
                            } catch (IllegalArgumentException ignored) {

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        editor.apply();
                        return;
                    }
                    if (key.equals("pref_mail_notification")) {
                        CheckBoxPreference mailPref = (CheckBoxPreference) findPreference(key);
                        editor = prefs.edit();
                        // Stored under the same key the screen uses.
                        editor.putBoolean(key, mailPref.isChecked());
                        editor.apply();
                    }
                    return;
                }
                // Reached only from the pm notification, sound and superdark branches, the only
                // ones that create an editor before falling through.
                editor.commit();
            }
        }
    }
}
