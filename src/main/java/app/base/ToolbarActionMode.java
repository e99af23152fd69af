package app.base;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import support.actionmode.ActionMode2;
import support.actionmode.ActionModeCallback;
import actionmode.ModeMenuInflater;

import menu.ActionModeMenu;
import menu.MenuBuilder;
import menu.MenuCallback;

import widget.OverflowPresenter;
import widget.ToolbarWrapper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import core.ActionModeCallbackImpl;

/**
 * Action mode shown in the owner's context bar. Its menu reports events back to this object.
 */
public final class ToolbarActionMode
extends ActionMode2
implements MenuCallback {
	public final Context context;
	public final ActionModeMenu menu;
	public ActionModeCallback callback;
	public WeakReference viewRef;
	public final ActivityDelegate owner;

	public ToolbarActionMode(ActivityDelegate owner, Context context, ActionModeCallbackImpl callback) {
		this.owner = owner;
		this.context = context;
		this.callback = callback;
		ActionModeMenu menuBuilder = new ActionModeMenu(context);
		menuBuilder.menuMode = 1;
		this.menu = menuBuilder;
		// Menu events come back to this instance through MenuCallback.
		menuBuilder.callback = this;
	}

	@Override
	public void finish() {
		// Only the owner's current mode may finish. A second call is a no-op because actionMode is
		// cleared below.
		if (this.owner.actionMode != this) {
			return;
		}
		ActivityDelegate delegate = this.owner;
		// When callbacks are deferred, the destroy call is parked on the owner for
		// AnimationEndListener to deliver.
		if (delegate.deferCallbacks) {
			delegate.pendingActionMode = this;
			delegate.pendingCallback = this.callback;
		} else {
			this.callback.onDestroyActionMode2((ActionMode2)this);
		}
		// With the callback cleared, later clicks return false and menu changes are ignored.
		this.callback = null;
		delegate.setActionModeVisible(false);
		delegate = this.owner;
		ActionBarContextView view = ((ActivityDelegate) delegate).actionModeView;
		view.closeMode();
		((ToolbarWrapper)((ActivityDelegate) delegate).toolbarWrapper).view.sendAccessibilityEvent(32);
		((ActivityDelegate) delegate).overlayLayout.setHideOnContentScrollEnabled(((ActivityDelegate) delegate).hideOnContentScroll);
		((ActivityDelegate) delegate).actionMode = null;
	}

	@Override
	public View getCustomView() {
		Reference reference = this.viewRef;
		return reference != null ? (View) reference.get() : null;
	}

	@Override
	public ActionModeMenu getMenu() {
		return this.menu;
	}

	@Override
	public MenuInflater getMenuInflater() {
		return new ModeMenuInflater(this.context);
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
		// This is ignored once the mode has finished or been replaced.
		if (this.owner.actionMode != this) {
			return;
		}
		ActionModeMenu menuBuilder = this.menu;
		menuBuilder.beginDispatch();
		// endDispatch runs in finally, so a throwing callback still ends the dispatch.
		try {
			this.callback.onPrepareActionMode2(this, menuBuilder);
		}
		finally {
			menuBuilder.endDispatch();
		}
	}

	@Override
	public boolean isTitleOptional() {
		return this.owner.actionModeView.isTitleOptional();
	}

	@Override
	public void setCustomView(View view) {
		this.owner.actionModeView.setCustomView(view);
		// The view is held weakly, so getCustomView returns null once it has been collected.
		this.viewRef = new WeakReference(view);
	}

	@Override
	public void setSubtitle(int resId) {
		this.setSubtitleText(this.owner.context.getResources().getString(resId));
	}

	@Override
	public void setSubtitleText(CharSequence charSequence) {
		this.owner.actionModeView.setSubtitle(charSequence);
	}

	@Override
	public void setTitle(int resId) {
		this.setTitleText(this.owner.context.getResources().getString(resId));
	}

	@Override
	public void setTitleText(CharSequence charSequence) {
		this.owner.actionModeView.setTitle(charSequence);
	}

	@Override
	public void setTitleOptional(boolean titleOptional) {
		this.titleOptional = titleOptional;
		this.owner.actionModeView.setTitleOptional(titleOptional);
	}

	@Override
	public void onMenuModeChange(MenuBuilder menuBuilder) {
		// Nothing happens after finish has cleared the callback.
		if (this.callback == null) {
			return;
		}
		this.invalidate();
		// After the menu is refreshed, its overflow menu is shown.
		OverflowPresenter presenter = new OverflowPresenter(((ActivityDelegate)this.owner).actionModeView);
		if (presenter != null) {
			presenter.showOverflowMenu();
		}
	}

	@Override
	public boolean onActionItemClicked(MenuBuilder menuBuilder, MenuItem menuItem) {
		ActionModeCallback actionModeCallback = this.callback;
		if (actionModeCallback != null) {
			return actionModeCallback.onActionItemClicked2(this, menuItem);
		}
		return false;
	}
}
