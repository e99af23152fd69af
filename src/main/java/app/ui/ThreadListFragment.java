/*
 * Shows the thread list and keeps parallel lists of titles, usernames, subtitles, ids and flags.
 * Lookups find a thread id's position in ids and read the same position in names or usernames, so
 * these lists must stay aligned. The selected thread lives in currentId, and selections and
 * context-menu choices reach the host through the ThreadActionListener set in onAttach;
 * selectThread and the menu handlers do nothing useful before that. onViewCreated wires up
 * pull-to-refresh, the layout manager, the item animator and the divider decoration.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemLongClickListener;
import app.adapter.ThreadListAdapter;
import app.base.BaseActivity;
import app.recycler.DividerDecoration;
import fragment.AppFragment;
import app.util.RefreshListener;
import lists.ThreadItemAnimator;

import com.fenrovel.maniac.R;
import com.fenrovel.maniac.widgets.CustomSwipeToRefresh;

import java.util.ArrayList;

// List of threads

public final class ThreadListFragment extends AppFragment implements ItemLongClickListener {
	public final ArrayList<String> names;
	public final ArrayList<String> usernames;
	public final ArrayList subtitles;
	public final ArrayList ids;
	public final ArrayList flags;
	public boolean attached;
	/**
	 * A thread id, not a list position; reset to 0 on attach and saved under LASTIDSUBTHREAD.
	 */
	public int currentId;
	public int textSize;
	public ThreadListAdapter adapter;
	public ThreadActionListener listener;
	public String userName;
	public CustomSwipeToRefresh swipeRefresh;
	public RecyclerView recyclerView;

	public ThreadListFragment() {
		names = new ArrayList();
		usernames = new ArrayList();
		subtitles = new ArrayList();
		ids = new ArrayList();
		flags = new ArrayList();
	}

	@Override
	public void onViewCreated(final View view, final Bundle bundle) {
		this.swipeRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh);
		final TypedValue value = new TypedValue();
		// Resolves the theme's mRingColor attribute so the refresh spinner takes its color from
		// the theme; value.data holds the resolved color.
		this.requireContext().getTheme().resolveAttribute(R.attr.mRingColor, value, true);
		this.swipeRefresh.setColorSchemeColors(new int[] { value.data });
		this.swipeRefresh.setOnRefreshListener(new RefreshListener(4, this));
		(this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view)).setHasFixedSize(true);
		this.requireActivity();
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireActivity()));
		this.recyclerView.setItemAnimator(new ThreadItemAnimator());
		final BaseActivity activity = this.requireActivity();
		this.recyclerView.addItemDecoration(new DividerDecoration(activity));
	}

	/**
	 * Acts only when the id is in ids and both the adapter and the listener exist. It then sends
	 * the trimmed title, the id and its position to the listener, highlights that position, and
	 * only after that stores the id.
	 */
	public void selectThread(final int threadId) {
		final int index = this.ids.indexOf(threadId);
		if (null != this.adapter && index != -1 && null != this.listener) {
			final String title = this.names.get(index).trim();
			this.listener.onMessageAction(title, threadId, index);
			Log.d("mCurrID CLICKEDITEM", "TRUE");
			this.adapter.setSelectedPosition(index);
			this.currentId = threadId;
		}
	}

	public void moveSelection(final boolean down) {
		if (null != this.ids) {
			if (null != this.adapter) {
				// Works from currentId's position: with ids [10, 20, 30] and currentId 20, down
				// selects 30 and up selects 10. At either end, or when currentId isn't in ids,
				// nothing changes; the lower bound comes from the adapter's title count, not from
				// ids.
				final int index = this.ids.indexOf(this.currentId);
				if (index != -1 && down && index + 1 < this.adapter.titles.size()) {
					this.selectThread((int)this.ids.get(index + 1));
					return;
				}
				if (index != -1 && !down && this.ids.indexOf(this.currentId) > 0) {
					this.selectThread((int)this.ids.get(index - 1));
				}
			}
		}
	}

	/**
	 * The item id is narrowed to int; false selects the thread like a tap, while true only records
	 * it and opens the context menu.
	 */
	public void onItemLongClick(final long id, final boolean contextMenu) {
		final int threadId = (int)id;
		if (!contextMenu) {
			this.selectThread(threadId);
		} else {
			this.currentId = threadId;
			if (threadId != -1) {
				// The fragment acts as the create-menu listener only around openContextMenu, which
				// inflates thread_context through onCreateContextMenu; it is removed right after.
				this.recyclerView.setOnCreateContextMenuListener(this);
				this.requireActivity().openContextMenu(this.recyclerView);
				this.recyclerView.setOnCreateContextMenuListener(null);
			}
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Text size 2 when the argument is absent.
		this.textSize = this.arguments.getInt(this.getString(R.string.PREF_TEXT_SIZE), 2);
		this.currentId = 0;
		Log.d("mCurrID ON ATTACH", Integer.toString(currentId));
		try {
			// The host must implement ThreadActionListener; otherwise the cast failure is thrown
			// again with the context's name in the message.
			this.listener = (ThreadActionListener) context;
		} catch (ClassCastException ex) {
			throw new ClassCastException(context.toString() + " must implement OnArticleSelectedListener");
		}
		final SharedPreferences sharedPreferences = context.getSharedPreferences(this.getString(R.string.PREFERENCES_FILE), Context.MODE_PRIVATE);
		// Empty string when no username is stored.
		this.userName = sharedPreferences.getString(this.getString(R.string.PREF_USERNAME), "");
		this.attached = true;
	}


	@Override
	public boolean onContextItemSelected(final MenuItem menuItem) {
		// The author branches expect currentId to be in ids; otherwise indexOf returns -1 and the
		// usernames lookup throws IndexOutOfBoundsException.
		switch (menuItem.getItemId()) {
			default: {
				return false;
			}
			case R.id.pm_author: {
				// The negative code tells the listener which item fired: -3 pm_author, -2
				// share_thread, -4 user_info, -1 search_author. The payload is id---username, so
				// id 20 with user " bob " gives 20---bob.
				final String payload = Integer.toString(this.currentId) + "---" + this.usernames.get(this.ids.indexOf(this.currentId)).trim();
				this.listener.onMessageAction(payload, -3, 0);
				return true;
			}
			case R.id.share_thread: {
				final int row = this.ids.indexOf(this.currentId);
				final String messageId = Integer.toString(this.currentId);
				// Share sends only the id, with the row position as the third argument.
				this.listener.onMessageAction(messageId, -2, row);
				return true;
			}
			case R.id.user_info: {
				final String payload = Integer.toString(this.currentId) + "---" + this.usernames.get(this.ids.indexOf(this.currentId)).trim();
				this.listener.onMessageAction(payload, -4, 0);
				return true;
			}
			case R.id.search_author: {
				Log.d("USERNAME CONTEXT", (String)this.usernames.get(this.ids.indexOf(this.currentId)));
				// The author goes out untrimmed, unlike the trimmed usernames in the two
				// id---username payloads.
				final String author = this.usernames.get(this.ids.indexOf(this.currentId));
				this.listener.onMessageAction(author, -1, 0);
				return true;
			}
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		this.requireActivity().getMenuInflater().inflate(R.menu.thread_context, contextMenu);
	}

	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.fragment_list, viewGroup, false);
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		// Only the selected thread id is kept; the lists are not written to the bundle.
		bundle.putInt("LASTIDSUBTHREAD", this.currentId);
	}
}
