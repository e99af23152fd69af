/*
 * Binds profile rows to a RecyclerView from six caller-owned lists that are all read at the same
 * index. Type 0 rows use item_profile and show only a name. Every other type inflates
 * part_timestamp and also shows a tinted avatar, a subtitle and a badge whose visibility depends
 * on the row's age in days. The day count is computed into the shared today field when an adapter
 * is built, and each bind compares it against that row's days entry.
 */
package app.adapter;

import app.view.BaseRecyclerAdapter;
import app.view.BaseViewHolder;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovel.maniac.R;

import java.util.ArrayList;

/**
 * Shows rows from parallel lists that share one position index; the size of titles sets the row
 * count, so the other lists must be at least as long.
 */
public final class ProfileListAdapter extends BaseRecyclerAdapter {
	/**
	 * The lists are kept by reference, so changes the caller makes show up at the next bind. ids,
	 * viewTypes and days must hold Integer values, colors must hold Integer color values, and
	 * titles and subtitles must hold CharSequence.
	 */
	public final ArrayList ids, colors, titles, subtitles, days, viewTypes;
	/**
	 * Whole days since the Unix epoch (UTC). It is static, so each new adapter overwrites the
	 * value for every instance.
	 */
	public static long today = 0L;

	public ProfileListAdapter(ArrayList ids, ArrayList colors, ArrayList titles, ArrayList subtitles, ArrayList days,
			ArrayList type) {
		this.ids = ids;
		this.colors = colors;
		this.titles = titles;
		this.subtitles = subtitles;
		this.days = days;
		viewTypes = type;
		// Milliseconds become whole days; for example, 86,400,000 ms gives 1, and the remainder is
		// dropped.
		today = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
	}

	@Override
	public final int getItemCount() {
		return titles.size();
	}

	@Override
	public final long getItemId(int position) {
		// The ids list must hold Integer values, because any other boxed type makes this cast
		// throw.
		return (Integer) ids.get(position);
	}

	@Override
	public final int getItemViewType(int position) {
		// Whatever Integer sits in viewTypes goes straight to onCreateViewHolder, where 0 picks
		// one layout and any other value picks the other.
		return (Integer) viewTypes.get(position);
	}

	@Override
	public final void onBindViewHolder(final BaseViewHolder holder, int position) {
		final ProfileViewHolder row = (ProfileViewHolder) holder;
		final int viewType = getItemViewType(position);
		// Type 0 rows use only a title; all other types also read colors, subtitles and days.
		if (viewType == 0) {
			row.name.setText((CharSequence) titles.get(position));
		}
		else {
			// MULTIPLY keeps the avatar's own shading while tinting it with the row's color.
			row.avatar.setColorFilter((Integer) colors.get(position), PorterDuff.Mode.MULTIPLY);
			row.name.setText((CharSequence) titles.get(position));
			row.date.setText((CharSequence) subtitles.get(position));
			Log.d("TIME", Long.toString(today - ((Integer) days.get(position)).intValue()));
			// Days must use the same epoch-day unit as today. A row more than 14 days old hides
			// the badge; for example, 19000 - 18985 = 15 hides it.
			if (today - ((Integer) days.get(position)) > 14) {
				row.badge.setVisibility(View.GONE);
			}
			else {
				row.badge.setVisibility(View.VISIBLE);
				// Rows are recycled, so the start state is reset on every bind. The animation then
				// always spins a half turn up from zero size.
				row.badge.setScaleX(0.0F);
				row.badge.setScaleY(0.0F);
				row.badge.setRotation(180.0F);
				// No start() call is needed, because a ViewPropertyAnimator begins on its own on
				// the next frame.
				row.badge.animate().rotationBy(180.0F).scaleX(1.0F).scaleY(1.0F)
						.setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(1000L);
			}
		}
	}

	@Override
	public final BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
		BaseViewHolder vh;
		// Both layouts use ProfileViewHolder because onBindViewHolder casts every holder to that
		// type.
		if (viewType == 0) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile,
					parent, false);
			vh = new ProfileViewHolder(v);
		}
		else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.part_timestamp,
					parent, false);
			vh = new ProfileViewHolder(v);
		}
		return vh;
	}
}
