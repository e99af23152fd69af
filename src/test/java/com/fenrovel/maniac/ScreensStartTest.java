/*
 * Starts each screen from the intent its caller sends and checks that its layout and main parts
 * are present. start runs the activity up to resumed, so an exception in any of those lifecycle
 * steps fails the test. The main screen check covers its three tagged fragments, the message view,
 * the board spinner, the settings menu item and the pane's list. The other checks cover one key
 * view or fragment each, using the extras a real caller puts in.
 */
package com.fenrovel.maniac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.pm.Pm;
import com.fenrovel.maniac.reply.Reply;
import com.fenrovel.maniac.search.search;
import com.fenrovel.maniac.themes.themes;
import com.fenrovel.maniac.userinfo.userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen starts from the intent its caller sends and shows its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensStartTest {
    /**
     * Every intent targets the same application, so its resources supply the extra keys.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create and resume, and get returns it for the checks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void mainActivityFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        MainActivity main = start(MainActivity.class, launcher);
        // MESSAGE, SUBTHREAD and WORKER must all be added by the fragment manager during start-up.
        assertNotNull(main.fragmentManager.findFragmentByTag("MESSAGE"));
        assertNotNull(main.fragmentManager.findFragmentByTag("SUBTHREAD"));
        assertNotNull(main.fragmentManager.findFragmentByTag("WORKER"));
        assertNotNull(main.messageFragment.webView);
        // The spinner holds six entries right after start, before any board list is downloaded.
        assertEquals(6, main.boardSpinner.getCount());
        assertTrue(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.menu_settings) != null);
        assertNotNull(main.slidingPane.findViewById(R.id.recyclerviewtest));
    }

    @Test
    public void replyForAReply() {
        // The extra keys come from string resources, the same way the caller builds them. The
        // board id is an int while the message id is a string.
        Intent intent = new Intent(context, Reply.class)
                .putExtra(context.getString(R.string.PREF_BOARD_ID), 1)
                .putExtra(context.getString(R.string.PREF_MESSAGE_ID), "525689")
                .putExtra(context.getString(R.string.PREF_MESSAGE_SUBJECT), "Hallo")
                .putExtra(context.getString(R.string.PREF_DRAFT_MESSAGE), "Text")
                .putExtra(context.getString(R.string.PREF_REPLY_FLAG), 1);
        Reply reply = start(Reply.class, intent);
        assertNotNull(reply.findViewById(R.id.reply_container));
        // Reply adds its compose fragment under the WORKERCOMPOSE tag.
        assertNotNull(reply.fragmentManager.findFragmentByTag("WORKERCOMPOSE"));
    }

    @Test
    public void searchFromMenu() {
        search screen = start(search.class, new Intent(context, search.class));
        assertNotNull(screen.findViewById(R.id.sliding_pane));
    }

    @Test
    public void pmFromMenu() {
        Pm pm = start(Pm.class, new Intent(context, Pm.class));
        assertNotNull(pm.userList.getAdapter());
        // Without a stored login, Pm adds the Login fragment on start.
        assertNotNull(pm.fragmentManager.findFragmentByTag("Login"));
    }

    @Test
    public void settingsFromMenu() {
        SettingsActivity settings = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        View list = settings.findViewById(android.R.id.list);
        assertNotNull(list);
    }

    @Test
    public void userInfoFromThreadMenu() throws Exception {
        // The forum has to be running, because the user info screen loads from it on start.
        AppTestSupport.forum();
        // The title extra joins a message id and a user name with "---".
        Intent intent = new Intent(context, userinfo.class).putExtra("board", "1").putExtra("title", "525689---Tester");
        userinfo screen = start(userinfo.class, intent);
        assertTrue(screen.webView instanceof WebView);
    }

    @Test
    public void themesFromSettings() {
        themes screen = start(themes.class, new Intent(context, themes.class));
        // The theme list lives under the first child of the content view, not directly in it.
        RecyclerView list = (RecyclerView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)
                .findViewById(R.id.theme_list);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
