/*
 * Couples a list's scroll state to its swipe-to-hide touch listener: blocked is true exactly while
 * the user drags the list, and false again once it settles or stops.
 */
package lists;

import androidx.recyclerview.widget.RecyclerView;

import app.recycler.SwipeToHideTouchListener;

/**
 * Kind 1: while the list is being dragged, row swipes are blocked, so a scroll is not taken for
 * a swipe that hides the thread.
 */
public final class SwipeScrollListener extends RecyclerView.OnScrollListener {
	public final SwipeToHideTouchListener swipeListener;
	public final int kind;

	public SwipeScrollListener(SwipeToHideTouchListener swipeListener, int kind) {
		this.swipeListener = swipeListener;
		this.kind = kind;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		this.swipeListener.blocked = newState == RecyclerView.SCROLL_STATE_DRAGGING;
	}
}
