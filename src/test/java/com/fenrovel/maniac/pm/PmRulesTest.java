/*
 * Tests that drive PmSyncAdapter and the Pm activity against the forum server from
 * AppTestSupport.forum(), then check the lists they build. The sync tests call onPerformSync
 * directly and read the adapter's public list fields afterwards: message ids, titles, senders,
 * sender ids, folders, timestamps and date texts. Those lists must therefore stay filled after the
 * sync returns. The user-list test starts Pm before any PM row exists and then inserts rows
 * through the content provider, so the activity must pick up provider changes rather than read the
 * table only once. Each test stores the login matching the account before it syncs or starts the
 * screen.
 */
package com.fenrovel.maniac.pm;

import static com.fenrovel.maniac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import app.database.RxPlugins;
import app.messagesync.PmSyncAdapter;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;
import com.fenrovel.maniac.sync.GenericAccountService;

import forumstub.ForumData;
import forumstub.ForumServer;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the PM jobs rest on: reading the PM lists with their dates, the already-synced
 * cut-off, and the user list with one entry per user.
 */
@RunWith(RobolectricTestRunner.class)
public class PmRulesTest {
    /**
     * The application of the running test; rows inserted through its content resolver land in the
     * same provider the adapter and Pm read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The account the sync runs for; its name matches the login each test stores, so the adapter
     * logs in as the same user.
     */
    private final Account tester = GenericAccountService.getAccount("Tester");
    private ForumServer forum;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so a test can add data to the server, such as the new PM in the first
        // test, before the sync reads it.
        forum = AppTestSupport.forum();
    }

    /** Android's call of the adapter for the account. */
    private PmSyncAdapter sync() {
        // Runs the sync on the test thread with a null provider client and returns the adapter, so
        // the test can read its list fields once the call has returned.
        PmSyncAdapter adapter = new PmSyncAdapter(app);
        adapter.onPerformSync(tester, new Bundle(), RxPlugins.AUTHORITY, null, new SyncResult());
        return adapter;
    }

    /**
     * One PM table row as the sync would store it: id, date as a yymmddhhmm number, display date,
     * other user, that user's id and inout. In these tests inout 1 marks a sent message and 0 a
     * received one, matching the folder values the adapter reports. Title and message are derived
     * from the id only so that rows differ.
     */
    private static ContentValues row(int id, long date, String beautyDate, String user, int userId, int inout) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("date", date);
        values.put("beautydate", beautyDate);
        values.put("title", "Betreff " + id);
        values.put("user", user);
        values.put("user_id", userId);
        values.put("inout", inout);
        values.put("message", "Text " + id);
        return values;
    }

    @Test
    public void listsGiveIdsTitlesSendersAndSortableDates() {
        // Sent during the test, so its date is later than every stored message and it comes first
        // in the newest-first order.
        ForumData.Pm fresh = forum.sendPm("Retrofan", "Tester", "Joystick", "Noch da?");
        AppTestSupport.storeLogin("Tester", "test123");
        PmSyncAdapter adapter = sync();
        // The inbox's three messages fill two list pages; the second holds message 1.
        assertEquals(Arrays.asList(fresh.id, 3, 1, 2), adapter.messageIds);
        assertEquals(Arrays.asList("Joystick", "Netzteil", "Treffen am Samstag?", "Re: Treffen am Samstag?"), adapter.titles);
        assertEquals(Arrays.asList("Retrofan", "Retrofan", "Retrofan", "Retrofan"), adapter.senders);
        // Message 2 is the user's own sent reply: sender id 0 and folder 1, the same pair the
        // user-list test gives its sent row.
        assertEquals(Arrays.asList(42, 42, 42, 0), adapter.senderIds);
        assertEquals(Arrays.asList(0, 0, 0, 1), adapter.folders);
        // yymmddhhmm: this year's message sorts after the 2021 ones.
        long freshDate = Long.parseLong(fresh.date.format(DateTimeFormatter.ofPattern("yyMMddHHmm")));
        assertEquals(Arrays.asList(freshDate, 2105110915L, 2105101830L, 2105101902L), adapter.timestamps);
        assertEquals(Arrays.asList("11 Mai 2021 09:15", "10 Mai 2021 18:30", "10 Mai 2021 19:02"),
                adapter.dateTexts.subList(1, 4));
        // Only the day and the following space are compared for the new message; the rest of its
        // text is a month name and time that the test does not rebuild.
        assertEquals(fresh.date.format(DateTimeFormatter.ofPattern("dd ")), adapter.dateTexts.get(0).substring(0, 3));
    }

    @Test
    public void messagesUpToTheNewestStoredDateAreNotFetchedAgain() {
        // Message 1 is stored as already synced, so its number 2105101830 becomes the cut-off:
        // 2105101902 and 2105110915 lie above it, so messages 2 and 3 are fetched and 1 is
        // skipped.
        app.getContentResolver().insert(mContentProvider.pmUri, row(1, 2105101830L, "10 Mai 2021 18:30", "Retrofan", 42, 0));
        AppTestSupport.storeLogin("Tester", "test123");
        PmSyncAdapter adapter = sync();
        assertEquals(Arrays.asList(3, 2), adapter.messageIds);
        assertEquals(Arrays.asList(2105110915L, 2105101902L), adapter.timestamps);
        try (Cursor rows = app.getContentResolver().query(mContentProvider.pmUri, null, null, null, null)) {
            // One stored row plus two fetched ones gives 3, so the sync adds rows without writing
            // message 1 a second time.
            assertEquals(3, rows.getCount());
        }
    }

    @Test
    public void userListHasOneEntryPerUserNewestFirstWithAKnownId() {
        AppTestSupport.storeLogin("Tester", "test123");
        // The activity is already running when the rows arrive, so the list can only fill through
        // the provider's change notifications.
        Pm pm = Robolectric.buildActivity(Pm.class, new Intent(app, Pm.class)).setup().get();
        // Sent messages carry no user id; the user's received ones do.
        app.getContentResolver().insert(mContentProvider.pmUri, row(7, 2105120800L, "12 Mai 2021 08:00", "Retrofan", 0, 1));
        app.getContentResolver().insert(mContentProvider.pmUri, row(6, 2105111200L, "11 Mai 2021 12:00", "Neuling", 123, 0));
        app.getContentResolver().insert(mContentProvider.pmUri, row(5, 2105100900L, "10 Mai 2021 09:00", "Retrofan", 42, 0));
        // Three rows must give two entries. Retrofan has a sent row with id 0 and a later received
        // row with id 42; the entry keeps the newest date from the sent row but takes the known id
        // from the received one.
        waitFor(() -> pm.userList.getChildCount() == 2);
        assertEquals(Arrays.asList("Retrofan", "Neuling"), pm.userNames);
        assertEquals(Arrays.asList(42, 123), pm.userIds);
        assertEquals(Arrays.asList("12 Mai 2021 08:00", "11 Mai 2021 12:00"), pm.userDates);
        // The first, newest user is selected and checked in the list without any tap.
        assertEquals("Retrofan", pm.selectedUser);
        assertTrue(pm.userList.isItemChecked(0));
        // Profile pictures of ids above 99 sit in folders by hundreds: 100/123.jpg.
        ImageView avatar = pm.userList.getChildAt(1).findViewById(R.id.avatarView);
        // Runs the main looper in 20 ms steps so the image load can post its result; the wait ends
        // once the drawable's bitmap is as wide as the view, meaning the picture was scaled to it.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == avatar.getWidth();
        });
    }
}
