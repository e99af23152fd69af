/*
 * Provides an action mode drawn in an ActionBarContextView. Title, subtitle and custom view are
 * passed to that view. The menu is a MenuBuilder that reports item selections and mode changes
 * back to this object, which hands them to the ActionModeCallback. finish runs its teardown once
 * per instance.
 */
package support.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.ActionBarContextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import widget.OverflowPresenter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class StandaloneActionMode extends ActionMode 
implements MenuBuilder.Callback {

public final Context context;
public final ActionBarContextView contextView;
public final ActionModeCallback callback;
public final MenuBuilder menu;
public boolean finished;
/**
 * Held weakly so the mode does not keep the custom view alive; null while no view is set.
 */
public WeakReference customViewRef;

public StandaloneActionMode(Context context, ActionBarContextView view, ActionModeCallback modeCallback) {
this.context = context;
this.contextView = view;
this.callback = modeCallback;

MenuBuilder builder = new MenuBuilder(view.getContext());
// Items added without their own setting show as actions when there is room.
builder.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
this.menu = builder;
// Registers this object so the menu's selections reach onMenuItemSelected and its mode changes
// reach onMenuModeChange.
builder.setCallback(this);
}

@Override
public final void finish() {

// finished is never reset, so later calls return here and onDestroyActionMode fires only once per
// instance.
if (this.finished) {
return;

}
this.finished = true;
this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
this.callback.onDestroyActionMode(this);

}

@Override
public final View getCustomView() {
Reference ref= null;
if ((this.customViewRef) != (null)) {
ref= this.customViewRef;

}
// Returns null both when no view was set and when the weakly held view has been collected.
return (ref != null
? (View) this.customViewRef.get()
: null);

}


@Override
public final MenuBuilder getMenu() {
return this.menu;

}

@Override
public final MenuInflater getMenuInflater() {

// A new inflater is built on each call, using the context view's context.
return new SupportMenuInflater(this.contextView.getContext());

}

@Override
public final CharSequence getSubtitle() {
return this.contextView.getSubtitle();

}

@Override
public final CharSequence getTitle() {
return this.contextView.getTitle();

}

@Override
public final void invalidate() {
MenuBuilder currentMenu = this.menu;
// Re-runs the callback's preparation on the same menu; its boolean result is ignored.
this.callback.onPrepareActionMode(this,currentMenu);

}

@Override
public final boolean isUiFocusable() {

// Reports the context view's title-optional flag.
return this.contextView.isTitleOptional();

}

@Override
public final void onMenuModeChange(MenuBuilder changedMenu) {

this.invalidate();

// A new OverflowPresenter over the context view is created on each mode change and asked to show
// the overflow menu.
OverflowPresenter presenter = new OverflowPresenter(this.contextView);
if ((presenter) != (null)) {

presenter.showOverflowMenu();

}

}

@Override
public final boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
// The callback's return value tells the menu whether the click was handled.
return this.callback.onActionItemClicked(this,item);
}



@Override
public final void setCustomView(View view) {
this.contextView.setCustomView(view);
WeakReference ref = null;
if ((view) != (null)) {

// A null view leaves the reference null, so getCustomView then returns null.
ref= new WeakReference(view);

}
this.customViewRef = ref;

}


@Override
public final void setSubtitle(int pSub) {
// The string resource is resolved through the context passed to the constructor, not the view's
// context.
this.setSubtitle(this.context.getString(pSub));

}


@Override
public final void setSubtitle(CharSequence cs){

this.contextView.setSubtitle(cs);

}





@Override
public final void setTitle(int pTit) {
this.setTitle(this.context.getString(pTit));

}




@Override
public final void setTitleOptionalHint(boolean titleOptional) {
// The hint is kept in the superclass and also set on the context view.
super.setTitleOptionalHint(titleOptional);
this.contextView.setTitleOptional(titleOptional);
}

@Override
public final void setTitle(CharSequence pTit){
this.contextView.setTitle(pTit);
}

}
