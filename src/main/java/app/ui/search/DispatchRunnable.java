/*
 * Runnable whose action is picked by kind. Kind 0 focuses a search view held in payload and opens
 * the sliding pane of the search screen held in extra. Kind 1 throws a new RuntimeException that
 * wraps the stored exception as its cause.
 */
package app.ui.search;

import androidx.appcompat.widget.SearchView;

import com.fenrovel.maniac.search.search;

import app.recycler.BitmapRounder;

public final class DispatchRunnable
implements Runnable {
	public final Object payload;
	public final Object extra;
	public final int kind;

	public DispatchRunnable(BitmapRounder rounder, RuntimeException exception) {
		this.kind = 1;
		this.payload = rounder;
		this.extra = exception;
	}

	public DispatchRunnable(Object extra, Object payload, int kind) {
		this.extra = extra;
		this.payload = payload;
		this.kind = kind;
	}

	@Override
	public void run() {
		// Kinds other than 0 and 1 do nothing.
		switch (this.kind) {
			case 0: {
				((SearchView) this.payload).requestFocus();
				((search) this.extra).slidingPane.openPane();
				break;
			}
			case 1: {
				throw new RuntimeException("Transformation rounded crashed with exception.", (RuntimeException) this.extra);
			}
		}
	}
}
