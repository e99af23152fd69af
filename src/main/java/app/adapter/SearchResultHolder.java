/*
 * Holds the title and subtitle views of one search result row; the ids come from the thread list
 * row layout that the adapter inflates.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.view.BaseViewHolder;

public final class SearchResultHolder extends BaseViewHolder {

	// The holder's fields
	public final TextView title;
	public final TextView subtitle;

	/**
	 * Constructs a new holder instance for one search result entry.
	 */
	public SearchResultHolder(View itemView) {
		super(itemView);
		title = (TextView) itemView.findViewById(R.id.title);
		subtitle = (TextView) itemView.findViewById(R.id.subtitle);
	}

}
