// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the context bar's menu presenter).
package widget;

import androidx.appcompat.widget.ActionBarContextView;

/**
 * Wraps an ActionBarContextView and forwards requests to open its overflow menu to it.
 */
public final class OverflowPresenter {
	public final ActionBarContextView view;

	public OverflowPresenter(ActionBarContextView view) {
		this.view = view;
	}

	/**
	 * Returns whatever the context view reports.
	 */
	public boolean showOverflowMenu() {
		return this.view.showOverflowMenu();
	}
}
