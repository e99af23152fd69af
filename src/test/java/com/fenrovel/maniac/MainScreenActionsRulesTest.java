/*
 * Robolectric tests that drive MainActivity against the forum server, which is reset before each
 * test. They use MainScreenActionsTest's helpers to start the activity, open threads and messages,
 * swipe rows and pick menu items. Each test checks one rule: what a forum link opens, when the
 * undo panel hides, when a download asks for storage permission, and that offline menu items only
 * show a toast.
 */
package com.fenrovel.maniac;

import static com.fenrovel.maniac.MainScreenActionsTest.imageMenu;
import static com.fenrovel.maniac.MainScreenActionsTest.menu;
import static com.fenrovel.maniac.MainScreenActionsTest.openMessage;
import static com.fenrovel.maniac.MainScreenActionsTest.openThread;
import static com.fenrovel.maniac.MainScreenActionsTest.startOnBoard;
import static com.fenrovel.maniac.MainScreenActionsTest.swipeRight;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the main screen's actions rest on: the forum link forms, the undo panel after hiding threads,
 * the storage permission before a download, and what needs a connection.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.forum();
        // Theme 0 is stored before every test, so each activity starts with the same stored theme.
        MainScreenActionsTest.prefs().edit().putInt("SELECTED_THEME", 0).commit();
    }

    /** The app opened from the link, once it shows the linked message. */
    MainActivity open(String link, int messageId) {
        MainActivity main = MainScreenActionsTest.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(context, MainActivity.class));
        // Waits until the message pane shows the linked message, since loading runs in the
        // background.
        AppTestSupport.waitFor(() -> main.subThreadFragment.currentId == messageId);
        return main;
    }

    @Test
    public void boardAndSearchResultLinksCarryBoardThreadAndMessage() {
        MainActivity main = open("https://maniac-forum.de/forum/pxmboard.php?mode=board&brdid=1&thrdid=47512&msgid=525693", 525693);
        assertEquals(1, main.tempBoardId);
        assertEquals(47512, main.threadId);
        // The linked thread's message list has five entries in the seed data.
        assertEquals(5, main.subThreadFragment.ids.size());
        assertFalse(main.mSearch);

        // A search result's link carries eight characters after the message id.
        main = open("https://maniac-forum.de/forum/pxmboard.php?mode=board&brdid=26&thrdid=47525&msgid=525730SRESULT1", 525730);
        assertEquals(26, main.boardId);
        // The board spinner shows the board named by brdid.
        assertEquals("Filme & Serien", main.boardSpinner.getSelectedItem());
        assertEquals(47525, main.threadId);
        // The suffix after the message id marks the link as a search result, which sets mSearch.
        assertTrue(main.mSearch);
    }

    @Test
    public void theUndoPanelStaysTwoSecondsAfterTheLastHide() {
        MainActivity main = startOnBoard();
        View panel = main.findViewById(R.id.undo_panel);
        swipeRight(main, 47515);
        // A second thread is hidden one second after the first, so the panel's two seconds count
        // from this last hide.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        swipeRight(main, 47518);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // At 1.5 s after the last hide, 2.5 s after the first, the panel is still shown, so the
        // first hide's timer does not close it.
        assertEquals(View.VISIBLE, panel.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // By 3 s after the last hide the panel is gone, and only thread 47512 is left in the list.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("[47512]", main.threadIdList.toString());
    }

    @Test
    public void downloadAsksForStorageOnlyWithoutItAndNotAfterARefusal() {
        // Puts an image into the message body so the image menu has something to download.
        MainScreenActionsTest.forum().message(525700).body = "Chiptune: [img:" + MainScreenActionsTest.IMAGE + "]";
        MainActivity main = startOnBoard();
        openThread(main, 47515);
        openMessage(main, 525700);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the download starts at once and no permission request is
        // made.
        imageMenu(main, R.string.MNU_DOWNLOAD);
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(1, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        imageMenu(main, R.string.MNU_DOWNLOAD);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Refusing the request must not start a download: the count stays at the one from the
        // granted case.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void offlineTheReplyAndSearchItemsOnlyTellSo() {
        MainActivity main = startOnBoard();
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        int[] items = {R.id.reply_item, R.id.new_item, R.id.search_item};
        String[] codes = {"(E24)", "(E25)", "(E26)"};
        for (int i = 0; i < items.length; i++) {
            menu(main, items[i]);
            // Each item must show a toast ending with its own error code instead of acting.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith(codes[i]));
        }
        // None of the three items started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
