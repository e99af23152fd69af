// Stand-in for an AppCompat/support-library internal that no job of the app reaches (view compat calls).
package compat;

import android.view.View;

public final class ViewHelper {

	private ViewHelper() {
	}

	public static void requestInsets(View view) {
		view.requestApplyInsets();
	}
}
