/*
 * Caches the name, date and avatar views of one AvatarListAdapter row.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ImageRowHolder {

	public TextView nameView;
	public TextView dateView;
	public ImageView avatarView;

}
