/*
 * Action mode whose title, subtitle and custom view live in the owner's action-mode context view,
 * with its own menu routed back through MenuBuilder.Callback. The owner's actionMode field marks
 * the active mode, and finish and invalidate return at once for any other instance. finish either
 * calls the callback's destroy right away or, when the owner defers callbacks, stores mode and
 * callback on the owner for AnimationEndListener to deliver when the hide animation ends.
 */
package app.base;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.ActionBarContextView;

import support.actionmode.ActionModeCallback;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import widget.OverflowPresenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ToolbarActionMode
extends ActionMode
implements MenuBuilder.Callback {
	public final Context context;
	public final MenuBuilder menu;
	public ActionModeCallback callback;
	/**
	 * Held weakly so the mode does not keep the custom view alive; getCustomView returns null once
	 * the view is collected.
	 */
	public WeakReference viewRef;
	public final ActivityDelegate owner;

	public ToolbarActionMode(ActivityDelegate owner, Context context, ActionModeCallback callback) {
		this.owner = owner;
		this.context = context;
		this.callback = callback;
		MenuBuilder menuBuilder = new MenuBuilder(context);
		// Items added without their own show-as-action setting appear in the bar when there is
		// room.
		menuBuilder.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		this.menu = menuBuilder;
		// Menu events come back to this instance through MenuBuilder.Callback.
		menuBuilder.setCallback(this);
	}

	@Override
	public void finish() {
		// A mode that is no longer the active one must not tear down the owner's current mode.
		if (this.owner.actionMode != this) {
			return;
		}
		ActivityDelegate delegate = this.owner;
		if (delegate.deferCallbacks) {
			delegate.pendingActionMode = this;
			delegate.pendingCallback = this.callback;
		} else {
			this.callback.onDestroyActionMode(this);
		}
		// The callback is cleared before the view closes, so later menu events in onMenuModeChange
		// and onMenuItemSelected are ignored.
		this.callback = null;
		delegate.setActionModeVisible(false);
		ActionBarContextView view = delegate.actionModeView;
		view.closeMode();
		delegate.decorToolbar.getViewGroup().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		// Restores the overlay's hide-on-scroll setting from the owner's stored value.
		delegate.overlayLayout.setHideOnContentScrollEnabled(delegate.hideOnContentScroll);
		// Cleared last; after this, finish and invalidate on this instance return early.
		delegate.actionMode = null;
	}

	@Override
	public View getCustomView() {
		Reference reference = this.viewRef;
		return reference != null ? (View) reference.get() : null;
	}

	@Override
	public MenuBuilder getMenu() {
		return this.menu;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return new SupportMenuInflater(this.context);
	}

	@Override
	public CharSequence getSubtitle() {
		return this.owner.actionModeView.getSubtitle();
	}

	@Override
	public CharSequence getTitle() {
		return this.owner.actionModeView.getTitle();
	}

	@Override
	public void invalidate() {
		if (this.owner.actionMode != this) {
			return;
		}
		MenuBuilder menuBuilder = this.menu;
		// Item-change dispatch is paused while the callback prepares the menu, so its edits reach
		// listeners as one update when dispatch restarts.
		menuBuilder.stopDispatchingItemsChanged();
		// startDispatchingItemsChanged runs in finally, so a throwing callback still restarts the dispatch.
		try {
			this.callback.onPrepareActionMode(this, menuBuilder);
		}
		finally {
			menuBuilder.startDispatchingItemsChanged();
		}
	}

	@Override
	public boolean isTitleOptional() {
		return this.owner.actionModeView.isTitleOptional();
	}

	@Override
	public void setCustomView(View view) {
		this.owner.actionModeView.setCustomView(view);
		this.viewRef = new WeakReference(view);
	}

	@Override
	public void setSubtitle(int resId) {
		// Resolves the string through the owner's context and delegates to the CharSequence
		// overload.
		this.setSubtitle(this.owner.context.getResources().getString(resId));
	}

	@Override
	public void setSubtitle(CharSequence charSequence) {
		this.owner.actionModeView.setSubtitle(charSequence);
	}

	@Override
	public void setTitle(int resId) {
		this.setTitle(this.owner.context.getResources().getString(resId));
	}

	@Override
	public void setTitle(CharSequence charSequence) {
		this.owner.actionModeView.setTitle(charSequence);
	}

	@Override
	public void setTitleOptionalHint(boolean titleOptional) {
		// super records the hint, and the context view is updated too so its layout follows it.
		super.setTitleOptionalHint(titleOptional);
		this.owner.actionModeView.setTitleOptional(titleOptional);
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
		if (this.callback == null) {
			return;
		}
		this.invalidate();
		// After the menu is refreshed, its overflow menu is shown.
		OverflowPresenter presenter = new OverflowPresenter(this.owner.actionModeView);
		if (presenter != null) {
			presenter.showOverflowMenu();
		}
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
		ActionModeCallback actionModeCallback = this.callback;
		// The callback is null after finish, and then the selection is reported as unhandled.
		if (actionModeCallback != null) {
			return actionModeCallback.onActionItemClicked(this, menuItem);
		}
		return false;
	}
}
