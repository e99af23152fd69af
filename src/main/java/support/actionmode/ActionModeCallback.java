package support.actionmode;

import android.view.MenuItem;

import menu.MenuBuilder;

/** 
Callbacks of an {@link ActionMode2}.
*/

public interface ActionModeCallback {

	/**
	 * Called with the mode that owns the menu on each action item click.
	 */
	boolean onActionItemClicked2(ActionMode2 mode, MenuItem item);

	boolean onCreateActionMode2(ActionMode2 mode, MenuBuilder menu);

	void onDestroyActionMode2(ActionMode2 mode);

	boolean onPrepareActionMode2(ActionMode2 mode, MenuBuilder menu);
}
