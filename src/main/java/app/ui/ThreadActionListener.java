/*
 * The single callback through which the thread list hands a message or action to its host.
 */
package app.ui;

/**
 * The host of ThreadListFragment: shows a message (id and its row) or runs a context action
 * (negative codes -1 to -4) on the text given.
 */
public interface ThreadActionListener {
	void onMessageAction(String text, int action, int row);
}
