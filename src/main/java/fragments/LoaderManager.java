/*
 * Keeps one LoaderManager per activity in a static map with weak keys, so an activity with no
 * other reference to it drops out of the map. initLoader creates and registers a loader the first
 * time an id is used and restarts it on later calls; destroy unregisters and closes every loader
 * of the activity.
 */
package fragments;

import android.app.Activity;
import android.util.SparseArray;

import java.util.WeakHashMap;

import loaders.TabLoader;
import panes.PaneListener;

/**
 * The loaders of one activity, by id.
 */
public final class LoaderManager {
	private static final WeakHashMap<Activity, LoaderManager> managers = new WeakHashMap<>();

	public final SparseArray<TabLoader> loaders = new SparseArray<>();

	public static LoaderManager getInstance(Activity activity) {
		LoaderManager manager = managers.get(activity);
		if (manager == null) {
			manager = new LoaderManager();
			managers.put(activity, manager);
		}
		return manager;
	}

	public static void destroy(Activity activity) {
		// The manager is removed from the map first, so a later getInstance for the same activity
		// starts empty.
		LoaderManager manager = managers.remove(activity);
		if (manager != null) {
			for (int i = 0; i < manager.loaders.size(); i++) {
				manager.loaders.valueAt(i).destroy();
			}
		}
	}

	/**
	 * Creates the loader through the host the first time, then starts it; it watches its uri for
	 * changes from then on.
	 */
	public TabLoader initLoader(int id, PaneListener host) {
		TabLoader loader = loaders.get(id);
		if (loader == null) {
			loader = host.createThreadLoader(id);
			loader.listener = host;
			loaders.put(id, loader);
			loader.context.getContentResolver().registerContentObserver(loader.uri, true, loader);
		}
		loader.start();
		return loader;
	}

	public TabLoader getLoader(int id) {
		return loaders.get(id);
	}
}
