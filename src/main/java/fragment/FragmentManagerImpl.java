/*
 * Keeps the list of added fragments, the back stack of transactions and a queue of pending
 * actions. Commits and pops go through enqueue, which posts execPending once per batch to the
 * host's main-thread handler; execPendingActions runs the whole queue in order. moveToState walks
 * one fragment step by step up or down the states, calling the matching AppFragment hooks, and
 * dispatchState applies the activity's state to every added fragment. Options-menu dispatch only
 * reaches fragments that have a menu and are not hidden; context-item dispatch only reaches
 * fragments that are not hidden.
 */
package fragment;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The activity's fragment manager: holds the added fragments, runs committed transactions on the
 * main thread and moves every fragment to the activity's state.
 */
public final class FragmentManagerImpl extends FragmentManager {
	public final FragmentHost host;
	public final ArrayList<AppFragment> added = new ArrayList<>();
	public final ArrayList<FragmentAdder> backStack = new ArrayList<>();
	public final ArrayList<Runnable> pending = new ArrayList<>();
	public int state = AppFragment.INITIALIZING;
	/**
	 * Counter for generated who values; each addFragment of a fragment without one takes the next
	 * number.
	 */
	public int nextWho;
	public final Runnable execPending = new Runnable() {
		@Override
		public void run() {
			execPendingActions();
		}
	};

	public FragmentManagerImpl(FragmentHost host) {
		this.host = host;
	}

	@Override
	public AppFragment findFragmentByTag(String tag) {
		// Searches from the end, so with duplicate tags the most recently added fragment wins; a
		// null tag never matches.
		for (int i = added.size() - 1; i >= 0; i--) {
			AppFragment fragment = added.get(i);
			if (tag != null && tag.equals(fragment.tag)) {
				return fragment;
			}
		}
		return null;
	}

	public AppFragment findFragmentByWho(String who) {
		for (AppFragment fragment : added) {
			if (who.equals(fragment.who)) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Queues a transaction or pop; the queue runs on the next main-loop pass, or earlier when the
	 * activity starts or resumes.
	 */
	public void enqueue(Runnable action, boolean allowStateLoss) {
		pending.add(action);
		// Posts only when the queue goes from empty to one entry, so later actions join the run
		// already posted. Example: three commits before the next loop pass post once and run
		// together.
		if (pending.size() == 1) {
			host.handler.post(execPending);
		}
	}

	public void execPendingActions() {
		// Removes the posted run so it does not fire again after an early call has already emptied
		// the queue.
		host.handler.removeCallbacks(execPending);
		while (!pending.isEmpty()) {
			pending.remove(0).run();
		}
	}

	public void addFragment(AppFragment fragment) {
		if (fragment.who == null) {
			fragment.who = "android:fragment:" + nextWho++;
		}
		fragment.fragmentManager = this;
		fragment.added = true;
		added.add(fragment);
		// Brings the new fragment straight to the manager's current state, so a fragment added to
		// a resumed activity is created, given its view, started and resumed in this call.
		moveToState(fragment, state);
		if (fragment.hasMenu) {
			host.activity.invalidateOptionsMenu();
		}
	}

	/**
	 * A fragment that a back-stack entry may bring back keeps its instance without its view;
	 * otherwise it is destroyed and detached.
	 */
	public void removeFragment(AppFragment fragment, boolean keep) {
		added.remove(fragment);
		fragment.added = false;
		// Example: with the manager RESUMED (4), keep gives min(4, 1) = 1, so the fragment stops
		// at CREATED without onDestroy or onDetach.
		moveToState(fragment, keep ? Math.min(state, AppFragment.CREATED) : AppFragment.INITIALIZING);
		if (fragment.hasMenu) {
			host.activity.invalidateOptionsMenu();
		}
	}

	public void popLast() {
		// Throws if the back stack is empty; popBackStackImmediate checks that first.
		backStack.remove(backStack.size() - 1).pop();
	}

	/**
	 * Runs what is queued and pops the last back-stack entry; false when there is none.
	 */
	public boolean popBackStackImmediate() {
		execPendingActions();
		if (backStack.isEmpty()) {
			return false;
		}
		popLast();
		return true;
	}

	public void dispatchState(int newState) {
		state = newState;
		// Pending actions are flushed here only for ACTIVITY_CREATED and above; for lower states
		// they wait for the posted run.
		if (newState > AppFragment.CREATED) {
			execPendingActions();
		}
		// Iterates over a copy, as a fragment hook may add or remove fragments during the loop.
		for (AppFragment fragment : new ArrayList<>(added)) {
			moveToState(fragment, newState);
		}
	}

	/**
	 * While the activity is recreated for a configuration change, retained fragments are only
	 * detached; the new activity takes them over with retainedFragments and restoreRetained.
	 */
	public void dispatchDestroy(boolean changingConfigurations) {
		state = AppFragment.INITIALIZING;
		for (AppFragment fragment : new ArrayList<>(added)) {
			// retaining makes moveToState skip onDestroy, so only onDetach runs for fragments kept
			// across the configuration change.
			fragment.retaining = changingConfigurations && fragment.retainInstance;
			moveToState(fragment, AppFragment.INITIALIZING);
		}
	}

	public ArrayList<AppFragment> retainedFragments() {
		ArrayList<AppFragment> retained = new ArrayList<>();
		for (AppFragment fragment : added) {
			if (fragment.retainInstance) {
				retained.add(fragment);
			}
		}
		return retained;
	}

	public void restoreRetained(ArrayList<AppFragment> retained) {
		for (AppFragment fragment : retained) {
			fragment.retaining = true;
			// Reset to INITIALIZING so the next dispatchState attaches the fragment to the new
			// host; retaining then skips onCreate.
			fragment.state = AppFragment.INITIALIZING;
			added.add(fragment);
		}
	}

	public void dispatchSaveInstanceState() {
		for (AppFragment fragment : added) {
			if (fragment.state >= AppFragment.CREATED) {
				fragment.savedState = new android.os.Bundle();
				fragment.onSaveInstanceState(fragment.savedState);
			}
		}
	}

	/**
	 * Each step checks the state the previous step left, so one call can pass through several
	 * states. Example: going from INITIALIZING to RESUMED (0 to 4) runs attach and create, view
	 * creation, onStart and onResume, in that order.
	 */
	public void moveToState(AppFragment f, int newState) {
		if (f.state < newState) {
			if (f.state == AppFragment.INITIALIZING) {
				f.hostCallbacks = host;
				f.fragmentManager = this;
				f.onAttach(host.context);
				if (!f.retaining) {
					f.onCreate(f.savedState);
				}
				f.retaining = false;
				f.state = AppFragment.CREATED;
			}
			if (f.state == AppFragment.CREATED && newState > AppFragment.CREATED) {
				LayoutInflater inflater = f.onGetLayoutInflater(f.savedState);
				ViewGroup container = f.containerId != 0 ? (ViewGroup) host.activity.findViewById(f.containerId) : null;
				f.container = container;
				f.view = f.onCreateView(inflater, container);
				if (f.view != null) {
					if (container != null) {
						container.addView(f.view);
					}
					if (f.hidden) {
						f.view.setVisibility(View.GONE);
					}
					f.onViewCreated(f.view, f.savedState);
				}
				f.onActivityCreated(f.savedState);
				// View state saved when the view was last destroyed is restored after
				// onActivityCreated, then dropped so it is applied only once.
				if (f.view != null && f.savedViewState != null) {
					f.view.restoreHierarchyState(f.savedViewState);
				}
				f.savedViewState = null;
				f.state = AppFragment.ACTIVITY_CREATED;
			}
			if (f.state == AppFragment.ACTIVITY_CREATED && newState > AppFragment.ACTIVITY_CREATED) {
				f.onStart();
				f.state = AppFragment.STARTED;
			}
			if (f.state == AppFragment.STARTED && newState > AppFragment.STARTED) {
				f.onResume();
				f.state = AppFragment.RESUMED;
			}
		} else {
			if (f.state == AppFragment.RESUMED && newState < AppFragment.RESUMED) {
				f.onPause();
				f.state = AppFragment.STARTED;
			}
			if (f.state == AppFragment.STARTED && newState < AppFragment.STARTED) {
				f.onStop();
				f.state = AppFragment.ACTIVITY_CREATED;
			}
			if (f.state == AppFragment.ACTIVITY_CREATED && newState < AppFragment.ACTIVITY_CREATED) {
				// The view's state (e.g. typed text) comes back when a back-stack pop rebuilds it.
				if (f.view != null) {
					f.savedViewState = new SparseArray<>();
					f.view.saveHierarchyState(f.savedViewState);
				}
				f.onDestroyView();
				if (f.view != null && f.container != null) {
					f.container.removeView(f.view);
				}
				f.view = null;
				f.container = null;
				f.state = AppFragment.CREATED;
			}
			if (f.state == AppFragment.CREATED && newState < AppFragment.CREATED) {
				if (!f.retaining) {
					f.onDestroy();
				}
				f.onDetach();
				f.hostCallbacks = null;
				f.state = AppFragment.INITIALIZING;
			}
		}
	}

	public boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		boolean show = false;
		for (AppFragment fragment : added) {
			// Returns true when at least one fragment contributed to the menu.
			if (fragment.hasMenu && !fragment.hidden) {
				show = true;
				fragment.onCreateOptionsMenu(menu, inflater);
			}
		}
		return show;
	}

	public boolean dispatchOptionsItemSelected(MenuItem item) {
		for (AppFragment fragment : new ArrayList<>(added)) {
			if (fragment.hasMenu && !fragment.hidden && fragment.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return false;
	}

	public boolean dispatchContextItemSelected(MenuItem item) {
		for (AppFragment fragment : new ArrayList<>(added)) {
			if (!fragment.hidden && fragment.onContextItemSelected(item)) {
				return true;
			}
		}
		return false;
	}
}
