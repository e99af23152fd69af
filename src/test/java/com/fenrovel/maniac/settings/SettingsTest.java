/*
 * Runs the settings screen in Robolectric and checks where its choices land. tap finds a
 * preference row by key in the screen's ListView and clicks it. choose also picks an entry in the
 * list preference's dialog. Both idle the main looper so the click's work finishes before any
 * check. The tests then read the app's preferences file, the provider's pm and hidden-thread
 * tables, account sync settings, a restarted MainActivity and the licences dialog. Login-based
 * tests first call storeLogin and RxPlugins.updateUser, then fetch the account with
 * GenericAccountService.getAccount.
 */
package com.fenrovel.maniac.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.SettingsActivity;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.sync.GenericAccountService;

import app.database.RxPlugins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings jobs: preferences tapped in the settings list reach the main screen, the
 * account sync and the files the other screens read; logout, cache, hidden threads, licences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Taps the row of the preference with this key, as a user would. */
    static Preference tap(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter can hold items that are not preferences, so only Preference items are
            // matched by key.
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // performItemClick at the adapter position sends the row tap to the preference's
                // click handling without needing a row view.
                list.performItemClick(null, i, adapter.getItemId(i));
                // Runs pending main-thread work so that anything posted by the click is done
                // before the caller asserts.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        // Reached only when no listed preference has this key.
        throw new AssertionError("no preference " + key);
    }

    /** Taps a list preference and picks the entry with this value in its dialog. */
    static void choose(Activity settings, String key, String value) {
        ListPreference pref = (ListPreference) tap(settings, key);
        // Maps the value to its position among the dialog's entries, which is the list position
        // then clicked.
        int index = pref.findIndexOfValue(value);
        ((AlertDialog) pref.getDialog()).getListView().performItemClick(null, index, index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void changedSettingsReachRestartedMainScreen() throws Exception {
        AppTestSupport.forum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup().get();
        main.onOptionsItemSelected(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.menu_settings));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started for a result with request code 0.
        assertEquals(0, request.requestCode);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();

        choose(settings, "pref_textsize", "3");
        tap(settings, "pref_images");
        choose(settings, "pref_fab_function", "2");
        choose(settings, "pref_pane_size_portrait", "0.4");

        settings.finish();
        // Settings return RESULT_CANCELED with no data intent. The main screen then finishes and
        // starts itself again, and that new start is built below.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The restarted screen reads text size 3, fab function 2, and images off after one tap on
        // pref_images.
        assertEquals(3, restarted.textSize);
        assertFalse(restarted.imagesEnabled);
        assertEquals(2, restarted.fabMode);
        // Fab function 2 makes the reload button visible.
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.reload_fab).getVisibility());
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The portrait pane takes 0.4 of the display width, truncated to int. A width of 1080
        // pixels would give 432.
        assertEquals((int) (width * 0.4f), restarted.findViewById(R.id.swipe_container).getLayoutParams().width);
    }

    private Activity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(context, SettingsActivity.class)).setup().get();
    }

    private SharedPreferences appPrefs() {
        return context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE);
    }

    private static int count(Uri uri) {
        // The cursor is closed by try-with-resources once its row count is read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Puts one private message and one hidden-thread row with fav_hidden 2 into the provider. The
     * tests can then tell which table each action empties.
     */
    private void storePmAndHiddenThread() {
        ContentValues pm = new ContentValues();
        pm.put("date", 1);
        pm.put("beautydate", "01.01.20");
        pm.put("title", "Hallo");
        pm.put("user", "Retrofan");
        pm.put("user_id", 42);
        pm.put("message", "Text");
        context.getContentResolver().insert(mContentProvider.pmUri, pm);
        ContentValues hidden = new ContentValues();
        hidden.put("thread_id", 47512);
        hidden.put("board_id", 1);
        hidden.put("fav_hidden", 2);
        context.getContentResolver().insert(mContentProvider.favHiddenUri, hidden);
    }

    @Test
    public void logoutClearsLoginPmsAndSync() {
        AppTestSupport.storeLogin("Tester", "test123");
        RxPlugins.updateUser(context, false, "Tester");
        Account account = GenericAccountService.getAccount("Tester");
        storePmAndHiddenThread();
        Activity settings = openSettings();

        Preference logout = tap(settings, "pref_logout");

        // Logout turns PF_ENABLED off and writes empty strings for username and password. The null
        // default would show if the keys had been removed instead.
        assertFalse(appPrefs().getBoolean(context.getString(R.string.PF_ENABLED), true));
        assertEquals("", appPrefs().getString(context.getString(R.string.PREF_USERNAME), null));
        assertEquals("", appPrefs().getString(context.getString(R.string.PREF_PASSWORD), null));
        assertEquals(0, count(mContentProvider.pmUri));
        // Automatic sync is off for the account fetched before logout.
        assertFalse(ContentResolver.getSyncAutomatically(account, "com.fenrovel.maniac.provider"));
        // The logout entry disables itself once used.
        assertFalse(logout.isEnabled());
    }

    @Test
    public void clearCacheEmptiesPmsAndRestoreBringsHiddenBack() {
        storePmAndHiddenThread();
        Activity settings = openSettings();
        // Logged out: logout is not offered.
        assertFalse(tap(settings, "pref_logout").isEnabled());

        // Clearing the cache disables its own entry and empties the pm table, but leaves the
        // hidden-thread row.
        assertFalse(tap(settings, "pref_clear_cache").isEnabled());
        assertEquals(0, count(mContentProvider.pmUri));
        assertEquals(1, count(mContentProvider.favHiddenUri));

        tap(settings, "pref_restore_hidden");
        // Restoring hidden threads deletes the stored hidden-thread row.
        assertEquals(0, count(mContentProvider.favHiddenUri));
    }

    @Test
    public void syncCheckboxAndIntervalReachAccountSync() {
        AppTestSupport.storeLogin("Tester", "test123");
        RxPlugins.updateUser(context, false, "Tester");
        Account account = GenericAccountService.getAccount("Tester");
        Activity settings = openSettings();

        // After the login setup automatic sync is on, so the first tap turns it off and the second
        // turns it back on.
        tap(settings, "pref_sync");
        assertFalse(ContentResolver.getSyncAutomatically(account, "com.fenrovel.maniac.provider"));
        tap(settings, "pref_sync");
        assertTrue(ContentResolver.getSyncAutomatically(account, "com.fenrovel.maniac.provider"));

        choose(settings, "pref_sync_interval", "15");
        // The chosen value is in minutes and the periodic sync period in seconds: 15 times 60
        // gives 900. Only the first periodic sync is read.
        assertEquals(900, ContentResolver.getPeriodicSyncs(account, "com.fenrovel.maniac.provider").get(0).period);
    }

    @Test
    public void switchesAreCopiedWhereOtherScreensReadThem() {
        Activity settings = openSettings();
        tap(settings, "pref_notifications_pm");
        tap(settings, "pref_notifications_sound");
        tap(settings, "pref_count_badges");
        tap(settings, "pref_mail_notification");
        tap(settings, "pref_superdark");

        // Each switch is tapped once from its starting state. Every getter's default is the
        // opposite of the expected value, so a key that was never written fails the check.
        assertFalse(appPrefs().getBoolean(context.getString(R.string.notification), true));
        assertFalse(appPrefs().getBoolean(context.getString(R.string.notification_vibration), true));
        assertTrue(appPrefs().getBoolean("COUNT_BADGES", false));
        assertTrue(appPrefs().getBoolean("pref_mail_notification", false));
        // Turning superdark on stores theme 5; turning it off again below stores 4.
        assertEquals(5, appPrefs().getInt("SELECTED_THEME", 6));

        tap(settings, "pref_superdark");
        tap(settings, "pref_count_badges");
        assertEquals(4, appPrefs().getInt("SELECTED_THEME", 6));
        assertFalse(appPrefs().getBoolean("COUNT_BADGES", true));
    }

    @Test
    public void licensesItemShowsTheLibrariesLicenses() {
        tap(openSettings(), "pref_licenses");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListAdapter items = dialog.getListView().getAdapter();
        String[] licenses = context.getResources().getStringArray(R.array.licenses);
        // The dialog lists exactly one item per entry of R.array.licenses.
        assertEquals(licenses.length, items.getCount());
        // Item 1 is the entry whose text begins with "RxJava".
        assertTrue(items.getItem(1).toString().startsWith("RxJava"));
    }
}
