/*
 * One class serves several callback interfaces, and each method casts host to the type its use
 * needs: onRefresh to ThreadListFragment, accept to ComposeFragment, apply to BiFunction, and the
 * item clicks to SearchResultsFragment. No method reads kind, so the interface the object is
 * registered under decides what runs. A host of the wrong type throws ClassCastException.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dialog.ComposeFragment;
import app.recycler.ItemClickListener;
import app.ui.ThreadListFragment;
import app.ui.search.SearchResultsFragment;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * A callback chosen by kind on its host: 4 refreshes from the thread list's swipe, 5 saves the
 * compose draft, 6 takes taps on search results, 15 combines the draft timer with the body
 * field through the host BiFunction. The themes list only keeps its adapter here as host.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener, Consumer<Object>,
		Function<Object[], Object>, ItemClickListener {
	public final int kind;
	public final Object host;

	public RefreshListener(int kind, Object host) {
		this.kind = kind;
		this.host = host;
	}

	/**
	 * Relies on the fragment's listener being the MainActivity.
	 */
	@Override
	public void onRefresh() {
		((MainActivity) ((ThreadListFragment) host).listener).refreshThreads();
	}

	/**
	 * Kind 5: the body field's text is stored as the draft of the message it answers.
	 */
	@Override
	public void accept(Object field) {
		ComposeFragment fragment = (ComposeFragment) host;
		// Skips saving while there is no message id or the fragment is detached, so requireContext
		// below cannot throw.
		if (fragment.messageId != null && fragment.getContext() != null) {
			// The key is "composing_" plus the message id, for example composing_42, giving one
			// draft per message; apply writes in the background.
			fragment.requireContext()
					.getSharedPreferences(fragment.getString(R.string.app_identity_container), Context.MODE_PRIVATE)
					.edit().putString("composing_" + fragment.messageId, ((EditText) field).getText().toString())
					.apply();
		}
	}

	@Override
	public Object apply(Object[] values) throws Exception {
		// Only the first two values are used; fewer than two throw ArrayIndexOutOfBoundsException.
		return ((BiFunction<Object, Object, Object>) host).apply(values[0], values[1]);
	}

	@Override
	public void onItemClick(View view, int position) {
		SearchResultsFragment fragment = (SearchResultsFragment) host;
		// Stored before opening, so later actions on the result know which one it is.
		fragment.selectedPosition = position;
		fragment.listener.openResult(position, false);
	}

	/**
	 * Opens the result's context menu; its item acts on selectedPosition.
	 */
	@Override
	public void onItemLongClick(View view, int position) {
		SearchResultsFragment fragment = (SearchResultsFragment) host;
		fragment.selectedPosition = position;
		// The menu listener is set just for this call and removed after it, so no other way of
		// opening a context menu on the list reaches the fragment.
		fragment.recyclerView.setOnCreateContextMenuListener(fragment);
		fragment.requireActivity().openContextMenu(fragment.recyclerView);
		fragment.recyclerView.setOnCreateContextMenuListener(null);
	}
}
