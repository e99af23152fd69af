/*
 * Bundles many delayed steps into one Runnable. run switches on kind, casts target to the type
 * that kind implies, and acts on the screen that object belongs to. A kind paired with the wrong
 * target type throws ClassCastException, and a kind with no case does nothing.
 */
package app.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.view.View;

import app.database.RxPlugins;
import app.dialog.ReplyTask;
import app.listeners.ForumRequestTask;
import app.listeners.ItemClickListener;
import app.listeners.SyncObserver;
import app.ui.HideAnimatorListener;
import app.ui.TabClickListener;
import app.ui.TapListener;
import app.ui.ThreadPaneListener;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.pm.Pm;
import com.fenrovel.maniac.sync.GenericAccountService;

/**
 * A step posted to run later, chosen by kind, on the object that posted it (target).
 */
public final class DelayedAction implements Runnable {
	public final int kind;
	public final Object target;

	public DelayedAction(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch (kind) {
			case 7:
			case 8:
			case 11:
			case 12:
			case 13:
			case 14:
				// A board FAB switched the board: the pane opens on its threads.
				((TabClickListener) target).activity.slidingPane.openPane();
				break;
			case 9: {
				// Two seconds after the last hide, the undo panel slides out of sight.
				MainActivity activity = ((ThreadPaneListener) target).activity;
				// Counts this step off. The panel hides only when the count reaches zero: with two
				// steps pending, the first brings it to 1 and leaves the panel up, and the second
				// brings it to 0 and hides it.
				activity.pendingIndex--;
				View panel = activity.findViewById(R.id.undo_panel);
				if (activity.pendingIndex == 0 && panel != null && panel.getVisibility() == View.VISIBLE) {
					// Moves the panel down by its own height; the listener gets this action and
					// the translation from before the move.
					panel.animate().translationY(panel.getHeight())
							.setListener(new HideAnimatorListener(this, panel.getTranslationY()));
				}
				break;
			}
			case 10:
				// A thread was picked in a sliding pane: the pane makes way for its replies.
				((ThreadPaneListener) target).activity.slidingPane.closePane();
				break;
			case 15:
				// The double-tap window has passed.
				((TapListener) target).tapCount = 0;
				break;
			case 16:
				((Pm) ((ItemClickListener) target).obj).slidingPane.closePane();
				break;
			case 18: {
				// The progress bar shows while a sync of the user's account is pending or active.
				Pm pm = ((SyncObserver) target).pm;
				if (pm.cookie.isEmpty()) {
					// No user, no account to sync.
					pm.setProgressVisible(false);
					break;
				}
				// The account name is the cookie string itself, under the app's account type.
				Account account = GenericAccountService.getAccount(pm.cookie);
				// Either state keeps the bar shown; it hides only when no sync of that account is
				// active or pending.
				pm.setProgressVisible(ContentResolver.isSyncActive(account, RxPlugins.AUTHORITY)
						|| ContentResolver.isSyncPending(account, RxPlugins.AUTHORITY));
				break;
			}
			case 19:
				// The terms page was offered: the screen closes.
				((ForumRequestTask) target).pm.finish();
				break;
			case 20:
				((ReplyTask) target).reply.finish();
				break;
		}
	}
}
