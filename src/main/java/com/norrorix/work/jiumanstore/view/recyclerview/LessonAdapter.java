package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * The header/footer wrapper the lesson tab puts around its lesson grid adapter.
 */
public class LessonAdapter extends HeaderFooterAdapter {

    /**
     * This adds no behaviour to HeaderFooterAdapter.
     */
    public LessonAdapter(RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
    }
}
