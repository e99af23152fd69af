/*
 * Starts the app as a user would and prints what each step shows, instead of asserting. Once the
 * forum is set up and the activity is visible, the clock is moved past the delayed board download,
 * and the test waits for the stored board list. It then prints the spinner's boards, picks a board
 * through the FAB menu and prints its threads, taps the first thread and prints its replies, and
 * opens the first reply and prints the message as plain text. Each step waits on the UI state the
 * next one needs, so the order of the steps matters.
 */
package com.fenrovel.maniac;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, under Robolectric with the forum stand-in running, and prints
 * what the screen shows: the boards in the spinner, the threads in the pane and the message text.
 * Not a test (surefire's default includes leave it out); run it with
 * mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppTestSupport.forum();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        // visible() attaches the window, so the lists lay out and report children.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();

        // The board list comes from the forum two seconds after the start.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        // The board list counts as arrived once its JSON is stored in the app's preferences file.
        AppTestSupport.waitFor(() -> context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), 0)
                .getString("MSETTINGS_BOARDLISTJSON_2", null) != null);
        Spinner spinner = main.boardSpinner;
        List<Object> boards = new ArrayList<>();
        // The spinner's items are copied one by one, because the adapter offers no list of them.
        for (int i = 0; i < spinner.getCount(); i++) {
            boards.add(spinner.getItemAtPosition(i));
        }
        System.out.println("Boards in the spinner: " + boards);

        // The default theme has no toolbar: the board buttons of its button menu pick a board.
        main.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        // previous_fab is only reached after the expand button has opened the menu.
        main.findViewById(R.id.previous_fab).performClick();
        // The null check comes first, so the condition cannot throw before the adapter exists.
        AppTestSupport.waitFor(() -> main.listAdapter != null && main.listAdapter.getItemCount() > 0
                && main.recyclerView.getChildCount() > 0);
        System.out.println("Board " + spinner.getSelectedItem() + ", threads in the pane: " + main.threadTitleList);

        String thread = main.threadTitleList.get(0);
        tap(main.recyclerView, main.recyclerView.getChildAt(0));
        AppTestSupport.waitFor(() -> main.subThreadFragment.adapter != null
                && main.subThreadFragment.recyclerView.getChildCount() > 0);
        System.out.println("Thread " + thread + ": " + main.subThreadFragment.names);

        // A click on the first reply row loads that message into the web view.
        main.subThreadFragment.recyclerView.getChildAt(0).performClick();
        AppTestSupport.waitFor(() -> shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL().data;
        // The text runs from the first parent div to the last closing div. If either marker is
        // missing, indexOf or lastIndexOf returns -1 and substring throws.
        String message = page.substring(page.indexOf("<div class=\"parent\">"), page.lastIndexOf("</div>"));
        // Html.fromHtml drops the markup, leaving the readable message.
        System.out.println("Message: " + Html.fromHtml(message).toString().trim());
    }

    /** A tap on the row as the pane's touch listener sees it. */
    private static void tap(View list, View row) {
        long now = SystemClock.uptimeMillis();
        // x is half the row's width with no left offset, which assumes the row starts at the
        // list's left edge.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Unlike the main screen helper, this tap does not idle the looper afterwards.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
