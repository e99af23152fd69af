/*
 * Thin wrapper that routes title and Up-arrow calls to one toolbar.
 */
package app.base;

import androidx.appcompat.widget.Toolbar;

/**
 * The activity's bar: the toolbar set with setSupportActionBar.
 */
public final class AppBar {
	public final Toolbar toolbar;

	public AppBar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	public void setTitle(CharSequence title) {
		toolbar.setTitle(title);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		if (showHomeAsUp) {
			// AppCompat's stock back arrow serves as the Up indicator, and passing null removes
			// the icon entirely.
			toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
		} else {
			toolbar.setNavigationIcon(null);
		}
	}
}
