/*
 * Fills ListView rows with a user's avatar, name and shortened date from three parallel lists that
 * share positions. Inflated rows are reused through an ImageRowHolder stored as the view tag. The
 * row count comes from names, which is handed to the ArrayAdapter, so userIds and dates must be at
 * least as long. Picasso loads each avatar asynchronously into the holder's image view, rounds it,
 * and shows a placeholder until it arrives.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.base.TagWrapper;
import app.recycler.BitmapRounder;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class AvatarListAdapter extends ArrayAdapter {

	// Reference to the ArrayLists containing the user data
	public final ArrayList names;
	public final ArrayList userIds;
	public final ArrayList dates;

	// Reference to the ListView context
	public final Context context;

	// Class variables
	public final int textSizeMode;

	/**
	 * Every userIds element must be an Integer, since getItemId and getView unbox it with an int
	 * cast.
	 */
	public AvatarListAdapter(Context context, ArrayList names, ArrayList userIds, ArrayList dates, int textSizeMode) {
		super(context, R.layout.row_layout_avatarlist, names);

		// Initialize class variables
		this.context = context;
		this.names = names;
		this.userIds = userIds;
		this.dates = dates;
		this.textSizeMode = textSizeMode;
	}

	/**
	 * Called to check if the implementation of getItemId() is stable or relative to the data.
	 * Returns true if the item ids matter and the same id always references the same object.
	 * Returns false if the data items do not have stable ids.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returns the itemId of the entry in the specified position.
	 *
	 * @param position index of the entry
	 * @return numeric object representing itemId
	 */
	@Override
	public long getItemId(int position) {
		// The user id becomes the row id, so the id follows the user rather than the row index,
		// which is why hasStableIds returns true; positions outside userIds give -1.
		return (position >= 0 && position < userIds.size()) ? (int) userIds.get(position) : -1;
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
		ImageRowHolder holder;

		// A null convertView means no row can be recycled, so the layout is inflated and its views
		// are looked up once; a recycled row gets its holder back from the tag instead.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.row_layout_avatarlist, null);
			holder = new ImageRowHolder();

			// Find the views
			holder.nameView = (TextView) rowView.findViewById(R.id.nameView);
			holder.dateView = (TextView) rowView.findViewById(R.id.dateView);
			holder.avatarView = (ImageView) rowView.findViewById(R.id.avatarView);

			rowView.setTag(holder);
		}
		else {
			holder = (ImageRowHolder) rowView.getTag();
		}
		// Only modes 1 and 3 change sizes; any other mode keeps the sizes set in the layout.
		switch (textSizeMode) {
			case 1: // small
				holder.nameView.setTextSize(13);
				holder.dateView.setTextSize(11);
				break;
			case 3: // big
				holder.nameView.setTextSize(17);
				holder.dateView.setTextSize(15);
				break;
		}

		// Profile images are grouped in folders by hundreds of the user id
		String userIdString = Integer.toString((int) userIds.get(position));
		String url;
		// Ids above 99 drop their last two digits to name the folder, e.g. user id 12345 gives
		// folder 12300 and file 12345.jpg; ids up to 99 all go to folder 0.
		if ((int)userIds.get(position) > 99) {
			url = "https://maniac-forum.de/forum/images/profile/"
					+ userIdString.substring(0, userIdString.length() - 2) + "00/" + userIdString + ".jpg";
		}
		else {
			url = TagWrapper.concat("https://maniac-forum.de/forum/images/profile/0/", userIdString, ".jpg");
		}

		Picasso.with(context)
				.load(url)
				.fit()
				.centerInside()
				.placeholder(R.drawable.quote_define_user)
				.transform(new BitmapRounder())
				.into(holder.avatarView);

		holder.nameView.setText((String) names.get(position));
		// Only the first six characters of the date are shown, so every date string must have at
		// least six characters.
		holder.dateView.setText(((String) dates.get(position)).substring(0, 6));

		return rowView;
	}

}
