/*
 * Declares the four callbacks of an action mode: creation, preparation, item clicks and teardown.
 * In this code, StandaloneActionMode calls every one except onCreateActionMode.
 */
package support.actionmode;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

/** 
Callbacks of an {@link ActionMode}.
*/

public interface ActionModeCallback {

	boolean onActionItemClicked(ActionMode mode, MenuItem item);

	boolean onCreateActionMode(ActionMode mode, Menu menu);

	void onDestroyActionMode(ActionMode mode);

	boolean onPrepareActionMode(ActionMode mode, Menu menu);
}
