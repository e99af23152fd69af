package lists;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the thread lists and the search results: the default add, remove, move and
 * change animations.
 */
public final class ThreadItemAnimator extends DefaultItemAnimator {
}
