package app.listeners;

import android.graphics.PorterDuffColorFilter;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrovel.maniac.pm.Pm;

/**
 * Tints the search icon while the field has text. The pm flag records the current state, so the
 * filter changes only on the switch between empty and non-empty.
 */
public final class SearchTextWatcher implements android.text.TextWatcher {

	public final PorterDuffColorFilter colorFilter;

	public final EditText searchField;

	public final com.fenrovel.maniac.pm.Pm pm;

	public final ImageView searchIcon;

	public SearchTextWatcher(Pm p, EditText et, ImageView iv, PorterDuffColorFilter pdcf) {
		pm = p;
		searchField = et;
		searchIcon = iv;
		colorFilter = pdcf;
	}


	@Override
	public final void afterTextChanged(android.text.Editable s) {
		// Repeated edits that keep the field non-empty, or keep it empty, do nothing.
		if (searchField.length() > 0 && !pm.hasInput) {
			pm.hasInput = true;
			searchIcon.setColorFilter(colorFilter);
		}
		else if (searchField.length() < 1 && pm.hasInput) {
			pm.hasInput = false;
			searchIcon.clearColorFilter();
		}
	}


	/**
	 * These callbacks are required by TextWatcher and are left empty.
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}


	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
