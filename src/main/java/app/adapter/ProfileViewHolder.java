package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.view.BaseViewHolder;

/**
 * A holder class for one list entry with an avatar, a badge, a name and a date.
 */
public final class ProfileViewHolder extends BaseViewHolder {

	// The holder's fields
	public final ImageView im;
	public final ImageView tv_cell;
	public final TextView tv_name;
	public final TextView tv_number;

	/**
	 * Constructs a new holder class for one ListView entry.
	 */
	public ProfileViewHolder(View itemView) {
		super(itemView);
		im = (ImageView) itemView.findViewById(R.id.imageView_avatar);
		tv_cell = (ImageView) itemView.findViewById(R.id.imageView_badge);
		tv_name = (TextView) itemView.findViewById(R.id.profileNameView);
		tv_number = (TextView) itemView.findViewById(R.id.profileDateView);
	}

}
