/*
 * Carries a fragment's lifecycle state and the hooks FragmentManagerImpl calls as it moves the
 * fragment between INITIALIZING and RESUMED. The manager sets hostCallbacks on attach and clears
 * it on detach, so getActivity and getContext return null outside that window, while the require
 * variants throw. Each base lifecycle hook sets called to true, recording that the base method
 * ran. Resource lookups, starting activities and context menus all go through the host activity,
 * so they need an attached fragment.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.base.BaseActivity;

/**
 * Base of the app's fragments. FragmentManagerImpl moves each one through its lifecycle with the
 * activity; a fragment with a container id gets its view from onCreateView placed in that
 * container.
 */
public class AppFragment implements View.OnCreateContextMenuListener {
	/**
	 * The states are ordered: moveToState compares them with < and >, so their numeric order is
	 * the lifecycle order.
	 */
	public static final int INITIALIZING = 0;
	public static final int CREATED = 1;
	public static final int ACTIVITY_CREATED = 2;
	public static final int STARTED = 3;
	public static final int RESUMED = 4;

	/**
	 * The current lifecycle state, written by FragmentManagerImpl as it moves the fragment.
	 */
	public int state = INITIALIZING;
	public Bundle arguments;
	/**
	 * Filled by dispatchSaveInstanceState and passed to onCreate, onViewCreated and
	 * onActivityCreated when the fragment is created again.
	 */
	public Bundle savedState;
	// The view's hierarchy state while the fragment has no view (FragmentManagerImpl saves and restores it).
	public SparseArray<Parcelable> savedViewState;
	public boolean called;
	public boolean retainInstance;
	// Set while a retained instance moves to a recreated activity: onCreate and onDestroy are
	// skipped then.
	public boolean retaining;
	public boolean added;
	public boolean hidden;
	public boolean hasMenu;
	/**
	 * Id of the view group in the activity that receives the fragment's view; 0 means the view is
	 * placed nowhere.
	 */
	public int containerId;
	public ViewGroup container;
	public View view;
	public String tag;
	// Unique within the activity; permission results are routed back by it.
	public String who;
	public FragmentManagerImpl fragmentManager;
	public FragmentHost hostCallbacks;

	public void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public void setRetainInstance(boolean retain) {
		this.retainInstance = retain;
	}

	public BaseActivity getActivity() {
		return hostCallbacks == null ? null : hostCallbacks.activity;
	}

	public BaseActivity requireActivity() {
		BaseActivity activity = getActivity();
		if (activity == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
		}
		return activity;
	}

	public Context getContext() {
		return hostCallbacks == null ? null : hostCallbacks.context;
	}

	public Context requireContext() {
		Context context = getContext();
		if (context == null) {
			throw new IllegalStateException("Fragment " + this + " not attached to a context.");
		}
		return context;
	}

	public Resources getResources() {
		return requireContext().getResources();
	}

	public final String getString(int resId) {
		return getResources().getString(resId);
	}

	public void startIntent(Intent intent) {
		requireActivity().startActivity(intent);
	}

	/**
	 * Sets called, then, if a host activity is known, clears it and forwards to
	 * onAttach(Activity), whose base version sets it again; an override of that variant that skips
	 * super leaves called false.
	 */
	public void onAttach(Context context) {
		called = true;
		Activity activity = getActivity();
		if (activity != null) {
			called = false;
			onAttach(activity);
		}
	}

	public void onAttach(Activity activity) {
		called = true;
	}

	public void onCreate(Bundle savedInstanceState) {
		called = true;
	}

	public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		return requireActivity().getLayoutInflater().cloneInContext(requireActivity());
	}

	/**
	 * The base returns null, so a fragment without an override has no view and nothing is added to
	 * its container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		called = true;
	}

	public void onStart() {
		called = true;
	}

	public void onResume() {
		called = true;
	}

	public void onPause() {
		called = true;
	}

	public void onStop() {
		called = true;
	}

	public void onDestroyView() {
		called = true;
	}

	public void onDestroy() {
		called = true;
	}

	public void onDetach() {
		called = true;
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Requires an attached activity and hands the building of the context menu to it.
		requireActivity().onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
