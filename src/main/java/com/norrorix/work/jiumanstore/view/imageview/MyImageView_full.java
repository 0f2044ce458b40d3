/*
 * Forwards the measured width and height to an optional listener after every measure pass.
 */
package com.norrorix.work.jiumanstore.view.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that reports its measured size, which the image adapters use as the decode size.
 */
public class MyImageView_full extends ImageView {
    private OnMeasureListener onMeasureListener;

    public MyImageView_full(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        this.onMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first; getMeasuredWidth and getMeasuredHeight are valid only afterwards.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no listener this is plain ImageView measuring; measuring can run several times, so
        // the listener may get repeated calls.
        if (onMeasureListener != null) {
            onMeasureListener.onMeasure(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    public interface OnMeasureListener {
        void onMeasure(int width, int height);
    }
}
