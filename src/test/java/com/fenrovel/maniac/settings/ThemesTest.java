/*
 * Drives the themes screen with raw touch events and checks what a tap stores and hands back.
 * openThemes builds the screen on its own and runs the main looper. touch finds an attached row by
 * its text and sends a down event, an optional move and an up event, letting holdMs of looper time
 * pass after the down. selectedTheme reads the stored choice back. The first test reaches the
 * screen through the intents that the main and settings screens start, then feeds the results back
 * in reverse order; the others check a second stored value and that a drag or long press stores
 * nothing.
 */
package com.fenrovel.maniac.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.AppTestSupport;
import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.SettingsActivity;
import com.fenrovel.maniac.themes.themes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Themes job: a tap on a row of the themes list, as touch events on the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static themes openThemes() {
        themes screen = Robolectric.buildActivity(themes.class, new Intent(RuntimeEnvironment.getApplication(), themes.class))
                .setup().get();
        // Runs what the screen posted to the main thread during setup, so its list rows exist
        // before touch searches them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A finger goes down on the row with this name, stays for holdMs, moves by dy and lifts. */
    private static void touch(themes screen, String name, long holdMs, float dy) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.theme_list);
        View row = null;
        // Only attached children are searched, and each is cast to TextView; if no row has this
        // name, row stays null and the next step throws, so the name must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) list.getChildAt(i)).getText().toString())) row = list.getChildAt(i);
        }
        // getTop and getBottom are relative to the list, so a row from 100 to 148 gives y 124; x
        // is half the row's width, which assumes the row starts at the list's left edge.
        float x = row.getWidth() / 2f, y = (row.getTop() + row.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the main looper's clock on by holdMs and runs the tasks due by then; the 1500 in
        // the last test is well past Android's long-press timeout.
        ShadowLooper.idleMainLooper(holdMs, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        // A move is sent only when dy is non-zero; the 200 px in the last test is far past the
        // touch slop, so the gesture is no longer a tap.
        if (dy != 0) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Lets work posted by the up event run before the caller asserts, such as the screen
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives 6 when nothing is stored, which is what the last test expects from an untouched store.
     */
    private int selectedTheme() {
        return context.getSharedPreferences(context.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE)
                .getInt("SELECTED_THEME", 6);
    }

    @Test
    public void tappedThemeComesBackThroughSettingsToMainScreen() throws Exception {
        AppTestSupport.forum();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        main.onOptionsItemSelected(main.getSupportActionBar().toolbar.getMenu().findItem(R.id.menu_settings));
        // Takes the intent main started for settings and keeps it, so that main's result can later
        // be fed back to the same request.
        ShadowActivity.IntentForResult toSettings = shadowOf(main).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings.intent).setup().get();
        SettingsTest.tap(settings, "pref_themes");
        ShadowActivity.IntentForResult toThemes = shadowOf(settings).getNextStartedActivityForResult();
        themes screen = Robolectric.buildActivity(themes.class, toThemes.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        touch(screen, "Eclipse", 0, 0);

        assertEquals(0, selectedTheme());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands settings the themes screen's own result intent, matched to the request settings
        // made.
        shadowOf(settings).receiveResult(toThemes.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(settings.isFinishing());
        // Main gets RESULT_CANCELED and no data, yet the next lines expect it to have started a
        // new MainActivity that shows theme 0.
        shadowOf(main).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(0, restarted.theme);
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.tool_bar_layout).getVisibility());
    }

    @Test
    public void twilightIsStoredAsTheLighterOneWithoutSuperdark() {
        // commit writes synchronously, so the switch is already in place when the screen is built
        // on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_superdark", false).commit();
        themes screen = openThemes();
        touch(screen, "Twilight", 0, 0);
        assertEquals(5, selectedTheme());
    }

    @Test
    public void dragOrLongPressOnARowSelectsNothing() {
        themes screen = openThemes();
        touch(screen, "Light", 0, 200);
        touch(screen, "Eclipse", 1500, 0);
        assertFalse(screen.isFinishing());
        assertEquals(6, selectedTheme());
    }
}
