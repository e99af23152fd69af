/*
 * A SwipeRefreshLayout subclass that adds no behavior of its own. It only supplies the two
 * constructors a view needs: one for creation from code and one for layout inflation.
 */
package com.fenrovel.maniac.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the thread pane and the thread list, inflated from layouts.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
	public CustomSwipeToRefresh(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor; attrs carries the layout's attributes on to
	 * SwipeRefreshLayout.
	 */
	public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
