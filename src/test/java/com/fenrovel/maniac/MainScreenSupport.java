/*
 * Starts MainActivity with preset preferences and drives it with made-up touches, menu picks and
 * refresh gestures for the main screen tests. launch writes the theme and FAB mode before the
 * activity is built, so onCreate reads them, and start runs it up to resumed. Since the calls run
 * on the test thread, the helpers idle the main looper themselves so that posted layout, gesture
 * and animation work is done before the caller looks. row is the shared building block: text,
 * color and tap all find their row through it.
 */
package com.fenrovel.maniac;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main screen's tests: MainActivity from its launcher intent with a theme and FAB mode, and
 * the touches the screen listens for.
 */
final class MainScreenSupport {
    private MainScreenSupport() {
    }

    static Context context() {
        // Every helper uses the same application context, so the preferences written here are the
        // ones the activity reads.
        return RuntimeEnvironment.getApplication();
    }

    /** Themes 0-2 show the toolbar and its board spinner; the others use the FABs of fabMode. */
    static MainActivity start(int theme, String fabMode) {
        return launch(theme, fabMode).setup().get();
    }

    static ActivityController<MainActivity> launch(int theme, String fabMode) {
        Context context = context();
        // The theme goes into the app's own preferences file and the FAB mode into the default
        // preferences as a string. Both use commit, so the values are on disk before the activity
        // starts.
        context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE).edit()
                .putInt("SELECTED_THEME", theme).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_fab_function", fabMode).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        // The activity is only built, not created, so a caller can drive its lifecycle, as the
        // restart test does.
        return Robolectric.buildActivity(MainActivity.class, launcher);
    }

    /** Theme 0: the spinner's first report loads board 1 into the pane. */
    static MainActivity startOnBoard1() {
        MainActivity main = start(0, "0");
        // The spinner's first report loads board 1, which has three threads, so the pane is filled
        // once three titles are there.
        AppTestSupport.waitFor(() -> main.threadTitleList.size() == 3);
        return main;
    }

    /** The HTML last loaded into the message view, or "". */
    static String shown(MainActivity main) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(main.messageFragment.webView).getLastLoadDataWithBaseURL();
        // With nothing loaded yet the result is "", so callers can call contains on it without a
        // null check.
        return page == null ? "" : page.data;
    }

    /** The options menu item, chosen in the toolbar's menu. */
    static void menu(MainActivity main, int itemId) {
        // Going through the toolbar menu sends the item to the activity's options handling, as a
        // user's pick would.
        main.getSupportActionBar().toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The row's view, scrolled into sight once the list has laid out its latest data. */
    static View row(RecyclerView list, int position) {
        // The first idle lets pending adapter changes lay out; the second lets the scroll make the
        // holder.
        ShadowLooper.idleMainLooper();
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so a bad
        // position ends in a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    static int color(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getCurrentTextColor();
    }

    /** A tap at the middle of the row, as the pane's gesture detector sees it. */
    static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        // Row left and top are in the list's coordinates, which is what dispatching to the list
        // needs.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so there is no move and it counts
        // as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The idle runs the callbacks the gesture posts, such as opening the thread.
        ShadowLooper.idleMainLooper();
    }

    static void doubleTap(View view) {
        // Two down-up pairs at the same point within the view. Idling 100 ms moves the clock on,
        // so the second pair comes later in time than the first.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets the pane's slide run to its end, frame by frame as the view system draws it. */
    static void settle(SlidingPaneLayout pane) {
        // Twenty rounds of 50 ms give the slide one second of clock time. Each computeScroll moves
        // the pane one step, as a drawn frame would.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            pane.computeScroll();
        }
    }

    /**
     * Pulls the swipe-refresh layout down past its trigger distance and lets go; the spinner's
     * animation to its place then ends, which is when the layout reports the refresh (here that
     * end is signalled as the view system does when it draws the last frame).
     */
    static void swipeDown(ViewGroup layout) {
        long t = SystemClock.uptimeMillis();
        // The pull starts near the top edge, so the layout sees a downward drag from the top.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Twenty moves of 40 px, 10 ms apart, carry the finger from y 5 to y 805 within 200 ms,
        // well past the trigger distance.
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
        }
        // The up comes at the last move's point, so the release happens past the trigger.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, 805, 0));
        try {
            // onAnimationEnd is not public on View, so it is reached through reflection.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                // Only a child with a running animation is ended, which is the spinner moving to
                // its place.
                if (layout.getChildAt(i).getAnimation() != null) {
                    end.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or refused method fails the test instead of letting the refresh silently
            // not start.
            throw new AssertionError(e);
        }
        // The idle runs the refresh callback's posted work.
        ShadowLooper.idleMainLooper();
    }
}
