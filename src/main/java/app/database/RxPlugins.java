/*
 * Gives the app one place to log stream errors that no subscriber received. It also registers and
 * triggers sync for a per-user account against one fixed provider authority.
 */
package app.database;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fenrovel.maniac.sync.GenericAccountService;

/**
 * The app's hook for stream errors that reach no subscriber, and the set-up of the PM sync
 * account of the logged-in user.
 */
public final class RxPlugins {
	/**
	 * Every sync call here uses this authority, so the syncable, automatic-sync and requestSync
	 * settings all refer to the same provider.
	 */
	public static final String AUTHORITY = "com.fenrovel.maniac.provider";

	private RxPlugins() {
	}

	public static void onError(Throwable error) {
		Log.e("RxPlugins", "undeliverable error", error);
	}

	/**
	 * Adds the user's sync account if it is new, syncable and synced automatically, and asks for
	 * a sync now when requestSync is set.
	 */
	public static void updateUser(Context context, boolean requestSync, String userName) {
		Account account = GenericAccountService.getAccount(userName);
		AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
		// addAccountExplicitly returns false when the account already exists, so syncable and
		// automatic sync are set only when the account is first added.
		if (accountManager.addAccountExplicitly(account, null, null)) {
			ContentResolver.setIsSyncable(account, AUTHORITY, 1);
			ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
		}
		if (requestSync) {
			start(context, true, userName);
		}
	}

	/**
	 * On start of the app: asks for an immediate sync of the user's account when syncOnStart is
	 * set.
	 */
	public static void start(Context context, boolean syncOnStart, String userName) {
		if (syncOnStart) {
			Bundle extras = new Bundle();
			// MANUAL and EXPEDITED ask the sync manager to run now, ahead of its normal scheduling
			// and backoff.
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			ContentResolver.requestSync(GenericAccountService.getAccount(userName), AUTHORITY, extras);
		}
	}
}
