package app.adapter;

import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The labels, keys and counts lists are parallel by position. The size of labels sets the row
 * count, and keys holds the ids used by readCounts.
 */
public final class SelectableListAdapter extends BaseRecyclerAdapter {
	public final ArrayList labels, keys, counts;
	public final SparseIntArray readCounts;
	public final int mode, layoutRes, colorPositive, colorZero;

	public SelectableListAdapter(ArrayList labels, ArrayList keys, ArrayList counts, SparseIntArray readCounts,
			int mode, boolean showNewCount, int layoutRes, int colorPositive, int colorZero) {
		this.labels = labels;
		this.keys = keys;
		this.counts = counts;
		this.mode = mode;
		this.readCounts = readCounts;
		this.showNewCount = showNewCount;
		this.layoutRes = layoutRes;
		this.colorPositive = colorPositive;
		this.colorZero = colorZero;
		// -1 means no row is selected.
		selectedPosition = -1;
	}

	public int selectedPosition;

	public final boolean showNewCount;

	// Selects the row holding the given key; refreshes only when the selection moved
	public final void setSelectedKey(int key) {
		// The argument is matched against keys, so it must be a key value. Its index becomes the
		// selected position.
		if (keys.contains(Integer.valueOf(key))) {
			final int oldPosition = selectedPosition;
			selectedPosition = keys.indexOf(Integer.valueOf(key));
			if (oldPosition != selectedPosition) {
				notifyDataSetChanged();
			}
		}
		else if (selectedPosition != -1) {
			selectedPosition = -1;
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getItemCount() {
		return labels.size();
	}

	@Override
	public final long getItemId(int position) {
		// Positions past the end of keys return -1 instead of throwing.
		if (keys.size() > position) {
			return (Integer) keys.get(position);
		}
		return -1L;
	}

	@Override
	public final void onBindViewHolder(final BaseViewHolder b, int position) {
		final RowHolder rH = (RowHolder) b;
		// The activated state is set on every bind so a recycled row does not keep an old
		// highlight.
		final boolean isSelected = position == selectedPosition;
		rH.itemView.setActivated(isSelected);
		// A row whose thread was swiped away was left faded out; its view may now show another.
		rH.itemView.findViewById(com.fenrovel.maniac.R.id.row_content).setAlpha(1.0f);
		final String label = (String) labels.get(position);
		// Only modes 1 and 3 change text sizes; other modes keep the sizes from the layout.
		if (mode == 1) {
			rH.titleView.setTextSize(13.0f);
			rH.countView.setTextSize(11.0f);
		}
		else if (mode == 3) {
			rH.titleView.setTextSize(17.0f);
			rH.countView.setTextSize(15.0f);
		}
		rH.titleView.setText(label);
		final int threadId = (Integer) keys.get(position);
		// A thread missing from readCounts counts as 0 read, so all its replies count as new.
		final int readCount = readCounts.get(threadId, 0);
		final int count = (Integer) counts.get(position);
		// For example, 12 replies with 9 read gives 3. A zero or negative result counts as nothing
		// new.
		final int newCount = count - readCount;
		// With showNewCount on, only the new count is shown, or "-". With it off, the total is
		// shown and the color still marks new replies.
		if (showNewCount) {
			if (newCount > 0) {
				rH.countView.setTextColor(colorPositive);
				rH.countView.setText(Integer.toString(newCount));
			}
			else {
				rH.countView.setTextColor(colorZero);
				rH.countView.setText("-");
			}
		}
		else {
			if (newCount > 0) {
				rH.countView.setTextColor(colorPositive);
			}
			else {
				rH.countView.setTextColor(colorZero);
			}
			rH.countView.setText(Integer.toString((Integer) counts.get(position)));
		}
	}

	@Override
	public final BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		// Every view type inflates the same layoutRes.
		final View v = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
		return new RowHolder(v);
	}
}
