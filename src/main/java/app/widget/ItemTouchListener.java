/*
 * Lets an implementer handle touch through one method that takes only the event. The list-aware
 * onTouchEvent forwards to it, and requests to disallow interception are ignored.
 */
package app.widget;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView touch listener that needs no list in onTouchEvent and never blocks
 * interception.
 */
public interface ItemTouchListener extends RecyclerView.OnItemTouchListener {
	/**
	 * Implementers must still supply onInterceptTouchEvent, which no default here covers.
	 */
	void onTouchEvent(MotionEvent motionEvent);

	@Override
	default void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		onTouchEvent(motionEvent);
	}

	@Override
	default void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
