package app.ui;

/**
 * The host of ThreadListFragment: gets the thread-list row and context-menu actions.
 */
public interface ThreadActionListener {

	void onMessageAction(String urlString, int positionFromStart, int defaultAction);

}
