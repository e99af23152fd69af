/*
 * Robolectric tests start MainActivity through MainScreenSupport and check the board spinner, the
 * thread pane and the filters behind it. Boards come first from the list cached under
 * MSETTINGS_BOARDLISTJSON_2 and are replaced, after a delay, by the list fetched from the forum,
 * which is then stored in place of the cache. Threads in the pane take their reply counts from the
 * forum and their read counts and hidden flags from rows inserted through mContentProvider.
 * storeReadCount and storeHidden therefore run before the activity starts, so its first load reads
 * them.
 */
package com.fenrovel.maniac;

import static com.fenrovel.maniac.MainScreenSupport.color;
import static com.fenrovel.maniac.MainScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import app.parser.BoardParser;

import com.fenrovel.maniac.database.mContentProvider;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Main screen (boards and their threads in the pane), and the rules the pane rests
 * on: new-reply counts and the hidden filter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenBoardsTest {
    private final Context context = MainScreenSupport.context();
    /**
     * The app's own preference file; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), 0);

    @Test
    public void startShowsTheStoredBoardsAndTwoSecondsLaterStoresTheForumsList() throws Exception {
        AppTestSupport.forum();
        // A cached list of two boards, shown before any fetch has run.
        prefs.edit().putString("MSETTINGS_BOARDLISTJSON_2", "[{\"id\":1,\"name\":\"Smalltalk\"},{\"id\":4,\"name\":\"Technik\"}]").commit();
        MainActivity main = MainScreenSupport.start(6, "0");
        assertEquals(2, main.boardSpinner.getCount());
        assertEquals("Technik", main.boardSpinner.getItemAtPosition(1));

        // Idling two seconds lets the fetch run. The spinner then holds six boards in the order of
        // boardIds, and the stored JSON is the fetched list, whose entry at index 4 is "Filme &
        // Serien".
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        AppTestSupport.waitFor(() -> main.boardSpinner.getCount() == 6);
        assertEquals("Retro'n'Tech", main.boardSpinner.getItemAtPosition(2));
        assertEquals("Filme & Serien", BoardParser.fromJson(prefs.getString("MSETTINGS_BOARDLISTJSON_2", "")).get(4).label);
        assertEquals(Arrays.asList(1, 2, 4, 6, 26, 8), main.boardIds);
    }

    @Test
    public void pickingABoardInTheSpinnerListsItsThreadsWithReplyCounts() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.startOnBoard1();
        // The spinner is selected by the position of board id 4 in boardIds, which matches the
        // spinner's order.
        main.boardSpinner.setSelection(main.boardIds.indexOf(4));
        AppTestSupport.waitFor(() -> main.threadTitleList.equals(Arrays.asList("C64 Netzteil defekt")));
        ShadowLooper.idleMainLooper();
        assertEquals("C64 Netzteil defekt", text(main.recyclerView, 0, R.id.title));
        // The thread's single reply shows as "1", and tempBoardId follows the spinner's pick.
        assertEquals("1", text(main.recyclerView, 0, R.id.count));
        assertEquals(4, main.tempBoardId);
    }

    @Test
    public void aBoardFabListsItsThreadsAndOpensThePane() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.start(6, "0");
        main.findViewById(R.id.settings_fab).performClick();
        AppTestSupport.waitFor(() -> main.threadTitleList.equals(Arrays.asList("Biete: Amiga 500")));
        // The threads are listed before the sliding pane opens, and the pane counts as open only
        // after settle.
        assertTrue(!main.slidingPane.isOpen());
        MainScreenSupport.settle(main.slidingPane);
        assertEquals("0", text(main.recyclerView, 0, R.id.count));
        assertTrue(main.slidingPane.isOpen());
    }

    /**
     * Board 1 lists 47518 (no replies), 47515 (1) and 47512 (4); 47512 has 2 read, 47515 all.
     */
    @Test
    public void repliesNotYetReadShowAsNewByColourOrByTheirNumber() throws Exception {
        AppTestSupport.forum();
        // Read counts are stored for board 1 before the start. 47512 has 4 replies and 2 read, and
        // 47515 has 1 reply and 1 read.
        storeReadCount(47512, 2);
        storeReadCount(47515, 1);
        MainActivity main = MainScreenSupport.startOnBoard1();
        ShadowLooper.idleMainLooper();
        RecyclerView pane = main.recyclerView;
        assertEquals(Arrays.asList("0", "1", "4"), Arrays.asList(text(pane, 0, R.id.count), text(pane, 1, R.id.count), text(pane, 2, R.id.count)));
        assertEquals(main.listAdapter.colorZero, color(pane, 0, R.id.count));
        assertEquals(main.listAdapter.colorZero, color(pane, 1, R.id.count));
        // By default the total is shown and only the count with unread replies gets colorPositive:
        // 47518 (0) and 47515 (1 of 1 read) take colorZero, while 47512 takes colorPositive.
        assertEquals(main.listAdapter.colorPositive, color(pane, 2, R.id.count));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_new_replynr", true).commit();
        MainActivity numbers = MainScreenSupport.startOnBoard1();
        ShadowLooper.idleMainLooper();
        pane = numbers.recyclerView;
        // With pref_new_replynr the unread number is shown instead. No new replies shows "-", and
        // 47512 shows 4 − 2 = 2.
        assertEquals(Arrays.asList("-", "-", "2"), Arrays.asList(text(pane, 0, R.id.count), text(pane, 1, R.id.count), text(pane, 2, R.id.count)));
        assertEquals(numbers.listAdapter.colorPositive, color(pane, 2, R.id.count));
    }

    @Test
    public void threadsHiddenOnTheListedBoardAreLeftOut() throws Exception {
        AppTestSupport.forum();
        // Only flag 2 on the listed board hides a thread. 47515 is left out, while 47518, flagged
        // on board 2, and 47512, with flag 1, stay, as do their reply counts 0 and 4.
        storeHidden(47515, 1, 2);
        storeHidden(47518, 2, 2);
        storeHidden(47512, 1, 1);
        MainActivity main = MainScreenSupport.start(0, "0");
        AppTestSupport.waitFor(() -> main.threadTitleList.size() == 2);
        assertEquals(Arrays.asList(47518, 47512), main.threadIdList);
        assertEquals(Arrays.asList(0, 4), main.replyCounts);
    }

    private void storeReadCount(int threadId, int replies) {
        // The keys are the provider's column names.
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("board_id", 1);
        values.put("nrofreplies", replies);
        context.getContentResolver().insert(mContentProvider.threadReplyCountsUri, values);
    }

    private void storeHidden(int threadId, int boardId, int flag) {
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("board_id", boardId);
        values.put("fav_hidden", flag);
        context.getContentResolver().insert(mContentProvider.favHiddenUri, values);
    }
}
