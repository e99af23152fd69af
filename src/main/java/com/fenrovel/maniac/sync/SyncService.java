/*
 * Gives Android the binder of one PM sync adapter, shared by every instance of the service.
 */
package com.fenrovel.maniac.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.messagesync.PmSyncAdapter;

/**
 * Hands the PM sync adapter to Android; one adapter serves every sync.
 */
public class SyncService extends Service {
	private static final Object lock = new Object();
	private static PmSyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		// The lock makes the null check and the creation one step, so racing creations never build
		// two adapters; the application context keeps the adapter from holding this service.
		synchronized (lock) {
			if (syncAdapter == null) {
				syncAdapter = new PmSyncAdapter(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// onCreate always runs before onBind, so the adapter exists here.
		return syncAdapter.getSyncAdapterBinder();
	}
}
