package com.norrorix.work.jiumanstore.view.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrorix.work.jiumanstore.utils.AppUtils;

/**
 * 5dp around each cell of the lesson grid: 20dp per row of two, the width GoodLessonAdapter leaves
 * for it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 5dp on every side: neighbouring cells end up 10dp apart and 5dp from the list edge. A
        // row of two takes 4 × 5 = 20dp. This is recomputed on each call from the current density.
        int space = AppUtils.dpToPx(parent.getContext(), 5.0F);
        outRect.set(space, space, space, space);
    }
}
