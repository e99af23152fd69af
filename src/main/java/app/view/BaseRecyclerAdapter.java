/*
 * Narrows the row factory so subclasses receive the RecyclerView itself rather than a plain
 * ViewGroup.
 */
package app.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the app's list adapters; rows are created for the RecyclerView they go into.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
	public abstract BaseViewHolder onCreateViewHolder(RecyclerView parent, int viewType);

	@Override
	public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The cast holds because RecyclerView passes itself as the parent.
		return onCreateViewHolder((RecyclerView) parent, viewType);
	}
}
