/*
 * Drives the search screen end to end inside Robolectric. Each test calls forum(), builds the
 * screen, submits queries as new ACTION_SEARCH intents, and uses waitFor until the screen's names
 * field is set. It then reads what a user would see. The helpers lay the result list out at a
 * fixed size so its rows exist as child views, then read or touch those rows. They also read the
 * last HTML given to the preview WebView and query the saved-suggestions provider. rows, tap and
 * pickContextItem are package-visible because SearchRulesTest uses them on its own screens.
 */
package com.fenrovel.maniac.search;

import static com.fenrovel.maniac.AppTestSupport.forum;
import static com.fenrovel.maniac.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

import forumstub.ForumServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The search screen's jobs against the forum stand-in: search, preview, open, search on start.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Calls forum() before the screen is built and run through setup, so that call always comes
     * before the screen's lifecycle begins.
     */
    private ActivityController<search> open(Intent intent) throws Exception {
        forum();
        return Robolectric.buildActivity(search.class, intent).setup();
    }

    /** Submits the query as the search view does: an ACTION_SEARCH intent to this single-top screen. */
    private static void submit(ActivityController<search> controller, String query) {
        // newIntent hands the intent to the screen that already exists instead of starting a
        // second one. The query string, including an empty one, goes in unchanged as the
        // SearchManager.QUERY extra.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * Measuring at exactly 800 by 1600 pixels and laying out at that size makes the RecyclerView
     * bind rows into child views. Without a layout pass it has no children to read or touch, and
     * only rows that fit in 1600 pixels become children.
     */
    private static RecyclerView laidOut(search screen) {
        RecyclerView list = screen.userFragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list;
    }

    /** The listed results as "title | author - date". */
    static List<String> rows(search screen) {
        RecyclerView list = laidOut(screen);
        List<String> rows = new ArrayList<>();
        // Walks the bound child views, not the adapter, so only rows actually laid out are listed.
        // Trimming removes surrounding whitespace, so the expected strings carry none.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText().toString().trim() + " | "
                    + ((TextView) row.findViewById(R.id.subtitle)).getText().toString().trim());
        }
        return rows;
    }

    static void tap(search screen, int position) {
        RecyclerView list = laidOut(screen);
        View row = list.getChildAt(position);
        // Aims at the centre of the row so the touch lands inside it whatever its height.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN then ACTION_UP 50 ms later at the same point is a short tap, far under the
        // long-press delay. So the row's click handling runs, not its context menu.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Long-presses the row and picks the item of the context menu that opens. */
    static void pickContextItem(search screen, int position) {
        RecyclerView list = laidOut(screen);
        View row = list.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // Sends only ACTION_DOWN, 10 pixels from the left and 5 below the row's top, with no
        // ACTION_UP, so the press is held.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        // Advancing the main looper by a second lets the long-press timeout pass, so the context
        // menu dialog exists before it is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Always picks item 0 of the newest AlertDialog, which is the dialog the long press
        // opened.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
    }

    static String preview(search screen) {
        // Gives an empty string while nothing has been loaded into the WebView yet, so waitFor
        // conditions can call contains on it from the first poll.
        return shadowOf(screen.messageFragment.webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(screen.messageFragment.webView).getLastLoadDataWithBaseURL().data;
    }

    private List<String> suggestions() {
        List<String> queries = new ArrayList<>();
        // The cursor is closed by try-with-resources once all rows are read, even if reading fails
        // part way.
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.fenrovel.maniac.mSuggestionsContentProvider/suggestions"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow makes a missing "query" column fail loudly instead of
                // reading index -1.
                queries.add(cursor.getString(cursor.getColumnIndexOrThrow("query")));
            }
        }
        return queries;
    }

    /**
     * Returns once names is non-null, that is, once the first result list, matching or not, has
     * been set on a fresh screen.
     */
    private ActivityController<search> searched(String query) throws Exception {
        ActivityController<search> controller = open(new Intent(context, search.class));
        submit(controller, query);
        waitFor(() -> controller.get().names != null);
        return controller;
    }

    @Test
    public void searchListsTheBoardsMatchesAndSavesTheQuery() throws Exception {
        ActivityController<search> controller = open(new Intent(context, search.class));
        search screen = controller.get();
        // Narrows the search to one board, so only two Netzteil messages are listed, the later one
        // first.
        screen.rangeSpinner.setSelection(6); // Retro'n'Tech
        submit(controller, "Netzteil");
        waitFor(() -> screen.names != null);
        assertEquals(List.of("Re: C64 Netzteil defekt | Tester - 07.05.21 17:10",
                "C64 Netzteil defekt | Retrofan - 07.05.21 16:40"), rows(screen));
        // Waits instead of asserting at once, so the check holds whether the query is saved before
        // or after the list appears.
        waitFor(() -> suggestions().contains("Netzteil"));

        // The shown list changes only when the next search's results arrive on the main thread.
        List<String> shown = new ArrayList<>(screen.names);
        submit(controller, "unbedingt");
        // Sleeps at most 100 times 20 ms, two seconds in all, while names is unchanged. Sleeping
        // does not run the main looper, so the loop ends early only if names changes from another
        // thread.
        for (int i = 0; i < 100 && screen.names.equals(shown); i++) {
            Thread.sleep(20);
        }
        // Still equal after the wait shows the second search did not replace the list outside the
        // main thread.
        assertEquals(shown, screen.names);
        // With the same board still selected, "unbedingt" matches only the reply, so one row
        // remains.
        waitFor(() -> screen.names.size() == 1);
        assertEquals(List.of("Re: C64 Netzteil defekt | Tester - 07.05.21 17:10"), rows(screen));
    }

    @Test
    public void searchWithoutMatchShowsNoResultsAndAnEmptyQueryNothing() throws Exception {
        search screen = searched("Zeppelin").get();
        // No match gives one row built from the no_search_results string with "Continue?" as
        // subtitle, not an empty list.
        assertEquals(List.of(context.getString(R.string.no_search_results) + " | Continue?"), rows(screen));

        ActivityController<search> controller = open(new Intent(context, search.class));
        submit(controller, "");
        // Checked straight after submit without waiting. An empty query leaves the progress bar
        // hidden and names null, so no search job is started.
        assertEquals(View.GONE, controller.get().progressBar.getVisibility());
        assertNull(controller.get().names);
        // A query that found nothing is still saved as a suggestion, but the empty query is not.
        assertTrue(suggestions().contains("Zeppelin") && !suggestions().contains(""));
    }

    @Test
    public void tappingAResultPreviewsItsMessage() throws Exception {
        ActivityController<search> controller = searched("Netzteil");
        search screen = controller.get();
        tap(screen, 1); // C64 Netzteil defekt, 525725
        // Polls until the WebView's last loaded HTML holds a sentence from that message's body.
        waitFor(() -> preview(screen).contains("hei\u00df. Tauschen?"));

        // The forum stops answering: the failure is told and the last preview stays.
        ForumServer forum = forum();
        forum.offline = true;
        tap(screen, 0);
        // The exact text is compared, so both the no-internet string and the appended " (E23)"
        // code must match.
        waitFor(() -> (context.getString(R.string.toast_no_internet) + " (E23)").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(preview(screen).contains("hei\u00df. Tauschen?"));
        // After the failed load the progress bar is hidden again instead of staying visible.
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        // A search that fails then lists its error line in place of the results.
        submit(controller, "Netzteil");
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        // The error row's title joins its two words with a non-breaking space, so an ordinary
        // space would not match. Its subtitle is "-".
        assertEquals(List.of("SEARCH\u00a0ERROR | -"), rows(screen));
        forum.offline = false;
    }

    @Test
    public void openButtonReturnsTheResultAndTheMainScreenLoadsIt() throws Exception {
        forum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.search_item));
        // The search menu item starts the search screen for a result. Its intent is taken back so
        // the search screen is built from exactly that request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<search> controller = Robolectric.buildActivity(search.class, request).setup();
        search screen = controller.get();
        submit(controller, "Netzteil");
        waitFor(() -> screen.names != null);
        tap(screen, 1);
        // With a result previewed, the open button finishes the screen and hands that result back.
        screen.findViewById(R.id.open_result).performClick();

        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Board, thread and message ids travel as int extras. The default of 0 makes a missing
        // extra fail the comparison.
        assertEquals(List.of(4, 47522, 525725), List.of(result.getIntExtra("mBoardId", 0),
                result.getIntExtra("mThreadId", 0), result.getIntExtra("mMessageId", 0)));
        // Delivers the result to the main screen as if the search screen had returned it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // The main screen must list the thread, original then reply after trimming, and show the
        // chosen message's body in its own WebView.
        waitFor(() -> main.subThreadFragment.names.stream().map(String::trim).collect(Collectors.toList())
                .equals(List.of("C64 Netzteil defekt", "Re: C64 Netzteil defekt"))
                && shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL().data.contains("hei\u00df. Tauschen?"));
        // The main screen's current board, thread and message ids end up as the ones from the
        // result.
        assertEquals(List.of(4, 47522, 525725), List.of(main.boardId, main.threadId, main.messageId));
    }

    @Test
    public void contextItemReturnsTheLongPressedResult() throws Exception {
        search screen = searched("Netzteil").get();
        // With the spinner left at its first position, row 2 is message 525720 in board 2. Picking
        // the context item returns it without any earlier tap.
        pickContextItem(screen, 2);

        assertTrue(screen.isFinishing());
        assertEquals(525720, shadowOf(screen).getResultIntent().getIntExtra("mMessageId", 0));
    }

    @Test
    public void searchTheAuthorRunsAtOnce() throws Exception {
        forum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the search screen with a plain startActivity, not for a result. The search then
        // runs as the screen starts, with no submit.
        main.onMessageAction("Tester", -1, 0);
        search screen = Robolectric.buildActivity(search.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.names != null);
        List<String> rows = rows(screen);
        assertEquals(6, rows.size());
        // Six rows, each with Tester as author in its subtitle.
        assertTrue(rows.stream().allMatch(row -> row.contains("| Tester - ")));
    }
}
