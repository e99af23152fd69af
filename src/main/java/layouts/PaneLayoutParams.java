/*
 * Fixes the height to MATCH_PARENT, so callers only choose the width in pixels.
 */
package layouts;

import android.view.ViewGroup;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Layout of the threads pane inside the SlidingPaneLayout: the given width in pixels, full height.
 */
public final class PaneLayoutParams extends SlidingPaneLayout.LayoutParams {
	public PaneLayoutParams(int width) {
		super(width, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
