/*
 * Callback contract that thread rows use to report taps by their stable item id.
 */
package app.adapter;

/**
 * Receives taps on thread rows by the row's item id: false selects the thread, true opens its
 * context menu.
 */
public interface ItemLongClickListener {
	void onItemLongClick(long id, boolean contextMenu);
}
