/*
 * Three static collections, guarded by the class lock, hold the state: listener masks, pending
 * keys and active keys. requestSync adds a pending key, runSync moves it to active and out again,
 * and the isSync queries read the sets. Each change is reported to every listener whose mask
 * shares a bit with the change type. Listener callbacks run on a copy of the map, outside the
 * lock. Entry points call own() first, so collections filled under an earlier test's application
 * are dropped on first use.
 */
package com.fenrovel.maniac.pm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test stand-in for Android's sync manager, which Robolectric lacks (it has no IContentService):
 * sync status listeners, and the pending and active state of each account's syncs. A sync
 * requested for a known account is pending until runSync runs it through the sync adapter's
 * binder, as the sync manager would; listeners hear each change. Registered for all tests in
 * robolectric.properties. The state belongs to the test's application, so each test starts
 * without it.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {
    /**
     * The application the collections were filled under; own() compares it by identity with the
     * current one.
     */
    private static Application owner;
    /**
     * Maps each listener to its mask, in registration order. The key is both the callback and the
     * handle that addStatusChangeListener returns, so removing by handle finds the entry.
     */
    private static final Map<Object, Integer> masks = new LinkedHashMap<>();
    /**
     * Pending and active hold one key per account and authority pair, built by key(); a pair is in
     * at most one of them in the flow requestSync then runSync.
     */
    private static final Set<String> pending = new HashSet<>();
    private static final Set<String> active = new HashSet<>();

    /**
     * Clears all three collections when the current application differs from the stored one, which
     * happens on the first call made in a new test. Callers already hold the class lock; as a
     * static synchronized method this takes the same lock again.
     */
    private static synchronized void own() {
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            masks.clear();
            pending.clear();
            active.clear();
        }
    }

    /**
     * Joins the account's string form and the authority with a slash, so equal accounts asking for
     * the same authority always share one key.
     */
    private static String key(Account account, String authority) {
        return account + "/" + authority;
    }

    /**
     * The map is copied under the lock and the listeners are called outside it, so a callback may
     * register, remove or query sync state without deadlock or a concurrent modification. which is
     * a bit set of observer types: a listener masked for PENDING only hears runSync's first change
     * (ACTIVE | PENDING), not its last (ACTIVE alone).
     */
    private static void changed(int which) {
        Map<Object, Integer> listeners;
        synchronized (SyncStatusShadow.class) {
            listeners = new LinkedHashMap<>(masks);
        }
        for (Map.Entry<Object, Integer> entry : listeners.entrySet()) {
            if ((entry.getValue() & which) != 0) {
                ((SyncStatusObserver) entry.getKey()).onStatusChanged(which);
            }
        }
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        synchronized (SyncStatusShadow.class) {
            own();
            masks.put(callback, mask);
        }
        // The callback itself serves as the handle that removeStatusChangeListener later receives.
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        synchronized (SyncStatusShadow.class) {
            own();
            masks.remove(handle);
        }
    }

    /** Like the sync manager, this drops requests for accounts the account manager lacks. */
    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        // The base shadow records every request first, including those dropped below, so its own
        // bookkeeping still sees each call.
        ShadowContentResolver.requestSync(account, authority, extras);
        // For an account the account manager does not list, nothing becomes pending and no
        // listener is told.
        if (!Arrays.asList(AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts()).contains(account)) {
            return;
        }
        synchronized (SyncStatusShadow.class) {
            own();
            pending.add(key(account, authority));
        }
        // Called after the lock is released; changed takes the lock itself only to copy the map.
        changed(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Implementation
    protected static synchronized boolean isSyncPending(Account account, String authority) {
        own();
        return pending.contains(key(account, authority));
    }

    @Implementation
    protected static synchronized boolean isSyncActive(Account account, String authority) {
        own();
        return active.contains(key(account, authority));
    }

    /**
     * Runs the pending sync of account through the sync adapter's binder (what the sync service's
     * onBind returns) and waits for its end: pending, then active, then done.
     */
    public static void runSync(IBinder adapter, Account account, String authority) throws Exception {
        String key = key(account, authority);
        synchronized (SyncStatusShadow.class) {
            own();
            pending.remove(key);
            active.add(key);
        }
        // One notification covers both changes, since the pair left pending and became active in
        // the same step.
        changed(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE | ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
        // The latch handles a finish reported during startSync as well as one reported later from
        // another thread.
        final CountDownLatch finished = new CountDownLatch(1);
        // The sync manager calls the adapter as the system; the adapter ignores other callers.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // asInterface on a local binder returns the adapter object itself, so startSync reaches
        // the adapter directly with this context as its callback.
        ISyncAdapter.Stub.asInterface(adapter).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                finished.countDown();
            }
        }, authority, account, new Bundle());
        // Restores the calling uid so later binder calls in the test are seen as coming from the
        // app again.
        ShadowBinder.setCallingUid(Process.myUid());
        // Fails the test if onFinished is not called within 30 seconds.
        if (!finished.await(30, TimeUnit.SECONDS)) {
            throw new AssertionError("sync did not finish");
        }
        // Only after the finish does the pair leave active; listeners then hear ACTIVE alone,
        // since pending was already cleared at the start.
        synchronized (SyncStatusShadow.class) {
            active.remove(key);
        }
        changed(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
    }
}
