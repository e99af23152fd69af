/*
 * Routes a click to one of several actions on the hosting MainActivity, chosen by an index fixed
 * at construction. The Reply branches copy the activity's current board id, message id, subject
 * and draft text into the intent before the screen starts, so those fields must be current at
 * click time.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;
import com.fenrovel.maniac.reply.Reply;

/**
 * 0 and 1 open Reply with identical extras apart from mode 1 or 3. 2 and 3 enter or leave full
 * screen, and any other index refreshes threads.
 */
public final class ActionClickListener implements View.OnClickListener {
	/**
	 * Fixed at construction and read on every click, so one class can serve several buttons, each
	 * built with its own index.
	 */
	public final int index;
	public final MainActivity activity;

	public ActionClickListener(final MainActivity activity, final int index) {
		this.index = index;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (this.index) {
		case 0:
			// When offline no intent is built; a long toast with the no-internet text tagged E24
			// shows instead.
			if (this.activity.isOnline()) {
				final Intent intent = new Intent(this.activity, Reply.class);
				intent.putExtra(this.activity.getString(R.string.PREF_BOARD_ID), this.activity.boardId);
				// The message id is put as a String, not an int, so the receiving screen must read
				// it as a string extra.
				intent.putExtra(this.activity.getString(R.string.PREF_MESSAGE_ID), Integer.toString(this.activity.messageId));
				intent.putExtra(this.activity.getString(R.string.PREF_MESSAGE_SUBJECT), this.activity.messageSubject);
				intent.putExtra(this.activity.getString(R.string.PREF_DRAFT_MESSAGE), this.activity.draftText);
				intent.putExtra(this.activity.getString(R.string.PREF_REPLY_FLAG), 1);
				// The request code equals the reply flag just written: 1 here and 3 in case 1, so
				// each launch returns its result under its own code.
				this.activity.startActivityForResult(intent, 1);
			} else {
			Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.toast_no_internet) + " (E24)", Toast.LENGTH_LONG).show();
			}
		break;
            case 1:
			// This case returns early when offline, showing the same toast tagged E25.
			if (!this.activity.isOnline()) {
				Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.toast_no_internet) + " (E25)", Toast.LENGTH_LONG).show();
				return;
			}
			final Intent intent = new Intent(this.activity, Reply.class);
			intent.putExtra(this.activity.getString(R.string.PREF_BOARD_ID), this.activity.boardId);
			intent.putExtra(this.activity.getString(R.string.PREF_MESSAGE_ID), Integer.toString(this.activity.messageId));
			intent.putExtra(this.activity.getString(R.string.PREF_MESSAGE_SUBJECT), this.activity.messageSubject);
			intent.putExtra(this.activity.getString(R.string.PREF_DRAFT_MESSAGE), this.activity.draftText);
			intent.putExtra(this.activity.getString(R.string.PREF_REPLY_FLAG), 3);
			this.activity.startActivityForResult(intent, 3);

		break;
		case 2:
			this.activity.onFullScreenClick(true);
			break;
		case 3:
		this.activity.onFullScreenClick(false);
		break;
		default:
			// Every index other than 0 to 3, negatives included, ends up here.
			this.activity.refreshThreads();
			break;
		}
	}
}
