package app.ui.search;

/**
 * The search screen as its result list sees it.
 */
public interface SearchCallback {
	/**
	 * Previews the result at that position, or with confirmed returns it to the caller.
	 */
	void openResult(int result, boolean confirmed);
}
