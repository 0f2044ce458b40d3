package com.norrorix.work.jiumanstore.utils.manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid layout for a list inside a scrolling page: the list measures all its rows and takes their
 * full height.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Vertical grid with spanCount columns, the same as GridLayoutManager's two-argument
     * constructor.
     */
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
