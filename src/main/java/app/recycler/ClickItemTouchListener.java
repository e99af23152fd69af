/*
 * Turns a RecyclerView's touch stream into item click and long-click callbacks. Every intercepted
 * event goes to a GestureDetector, whose ItemGestureListener finds the row under the touch and
 * calls the stored ItemClickListener.
 */
package app.recycler;

import app.widget.ItemTouchListener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public final class ClickItemTouchListener implements ItemTouchListener {
    public final GestureDetector detector;
    public final ItemClickListener listener;

    public ClickItemTouchListener(RecyclerView recyclerView, ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
        this.detector = new GestureDetector(recyclerView.getContext(), new ItemGestureListener(this, recyclerView));
    }

    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Returning false means the list still handles its own scrolling; the detector only
        // observes the events.
        this.detector.onTouchEvent(motionEvent);
        return false;
    }
}
