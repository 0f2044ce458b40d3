package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Staggered grid that also takes a span size lookup: an item the lookup gives every span is laid
 * out across the whole width.
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    /**
     * Full span is decided before super.addView, from the child's adapter position. For example,
     * with 2 spans a lookup answer of 2 gives the full width, and any other answer, 1 or 3, gives
     * one column.
     */
    @Override
    public void addView(View child, int index) {
        // Every view the grid lays out passes here, with its adapter position already known.
        if (spanSizeLookup != null) {
            ((LayoutParams) child.getLayoutParams()).setFullSpan(spanSizeLookup.getSpanSize(getPosition(child)) == getSpanCount());
        }
        super.addView(child, index);
    }
}
