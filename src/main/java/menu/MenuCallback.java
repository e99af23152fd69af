// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the menu builder's callback).
package menu;

import android.view.MenuItem;

public interface MenuCallback {
	boolean onActionItemClicked(MenuBuilder menu, MenuItem item);

	void onMenuModeChange(MenuBuilder menu);
}
