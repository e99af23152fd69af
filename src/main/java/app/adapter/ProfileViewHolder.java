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
	public final ImageView avatarView;
	public final ImageView badgeView;
	public final TextView nameView;
	public final TextView dateView;

	/**
	 * Constructs a new holder class for one ListView entry.
	 */
	public ProfileViewHolder(View itemView) {
		super(itemView);
		avatarView = (ImageView) itemView.findViewById(R.id.imageView_avatar);
		badgeView = (ImageView) itemView.findViewById(R.id.imageView_badge);
		nameView = (TextView) itemView.findViewById(R.id.profileNameView);
		dateView = (TextView) itemView.findViewById(R.id.profileDateView);
	}

}
