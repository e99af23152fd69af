/*
 * Caches both title, value and icon pairs of one ColoredListAdapter row between rebinds.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {

	public TextView firstTitle;
	public TextView firstValue;
	public TextView secondTitle;
	public TextView secondValue;
	public ImageView firstIcon;
	public ImageView secondIcon;

}
