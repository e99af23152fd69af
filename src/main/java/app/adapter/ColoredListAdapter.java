/*
 * Renders ListView rows that each show a title and value in one of two colored columns, chosen per
 * row by a flag. Flag 0 fills the first column in firstColor, and any other flag fills the second
 * column in secondColor. The four parallel lists share positions, and the row count comes from
 * primaryTexts passed to the ArrayAdapter. Rows are recycled through a RowViewHolder kept as the
 * view tag, so every bind sets both columns.
 */
package app.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.R;

public final class ColoredListAdapter extends ArrayAdapter {

	// Reference to the ArrayLists containing the contentText
	public final ArrayList primaryTexts;
	public final ArrayList secondaryTexts;
	public final ArrayList fallbackTexts;
	/**
	 * flags must hold Integers, as getView unboxes them with an int cast; only 0 selects the first
	 * column.
	 */
	public final ArrayList flags;

	// Reference to the ListView context
	public final Context context;

	// Class constants
	public final int textSizeMode;
	public final int firstColor;
	public final int secondColor;

	public ColoredListAdapter(Context context, ArrayList primaryTexts, ArrayList secondaryTexts,
			ArrayList fallbackTexts, ArrayList flags, int textSizeMode, int firstColor, int secondColor) {
		super(context, R.layout.row_layout_coloredlist, primaryTexts);

		// Initialize class constants
		this.context = context;
		this.primaryTexts = primaryTexts;
		this.secondaryTexts = secondaryTexts;
		this.fallbackTexts = fallbackTexts; // in case primaryText is empty
		this.textSizeMode = textSizeMode;
		this.flags = flags;
		this.firstColor = firstColor;
		this.secondColor = secondColor;
	}

	/**
	 * Called to check if the implementation of getItemId() is stable or relative to the data.
	 * Returns true if the item ids matter and the same id always references the same object.
	 * Returns false if the data items do not have stable ids.
	 */
	@Override
	public boolean hasStableIds() {
		// The inherited item id is the position, which changes with the data.
		return false;
	}

	/**
	 * Populates a ViewHolder instance with contentText at the specified position.
	 *
	 * @param position the adapter position of the entry
	 * @param convertView the view consisting of title and subtitle
	 * @param parent the view parent
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		RowViewHolder holder;

		// Without a view to recycle, the layout is inflated and all six views are looked up once;
		// a recycled row takes its holder from the tag.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.row_layout_coloredlist, null);
			holder = new RowViewHolder();

			// Find the views
			holder.firstTitle = (TextView) rowView.findViewById(R.id.firstTitle);
			holder.secondTitle = (TextView) rowView.findViewById(R.id.secondTitle);
			holder.firstValue = (TextView) rowView.findViewById(R.id.firstValue);
			holder.secondValue = (TextView) rowView.findViewById(R.id.secondValue);
			holder.firstIcon = (ImageView) rowView.findViewById(R.id.firstIcon);
			holder.secondIcon = (ImageView) rowView.findViewById(R.id.secondIcon);

			rowView.setTag(holder);
		}
		else {
			holder = (RowViewHolder) rowView.getTag();
		}

		// Only modes 1 and 3 change sizes; other modes keep the layout's sizes.
		switch (textSizeMode) {
			case 1: // small
				holder.secondTitle.setTextSize(13);
				holder.firstTitle.setTextSize(13);
				holder.secondValue.setTextSize(11);
				holder.firstValue.setTextSize(11);
				break;
			case 3: // big
				holder.secondTitle.setTextSize(17);
				holder.firstTitle.setTextSize(17);
				holder.secondValue.setTextSize(15);
				holder.firstValue.setTextSize(15);
				break;
		}

		String primaryText = (String) primaryTexts.get(position);
		// trim makes whitespace-only text count as empty too, so a primary text of two spaces
		// shows the fallback text at that position.
		if (primaryText.trim().equals("")) { // check for empty strings
			primaryText = (String) fallbackTexts.get(position);
		}

		// Replace contentText in the views and change their color
		if ((int) flags.get(position) == 0) { // first title
			holder.firstTitle.setText(primaryText);
			holder.firstValue.setText((String) secondaryTexts.get(position));
			holder.firstTitle.setBackgroundColor(firstColor);
			Drawable firstIcon = context.getResources().getDrawable(R.drawable.ic_brightness_1_white_18dp);
			// MULTIPLY tints the white icon to firstColor, because multiplying white channels by a
			// color leaves that color.
			firstIcon.setColorFilter(firstColor, PorterDuff.Mode.MULTIPLY);
			holder.firstIcon.setImageDrawable(firstIcon);
			holder.firstIcon.setVisibility(View.VISIBLE);
			// The second column is blanked and its icon hidden because a recycled row may still
			// show another entry's second-column text, background and icon; INVISIBLE keeps the
			// icon's space in the layout.
			holder.secondTitle.setText("");
			holder.secondTitle.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.secondValue.setText("");
			holder.secondIcon.setVisibility(View.INVISIBLE);
		}
		else { // second title
			holder.secondTitle.setText(primaryText);
			holder.secondValue.setText((String) secondaryTexts.get(position));
			holder.secondTitle.setBackgroundColor(secondColor);
			Drawable secondIcon = context.getResources().getDrawable(R.drawable.ic_brightness_2_white_18dp);
			secondIcon.setColorFilter(secondColor, PorterDuff.Mode.MULTIPLY);
			holder.secondIcon.setImageDrawable(secondIcon);
			holder.secondIcon.setVisibility(View.VISIBLE);
			// Mirror of the first branch: the first column is cleared so recycled rows lose its
			// old text, color and icon.
			holder.firstTitle.setText("");
			holder.firstTitle.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			holder.firstValue.setText("");
			holder.firstIcon.setVisibility(View.INVISIBLE);
		}

		return rowView;
	}

}
