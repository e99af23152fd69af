/*
 * Gesture callbacks for theme rows. onDown remembers the row under the finger, onShowPress and
 * onScroll set and clear its pressed state, and a single tap saves the chosen theme id, returns
 * RESULT_OK and finishes the theme screen. pressedView is the shared state: onScroll,
 * onSingleTapUp and onLongPress all set it to null, which is how TouchAwareGestureDetector tells
 * whether a tap still needs reporting.
 */
package app.recycler;

import app.util.RefreshListener;

import app.view.BaseViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.themes.themes;

import app.theme.ThemeAdapter;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PressItemTouchListener owner;
    public final RecyclerView recyclerView;
    public View pressedView;

    public TapGestureListener(PressItemTouchListener pressItemTouchListener, RecyclerView recyclerView) {
        this.owner = pressItemTouchListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        Log.d("TOUCH", "ONDOWN");
        this.pressedView = this.recyclerView.findChildViewUnder(((int) motionEvent.getX()), ((int) motionEvent.getY()));
        return this.pressedView != null;
    }

    @Override
    public final boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
        // Any scroll cancels the press, so dragging the list never selects a theme.
        if (this.pressedView != null) {
            this.pressedView.setPressed(false);
            this.pressedView = null;
            return true;
        }
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
        if (this.pressedView != null) {
            this.pressedView.setPressed(true);
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.pressedView != null) {
            this.pressedView.setPressed(false);
            View view = this.pressedView;
            int i = -1;

            BaseViewHolder baseViewHolder = (BaseViewHolder) recyclerView.getChildViewHolder(view);
            if (baseViewHolder != null)
                i = baseViewHolder.getAdapterPosition();


            RefreshListener refreshListener = this.owner.callback;
            ThemeAdapter adapter = (ThemeAdapter) refreshListener.host;
            themes theme = (themes) adapter.screen;
            // The adapter position indexes the adapter's parallel themeIds and purchased lists.
            int themeId = (Integer) adapter.themeIds.get(i);
            boolean hasBought = (Boolean) adapter.purchased.get(i);

            // Any id other than 4 is stored as is. Id 4 is stored only when pref_superdark is true
            // or unset, which defaults to true; otherwise 5 is stored. Example: tapping id 4 with
            // pref_superdark false saves 5.
            SharedPreferences.Editor edit = (themeId != 4 ? theme.prefs.edit().putInt("SELECTED_THEME", themeId) : PreferenceManager.getDefaultSharedPreferences(theme).getBoolean("pref_superdark", true) ? theme.prefs.edit().putInt("SELECTED_THEME", themeId) : theme.prefs.edit().putInt("SELECTED_THEME", 5));
            edit.apply();
            // apply() writes asynchronously. The result is returned to the caller on
            // finish.
            theme.setResult(Activity.RESULT_OK, new Intent());
            theme.finish();

            Log.d("hasbought", Boolean.toString(hasBought));
            view.playSoundEffect(SoundEffectConstants.CLICK);

            // Clearing pressedView stops TouchAwareGestureDetector from running this handler again
            // for the same ACTION_UP.
            this.pressedView = null;
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        if (this.pressedView != null) {
            View view = this.pressedView;

            recyclerView.getChildViewHolder(view);

            PressItemTouchListener listener = this.owner;
            // tapValid is false after horizontal drift beyond the slop or after a cancel; the
            // press is cleared either way.
            if (listener.tapValid) {
                Log.d("TOUCH", "LONG");
            }
            this.pressedView.setPressed(false);
            this.pressedView = null;
        }
    }
}
