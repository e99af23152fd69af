/*
 * Holds a thread row's title and subtitle and attaches click and long-click listeners once at
 * creation. The listeners receive the holder itself, so rebinding a recycled row needs no new
 * listeners.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.view.BaseViewHolder;
import app.listeners.ClickListener;
import app.ui.LongClickListener;

/**
 * A holder class for one ListView entry representing a thread title.
 */
public final class ThreadViewHolder extends BaseViewHolder {

	// The holder's fields
	public final TextView title;
	public final TextView subtitle;

	/**
	 * Constructs a new holder class for one ListView entry.
	 */
	public ThreadViewHolder(View itemView) {
		super(itemView);
		title = (TextView) itemView.findViewById(R.id.title);
		subtitle = (TextView) itemView.findViewById(R.id.subtitle);

		itemView.setOnClickListener(new ClickListener(1, this));
		itemView.setOnLongClickListener(new LongClickListener(1, this));
	}

}
