/*
 * Overrides only measuring; everything else is plain ExpandableListView behavior.
 */
package com.norrorix.work.jiumanstore.view.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在可滚动的父布局（高度不受限）里时按全部内容的高度测量，而不是只显示一行；
 * 其他情况与ExpandableListView相同，自己滚动。
 */
public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // UNSPECIFIED is what a scrolling parent passes; any other mode keeps normal measuring.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits, and
            // AT_MOST makes the list add up the heights of all its rows.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
