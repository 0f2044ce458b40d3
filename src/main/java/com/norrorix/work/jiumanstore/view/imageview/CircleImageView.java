/*
 * Clips drawing to a circle path that is rebuilt on each size change.
 */
package com.norrorix.work.jiumanstore.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片居中裁剪后只画在控件内切圆里。
 */
public class CircleImageView extends ImageView {
    private Path circlePath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        // The radius is half the shorter side; for example, 200 by 100 gives a 50 px circle
        // centered at (100, 50).
        circlePath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip must come before super.onDraw so the image is drawn only inside the circle.
        canvas.clipPath(circlePath);
        super.onDraw(canvas);
    }
}
