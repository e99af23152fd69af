/*
 * Click handler for three SettingsFragment preferences, picked by mode. Mode 0 logs out, mode 1
 * deletes the stored private messages and any other mode restores hidden items. Every mode then
 * disables the preference it was attached to.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.sync.GenericAccountService;

public final class PrefClickListener implements Preference.OnPreferenceClickListener {
    /**
     * 0, 1 or anything else, matching the values SettingsFragment passes for logout, clearing the
     * cache and restoring hidden items.
     */
    public final int mode;
    public final Preference preference;
    public final SettingsFragment fragment;

    public PrefClickListener(SettingsFragment fragment, Preference preference, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference prefs) {
        switch (mode) {
            case 0:
                // Clears the stored user name, login and account name and resets the logged-in
                // flag that SettingsFragment reads in onAttach.
                SharedPreferences.Editor editor = fragment.prefs.edit();
                editor.putString(fragment.getString(R.string.pref_key_user_name), "");
                editor.putString(fragment.getString(R.string.pref_key_login), "");
                editor.putBoolean(fragment.getString(R.string.pref_key_is_first), false);
                editor.putString(fragment.getString(R.string.pref_key_account_name), "");
                editor.commit();
                // The setup flag lives in the default preferences, not in the fragment's prefs
                // file, so it is written separately.
                PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean("setup_complete", false).commit();
                fragment.getActivity().getContentResolver().delete(mContentProvider.pmUri, null, null);
                // Also turns off automatic sync for the account, using the name read before
                // logout.
                ContentResolver.setSyncAutomatically(GenericAccountService.getAccount(fragment.accountName), "com.fenrovel.maniac.provider", false);
                // Disabled so the action cannot run twice while this screen is open.
                preference.setEnabled(false);
                Toast.makeText(fragment.getActivity(), "LOGGED\u00a0OUT", Toast.LENGTH_LONG).show();
                break;
            case 1:
                fragment.getActivity().getContentResolver().delete(mContentProvider.pmUri, null, null);
                preference.setEnabled(false);
                break;
            default:
                // Deletes every row behind favHiddenUri.
                fragment.getActivity().getContentResolver().delete(mContentProvider.favHiddenUri, null, null);
                preference.setEnabled(false);
        }
        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }
}
