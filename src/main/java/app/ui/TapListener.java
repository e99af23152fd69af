package app.ui;

import app.util.DelayedAction;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Counts taps on a view. An up event within 10 px vertically of its down counts as a tap. From the
 * second tap on, onDoubleTap fires.
 */
public final class TapListener implements View.OnTouchListener {
    public final PreviewFragment host;
    public float downY;

    public int tapCount;

    public TapListener(PreviewFragment host) {
        this.host = host;
        this.tapCount = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Handler handler = new Handler();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getRawY();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(event.getRawY() - downY) < 10) {
                tapCount += 1;
                // A DelayedAction is posted 300 ms after each tap.
                handler.postDelayed(new DelayedAction(15, this), 300);
                if (tapCount > 1) {
                    host.listener.onDoubleTap();
                }
            }
        }
        // Returning false lets the view still handle the event, for example for scrolling.
        return false;
    }
}
