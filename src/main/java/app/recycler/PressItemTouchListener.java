/*
 * Tracks touches on the list to drive tap and long-press handling. Events over a row go to a
 * TouchAwareGestureDetector with a TapGestureListener, while this class records whether the finger
 * has stayed within the touch slop horizontally. TapGestureListener reads tapValid and callback
 * back through its owner reference.
 */
package app.recycler;

import app.util.RefreshListener;

import app.widget.ItemTouchListener;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public final class PressItemTouchListener implements ItemTouchListener {
    /**
     * When this is null, no events reach the detector.
     */
    public final RefreshListener callback;
    public final TouchAwareGestureDetector detector;
    public float downX = 0.0f;
    public final int touchSlop;
    public boolean tapValid = true;

    public PressItemTouchListener(RecyclerView recyclerView, RefreshListener refreshListener) {
        this.callback = refreshListener;
        this.detector = new TouchAwareGestureDetector(recyclerView.getContext(), new TapGestureListener(this, recyclerView));
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Events outside any row, or with no callback, skip the detector, so a gesture that leaves
        // the rows stops feeding it.
        if (!(child == null || this.callback == null)) {
            this.detector.onTouchEvent(motionEvent);
        }
        switch (motionEvent.getAction()) {
            // Codes 0, 2 and 3 are ACTION_DOWN, ACTION_MOVE and ACTION_CANCEL. getAction is not
            // masked, so events carrying pointer-index bits match none of these cases.
            case 0:
                this.downX = motionEvent.getX();
                this.tapValid = true;
                break;
            case 2:
                // Only horizontal drift counts. Example: with a slop of 24, a move from x 100 to x
                // 130 clears tapValid.
                if (Math.abs(motionEvent.getX() - this.downX) > ((float) this.touchSlop)) {
                    this.tapValid = false;
                    break;
                }
                break;
            case 3:
                this.tapValid = false;
                if (child != null) {
                    child.setPressed(false);
                    break;
                } else {
                    break;
                }
        }
        return false;
    }
}
