/*
 * Binds the thread list: each RecyclerView row shows a title and an "author - date" subtitle from
 * parallel lists, with ids identifying the threads. Binding colors the titles of read threads,
 * optionally bolds titles, sizes text, highlights rows by one author name and activates the
 * selected row. Row ids are the thread ids. The fragment that built the adapter is kept in a
 * static field shared by every instance.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.R;
import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;
import app.ui.ThreadListFragment;

public final class ThreadListAdapter extends BaseRecyclerAdapter {

	// Reference to the ArrayLists containing the contentText
	public final ArrayList ids;
	public final ArrayList titles;
	public final ArrayList dates;
	/**
	 * readMessageIds holds the ids of read threads; contains compares with equals, so its elements
	 * must be the same type as the entries of ids.
	 */
	public final ArrayList readMessageIds;
	public final ArrayList authors;

	// Reference to the ListView Fragment context
	public static ItemLongClickListener host;

	// Class variables
	public final int sdkVersion;
	public final boolean boldTitles;
	public final int normalColor;
	public final String highlightName;
	public final Drawable highlightDrawable;
	public final int textSizeMode;
	/**
	 * selectedPosition starts at -1, which matches no row, and is changed only through
	 * setSelectedPosition.
	 */
	public int selectedPosition;
	/**
	 * hasHighlight is true only when highlightName is not empty, which lets binding skip the
	 * author comparison.
	 */
	public boolean hasHighlight;
	public final ColorStateList highlightColor;


	public ThreadListAdapter(ThreadListFragment fragment,
			ArrayList titles, ArrayList ids, ArrayList authors, ArrayList dates,
			ArrayList selectedItems, int normalColor, ColorStateList highlightColor,
			int textSizeMode, boolean boldTitles, String highlightName, Drawable highlightDrawable) {

		// Initialize class variable
		this.hasHighlight = false;
		this.titles = titles;
		this.ids = ids;
		this.authors = authors;
		this.dates = dates;
		this.normalColor = normalColor;
		this.highlightColor = highlightColor;
		this.readMessageIds = selectedItems;
		this.textSizeMode = textSizeMode;
		this.boldTitles = boldTitles;
		this.highlightName = highlightName;
		if (!highlightName.equals("")) {
			this.hasHighlight = true;
		}
		this.highlightDrawable = highlightDrawable;
		this.selectedPosition = -1;
		this.sdkVersion = Build.VERSION.SDK_INT;
		// Rows carry their thread id, which the click listeners read from the holder.
		setHasStableIds(true);

		// Assigning the static host replaces the fragment from any earlier adapter, so the last
		// adapter built decides the fragment all instances share.
		host = fragment;
	}

	/**
	 * Returns the total number of list entries.
	 */
	@Override
	public int getItemCount() {
		return titles.size();
	}

	/**
	 * Returns the itemId of the entry in the specified position.
	 *
	 * @param position index of the entry
	 * @return numeric object representing itemId
	 */
	@Override
	public long getItemId(int position) {
		// NO_POSITION is -1 and maps to -1; any other position must lie inside ids, whose Integer
		// is unboxed and widened to long.
		return (position != RecyclerView.NO_POSITION) ? (int) ids.get(position) : -1;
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
				.inflate(R.layout.row_layout_threadlist, parent, false);

		// Create and return a new holder instance with a reference to the initialized entry views
		return new ThreadViewHolder(itemView);
	}

	/**
	 * Populates the ViewHolder instance of one row with contentText at the specified position.
	 *
	 * @param holder the ViewHolder instance for the entry
	 * @param position the adapter position of the entry
	 */
	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {
		ThreadViewHolder rowViewHolder = (ThreadViewHolder) holder;
		Object itemId = ids.get(position);

		// Both branches set a color, so a recycled row never keeps the color of a previously read
		// or unread thread.
		if (readMessageIds.contains(itemId)) {
			rowViewHolder.title.setTextColor(highlightColor);
		}
		else {
			rowViewHolder.title.setTextColor(normalColor);
		}

		// Bold is only ever set, never cleared; because boldTitles is fixed for the adapter, all
		// rows agree.
		if (boldTitles) {
			rowViewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
		}

		// Only modes 1 and 3 change sizes; other modes keep the layout's sizes.
		switch (textSizeMode) {
			case 1: // small
				rowViewHolder.title.setTextSize(13);
				rowViewHolder.subtitle.setTextSize(13);
				break;
			case 3: // big
				rowViewHolder.title.setTextSize(17);
				rowViewHolder.subtitle.setTextSize(17);
				break;
		}

		// Hilite the rows with author name; each view gets its own copy, as a drawable keeps the
		// bounds and callback of one view
		if (hasHighlight && ((String) authors.get(position)).trim().equals(highlightName)) {
			// setBackground exists from JELLY_BEAN on; older versions use setBackgroundDrawable.
			if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
				rowViewHolder.subtitle.setBackgroundDrawable(highlightDrawable.getConstantState().newDrawable());
				rowViewHolder.title.setBackgroundDrawable(highlightDrawable.getConstantState().newDrawable());
			}
			else {
				rowViewHolder.subtitle.setBackground(highlightDrawable.getConstantState().newDrawable());
				rowViewHolder.title.setBackground(highlightDrawable.getConstantState().newDrawable());
			}
		}
		else {
			// Fully transparent white
			rowViewHolder.subtitle.setBackgroundColor(0x00FFFFFF);
			// Clearing both backgrounds makes a recycled, previously highlighted row lose its
			// highlight.
			rowViewHolder.title.setBackgroundColor(0x00FFFFFF);
		}

		// Create a subtitle consisting of user and post date information
		rowViewHolder.title.setText((String) titles.get(position));
		rowViewHolder.subtitle.setText((String) authors.get(position) + " - " + (String) dates.get(position));

		// Activate the ViewHolder which is found at the specified position
		boolean isActivated = position == selectedPosition;
		// Each bind sets the state either way, so after recycling only the row at selectedPosition
		// stays activated.
		rowViewHolder.itemView.setActivated(isActivated);
	}

	/* ----- METHODS ----- */

	/**
	 * Changes the selection item in the ListView.
	 * Set until new selection call or the position is changed in another way.
	 *
	 * @param position the adapter position of the entry
	 */
	@SuppressWarnings("nls")
	public void setSelectedPosition(int position) {
		// A full rebind happens only when the position changes; notifyDataSetChanged rebinds every
		// visible row, so moving from 5 to 3 deactivates row 5 and activates row 3, and passing -1
		// clears the selection.
		if (this.selectedPosition != position) {
			Log.d("CRASH OLDNEW", Integer.toString(selectedPosition) + " " + Integer.toString(position ));
			Log.d("CRASH TOTALCOUNT", Integer.toString(titles.size()));
			this.selectedPosition = position;
			notifyDataSetChanged();
		}
	}

}
