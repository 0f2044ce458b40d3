package com.norrorix.work.jiumanstore.utils.manager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Linear layout for a list inside a scrolling page: the list measures all its rows and takes
 * their full height.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Passes orientation and reverseLayout straight to LinearLayoutManager; nothing else is
     * configured here.
     */
    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
