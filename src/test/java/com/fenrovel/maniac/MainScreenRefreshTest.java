/*
 * Checks that every refresh control on the main screen reloads both the thread list and the reply
 * list of the open thread, that a refresh with no network changes nothing, and how full screen and
 * the back key work together. The two refreshShowsTheChange overloads first change a subject in
 * the forum's data, then run the refresh action they are given, then hand waitFor a condition on
 * the activity's lists. A list can only match that condition if the refresh really fetched again.
 * Every test starts MainActivity through MainScreenSupport with a theme and a FAB mode.
 */
package com.fenrovel.maniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;

import forumstub.ForumServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Main screen: refreshing the lists, and full screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRefreshTest {

    /** Renames thread 47515 and a reply of the open thread 47512 on the forum, then refreshes. */
    private static void refreshShowsTheChange(ForumServer forum, MainActivity main, String name, Runnable refresh) {
        // The reply is renamed before the thread-level overload runs the refresh, so a single
        // refresh has to bring in both changes.
        forum.message(525690).subject = "Re: " + name;
        refreshShowsTheChange(forum, main, 525700, name, refresh);
        // The reply list indents three spaces per depth level, and this reply sits one level under
        // the root. The condition therefore matches only the renamed row at that depth.
        AppTestSupport.waitFor(() -> main.subThreadFragment.names.contains("   Re: " + name));
    }

    /** Renames the thread with this root message on the forum, then refreshes. */
    private static void refreshShowsTheChange(ForumServer forum, MainActivity main, int root, String name, Runnable refresh) {
        forum.message(root).subject = name;
        // The refresh runs only after the data has changed, so the old list cannot already contain
        // the new name.
        refresh.run();
        AppTestSupport.waitFor(() -> main.threadTitleList.contains(name));
    }

    @Test
    public void swipingThePaneOrTheThreadListTheMenuItemAndTheReloadFabReloadThreadsAndReplies() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        MainActivity main = MainScreenSupport.start(6, "4");
        // Each refresh control gets its own name, so a check cannot pass on the rename made by an
        // earlier control.
        refreshShowsTheChange(forum, main, "Pane", () -> MainScreenSupport.swipeDown(main.refreshLayout));
        refreshShowsTheChange(forum, main, "Liste", () -> MainScreenSupport.swipeDown(main.subThreadFragment.swipeRefresh));
        refreshShowsTheChange(forum, main, "Menü", () -> MainScreenSupport.menu(main, R.id.refresh_threads_item));
        refreshShowsTheChange(forum, main, "Knopf", () -> main.findViewById(R.id.board_button).performClick());
    }

    /** After a restart the pane lists the board stored last; a refresh after a tap reloads that board. */
    @Test
    public void aRefreshAfterARestartAndATapReloadsTheListedBoard() throws Exception {
        ForumServer forum = AppTestSupport.forum();
        // The first instance is only set up here; it is kept as a controller so that it can be
        // paused and stopped later.
        ActivityController<MainActivity> first = MainScreenSupport.launch(6, "0").setup();
        // With FAB mode "0", this button loads a board whose only thread is 47522; that board
        // becomes the one stored.
        first.get().findViewById(R.id.settings_fab2).performClick();
        AppTestSupport.waitFor(() -> first.get().threadIdList.equals(Arrays.asList(47522)));
        // The first instance is paused and stopped before the second one starts, as happens when
        // the user leaves the app.
        first.pause().stop();

        // The second start reads the same preferences. Its list must again be thread 47522, which
        // shows that the board was stored rather than picked again.
        MainActivity main = MainScreenSupport.start(6, "0");
        AppTestSupport.waitFor(() -> main.threadIdList.equals(Arrays.asList(47522)));
        MainScreenSupport.tap(main.recyclerView, 0);
        AppTestSupport.waitFor(() -> main.subThreadFragment.names.size() == 2);
        refreshShowsTheChange(forum, main, 525725, "Netzteil neu", () -> MainScreenSupport.menu(main, R.id.refresh_threads_item));
        // The refresh reloaded board 4, the one listed after the restart, and not a board chosen
        // in another way.
        assertEquals(4, main.tempBoardId);
    }

    @Test
    public void anOfflineRefreshDoesNothing() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.start(6, "4");
        // A null active network makes the app's connectivity check find no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainScreenSupport.menu(main, R.id.refresh_threads_item);
        // The real sleep gives any background work time to run. Idling the looper for 500 ms then
        // delivers whatever it posted, so the empty lists below mean nothing was loaded.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(main.threadTitleList.isEmpty());
        assertTrue(main.subThreadFragment.names.isEmpty());
        // The progress bar was never shown, so the refresh did not start.
        assertEquals(View.INVISIBLE, main.progressBar.getVisibility());
    }

    @Test
    public void menuItemsAndADoubleTapSwitchFullScreenAndBackLeavesItThenOpensThePaneThenFinishes() throws Exception {
        AppTestSupport.forum();
        MainActivity main = MainScreenSupport.start(0, "0");
        // The menu is fetched once; the visibility checks below read the same live items after
        // each switch.
        Menu menu = main.getSupportActionBar().toolbar.getMenu();
        MainScreenSupport.menu(main, R.id.full_screen_item);
        // Full screen hides both the toolbar and the preview fragment, and the menu then offers
        // the exit item in place of the full-screen item.
        assertEquals(View.GONE, main.findViewById(R.id.tool_bar_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.threadPreviewFragment).getVisibility());
        assertTrue(menu.findItem(R.id.exit_screen_item).isVisible());
        MainScreenSupport.menu(main, R.id.exit_screen_item);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_bar_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.threadPreviewFragment).getVisibility());
        assertTrue(menu.findItem(R.id.full_screen_item).isVisible());

        // A double tap on the message view turns on full screen and closes the pane as well.
        MainScreenSupport.doubleTap(main.messageFragment.webView);
        assertTrue(main.fullScreen);
        assertFalse(main.slidingPane.isOpen());
        // The first back press leaves full screen only; it neither finishes the activity nor opens
        // the pane.
        main.onBackPressed();
        assertFalse(main.fullScreen);
        main.onBackPressed();
        // The pane slides open step by step, so it has to settle before isOpen reports the end
        // state.
        MainScreenSupport.settle(main.slidingPane);
        assertTrue(main.slidingPane.isOpen());
        assertFalse(main.isFinishing());
        // Only when full screen is off and the pane is open does back finish the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
