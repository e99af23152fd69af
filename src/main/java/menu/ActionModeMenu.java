// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the menu builder).
package menu;

import android.content.Context;

public final class ActionModeMenu extends MenuBuilder {
	public int menuMode;
	public boolean dispatching;

	public ActionModeMenu(Context context) {
		super(context);
	}

	public void beginDispatch() {
		this.dispatching = true;
	}

	public void endDispatch() {
		this.dispatching = false;
	}
}
