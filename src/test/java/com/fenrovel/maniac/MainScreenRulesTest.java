/*
 * Checks the rules the main screen relies on: how thread ids, decoded subjects and reply counts
 * are read, how depth shows in the reply tree, where list dividers are drawn, when "edit last" is
 * offered, and how message images follow the image and GIF settings. Most tests go through
 * thread47512, which starts the activity, refreshes, and hands waitFor a condition that is met
 * only once the thread list, the reply list and the first message are all in place. Subjects and
 * bodies are changed in the forum's data before that start, so the first load already reads them.
 */
package com.fenrovel.maniac;

import static com.fenrovel.maniac.MainScreenSupport.row;
import static com.fenrovel.maniac.MainScreenSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectableListAdapter;
import app.recycler.DividerDecoration;

import forumstub.ForumServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the main screen's jobs rest on: ForumTask's reading of the thread list and the reply
 * tree, when "edit last" is offered, and how a message's images follow the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {

    /** FAB mode 2 shows "edit last" as reload_material; the refresh loads board 1 and thread 47512. */
    private static MainActivity thread47512(String fabMode) {
        // Theme 6 has no toolbar spinner, so the refresh menu item alone decides what is loaded.
        MainActivity main = MainScreenSupport.start(6, fabMode);
        MainScreenSupport.menu(main, R.id.refresh_threads_item);
        // Three threads, five replies and the first message's text must all be present, so a test
        // cannot read a half-loaded screen.
        AppTestSupport.waitFor(() -> main.threadTitleList.size() == 3 && main.subThreadFragment.names.size() == 5
                && shown(main).contains("Hallo zusammen"));
        return main;
    }

    @Test
    public void threadListAndReplyTreeReadIdsDecodedSubjectsCountsAndDepth() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        // These subjects contain &, quotes, < and >, so the lists can only match them if the
        // forum's escaped text is decoded back to these characters.
        forum.message(525700).subject = "Tom & \"Jerry\" > Rest";
        forum.message(525692).subject = "Re: a < b & \"c\"";
        MainActivity main = thread47512("0");
        // The three lists run in parallel: index 1 is thread 47515, with the renamed subject and 1
        // reply.
        assertEquals(Arrays.asList(47518, 47515, 47512), main.threadIdList);
        assertEquals(Arrays.asList("Kaffee oder Tee?", "Tom & \"Jerry\" > Rest", "Willkommen im Smalltalk"), main.threadTitleList);
        assertEquals(Arrays.asList(0, 1, 4), main.replyCounts);

        assertEquals(Arrays.asList(525689, 525690, 525691, 525692, 525693), main.subThreadFragment.ids);
        // Each depth level adds three spaces. Example: 525692 sits at depth 3, so its subject
        // starts with nine spaces, and its user name is indented the same way.
        assertEquals(Arrays.asList("Willkommen im Smalltalk", "   Re: Willkommen im Smalltalk", "      Re: Willkommen im Smalltalk",
                "         Re: a < b & \"c\"", "   Regeln?"), main.subThreadFragment.names);
        assertEquals(Arrays.asList("Tester", "   Retrofan", "      Tester", "         Retrofan", "   Retrofan"),
                main.subThreadFragment.usernames);
        // Subtitles carry the date without any indent.
        assertEquals(Arrays.asList("03.05.21 10:00", "03.05.21 11:05", "03.05.21 12:30", "03.05.21 14:02", "04.05.21 09:45"),
                main.subThreadFragment.subtitles);
    }

    /** A list one row in size, scrolled to its third row: the divider fills the gap before it. */
    @Test
    public void dividersFillTheGapBeforeEachRowButTheFirst() {
        MainActivity main = MainScreenSupport.start(0, "0");
        ArrayList<Object> rows = new ArrayList<>(Arrays.asList(1, 2, 3));
        // Orientation 0 is LinearLayoutManager.HORIZONTAL and 1 is VERTICAL, so both layouts are
        // checked.
        for (int orientation = 0; orientation < 2; orientation++) {
            RecyclerView list = new RecyclerView(main);
            list.setLayoutManager(new LinearLayoutManager(main, orientation, false));
            DividerDecoration decoration = new DividerDecoration(main);
            list.addItemDecoration(decoration);
            list.setAdapter(new SelectableListAdapter(new ArrayList<>(Arrays.asList("a", "b", "c")), rows, rows, new SparseIntArray(), 0, false,
                    R.layout.row_layout_pane, 0, 0));
            // Only one row fits in the 100 by 10 list. Scrolling to position 2 makes the only
            // child a row that is not the first, which is the case that gets a divider.
            list.scrollToPosition(2);
            list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 100, 10);
            // onDraw is called directly, so the divider's bounds are set without a draw pass.
            decoration.onDraw(new Canvas(), list);
            View row = list.getChildAt(0);
            assertEquals(2, list.getChildAdapterPosition(row));
            // Vertical: a band one pixel high, spanning the full width of 100, that ends at the
            // row's top. Horizontal: a band one pixel wide, spanning the height of 10, that ends
            // at the row's left.
            assertEquals(orientation == 1 ? new Rect(0, row.getTop() - 1, 100, row.getTop())
                    : new Rect(row.getLeft() - 1, 0, row.getLeft(), 10), decoration.divider.getBounds());
        }
    }

    /** Retrofan wrote 525690 (a reply under it), 525692 (none: the next row is shallower), 525693 (the last). */
    @Test
    public void editLastIsOfferedOnlyForTheUsersMessageWithNoReplyUnderIt() throws Exception {
        AppTestSupport.forum();
        // The stored login is the author of replies 525690, 525692 and 525693, which the clicks
        // below test.
        AppTestSupport.storeLogin("Retrofan", "amiga500");
        MainActivity main = thread47512("2");
        View editLast = main.findViewById(R.id.reload_material);
        // No reply is chosen yet, so "edit last" stays hidden.
        assertFalse(main.replyVisible);
        assertEquals(View.INVISIBLE, editLast.getVisibility());

        // Row 3 is 525692. The next row, 525693, is shallower, so nothing lies under 525692 and
        // "edit last" is offered.
        row(main.subThreadFragment.recyclerView, 3).performClick();
        assertTrue(main.replyVisible);
        assertEquals(View.VISIBLE, editLast.getVisibility());
        // In FAB mode 2 the reload FAB hides while "edit last" is shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.reload_fab).getVisibility());
        // Row 1 is 525690. Row 2 is deeper and sits under it, so the offer is taken back.
        row(main.subThreadFragment.recyclerView, 1).performClick();
        assertFalse(main.replyVisible);
        assertEquals(View.INVISIBLE, editLast.getVisibility());
        // Row 4 is the last row, so nothing can lie under it.
        row(main.subThreadFragment.recyclerView, 4).performClick();
        assertTrue(main.replyVisible);
        // Row 2 was written by another user, so it is not offered even though it has no reply.
        row(main.subThreadFragment.recyclerView, 2).performClick();
        assertFalse(main.replyVisible);
    }

    @Test
    public void messageImagesBecomePreviewsOrLinksAsTheImageAndGifSettingsSay() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        // The body gets one PNG image tag and one GIF image tag, so the two settings can be told
        // apart.
        forum.message(525689).body = "Hallo zusammen [img:https://example.org/a.png] [img:https://example.org/b.gif]";
        // With GIFs off, the PNG becomes a linked preview and the GIF a bracketed link.
        PreferenceManager.getDefaultSharedPreferences(MainScreenSupport.context()).edit().putBoolean("pref_gifs", false).commit();
        String html = shown(thread47512("0"));
        assertTrue(html, html.contains("<div class=\"img-wraper\"><a href=\"https://example.org/a.png\"><img src=\"https://example.org/a.png\" width="));
        // Passing html as the message shows the whole page when the check fails.
        assertTrue(html, html.contains("[<a href=\"https://example.org/b.gif\">https://example.org/b.gif</a>]"));

        // pref_gifs stays false from above; with images off as well, the PNG also becomes a plain
        // link and no img tag is left.
        PreferenceManager.getDefaultSharedPreferences(MainScreenSupport.context()).edit().putBoolean("pref_images", false).commit();
        // A new activity is started, so the message is rendered again with the changed settings.
        html = shown(thread47512("0"));
        assertTrue(html, html.contains("[<a href=\"https://example.org/a.png\">https://example.org/a.png</a>]"));
        assertFalse(html, html.contains("<img"));
    }
}
