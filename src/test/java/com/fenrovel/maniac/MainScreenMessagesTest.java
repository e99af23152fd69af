/*
 * Robolectric tests walk from the thread pane into a thread's reply tree and its messages, then
 * between messages with the floating buttons. openThread47515 is the shared entry: it starts on
 * board 1, taps the second pane row and waits until both messages are listed and the shown text
 * contains "Chiptune". Tests then check row text and colours, the read counts written through
 * mContentProvider, the toolbar's reply_last item, the handling of a message the forum fails to
 * send, and the full-screen toggle. The shown message text is always read through
 * MainScreenSupport.shown.
 */
package com.fenrovel.maniac;

import static com.fenrovel.maniac.MainScreenSupport.color;
import static com.fenrovel.maniac.MainScreenSupport.row;
import static com.fenrovel.maniac.MainScreenSupport.shown;
import static com.fenrovel.maniac.MainScreenSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.database.mContentProvider;

import forumstub.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Main screen: a thread's reply tree, a message's text, moving between messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMessagesTest {

    /** Board 1's second thread, 47515: "Was hört ihr gerade?" by Retrofan and Tester's reply. */
    static MainActivity openThread47515() {
        MainActivity main = MainScreenSupport.startOnBoard1();
        ShadowLooper.idleMainLooper();
        MainScreenSupport.tap(main.recyclerView, 1);
        // The wait covers both the reply list and the text of the first message, which is shown
        // without a further tap.
        AppTestSupport.waitFor(() -> main.subThreadFragment.names.size() == 2 && shown(main).contains("Chiptune"));
        return main;
    }

    @Test
    public void tappingAThreadListsItsReplyTreeAndRecordsTheRepliesRead() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.startOnBoard1();
        ShadowLooper.idleMainLooper();
        // Before the tap no reply of 47515 is recorded as read, so its count is colorPositive.
        assertEquals(main.listAdapter.colorPositive, color(main.recyclerView, 1, R.id.count));
        MainScreenSupport.tap(main.recyclerView, 1);
        AppTestSupport.waitFor(() -> main.subThreadFragment.names.size() == 2);
        ShadowLooper.idleMainLooper();

        RecyclerView thread = main.subThreadFragment.recyclerView;
        assertEquals("Was hört ihr gerade?", text(thread, 0, R.id.title));
        assertEquals("Retrofan - 06.05.21 20:15", text(thread, 0, R.id.subtitle));
        // Replies are indented by three spaces in both title and subtitle, and the subtitle joins
        // author and date with " - ".
        assertEquals("   Re: Was hört ihr gerade?", text(thread, 1, R.id.title));
        assertEquals("   Tester - 06.05.21 21:00", text(thread, 1, R.id.subtitle));
        assertEquals(47515, main.threadId);
        // Tapping the thread stored its reply count of 1 as read, which turns the pane count to
        // colorZero.
        Cursor read = main.getContentResolver().query(mContentProvider.threadReplyCountsUri, null, "thread_id = 47515", null, null);
        assertTrue(read.moveToFirst());
        assertEquals(1, read.getInt(read.getColumnIndex("nrofreplies")));
        read.close();
        assertEquals(main.listAdapter.colorZero, color(main.recyclerView, 1, R.id.count));
    }

    @Test
    public void tappingAMessageShowsItsTextMarksItReadAndOffersEditLastForTheUsersLastMessage() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        // The body starts with a quote line, so the shown HTML has both the text and a quote to
        // colour.
        forum.message(525701).body = "> Chiptune?\nRadio.";
        AppTestSupport.storeLogin("Tester", "test123");
        MainActivity main = openThread47515();
        RecyclerView thread = main.subThreadFragment.recyclerView;
        // The reply's title colour before it is read, compared after the click.
        int unread = color(thread, 1, R.id.title);
        // reply_last stays hidden until the logged-in user's own message, 525701 by Tester, is
        // shown.
        assertFalse(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.reply_last).isVisible());

        row(thread, 1).performClick();
        AppTestSupport.waitFor(() -> shown(main).contains("Radio."));
        ShadowLooper.idleMainLooper();
        // The text and its quote take the theme's colours.
        assertTrue(shown(main), shown(main).contains("id=\"norm\"><font color=\"#"));
        assertFalse(shown(main), shown(main).contains("#848484"));
        assertEquals(525701, main.messageId);
        // A read row's title changes from its unread colour to the adapter's highlight colour.
        assertTrue(color(thread, 1, R.id.title) != unread);
        assertEquals(main.subThreadFragment.adapter.highlightColor.getDefaultColor(), color(thread, 1, R.id.title));
        assertTrue(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.reply_last).isVisible());

        // A message the server fails to send: the progress bar hides and the loading error shows.
        forum.message(525700).body = null;
        row(thread, 0).performClick();
        // The progress bar is shown as soon as the row is clicked, before any answer comes back.
        assertEquals(View.VISIBLE, main.progressBar.getVisibility());
        AppTestSupport.waitFor(() -> main.progressBar.getVisibility() != View.VISIBLE);
        // When the body fails, the toast text ends in the error code E408.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(E408)"));
    }

    @Test
    public void upAndDownFabsSelectTheNeighbourMessagesAndALongPressScrollsTheMessage() throws Exception {
        AppTestSupport.forum();
        // Theme 6 with fab function "1": the refresh loads a thread of five messages and shows its
        // first one.
        MainActivity main = MainScreenSupport.start(6, "1");
        MainScreenSupport.menu(main, R.id.refresh_threads_item);
        AppTestSupport.waitFor(() -> main.subThreadFragment.names.size() == 5 && shown(main).contains("Hallo zusammen"));

        // Down selects the next message, 525690, and up returns to 525689.
        main.findViewById(R.id.scroll_down_button).performClick();
        AppTestSupport.waitFor(() -> shown(main).contains("Danke, schön hier!"));
        assertEquals(525690, main.messageId);
        main.findViewById(R.id.scroll_up_button).performClick();
        AppTestSupport.waitFor(() -> shown(main).contains("Hallo zusammen"));
        assertEquals(525689, main.messageId);

        main.findViewById(R.id.scroll_down_button).performLongClick();
        // A long press on the down button scrolls the shown message by 300 px rather than moving
        // to another message.
        assertEquals(300, main.messageFragment.webView.getScrollY());
    }

    @Test
    public void fabMode3ButtonsGoIntoFullScreenAndBack() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.start(6, "3");
        // With fab mode 3, fab enters full screen and hides itself, and fab2 leaves full screen
        // and shows the preview again.
        main.findViewById(R.id.fab).performClick();
        assertTrue(main.fullScreen);
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab2).getVisibility());
        main.findViewById(R.id.fab2).performClick();
        assertFalse(main.fullScreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.threadPreviewFragment).getVisibility());
    }
}
