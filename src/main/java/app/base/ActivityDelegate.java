// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the action bar that shows action modes).
package app.base;

import android.content.Context;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.appcompat.widget.DecorToolbar;

import support.actionmode.ActionModeCallback;

/**
 * Plain holder of action-mode state. Every field is public and nothing in this class assigns them,
 * so users of the class set them directly.
 */
public class ActivityDelegate {
	public Context context;
	public ActionMode actionMode;
	public boolean deferCallbacks;
	public ActionMode pendingActionMode;
	public ActionModeCallback pendingCallback;
	public ActionBarContextView actionModeView;
	public DecorToolbar decorToolbar;
	public ActionBarOverlayLayout overlayLayout;
	public boolean hideOnContentScroll;
	public boolean overlayMode;
	public View contentView;
	public ActionBarContainer actionBarContainer;
	/**
	 * The field is typed as Object, so any animator kept here needs a cast before use.
	 */
	public Object currentAnimator;

	/**
	 * GONE is used rather than INVISIBLE, so a hidden context bar takes no layout space.
	 * actionModeView must already be assigned.
	 */
	public void setActionModeVisible(boolean visible) {
		this.actionModeView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
