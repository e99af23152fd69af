/*
 * Shows search results as RecyclerView rows, taking each title and subtitle from two parallel
 * lists. Rows use the thread list row layout and SearchResultHolder. The constructor turns empty
 * results into one placeholder row, and binding applies the title color and the chosen text size
 * to every row.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.R;
import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;

public final class SearchResultAdapter extends BaseRecyclerAdapter {

	// Reference to the ArrayLists containing the contentText
	public final ArrayList titles;
	public final ArrayList subtitles;

	// Class variables
	public final int titleColor;
	public final int textSizeMode;

	/**
	 * Constructs a new adapter instance for search results.
	 */
	public SearchResultAdapter(ArrayList titles, ArrayList subtitles, Integer titleColor, Integer textSizeMode) {
		// Initialize class variables
		this.titles = titles;
		this.subtitles = subtitles;
		this.titleColor = titleColor;
		this.textSizeMode = textSizeMode;

		// Add contentText to lists if search error occurs
		if (titles.size() < 1 || subtitles.size() < 1) {
			titles.clear();
			subtitles.clear();
			titles.add("Search Error");
			subtitles.add("-");
		}
	}

	/**
	 * Returns the total number of list entries.
	 */
	@Override
	public int getItemCount() {
		return titles.size();
	}

	/**
	 * Returns the ViewHolder instance for one search result entry.
	 *
	 * @param parent the view (grand-) parent, used for inflation context
	 * @param viewType the type of view
	 * @return the ViewHolder instance for the entry
	 */
	@Override
	public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		// Inflate an XML layout for one ListView entry
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_layout_threadlist, parent, false);

		// Create and return a new holder instance with a reference to the initialized entry views
		return new SearchResultHolder(itemView);
	}

	/**
	 * Every row gets the same title color and size, then two leading spaces as an indent on both
	 * texts; titles sets the count, so subtitles must be at least as long.
	 */
	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		SearchResultHolder rowViewHolder = (SearchResultHolder) holder;

		rowViewHolder.title.setTextColor(titleColor);
		TextView body = rowViewHolder.subtitle;
		TextView title = rowViewHolder.title;

		switch (textSizeMode) {
			case 1: // small
				title.setTextSize(13);
				body.setTextSize(13);
				break;
			case 3: // big
				title.setTextSize(17);
				body.setTextSize(17);
				break;
		}

		// Replace contentText in the views
		body.setText("  " + (String) subtitles.get(position));
		title.setText("  " + (String) titles.get(position));
	}

}
