// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the action bar that shows action modes).
package app.base;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.ActionBarContainer;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionBarOverlayLayout;

import support.actionmode.ActionMode2;
import support.actionmode.ActionModeCallback;

import widget.ToolbarWrapper;

public class ActivityDelegate {
	public Context context;
	public ActionMode2 actionMode;
	public boolean deferCallbacks;
	public ActionMode2 pendingActionMode;
	public ActionModeCallback pendingCallback;
	public ActionBarContextView actionModeView;
	public ToolbarWrapper toolbarWrapper;
	public ActionBarOverlayLayout overlayLayout;
	public boolean hideOnContentScroll;
	public boolean overlayMode;
	public View contentView;
	public ActionBarContainer actionBarContainer;
	public Object currentAnimator;

	public void setActionModeVisible(boolean visible) {
		this.actionModeView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
