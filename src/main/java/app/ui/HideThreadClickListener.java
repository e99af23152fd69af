/*
 * Deletes the rows for one thread id from the content provider's favHiddenUri, logs the deleted
 * row count and the selection, then reloads loader 0 and hides the undo panel if it is showing.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import app.base.BaseActivity;
import fragments.LoaderManager;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.database.mContentProvider;

public final class HideThreadClickListener implements View.OnClickListener {
	public final ThreadPaneListener holder;
	public final int threadId;

	public HideThreadClickListener(final ThreadPaneListener holder, final int threadId) {
		this.holder = holder;
		this.threadId = threadId;
	}

	@Override
	public void onClick(View v)
	{
		// Full-text MATCH selection with the id quoted inline and no selection arguments; id 47512
		// gives thread_id MATCH'47512'.
		final String selection = "thread_id MATCH'" + threadId + "'";
		// The delete call sits inside this log statement, so removing the log line would also
		// remove the delete.
		Log.d("HIDDEN CLICK NUM", Integer.toString(this.holder.activity.getContentResolver().delete(mContentProvider.favHiddenUri, selection, null)));
		Log.d("HIDDEN CLICK SEL", selection);
		final BaseActivity activity = this.holder.activity;
		// Loader 0 is reloaded after the delete so the list drops the row. The panel is hidden
		// only if currently visible.
		LoaderManager.getInstance(activity).getLoader(0).reload();
		if (activity.findViewById(R.id.undo_panel).getVisibility() == View.VISIBLE) activity.findViewById(R.id.undo_panel).setVisibility(View.GONE);
	}
}
