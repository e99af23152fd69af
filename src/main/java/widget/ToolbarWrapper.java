// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the toolbar wrapper).
package widget;

import android.view.View;

public final class ToolbarWrapper {
	public final View view;

	public ToolbarWrapper(View view) {
		this.view = view;
	}
}
