/*
 * LoaderManager.initLoader asks it for new loaders by id, and each TabLoader delivers its cursors
 * to it.
 */
package panes;

import android.database.Cursor;

import loaders.TabLoader;

/**
 * The screen behind LoaderManager's loaders: creates each loader by id and takes its cursors.
 */
public interface PaneListener {
	TabLoader createThreadLoader(int id);

	void onLoadFinished(TabLoader loader, Cursor data);
}
