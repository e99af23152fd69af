/*
 * Callbacks the preview's host activity implements; PreviewFragment's onAttach requires its
 * context to be one.
 */
package app.ui;

public interface PreviewListener {

	void onDoubleTap();

	void onPageFinished();

}
