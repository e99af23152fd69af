package app.adapter;

import app.view.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

import com.fenrovel.maniac.R;

/**
 * Looks up the title and count views once per row, so binding does not repeat the lookups.
 */
public final class RowHolder extends BaseViewHolder {
	public final TextView titleView, countView;

	public RowHolder(View v) {
		super(v);
		titleView = (TextView) v.findViewById(R.id.title);
		countView = (TextView) v.findViewById(R.id.count);
	}
}
