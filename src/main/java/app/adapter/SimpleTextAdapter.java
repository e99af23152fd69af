/*
 * Binds two parallel string lists to RecyclerView rows, one title and subtitle per position, using
 * TextViewHolder on the simple text layout. The lists are kept by reference, so the caller changes
 * them and must notify the adapter for the rows to update.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.R;
import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;

public final class SimpleTextAdapter extends BaseRecyclerAdapter {

	// Reference to the ArrayLists containing the contentText
	public final ArrayList titles;
	public final ArrayList subtitles;

	public SimpleTextAdapter(ArrayList titles, ArrayList subtitles) {
		// Initialize class variables
		this.titles = titles;
		this.subtitles = subtitles;
	}

	/**
	 * Returns the total number of list entries.
	 */
	@Override
	public int getItemCount() {
		// titles sets the count, so subtitles needs at least as many entries or binding a later
		// row fails.
		return titles.size();
	}

	/**
	 * Returns the ViewHolder instance for one ListView entry, inflated with an XML layout.
	 *
	 * @param parent the view (grand-) parent, used for inflation context
	 * @param viewType the type of view
	 * @return the ViewHolder instance for the entry
	 */
	@Override
	public BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		// Inflate an XML layout for one ListView entry
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_layout_simpletext, parent, false);

		// Create and return a new holder instance with a reference to the initialized entry views
		return new TextViewHolder(itemView);
	}

	/**
	 * Populates the ViewHolder instance of one row with contentText at the specified position.
	 *
	 * @param holder the ViewHolder instance for the entry
	 * @param position the adapter position of the entry
	 */
	@Override
	public void onBindViewHolder(final BaseViewHolder holder, final int position) {
		// Both texts are set on every bind because a recycled holder still shows its previous
		// entry's text; each element must be a String or the cast fails.
		final TextViewHolder rowViewHolder = (TextViewHolder) holder;

		// Replace contentText in the views
		rowViewHolder.title.setText((String) titles.get(position));
		rowViewHolder.subtitle.setText((String) subtitles.get(position));
	}

}
