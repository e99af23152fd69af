/*
 * Item decoration that draws dividers between RecyclerView rows in one of two modes, chosen by the
 * constructor. Mode 0 loads the app's divider drawable and paints it under every child without
 * reserving space. Mode 1 takes the theme's list divider and reserves a gap before every item
 * except position 0 in getItemOffsets. Its onDraw then paints into exactly that gap, vertically or
 * horizontally according to the LinearLayoutManager's orientation, and any other layout manager
 * makes mode 1 throw.
 */
package app.recycler;


import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import com.fenrovel.maniac.R;

import app.base.BaseActivity;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    /**
     * 0 selects the fixed drawable drawn below each child; any other value selects the themed
     * divider drawn into reserved gaps.
     */
    public final int mode;

    public DividerDecoration(Context context) {
        this.mode = 0;
        Resources resources = context.getResources();
        this.divider = ResourcesCompat.getDrawable(resources, R.drawable.divider, null);
    }

    /**
     * Java picks this overload when the argument's static type is BaseActivity, so such callers
     * get mode 1 even though a Context overload exists.
     */
    public DividerDecoration(BaseActivity activity) {
        this.mode = 1;
        // Resolves listDivider against the activity's theme; a null result makes both callbacks
        // skip decoration.
        TypedArray attributes = activity.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        this.divider = attributes.getDrawable(0);
        // The TypedArray is recycled once the drawable has been read from it.
        attributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Mode 0 reserves no space, so its dividers are drawn over the top edge of the next row.
        switch (this.mode) {
            case 0:
                return;
            default:
                if (this.divider == null) {
                    return;
                }
                // -1 stands in when the view has no holder.
                int position = -1;
                RecyclerView.ViewHolder baseViewHolder = recyclerView.getChildViewHolder(view);
                if (baseViewHolder != null) {
                    position = baseViewHolder.getAdapterPosition();
                }
                // No divider above the first item or an unknown position
                if (position < 1) {
                    return;
                }
                // Vertical: the gap goes above each item and is the divider height; otherwise it
                // goes to the left and is the divider width.
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                        rect.top = this.divider.getIntrinsicHeight();
                        return;
                    } else {
                        rect.left = this.divider.getIntrinsicWidth();
                        return;
                    }
                }
                // Reached for a null layout manager or any type not derived from
                // LinearLayoutManager.
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
        switch (this.mode) {
            case 0:
                // Dividers span the padded width. Example: width 1080 with left and right padding
                // of 16 gives x from 16 to 1064.
                int paddingLeft = recyclerView.getPaddingLeft();
                int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = recyclerView.getChildAt(i);
                    // Example: a child bottom of 200, a bottom margin of 4 and a 2-pixel divider
                    // give bounds from 204 to 206; the last row gets one too.
                    int bottom = ((RecyclerView.LayoutParams) childAt.getLayoutParams()).bottomMargin + childAt.getBottom();
                    Drawable drawable = this.divider;
                    // One drawable instance paints every row, so its bounds are reset before each
                    // draw.
                    drawable.setBounds(paddingLeft, bottom, width, drawable.getIntrinsicHeight() + bottom);
                    drawable.draw(canvas);
                }
                return;
            default:
                if (this.divider == null) {
                    return;
                }
                if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == LinearLayoutManager.VERTICAL) {
                        int paddingLeft2 = recyclerView.getPaddingLeft();
                        int width2 = recyclerView.getWidth() - recyclerView.getPaddingRight();
                        int childCount2 = recyclerView.getChildCount();
                        // A child at position 0 or with no position is skipped, matching the
                        // missing top offset before position 0.
                        for (int i = 0; i < childCount2; i++) {
                            View child = recyclerView.getChildAt(i);
                            if (recyclerView.getChildAdapterPosition(child) < 1) {
                                continue;
                            }
                            // The divider fills the gap reserved by getItemOffsets, just above
                            // the child's top margin.
                            int top = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin - this.divider.getIntrinsicHeight();
                            // Example: child top 300, top margin 0 and a 2-pixel divider give
                            // bounds from 298 to 300.
                            int intrinsicHeight = this.divider.getIntrinsicHeight() + top;
                            this.divider.setBounds(paddingLeft2, top, width2, intrinsicHeight);
                            this.divider.draw(canvas);
                        }
                        return;
                    }
                    // Horizontal orientation: the dividers span the padded height instead.
                    int paddingTop = recyclerView.getPaddingTop();
                    int height = recyclerView.getHeight() - recyclerView.getPaddingBottom();
                    int childCount3 = recyclerView.getChildCount();
                    // Horizontal case: the divider fills the gap to the left of each child but
                    // the one at position 0, and spans the padded height.
                    for (int i = 0; i < childCount3; i++) {
                        View child = recyclerView.getChildAt(i);
                        if (recyclerView.getChildAdapterPosition(child) < 1) {
                            continue;
                        }
                        // Example: child left 500, left margin 0 and divider width 2 give x from
                        // 498 to 500.
                        int left = child.getLeft() - ((RecyclerView.LayoutParams) child.getLayoutParams()).leftMargin - this.divider.getIntrinsicWidth();
                        int intrinsicWidth = this.divider.getIntrinsicWidth() + left;
                        this.divider.setBounds(left, paddingTop, intrinsicWidth, height);
                        this.divider.draw(canvas);
                    }
                    return;
                }
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
