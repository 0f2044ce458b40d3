package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives the header and footer of a wrapper adapter the whole row and every other item one span.
 */
public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderFooterAdapter adapter;
    private int spanCount;

    public GridSpanSizeLookup(HeaderFooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    /**
     * spanCount must equal the layout manager's span count. ExStaggeredGridLayoutManager only
     * widens a view whose size is exactly that number.
     */
    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) || adapter.isFooter(position) ? spanCount : 1;
    }
}
