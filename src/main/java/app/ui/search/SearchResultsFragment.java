/*
 * Fragment that lists search results in a vertical RecyclerView and lets a long-pressed result be
 * opened from a context menu. onAttach requires the host context to be a SearchCallback.
 * onViewCreated sets up the list with a linear layout, an item animator, dividers and a click
 * touch listener. onContextItemSelected passes selectedPosition to the callback's openResult.
 * selectedPosition starts at -1.
 */
package app.ui.search;

import fragment.AppFragment;
import app.util.RefreshListener;

import lists.ThreadItemAnimator;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.ClickItemTouchListener;
import app.recycler.DividerDecoration;

import com.fenrovel.maniac.search.search;
import com.fenrovel.maniac.R;

public final class SearchResultsFragment extends AppFragment {
	public RecyclerView recyclerView;
	public SearchCallback listener;

	public int selectedPosition = -1;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			listener = (SearchCallback) context;
		} catch(ClassCastException e) {
			// Rethrows with the context's description so the error names the failing host.
			throw new ClassCastException(context.toString() + " must implement OnArticleSelectedListener");
		}
	}

	//Inflates the layout
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		recyclerView = view.findViewById(R.id.recycler_view);
		// the activity is fetched here without using the result
		getActivity();
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setItemAnimator(new ThreadItemAnimator());
		recyclerView.addItemDecoration(new DividerDecoration(getActivity()));
		// Touches on items are routed through a RefreshListener built with kind 6 and this
		// fragment.
		recyclerView.addOnItemTouchListener(new ClickItemTouchListener(recyclerView, new RefreshListener(6, this)));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean used;
		// Returns true only for the open-result item, so other items stay unhandled here and pass
		// on to other handlers.
		switch(item.getItemId()) {
			case R.id.open_selected_result: {
				listener.openResult(selectedPosition, true);
				used = true;
				break;
			}
			default: used = false;
		}
		return used;
	}

	// Create the menu shown when long clicking a query result.
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The items inflated here are handled in onContextItemSelected.
		getActivity().getMenuInflater().inflate(R.menu.context_search_result, menu);
	}
}
