/*
 * Callbacks for a tapped or long-pressed list row, receiving the row view and its adapter
 * position.
 */
package app.recycler;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
