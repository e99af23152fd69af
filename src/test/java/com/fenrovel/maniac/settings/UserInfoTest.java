package com.fenrovel.maniac.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.userinfo.userinfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * User info job: the author's forum profile, found through the message page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userInfoFromThreadMenuShowsAuthorsProfile() throws Exception {
        AppTestSupport.forum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        // Board 1 is the seeded board that holds message 525693.
        main.boardId = 1;
        // What the thread context menu's user info item sends for message 525693 by Retrofan.
        main.onMessageAction("525693---Retrofan", -4, 0);
        userinfo screen = Robolectric.buildActivity(userinfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, screen.progressBar.getVisibility());

        // The page arrives after setup, so this polls until the web view has been given data.
        AppTestSupport.waitFor(() -> shadowOf(screen.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(screen.webView).getLastLoadDataWithBaseURL().data;
        // 42 is the seeded author's user id; the page text is the assertion's failure message.
        assertTrue(page, page.contains("<td>Benutzer-ID</td><td>42</td>"));
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());

        // A subject naming "usrid=" comes before the author's link: no id is read, the lookup ends.
        AppTestSupport.forum().message(525693).subject = "Regeln? usrid=42";
        main.onMessageAction("525693---Retrofan", -4, 0);
        userinfo failed = Robolectric.buildActivity(userinfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no page to wait for, the hidden progress bar marks the end of the failed lookup.
        AppTestSupport.waitFor(() -> failed.progressBar.getVisibility() == View.INVISIBLE);
        // Null means the web view was never handed any data.
        assertNull(shadowOf(failed.webView).getLastLoadDataWithBaseURL());
    }
}
