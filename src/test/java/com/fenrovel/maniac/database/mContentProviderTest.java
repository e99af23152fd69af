/*
 * Exercises mContentProvider through the app's ContentResolver: bulk insert, sorted queries,
 * update and delete of one row by the id appended to the URI, the fav/hidden table keyed by
 * thread, and refusal of unknown URIs and unsupported writes. thread builds a full threads row, so
 * every insert supplies each column the table is given here. Rows persist across the steps of one
 * test, so each count depends on the writes before it.
 */
package com.fenrovel.maniac.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class mContentProviderTest {

    /**
     * Only the id, subject and sort order vary. nrofreplies is id % 7, so each row gets a
     * different count (10 gives 3, 20 gives 6, 30 gives 2).
     */
    private static ContentValues thread(int id, String subject, int order) {
        ContentValues v = new ContentValues();
        v.put("threadid", id);
        v.put("boardid", 1);
        v.put("lastmsgtstmp", 0);
        v.put("m_id", 0);
        v.put("m_subject", subject);
        v.put("m_body", "");
        v.put("m_timestamp", 0);
        v.put("m_usernickname", "");
        v.put("nrofreplies", id % 7);
        v.put("tempsortorder", order);
        v.put("hidden_favorite", 0);
        return v;
    }

    @Test
    public void threadsRoundTripThroughResolver() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = mContentProvider.threadsUri;
        // The rows are inserted out of order, so only the sort below can put "first" at the top;
        // bulkInsert returns the number of rows written.
        assertEquals(3, resolver.bulkInsert(uri, new ContentValues[]{
                thread(30, "third", 2), thread(10, "first", 0), thread(20, "second", 1)}));

        // Sorting by tempsortorder puts thread 10 (order 0) first and thread 30 (order 2) last.
        try (Cursor c = resolver.query(uri, new String[]{"threadid", "m_subject"}, null, null, "tempsortorder")) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("first", c.getString(1));
            c.moveToLast();
            assertEquals(30, c.getInt(0));
        }

        ContentValues change = new ContentValues();
        change.put("m_subject", "renamed");
        // The appended segment "20" selects thread 20 alone, so exactly one row changes.
        assertEquals(1, resolver.update(Uri.withAppendedPath(uri, "20"), change, null, null));
        try (Cursor c = resolver.query(Uri.withAppendedPath(uri, "20"), null, null, null, null)) {
            c.moveToFirst();
            assertEquals("renamed", c.getString(c.getColumnIndexOrThrow("m_subject")));
        }

        // Deleting by id leaves the other two threads.
        assertEquals(1, resolver.delete(Uri.withAppendedPath(uri, "10"), null, null));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void favHiddenRowUpdateIsKeyedByThread() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Two threads on the same board are both stored as hidden.
        for (int id : new int[]{91001, 91002}) {
            ContentValues v = new ContentValues();
            v.put("thread_id", id);
            v.put("board_id", 31);
            v.put("fav_hidden", 1);
            resolver.insert(mContentProvider.favHiddenUri, v);
        }
        ContentValues shown = new ContentValues();
        shown.put("fav_hidden", 0);
        // Segment 91002 is matched against thread_id, so one row changes.
        assertEquals(1, resolver.update(Uri.withAppendedPath(mContentProvider.favHiddenUri, "91002"), shown, null, null));
        // Segment 31 is the board id, which matches no thread_id, so nothing changes.
        assertEquals(0, resolver.update(Uri.withAppendedPath(mContentProvider.favHiddenUri, "31"), shown, null, null));
        // Sorted by thread_id, 91001 keeps fav_hidden 1 and 91002 now has 0.
        try (Cursor c = resolver.query(mContentProvider.favHiddenUri, new String[]{"thread_id", "fav_hidden"}, null, null, "thread_id")) {
            c.moveToFirst();
            assertEquals(1, c.getInt(1));
            c.moveToNext();
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void unknownUriAndRowInsertAreRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A path the provider does not know is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.parse("content://com.fenrovel.maniac.provider/NOPE"), null, null, null, null));
        // Inserting into a single-row URI is refused, and bulk insert into the pm table is not
        // supported at all.
        assertThrows(IllegalArgumentException.class, () ->
                resolver.insert(Uri.withAppendedPath(mContentProvider.pmUri, "3"), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () ->
                resolver.bulkInsert(mContentProvider.pmUri, new ContentValues[]{new ContentValues()}));
    }
}
