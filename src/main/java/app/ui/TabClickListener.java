/*
 * Switches the main screen's board from the floating actions menu. Each index is bound to one
 * board id and one DelayedAction code: index 0 to board 2 and code 7, 1 to 4 and 8, 2 to 1 and 11,
 * 3 to 6 and 12, 4 to 26 and 13, any other index to 8 and 14. A switch writes lastBoardId, the
 * spinner selection and tempBoardId on the activity and asks the worker fragment to load the new
 * board, while a DelayedAction holding this listener runs 280 ms later on the main handler. All of
 * this state lives on the shared MainActivity, so the listener itself keeps nothing between
 * clicks.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import app.util.DelayedAction;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

public final class TabClickListener implements View.OnClickListener {
	public final int index;
	public final MainActivity activity;
	/**
	 * Collapsed on every click before any board check, so the menu closes even when the tap only
	 * reopens the pane.
	 */
	public final FloatingActionsMenu menu;

	public TabClickListener(final MainActivity activity, final FloatingActionsMenu menu, final int index) {
		this.index = index;
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick (View v)
	{

			// Local alias for this.activity, used as the toast context and for openPane.
			MainActivity activity;

			// Tapping the current board only calls slidingPane.openPane(). Any other board clears the
			// three thread lists first. Then, only when online, it switches, syncs and loads. When
			// offline the lists stay empty, the board is unchanged and toast E27 shows.
			switch (this.index) {
				case 0:
					// Cases 0, 1, 4 and default call menu.collapse() twice. Cases 2 and 3 call it once.
					this.menu.collapse();
					this.menu.collapse();
					activity = this.activity;
					if (2 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Posted before lastBoardId changes, yet it only runs 280 ms later on
							// the main looper, after the rest of this click handler has finished.
							MainActivity.mainHandler.postDelayed(new DelayedAction(7, this), 280L);
							this.activity.lastBoardId = 2;
							// indexOf boxes the int and looks it up by value in boardIds; if the
							// board is absent it returns -1, and that value goes to setSelection.
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							// The id goes over as a decimal string, so board 2 becomes "2" and
							// reaches ForumTask mode 3 through loadBoard.
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							// Written after the load starts, so tempBoardId equals lastBoardId
							// once a switch has run.
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						// Returns whether online or not, so only the same-board branch reaches the
						// break below.
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;

				case 1:
					this.menu.collapse();
					this.menu.collapse();
					activity = this.activity;
					if (4 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Same flow as case 0, for board 4 with action code 8.
							MainActivity.mainHandler.postDelayed(new DelayedAction(8, this), 280L);
							this.activity.lastBoardId = 4;
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;

				case 2:
					this.menu.collapse();
					activity = this.activity;
					if (1 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Board 1 with action code 11; only one collapse came before.
							MainActivity.mainHandler.postDelayed(new DelayedAction(11, this), 280L);
							this.activity.lastBoardId = 1;
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;

				case 3:
					this.menu.collapse();
					activity = this.activity;
					if (6 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Board 6 with action code 12, also after a single collapse.
							MainActivity.mainHandler.postDelayed(new DelayedAction(12, this), 280L);
							this.activity.lastBoardId = 6;
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;
				case 4:
					this.menu.collapse();
					this.menu.collapse();
					activity = this.activity;
					if (26 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Board 26 with action code 13.
							MainActivity.mainHandler.postDelayed(new DelayedAction(13, this), 280L);
							this.activity.lastBoardId = 26;
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;
				default:
					this.menu.collapse();
					this.menu.collapse();
					activity = this.activity;
					if (8 != this.activity.lastBoardId) {
						this.activity.threadIdList.clear();
						this.activity.threadTitleList.clear();
						this.activity.replyCounts.clear();
						if (this.activity.isOnline()) {
							// Any other index, negatives included, targets board 8 with action
							// code 14.
							MainActivity.mainHandler.postDelayed(new DelayedAction(14, this), 280L);
							this.activity.lastBoardId = 8;
							this.activity.boardSpinner.setSelection(this.activity.boardIds.indexOf(this.activity.lastBoardId));
							this.activity.workerFragment.loadBoard(Integer.toString(this.activity.lastBoardId));
							this.activity.tempBoardId = this.activity.lastBoardId;
						}
						else {
							Toast.makeText(activity, activity.getString(R.string.toast_no_internet) + " (E27)", Toast.LENGTH_LONG).show();
						}
						return;
					}
					else {
						activity.slidingPane.openPane();
					}
					break;
			}
	}
}
