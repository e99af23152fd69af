/*
 * GestureDetector wrapper that, after normal detection, calls onSingleTapUp on ACTION_UP whenever
 * the listener still holds a pressed row. As a result, a release the detector did not report as a
 * tap still selects that row.
 */
package app.recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TouchAwareGestureDetector extends GestureDetector {
    public final TapGestureListener listener;

    public TouchAwareGestureDetector(Context context, TapGestureListener tapGestureListener) {
        super(context, tapGestureListener);
        this.listener = tapGestureListener;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        boolean handled = super.onTouchEvent(motionEvent);
        // On ACTION_UP, report a tap while a view is still pressed
        if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (this.listener.pressedView != null) {
                this.listener.onSingleTapUp(motionEvent);
            }
        }
        // Returns the base detector's result; the extra call does not change it.
        return handled;
    }
}
