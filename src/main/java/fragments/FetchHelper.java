package fragments;

import android.app.Activity;
import android.util.SparseArray;

import java.util.WeakHashMap;

import loaders.TabLoader;
import panes.PaneListener;

/**
 * The loaders of one activity, by id.
 */
public final class FetchHelper {
	private static final WeakHashMap<Activity, FetchHelper> helpers = new WeakHashMap<>();

	public final SparseArray<TabLoader> loaders = new SparseArray<>();

	public static FetchHelper getInstance(Activity activity) {
		FetchHelper helper = helpers.get(activity);
		if (helper == null) {
			helper = new FetchHelper();
			helpers.put(activity, helper);
		}
		return helper;
	}

	public static void destroy(Activity activity) {
		FetchHelper helper = helpers.remove(activity);
		if (helper != null) {
			for (int i = 0; i < helper.loaders.size(); i++) {
				helper.loaders.valueAt(i).destroy();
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
