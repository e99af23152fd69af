/*
 * Robolectric tests drive MainActivity with real touches, long presses and toolbar menu actions,
 * then check the intents it starts, the preferences it reads and the state of its lists. The
 * static helpers build on each other. A test starts on the first board, opens a thread by tapping
 * its pane row, then opens a message, and only then acts on a message or the shown image. Every
 * helper waits with AppTestSupport.waitFor for the asynchronous loads instead of assuming they
 * have finished. setUp fetches the ForumServer and forces theme 0 before each test, and tests
 * change message fields on the server to steer what it returns.
 */
package com.fenrovel.maniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.pm.Pm;
import com.fenrovel.maniac.reply.Reply;
import com.fenrovel.maniac.search.search;
import com.fenrovel.maniac.userinfo.userinfo;

import forumstub.ForumServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Main screen: the thread context menu, hiding a thread, forum links, the reply screen,
 * the other screens, and the image menu; on the toolbar theme 0, against the forum stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp from AppTestSupport.forum(). Tests edit its messages before or while the
     * activity loads them.
     */
    private ForumServer forum;

    @Before
    public void setUp() throws Exception {
        forum = AppTestSupport.forum();
        // Written to the app's own preference file, so every test starts on theme 0 unless it
        // overwrites the key first, as replyFabOpensTheReplyScreen does with 6.
        prefs().edit().putInt("SELECTED_THEME", 0).commit();
    }

    /**
     * Returns the file named by R.string.PREFERENCES_FILE, not the default shared preferences. The
     * tests write different keys to each of the two.
     */
    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE);
    }

    static MainActivity start(Intent intent) {
        // setup() runs create, start and resume. visible() attaches the window, so rows get laid
        // out and getChildAt, getTop and touch dispatch see real positions.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
    }

    /** The app from its launcher, with the first board's threads in the pane. */
    static MainActivity startOnBoard() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The first board lists three threads, so a size of 3 means the first list load has
        // finished and the adapter is attached.
        AppTestSupport.waitFor(() -> main.listAdapter != null && main.threadIdList.size() == 3);
        return main;
    }

    /** Taps the pane row of the thread and waits for its replies in the thread list. */
    static void openThread(MainActivity main, int threadId) {
        // Pane rows are found by the thread's position in threadIdList. This holds only while
        // every row is laid out in list order, because getChildAt returns attached children only.
        View row = main.recyclerView.getChildAt(main.threadIdList.indexOf(threadId));
        // A DOWN and an UP at the same point, 5 px below the row's top and halfway across, form a
        // tap that goes through the recycler's own touch dispatch.
        touch(main.recyclerView, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + 5);
        touch(main.recyclerView, MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getTop() + 5);
        // Finishes once the reply ids match the number of messages the server holds for the thread
        // and at least one reply row has been laid out.
        AppTestSupport.waitFor(() -> main.subThreadFragment.adapter != null
                && main.subThreadFragment.ids.size() == forum().thread(threadId).size()
                && main.subThreadFragment.recyclerView.getChildCount() > 0);
    }

    /** Taps the message row and waits for the message in the message view. */
    static void openMessage(MainActivity main, int messageId) {
        messageRow(main, messageId).performClick();
        String body = forum().message(messageId).body;
        // Only the body's first five characters must appear in the loaded HTML. A body shorter
        // than five characters would make substring throw here.
        AppTestSupport.waitFor(() -> shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL().data.contains(body.substring(0, 5)));
    }

    static ForumServer forum() {
        // A failure to start becomes an AssertionError, so lambdas and helpers can call this
        // without a throws clause.
        try {
            return ForumServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A touch at x, y inside the view, its raw coordinates on the screen. */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // The event is built with screen coordinates so its raw values are right, then
        // offsetLocation moves getX and getY back to view-local ones. For a view at (0, 100)
        // touched at local (50, 10), raw is (50, 110) and local stays (50, 10).
        MotionEvent event = MotionEvent.obtain(now, now, action, x + at[0], y + at[1], 0);
        event.offsetLocation(-at[0], -at[1]);
        view.dispatchTouchEvent(event);
    }

    static View messageRow(MainActivity main, int messageId) {
        RecyclerView list = main.subThreadFragment.recyclerView;
        // The row index is the message's position in ids. The result is null when that row is not
        // laid out.
        return list.getChildAt(main.subThreadFragment.ids.indexOf(messageId));
    }

    /** Clicks the item of the context menu that shows now. */
    static void pick(Predicate<MenuItem> which) {
        // The context menu shows as an AlertDialog list whose adapter items are the MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (which.test((MenuItem) items.getAdapter().getItem(i))) {
                // The first matching item is clicked, with null passed as the clicked view.
                items.performItemClick(null, i, i);
                return;
            }
        }
        // Failing here keeps a test from passing when the action was never invoked.
        throw new AssertionError("no such menu item");
    }

    static void pick(int itemId) {
        pick(item -> item.getItemId() == itemId);
    }

    static Intent nextStarted(Activity activity) {
        // A start triggered by background work may arrive late, so this waits until one is queued.
        // peek leaves the intent in place and getNextStartedActivity then takes it, so successive
        // calls return the starts in order.
        AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void threadContextMenuSharesPmsProfileAndSearch() {
        MainActivity main = startOnBoard();
        openThread(main, 47515);

        // A long press on the message row opens the context menu that pick reads.
        messageRow(main, 525701).performLongClick();
        pick(R.id.share_thread);
        // The started intent wraps the share intent, so the link and subject are read from its
        // EXTRA_INTENT.
        Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=1&msgid=525701",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Re: Was h\u00f6rt ihr gerade?", share.getStringExtra(Intent.EXTRA_SUBJECT));

        messageRow(main, 525701).performLongClick();
        pick(R.id.pm_author);
        Intent pm = nextStarted(main);
        assertEquals(Pm.class.getName(), pm.getComponent().getClassName());
        // The author's id 17 and name reach Pm under keys taken from the app's string resources.
        assertEquals("17", pm.getStringExtra(context.getString(R.string.pref_key_user_id)));
        assertEquals("Tester", pm.getStringExtra(context.getString(R.string.USERNAME)));
        // A page line with "usrid=" but no closing quote after it: no id, a toast instead of a crash.
        forum().message(525701).subject = "Re: usrid=17";
        messageRow(main, 525701).performLongClick();
        pick(R.id.pm_author);
        // The toast is waited for because it appears only after the page lookup fails, and its
        // text ends in the error code E12.
        AppTestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("(E12)"));

        messageRow(main, 525700).performLongClick();
        pick(R.id.user_info);
        Intent profile = nextStarted(main);
        assertEquals(userinfo.class.getName(), profile.getComponent().getClassName());
        // The title extra joins the message id and the author's name with three dashes.
        assertEquals("525700---Retrofan", profile.getStringExtra("title"));
        // The board id travels as the string "1", not as an int.
        assertEquals("1", profile.getStringExtra("board"));

        messageRow(main, 525700).performLongClick();
        pick(R.id.search_author);
        Intent searching = nextStarted(main);
        assertEquals(search.class.getName(), searching.getComponent().getClassName());
        // The author's name becomes the search query.
        assertEquals("Retrofan", searching.getStringExtra(context.getString(R.string.SEARCH_QUERY_INTENT)));
    }

    /** Drags the pane row of the thread to the right, past half its width. */
    static void swipeRight(MainActivity main, int threadId) {
        View row = main.recyclerView.getChildAt(main.threadIdList.indexOf(threadId));
        float y = row.getTop() + 5;
        // Starts 10 px in and moves 70% of the row width to the right before lifting. For a 480 px
        // row the finger ends at 10 + 336 = 346.
        touch(main.recyclerView, MotionEvent.ACTION_DOWN, 10, y);
        touch(main.recyclerView, MotionEvent.ACTION_MOVE, 10 + row.getWidth() * 0.7f, y);
        touch(main.recyclerView, MotionEvent.ACTION_UP, 10 + row.getWidth() * 0.7f, y);
        // Finishes once the swiped thread has left threadIdList.
        AppTestSupport.waitFor(() -> !main.threadIdList.contains(threadId));
    }

    @Test
    public void swipingAThreadRightHidesItUntilUndone() {
        MainActivity main = startOnBoard();
        View panel = main.findViewById(R.id.undo_panel);

        swipeRight(main, 47515);
        // Right after the swipe the undo panel shows, and its undo button brings the thread back
        // and hides the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.undo_button).performClick();
        AppTestSupport.waitFor(() -> main.threadIdList.contains(47515));
        assertEquals(View.GONE, panel.getVisibility());

        swipeRight(main, 47518);
        // After 2.5 s of idle time the panel has hidden by itself, the hide is final, and no row
        // is left faded from the drag.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.threadIdList.contains(47518));
        for (int i = 0; i < main.recyclerView.getChildCount(); i++) {
            // A delta of 0 means alpha must be exactly 1.
            assertEquals(1f, main.recyclerView.getChildAt(i).findViewById(R.id.row_content).getAlpha(), 0f);
        }

        // A swipe below the last row hides nothing.
        float below = main.recyclerView.getChildAt(1).getBottom() + 20;
        // After 47518 is hidden only two rows remain, so a point 20 px below the second row's
        // bottom hits no row.
        touch(main.recyclerView, MotionEvent.ACTION_DOWN, 10, below);
        touch(main.recyclerView, MotionEvent.ACTION_MOVE, 10 + main.recyclerView.getWidth() * 0.7f, below);
        touch(main.recyclerView, MotionEvent.ACTION_UP, 10 + main.recyclerView.getWidth() * 0.7f, below);
        assertEquals(View.GONE, panel.getVisibility());

        // A swipe that starts while the list reloads hides the row once the list is laid out.
        main.listAdapter.notifyDataSetChanged();
        // The first move happens while the adapter change is still pending. Idling lets the list
        // lay out, and the later move continues the same drag, so the top row at y 5 is hidden and
        // one thread remains.
        touch(main.recyclerView, MotionEvent.ACTION_DOWN, 10, 5);
        touch(main.recyclerView, MotionEvent.ACTION_MOVE, 10 + main.recyclerView.getWidth() * 0.7f, 5);
        ShadowLooper.idleMainLooper();
        touch(main.recyclerView, MotionEvent.ACTION_MOVE, 10 + main.recyclerView.getWidth() * 0.8f, 5);
        touch(main.recyclerView, MotionEvent.ACTION_UP, 10 + main.recyclerView.getWidth() * 0.8f, 5);
        AppTestSupport.waitFor(() -> main.threadIdList.size() == 1);
    }

    @Test
    public void messageLinkLandsOnItsBoardThreadAndMessage() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://maniac-forum.de/forum/pxmboard.php?mode=message&brdid=4&msgid=525726"))
                .setClass(context, MainActivity.class);
        MainActivity main = start(link);
        // Finishes once the linked message is current in the thread list and its text has been
        // loaded into the web view.
        AppTestSupport.waitFor(() -> main.subThreadFragment.currentId == 525726
                && shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL() != null);
        // The link's brdid 4 selects the spinner entry for board 4, and msgid 525726 leads to its
        // thread 47522.
        assertEquals("Retro'n'Tech", main.boardSpinner.getSelectedItem());
        assertEquals(47522, main.threadId);
        assertTrue(main.threadIdList.contains(47522));
        // names holds the subjects of the thread's messages, with the reply's indented by spaces.
        assertEquals("[C64 Netzteil defekt,    Re: C64 Netzteil defekt]", main.subThreadFragment.names.toString());
        assertTrue(shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL().data.contains("Ja, unbedingt."));
    }

    /** The intent the reply screen gets, with its request code. */
    void assertReply(Intent reply, int board, String message, String subject, String draft, int mode) {
        assertEquals(Reply.class.getName(), reply.getComponent().getClassName());
        assertEquals(board, reply.getIntExtra(context.getString(R.string.BOARD_ID), -1));
        assertEquals(message, reply.getStringExtra(context.getString(R.string.THREAD_ID)));
        assertEquals(subject, reply.getStringExtra(context.getString(R.string.THREAD_SUBJECT)));
        // The check is contains, not equals, so an empty draft always passes.
        assertTrue(reply.getStringExtra(context.getString(R.string.TEXT_MESSAGE)).contains(draft));
        assertEquals(mode, reply.getIntExtra(context.getString(R.string.COMPOSE_MODE), -1));
    }

    static void menu(MainActivity main, int itemId) {
        // Asserting visibility first makes the test fail when the item would not be offered in the
        // toolbar.
        assertTrue(main.getSupportActionBar().toolbar.getMenu().findItem(itemId).isVisible());
        main.getSupportActionBar().toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void replyNewThreadAndEditLastOpenTheReplyScreen() {
        // A stored login is needed so that reply_last is offered for the user's own message.
        AppTestSupport.storeLogin("Tester", "test123");
        MainActivity main = startOnBoard();
        openThread(main, 47515);
        openMessage(main, 525701);

        // Replying to the shown message uses compose mode and request code 1, reply_last uses 3,
        // and a new thread uses 2 with message id "0" and an empty subject and draft.
        menu(main, R.id.reply_item);
        ShadowActivity.IntentForResult reply = shadowOf(main).getNextStartedActivityForResult();
        assertReply(reply.intent, 1, "525701", "Re: Was h\u00f6rt ihr gerade?", "Radio.", 1);
        assertEquals(1, reply.requestCode);

        menu(main, R.id.reply_last);
        reply = shadowOf(main).getNextStartedActivityForResult();
        assertReply(reply.intent, 1, "525701", "Re: Was h\u00f6rt ihr gerade?", "Radio.", 3);
        assertEquals(3, reply.requestCode);

        menu(main, R.id.new_item);
        reply = shadowOf(main).getNextStartedActivityForResult();
        assertReply(reply.intent, 1, "0", "", "", 2);
        assertEquals(2, reply.requestCode);
    }

    @Test
    public void replyFabOpensTheReplyScreen() {
        // With theme 6 and pref_fab_function "2", the reload_fab starts a reply without any thread
        // or message being opened.
        prefs().edit().putInt("SELECTED_THEME", 6).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_fab_function", "2").commit();
        MainActivity main = start(new Intent(context, MainActivity.class));
        main.findViewById(R.id.reload_fab).performClick();
        ShadowActivity.IntentForResult reply = shadowOf(main).getNextStartedActivityForResult();
        // The reply targets message 525689 and carries no subject extra, hence null.
        assertReply(reply.intent, 1, "525689", null, "", 1);
        assertEquals(1, reply.requestCode);
    }

    @Test
    public void postedReplyRefreshesTheListsAndAsksForMailNotification() throws Exception {
        AppTestSupport.storeLogin("Tester", "test123");
        // With pref_mail_notification on, a successful reply must also register a mail
        // notification.
        prefs().edit().putBoolean("pref_mail_notification", true).commit();
        MainActivity main = startOnBoard();
        openThread(main, 47515);
        openMessage(main, 525700);
        menu(main, R.id.reply_item);
        Intent reply = shadowOf(main).getNextStartedActivityForResult().intent;

        // What the reply screen does: the post lands on the forum, the new id comes back.
        String posted = post("mode=messagesave&brdid=1&msgid=525700&nick=Tester&pass=test123&subject=Re&body=Auch+Radio");
        // The server's answer page names 525740 as the new message's id.
        assertTrue(posted, posted.contains("msgid=525740"));
        // The activity receives RESULT_OK with that id under PREF_RETURNED_MESSAGE_ID, as it would
        // from the screen it started.
        shadowOf(main).receiveResult(reply, Activity.RESULT_OK,
                new Intent().putExtra(context.getString(R.string.PREF_RETURNED_MESSAGE_ID), 525740));

        // The result reloads the thread until the new id is listed and registers a notification on
        // message 525700 under the user's nick.
        AppTestSupport.waitFor(() -> main.subThreadFragment.ids.contains(525740)
                && !forum.message(525700).notify.isEmpty());
        assertEquals("Tester", forum.message(525700).notify.iterator().next().nick);
    }

    static String post(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://maniac-forum.de/forum/pxmboard.php").openConnection();
        connection.setDoOutput(true);
        // The form is sent as a UTF-8 body. The answer page is read whole, and try-with-resources
        // closes the stream.
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void settingsPmAndSearchMenuItemsOpenTheirScreens() {
        MainActivity main = startOnBoard();
        // The Pm screen is started plainly, while search is started for a result with request code
        // 5.
        menu(main, R.id.reple_pm_item);
        assertEquals(Pm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.search_item);
        ShadowActivity.IntentForResult searching = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(search.class.getName(), searching.intent.getComponent().getClassName());
        assertEquals(5, searching.requestCode);

        menu(main, R.id.menu_settings);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The text size changes while settings is open. On return, even with RESULT_CANCELED and
        // no data, the activity finishes and starts a fresh MainActivity that reads size 3.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_textsize", "3").commit();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(3, start(restart).textSize);
    }

    /**
     * A long press on the image in the shown message (the web view then shows its context menu)
     * and the menu item with this title.
     */
    static void imageMenu(MainActivity main, int title) {
        WebView web = main.messageFragment.webView;
        // The hit-test result is set to an image at IMAGE, so the long press builds the image
        // context menu for that URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        web.showContextMenu();
        // Items are matched by their shown title, resolved from the string resource.
        pick(item -> item.getTitle().toString().equals(main.getString(title)));
    }

    /**
     * The image URL written into the message body and expected back from every image menu action.
     */
    static final String IMAGE = "https://maniac-forum.de/forum/images/profile/0/42.jpg";

    @Test
    public void imageLongPressSharesOpensCopiesAndDownloads() {
        // The body embeds the image with [img:...] markup before the activity loads the message.
        forum.message(525700).body = "Chiptune: [img:" + IMAGE + "]";
        MainActivity main = startOnBoard();
        openThread(main, 47515);
        openMessage(main, 525700);

        imageMenu(main, R.string.MNU_SHARE);
        // As with the thread share, the share intent is wrapped in the started intent's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(IMAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        imageMenu(main, R.string.MNU_OPEN_IN_TAB);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(IMAGE, open.getDataString());
        imageMenu(main, R.string.MNU_COPY_URL);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        imageMenu(main, R.string.MNU_DOWNLOAD);
        // Downloading first asks for WRITE_EXTERNAL_STORAGE and queues no request.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        // The permission is granted on the application and reported as PERMISSION_GRANTED, so a
        // permission check and the result array agree. Only then is exactly one download queued
        // for IMAGE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(IMAGE, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
