package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds header and footer views to a RecyclerView whose adapter is a HeaderFooterAdapter; set the
 * adapter first.
 */
public class RecyclerViewHelper {

    /**
     * The adapter must already be a HeaderFooterAdapter. Without one the cast or call throws.
     */
    public static void addHeaderView(RecyclerView recyclerView, View view) {
        ((HeaderFooterAdapter) recyclerView.getAdapter()).addHeaderView(view);
    }

    public static void addFooterView(RecyclerView recyclerView, View view) {
        ((HeaderFooterAdapter) recyclerView.getAdapter()).addFooterView(view);
    }
}
