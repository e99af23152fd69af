/*
 * Looks up the headline and news text views of one simple text row once, so SimpleTextAdapter can
 * set them on each bind without searching again.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.view.BaseViewHolder;

/**
 * A holder class for one ListView entry with a title and a subtitle.
 */
public final class TextViewHolder extends BaseViewHolder {

	// The holder's text fields
	public final TextView title;
	public final TextView subtitle;

	/**
	 * Constructs a new holder class for one ListView entry.
	 */
	public TextViewHolder(View itemView) {
		super(itemView);
		title = (TextView) itemView.findViewById(R.id.headlineView);
		subtitle = (TextView) itemView.findViewById(R.id.newsView);
	}

}
