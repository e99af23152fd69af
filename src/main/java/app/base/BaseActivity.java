/*
 * Connects a plain Activity to the app's own fragment manager and to a toolbar. Each activity
 * lifecycle callback pushes the matching state to the fragments. Fragments kept across a
 * configuration change are handed back through the non-configuration instance. Toolbar clicks
 * re-enter onMenuItemSelected, so the activity sees an item before its fragments do. Permission
 * results are routed to the requesting fragment by an index packed into the request code.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.widget.Toolbar;

import app.collection.IntSparseList;

import fragment.FragmentManagerImpl;
import fragment.AppFragment;
import fragment.FragmentHost;
import fragments.LoaderManager;

import java.util.ArrayList;

/**
 * Base of the app's screens: hosts the fragments, whose lifecycle follows the activity's, and
 * uses a toolbar as the bar that shows the options menu and the Up button.
 */
public class BaseActivity extends Activity {
	public final FragmentManagerImpl fragments = new FragmentManagerImpl(new FragmentHost(this));
	public AppBar appBar;
	// True while a fragment builds a permission request, whose code then uses the upper 16 bits.
	public boolean requestingFromFragment;
	// Request index -> who of the fragment that asked.
	public final IntSparseList pendingResults = new IntSparseList();
	public int nextRequestIndex;
	public boolean fragmentsCreated;

	public static void checkRequestCode(int requestCode) {
		// -65536 masks the upper 16 bits, which are reserved for the fragment index. For example,
		// 70000 (0x11170) throws, while 65535 passes.
		if ((requestCode & -65536) != 0) {
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
		}
	}

	public FragmentManagerImpl getSupportFragmentManager() {
		return fragments;
	}

	public AppBar getSupportActionBar() {
		return appBar;
	}

	public BaseActivity getDelegate() {
		return this;
	}

	public void setSupportActionBar(Toolbar toolbar) {
		appBar = new AppBar(toolbar);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Up button has no real menu item, so one is built with id android.R.id.home
				// and sent through the normal selection path.
				onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
						new ActionMenuItem(BaseActivity.this, 0, android.R.id.home, 0, 0, null));
			}
		});
		invalidateOptionsMenu();
	}

	/**
	 * Builds the options menu again in the toolbar: the activity's items, then the fragments'.
	 */
	@Override
	public void invalidateOptionsMenu() {
		super.invalidateOptionsMenu();
		if (appBar != null) {
			Menu menu = appBar.toolbar.getMenu();
			// The menu is cleared first because it is rebuilt from scratch each time; without
			// this, items would be added twice.
			menu.clear();
			if (onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) {
				onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
			}
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		boolean show = super.onCreatePanelMenu(featureId, menu);
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			// The results are OR-ed, so the menu shows when either the activity or any fragment
			// wants it.
			show |= fragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
		}
		return show;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (super.onMenuItemSelected(featureId, item)) {
			return true;
		}
		if (featureId == Window.FEATURE_OPTIONS_PANEL) {
			return fragments.dispatchOptionsItemSelected(item);
		}
		return featureId == Window.FEATURE_CONTEXT_MENU && fragments.dispatchContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Object retained = getLastNonConfigurationInstance();
		if (retained != null) {
			// This runs before super.onCreate and the CREATED dispatch, so retained fragments take
			// part in that first state change.
			fragments.restoreRetained((ArrayList<AppFragment>) retained);
		}
		super.onCreate(savedInstanceState);
		fragments.dispatchState(AppFragment.CREATED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!fragmentsCreated) {
			// ACTIVITY_CREATED is dispatched only on the first start of this activity instance;
			// later starts go straight to STARTED.
			fragmentsCreated = true;
			fragments.dispatchState(AppFragment.ACTIVITY_CREATED);
		}
		fragments.dispatchState(AppFragment.STARTED);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		fragments.dispatchState(AppFragment.RESUMED);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pause and stop each step the fragments back one state, mirroring resume and start.
		fragments.dispatchState(AppFragment.STARTED);
	}

	@Override
	protected void onStop() {
		super.onStop();
		fragments.dispatchState(AppFragment.ACTIVITY_CREATED);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.dispatchDestroy(isChangingConfigurations());
		LoaderManager.destroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		fragments.dispatchSaveInstanceState();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		ArrayList<AppFragment> retained = fragments.retainedFragments();
		// Returning null when nothing is retained makes the next onCreate skip restoreRetained.
		return retained.isEmpty() ? null : retained;
	}

	@Override
	public void onBackPressed() {
		// The fragment back stack is popped first. The default back handling runs only when
		// nothing was popped.
		if (!fragments.popBackStackImmediate()) {
			super.onBackPressed();
		}
	}

	/**
	 * A request code whose upper 16 bits hold a pending index + 1 came from a fragment: the
	 * result goes to that fragment with the lower 16 bits as its code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// For example, requestCode 0x00030005 gives index 3, so pending entry 2 is looked up and
		// the fragment receives code 5. An upper half of 0 means the request did not come from a
		// fragment, and nothing is forwarded.
		int index = (requestCode >> 16) & 0xffff;
		if (index != 0) {
			index--;
			String who = (String) pendingResults.get(index);
			// The entry is removed before delivery, so each pending index is answered at most
			// once.
			pendingResults.remove(index);
			AppFragment fragment = who == null ? null : fragments.findFragmentByWho(who);
			if (fragment != null) {
				fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
			}
		}
	}
}
