/*
 * Handles a tap on a settings entry according to kind. Kind 0 starts the themes activity for a
 * result from SettingsFragment. Every other kind shows the licence list in a dialog titled like
 * the entry.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.themes.themes;

/**
 * Opens what a settings link names, chosen by kind: 0 the themes screen (its result reaches
 * SettingsFragment.onActivityResult as request 0), 1 the licences of the libraries the app uses.
 */
public final class LinkClickListener implements Preference.OnPreferenceClickListener {
	public final SettingsFragment fragment;
	public final int kind;

	public LinkClickListener(SettingsFragment fragment, int kind) {
		this.fragment = fragment;
		this.kind = kind;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		if (kind == 0) {
			fragment.startActivityForResult(new Intent(fragment.getActivity(), themes.class), 0);
		} else {
			// The list items have no click action, so the dialog only shows them until OK is
			// pressed.
			new AlertDialog.Builder(fragment.getActivity())
					.setTitle(preference.getTitle())
					.setItems(R.array.licenses, null)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		// Returning true marks the click as handled.
		return true;
	}
}
