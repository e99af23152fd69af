/*
 * Static helpers for Robolectric tests. forum starts and resets the ForumServer, waitFor polls the
 * main looper until a condition holds, and storeLogin writes the login preferences the screens
 * read.
 */
package com.fenrovel.maniac;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import forumstub.ForumServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the job tests: the forum stand-in with fresh seed data, waiting for the app's
 * background work, and a stored login.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static ForumServer forum() throws Exception {
        ForumServer server = ForumServer.start();
        // Reset on every call, so each test starts from the same seed data whatever earlier tests
        // changed.
        server.reset();
        return server;
    }

    /**
     * Runs the main looper until the condition holds; AsyncTasks and Rx work run on real
     * background threads and post their results to it.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds with an AssertionError; between checks it sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs everything already posted to the main looper before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stores the logged-in state the screens read.
     */
    public static void storeLogin(String user, String password) {
        Context context = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes synchronously, so the values are in place before the test
        // goes on.
        context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.PF_ENABLED), true)
                .putString(context.getString(R.string.PREF_USERNAME), user)
                .putString(context.getString(R.string.PREF_PASSWORD), password)
                .commit();
    }
}
