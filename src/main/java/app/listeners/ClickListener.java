/*
 * Sends a tap on a thread row to the host held statically by ThreadListAdapter, passing that row's
 * item id and false.
 */
package app.listeners;

import android.view.View;

import app.adapter.ThreadListAdapter;
import app.adapter.ThreadViewHolder;

/**
 * Kind 1: a tap on a thread row (target is its ThreadViewHolder) selects that thread in the
 * adapter's host.
 */
public final class ClickListener implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(View view) {
		// onClick never reads kind, so a target that is not a ThreadViewHolder throws
		// ClassCastException, and ThreadListAdapter.host must already be set when a tap arrives.
		ThreadListAdapter.host.onItemLongClick(((ThreadViewHolder) this.target).getItemId(), false);
	}
}
