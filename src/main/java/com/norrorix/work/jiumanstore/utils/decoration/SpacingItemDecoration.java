/*
 * Adds a bottom offset to every item, converting one dp to pixels through AppUtils with the list's
 * context.
 */
package com.norrorix.work.jiumanstore.utils.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.work.jiumanstore.utils.AppUtils;

/**
 * 1dp gap below each row of a vertical list.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The other sides stay zero, and the last item gets the gap as well.
        outRect.bottom = AppUtils.dpToPx(parent.getContext(), 1.0F);
    }
}
