/*
 * Long-click handler whose index picks the action: index 0 scrolls the MainActivity's message web
 * view down by 300 pixels, and any other index forwards the pressed thread row's item id to the
 * ThreadListFragment.
 */
package app.ui;

import app.adapter.ItemLongClickListener;
import app.adapter.ThreadListAdapter;
import app.adapter.ThreadViewHolder;
import app.view.BaseViewHolder;

import android.util.Log;
import android.view.View;

import com.fenrovel.maniac.MainActivity;

public final class LongClickListener implements View.OnLongClickListener {
	public final int index;
	public final Object item;

	public LongClickListener(final int index, final Object item) {
		this.index = index;
		this.item = item;
	}

	@Override
	public boolean onLongClick(final View view) {
		switch (this.index) {
			case 0:
				((MainActivity) this.item).messageFragment.webView.scrollBy(0, 300);
				// Both branches return true, which consumes the long click, so no ordinary click
				// follows it.
				return true;
			default:
				// Any index other than 0 needs a ThreadViewHolder as the item, and the static
				// ThreadListAdapter.host must be a ThreadListFragment; passing true asks for the
				// context menu, not a selection.
				BaseViewHolder viewHolder = ((ThreadViewHolder) this.item);
				Log.d("EVENT_", "LONG_ CLICK " + Long.toString(viewHolder.getItemId()));
				((ThreadListFragment) ThreadListAdapter.host).onItemLongClick(viewHolder.getItemId(), true);

				return true;
		}
	}
}
