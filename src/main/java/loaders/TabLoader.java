/*
 * Observes its uri as a ContentObserver whose callbacks arrive on the main thread, so onChange,
 * the posted start delivery and the loads they trigger run there. start posts a delivery that
 * reuses the current cursor while it is still up to date; onChange marks it stale and reloads
 * unless stopped. forceLoad replaces and closes the old cursor, and destroy unregisters the
 * observer and closes the last one.
 */
package loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import panes.PaneListener;

/**
 * Cursor loader over the content provider: queries its uri, hands the cursor to its listener on
 * the main thread, and loads again when the provider reports a change to that uri.
 */
public final class TabLoader extends ContentObserver {
	public final Context context;
	public final Uri uri;
	public final String[] projection;
	public final String sortOrder;
	public PaneListener listener;
	public Cursor cursor;
	// True once the current query result is delivered; a change clears it.
	public boolean contentLoaded;
	// True while stopped: a change then only clears contentLoaded, and start() loads.
	public boolean stopped;

	public TabLoader(Context context, Uri uri, String[] projection, String sortOrder) {
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		this.uri = uri;
		this.projection = projection;
		this.sortOrder = sortOrder;
	}

	/**
	 * Queries now and delivers the cursor; the previous one is closed once the listener has the
	 * new one.
	 */
	public void forceLoad() {
		// Runs the query synchronously on the calling thread; whatever the resolver returns is
		// delivered unchecked.
		Cursor data = context.getContentResolver().query(uri, projection, null, null, sortOrder);
		Cursor old = cursor;
		cursor = data;
		contentLoaded = true;
		// Delivered before the old cursor is closed, so the listener can swap cursors without ever
		// holding a closed one.
		listener.onLoadFinished(this, data);
		if (old != null && old != data) {
			old.close();
		}
	}

	/**
	 * Loads again, for changes the provider does not report on this loader's uri.
	 */
	public void reload() {
		forceLoad();
	}

	/**
	 * Delivers on the next main-loop pass: the current cursor, or a new load when there is none
	 * or it is out of date.
	 */
	public void start() {
		stopped = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs, not when start is called, so a change in between
				// forces a fresh query.
				if (contentLoaded && cursor != null) {
					listener.onLoadFinished(TabLoader.this, cursor);
				} else {
					forceLoad();
				}
			}
		});
	}

	@Override
	public void onChange(boolean selfChange) {
		contentLoaded = false;
		if (!stopped) {
			forceLoad();
		}
	}

	public void destroy() {
		context.getContentResolver().unregisterContentObserver(this);
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
}
