/*
 * Checks the search screen's scope and board choices by the links it stores for each result. Each
 * search clicks a scope button, sets a range spinner position and submits a query. Every stored
 * link is then cut to the text after "&brdid=", or "none" for an empty link. The tests compare
 * these lists to show which scope finds which messages and which spinner position maps to which
 * board. They also cover a search after recreation, the no-result row, and a missing network.
 */
package com.fenrovel.maniac.search;

import static com.fenrovel.maniac.AppTestSupport.forum;
import static com.fenrovel.maniac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.fenrovel.maniac.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the search jobs rest on: the scope and board codes sent to the forum, and reading
 * the forum's result links.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Searches with the scope button and board position chosen; gives the message ids found. */
    private List<String> search(ActivityController<search> controller, int scope, int board, String query) {
        search screen = controller.get();
        screen.findViewById(scope).performClick();
        screen.rangeSpinner.setSelection(board);
        // Clearing names first makes waitFor wait for this search's results instead of returning
        // at once on the previous ones.
        screen.names = null;
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        waitFor(() -> screen.names != null);
        List<String> found = new ArrayList<>();
        for (String link : screen.links) {
            // "&brdid=" is seven characters, so the slice starts right after it. A link ending
            // "&brdid=4&thrdid=47522&msgid=525726" gives "4&thrdid=47522&msgid=525726". The
            // no-result row's link is empty.
            found.add(link.isEmpty() ? "none" : link.substring(link.indexOf("&brdid=") + 7));
        }
        return found;
    }

    @Test
    public void scopeSearchesTextSubjectsOrAuthor() throws Exception {
        forum();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        // At spinner position 0 the message scope finds matches in boards 4 and 2, while the
        // subjects scope finds only the two in board 4.
        assertEquals(List.of("4&thrdid=47522&msgid=525726", "4&thrdid=47522&msgid=525725", "2&thrdid=47520&msgid=525720"),
                search(controller, R.id.options_message, 0, "Netzteil"));
        assertEquals(List.of("4&thrdid=47522&msgid=525726", "4&thrdid=47522&msgid=525725"),
                search(controller, R.id.options_subjects, 0, "Netzteil"));
        // The options_both scope at position 5 finds one message by "Retrofan" in board 2, and its
        // row is then checked as displayed.
        assertEquals(List.of("2&thrdid=47520&msgid=525720"), search(controller, R.id.options_both, 5, "Retrofan"));
        assertEquals(List.of("Biete: Amiga 500 | Retrofan - 05.05.21 18:00"), SearchJobsTest.rows(controller.get()));
    }

    @Test
    public void boardPositionsPickTheirBoards() throws Exception {
        forum();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        // The board id expected at each spinner position from 1 to 6, in that order.
        String[] boards = {"1", "6", "26", "8", "2", "4"};
        for (int position = 1; position <= 6; position++) {
            Set<String> found = new TreeSet<>();
            for (String result : search(controller, R.id.options_message, position, "e")) {
                // Keeps only the board id before the first "&", so a set of one id shows every
                // match came from a single board.
                found.add(result.equals("none") ? "none" : result.substring(0, result.indexOf('&')));
            }
            String board = boards[position - 1];
            // Boards "6" and "8" must give only the no-result row. For example, position 2 maps to
            // "6" and expects {"none"}, while position 5 maps to "2" and expects {"2"}. The board
            // id serves as the failure message.
            assertEquals(board, Set.of(board.equals("6") || board.equals("8") ? "none" : board), found);
        }
    }

    @Test
    public void searchAfterTheScreenIsRecreatedRuns() throws Exception {
        forum();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        // After recreate, controller.get() returns the new instance, so the search runs on the
        // rebuilt screen's fields.
        controller.recreate();
        assertEquals(List.of("2&thrdid=47520&msgid=525720"), search(controller, R.id.options_both, 5, "Retrofan"));
    }

    @Test
    public void theNoResultLineOpensNothing() throws Exception {
        forum();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        search screen = controller.get();
        assertEquals(List.of("none"), search(controller, R.id.options_message, 0, "Zeppelin"));
        assertEquals(View.GONE, screen.findViewById(R.id.open_result).getVisibility());
        SearchJobsTest.tap(screen, 0);
        // Tapping the no-result row starts no job, so searchTask stays null.
        assertNull(screen.searchTask);
        SearchJobsTest.pickContextItem(screen, 0);
        assertTrue(screen.isFinishing());
        // Picking from that row's context menu closes the screen with RESULT_CANCELED instead of
        // returning a message.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void offlineSearchOnlyWarns() throws Exception {
        forum();
        ActivityController<search> controller = Robolectric.buildActivity(search.class).setup();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the active network so the screen sees no connection before the search intent
        // arrives.
        shadowOf(network).setActiveNetworkInfo(null);
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Netzteil"));
        // Checked straight after newIntent without waiting, so the warning is given while the
        // intent is handled.
        assertEquals(context.getString(R.string.NETWORK_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, controller.get().progressBar.getVisibility());
    }
}
