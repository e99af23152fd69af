package app.listeners;

import app.util.DelayedAction;

import com.fenrovel.maniac.pm.Pm;

public final class SyncObserver implements android.content.SyncStatusObserver {

	public final Pm pm;

	public SyncObserver(com.fenrovel.maniac.pm.Pm pm) {
		this.pm = pm;
	}


	@Override
	public final void onStatusChanged(int which) {
		// Sync status callbacks can arrive off the UI thread, so the work is posted to the UI
		// thread.
		pm.runOnUiThread(new DelayedAction(18, this));
	}
}
