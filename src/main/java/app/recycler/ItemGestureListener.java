/*
 * Gesture callbacks for ClickItemTouchListener. Each one locates the row under the event's
 * coordinates and forwards it, with its adapter position, to the owner's ItemClickListener.
 */
package app.recycler;


import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ClickItemTouchListener owner;
    public final RecyclerView recyclerView;

    public ItemGestureListener(ClickItemTouchListener clickItemTouchListener, RecyclerView recyclerView) {
        this.owner = clickItemTouchListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // The coordinates are local to the RecyclerView. A press over empty space finds no child
        // and reports nothing to the listener.
        View child = this.recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            RecyclerView.ViewHolder baseViewHolder = this.recyclerView.getChildViewHolder(child);
            // The position is -1 when the view has no holder or its adapter position is unknown,
            // so listeners must check it before indexing data.
            this.owner.listener.onItemLongClick(child, baseViewHolder != null ? baseViewHolder.getAdapterPosition() : -1);
        }
        Log.d("LONGPRESS 1", "TRUE");
        super.onLongPress(motionEvent);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        View child = this.recyclerView.findChildViewUnder(x, y);
        if (child != null) {
            RecyclerView.ViewHolder baseViewHolder = this.recyclerView.getChildViewHolder(child);
            this.owner.listener.onItemClick(child, baseViewHolder != null ? baseViewHolder.getAdapterPosition() : -1);
            return true;
        }
        // Both paths return true, so a tap counts as consumed whether or not it hit a row.
        return true;
    }
}
