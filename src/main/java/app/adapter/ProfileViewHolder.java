/*
 * Looks up the avatar, badge, name and date views of one row once at construction, so binding code
 * can reuse them. findViewById returns null for any id missing from the layout.
 */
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
	public final ImageView avatar;
	public final ImageView badge;
	public final TextView name;
	public final TextView date;

	/**
	 * Constructs a new holder class for one ListView entry.
	 */
	public ProfileViewHolder(View itemView) {
		super(itemView);
		avatar = (ImageView) itemView.findViewById(R.id.imageView_avatar);
		badge = (ImageView) itemView.findViewById(R.id.imageView_badge);
		name = (TextView) itemView.findViewById(R.id.profileNameView);
		date = (TextView) itemView.findViewById(R.id.profileDateView);
	}

}
