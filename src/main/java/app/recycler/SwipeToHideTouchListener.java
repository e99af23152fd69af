/*
 * Lets a list row be hidden by dragging it to the right. onTouch finds the row under a touch-down,
 * then on each move decides whether the gesture is a horizontal swipe and slides and fades the
 * row's content view. When the drag reaches half the row's width, it records the thread as hidden
 * through the content provider, reloads the list, shows an undo panel and schedules a delayed
 * action. Up and cancel restore the content if nothing was hidden and reset the per-gesture state,
 * while the ItemTouchListener methods do nothing and never intercept.
 */
package app.recycler;

import fragments.LoaderManager;

import app.widget.ItemTouchListener;

import android.content.ContentValues;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.HideThreadClickListener;
import app.ui.ThreadPaneListener;

import app.util.DelayedAction;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;

public final class SwipeToHideTouchListener implements View.OnTouchListener, ItemTouchListener {
    public final long animDuration;
    /**
     * While true, touch-down returns early and moves are not processed.
     */
    public boolean blocked;
    public float downRawX;
    public float downRawY;
    public final ThreadPaneListener hideCallback;
    /**
     * Row width measured at touch-down; the content fades across half of it, and the row is hidden
     * at that half.
     */
    public int itemWidth = 0;
    public final RecyclerView recyclerView;
    /**
     * Starts at 1 so the first onTouch reads the real width; any width still under 2, such as
     * before layout, is read again on the next event.
     */
    public int recyclerWidth = 1;
    /**
     * Adapter position of the touched row: -1 between gestures or when unknown, and read again
     * just before hiding.
     */
    public int swipedPosition;
    public View swipedView;
    public boolean swiping;
    public final int touchSlop;
    public VelocityTracker velocityTracker;
    /**
     * Set once the row has been hidden in this gesture so later moves don't hide it again; cleared
     * on up and cancel.
     */
    public boolean hidden = false;


    public SwipeToHideTouchListener(RecyclerView recyclerView, ThreadPaneListener threadPaneListener) {
        ViewConfiguration instance = ViewConfiguration.get(recyclerView.getContext());
        this.touchSlop = instance.getScaledTouchSlop();
        instance.getScaledMinimumFlingVelocity();
        instance.getScaledMaximumFlingVelocity();
        // Restore animations use the platform's short animation time.
        this.animDuration = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.recyclerView = recyclerView;
        this.hideCallback = threadPaneListener;
    }

    @Override
    public final void onTouchEvent(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.recyclerWidth < 2) {
            this.recyclerWidth = this.recyclerView.getWidth();
        }
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (this.blocked) {
                    return false;
                }
                Rect rect = new Rect();
                int childCount = this.recyclerView.getChildCount();
                int[] iArr = new int[2];
                this.recyclerView.getLocationOnScreen(iArr);
                // Subtracting the list's on-screen origin from the raw coordinates gives
                // list-local coordinates, the space getHitRect uses. Example: a list at screen (0,
                // 150) and a touch at raw (40, 400) test the point (40, 250).
                int rawX = ((int) motionEvent.getRawX()) - iArr[0];
                int rawY = ((int) motionEvent.getRawY()) - iArr[1];
                // A touch below the last row finds no row, and no row of an earlier gesture.
                this.swipedView = null;
                for (int i = 0; i < childCount; i++) {
                    View childAt = this.recyclerView.getChildAt(i);
                    childAt.getHitRect(rect);
                    if (rect.contains(rawX, rawY)) {
                        this.swipedView = childAt;
                        break;
                    }
                }
                if (this.swipedView != null) {
                    this.itemWidth = this.swipedView.getMeasuredWidth();
                    this.downRawX = motionEvent.getRawX();
                    this.downRawY = motionEvent.getRawY();
                    RecyclerView.ViewHolder baseViewHolder = this.recyclerView.getChildViewHolder(this.swipedView);
                    this.swipedPosition = baseViewHolder == null ? -1 : baseViewHolder.getAdapterPosition();
                    // A tracker is obtained only when a row was hit, and its presence is what lets
                    // later move, up and cancel events act on this gesture.
                    this.velocityTracker = VelocityTracker.obtain();
                    this.velocityTracker.addMovement(motionEvent);
                    break;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(motionEvent);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    // Animates the content back only when nothing was hidden; a hidden row stays
                    // transparent.
                    if (!this.hidden && this.swipedView != null) {
                        this.swipedView.findViewById(R.id.row_content).animate().translationX(0.0f).setDuration(this.animDuration);
                        this.swipedView.findViewById(R.id.row_content).animate().alpha(1.0f).setDuration(this.animDuration);
                    }
                    // The tracker comes from a pool and must be recycled, and nulling it makes
                    // stray moves be ignored until the next hit.
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    this.downRawX = 0.0f;
                    this.downRawY = 0.0f;
                    this.swipedPosition = -1;
                    this.swiping = false;
                    this.hidden = false;
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.velocityTracker != null && !this.blocked) {
                    this.velocityTracker.addMovement(motionEvent);
                    float deltaX = motionEvent.getRawX() - this.downRawX;
                    float absDeltaY = Math.abs(motionEvent.getRawY() - this.downRawY);
                    // A swipe starts only to the right, past the slop, with vertical drift under
                    // half the horizontal. Example: slop 16, deltaX 30 and absDeltaY 10 (under 15)
                    // start one, and deltaX -30 never does. Once started, swiping stays true until
                    // up or cancel.
                    if (deltaX > ((float) this.touchSlop) && absDeltaY < Math.abs(deltaX) / 2.0f) {
                        this.swiping = true;
                        // Stops parent views from taking the gesture over while the row is
                        // dragged.
                        this.recyclerView.requestDisallowInterceptTouchEvent(true);
                        // Send ACTION_CANCEL so the list stops handling this gesture
                        MotionEvent obtain = MotionEvent.obtain(motionEvent);
                        // Keeps the pointer-index bits of the source event and replaces its action
                        // with ACTION_CANCEL.
                        obtain.setAction(motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_CANCEL);
                        this.recyclerView.onTouchEvent(obtain);
                        obtain.recycle();
                    }
                    if (this.swiping && this.swipedView != null) {
                        // Below half the row width, the content follows the finger and fades
                        // linearly. Example: width 1000 and deltaX 200 give translation 200 and
                        // alpha 1 - 400/1000 = 0.6, while deltaX 500 takes the hiding branch.
                        if (Math.abs(2.0f * deltaX) < ((float) this.itemWidth)) {
                            this.swipedView.findViewById(R.id.row_content).setTranslationX(deltaX);
                            this.swipedView.findViewById(R.id.row_content).setAlpha(1.0f - (Math.abs(2.0f * deltaX) / ((float) this.itemWidth)));
                        } else {
                            // Read again now: a reload since touch-down may have moved the row,
                            // or left it no position (-1) until the list lays out again.
                            this.swipedPosition = this.recyclerView.getChildAdapterPosition(this.swipedView);
                            if (this.swipedPosition == -1) {
                                return true;
                            }
                            if (!this.hidden) {
                                this.swipedView.findViewById(R.id.row_content).setTranslationX(0.0f);
                                this.swipedView.findViewById(R.id.row_content).setAlpha(0.0f);
                                ThreadPaneListener paneListener = this.hideCallback;
                                int position = this.swipedPosition;
                                // The adapter position is used as an index into the activity's
                                // thread id list, so the two must be in the same order.
                                int threadId = paneListener.activity.threadIdList.get(position).intValue();
                                Log.d("HIDDEN CLICK BEFORE", Integer.toString(threadId) + " " + Integer.toString(paneListener.activity.tempBoardId));
                                // Stores the thread under the current board with fav_hidden set to
                                // 2, then forces loader 0 to reload so the list is queried again.
                                ContentValues contentValues = new ContentValues(3);
                                contentValues.put("thread_id", paneListener.activity.threadIdList.get(position));
                                contentValues.put("board_id", Integer.valueOf(paneListener.activity.tempBoardId));
                                contentValues.put("fav_hidden", 2);
                                paneListener.activity.getContentResolver().insert(mContentProvider.favHiddenUri, contentValues);
                                LoaderManager.getInstance(paneListener.activity).getLoader(0).forceLoad();
                                // If undo_panel is missing, undo_panel_alt is shown
                                // unconditionally; otherwise undo_panel is shown only when it is
                                // not already visible.
                                if (paneListener.activity.findViewById(R.id.undo_panel) == null) {
                                    paneListener.activity.findViewById(R.id.undo_panel_alt).setVisibility(View.VISIBLE);
                                } else if (paneListener.activity.findViewById(R.id.undo_panel).getVisibility() != View.VISIBLE) {
                                    Log.d("HIDDEN CLICK", "SHOW AGAIN");
                                    paneListener.activity.findViewById(R.id.undo_panel).setVisibility(View.VISIBLE);
                                }
                                // The undo button is rebound on each hide to the thread id that
                                // was just hidden.
                                paneListener.activity.findViewById(R.id.undo_button).setOnClickListener(new HideThreadClickListener(paneListener, threadId));
                                paneListener.activity.pendingIndex++;
                                // pendingIndex is incremented for each hide, and a DelayedAction
                                // is posted to run on the main handler two seconds later.
                                MainActivity.mainHandler.postDelayed(new DelayedAction(9, paneListener), 2000);
                                Log.d("HIDDEN TRIGGER", Integer.toString(this.swipedPosition));
                            }
                            this.hidden = true;
                        }
                        // Returns true for every move once a swipe is active, consuming the event.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.velocityTracker != null) {
                    // Cancel restores the content only when a swipe was active and hid nothing.
                    if (!this.hidden && this.swipedView != null && this.swiping) {
                        this.swipedView.findViewById(R.id.row_content).animate().translationX(0.0f).setDuration(this.animDuration);
                        this.swipedView.findViewById(R.id.row_content).animate().alpha(1.0f).setDuration(this.animDuration);
                    }
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    this.downRawX = 0.0f;
                    this.downRawY = 0.0f;
                    this.swipedPosition = -1;
                    this.swiping = false;
                    this.hidden = false;
                    break;
                }
                break;
        }
        // Down, up, cancel and non-swipe moves return false, so the events are not consumed here.
        return false;
    }
}
