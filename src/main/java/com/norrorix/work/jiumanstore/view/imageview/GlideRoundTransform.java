/*
 * Clips drawing to a rounded rectangle covering the whole view, rebuilt on each size change with a
 * radius fixed at construction.
 */
package com.norrorix.work.jiumanstore.view.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角封面：Glide加载进来的图片居中裁剪后只画在圆角矩形里（圆角5dp）。
 * 调用处把它当作ImageView使用（findViewById后直接into），所以这里是控件而不是Glide的变换。
 */
public class GlideRoundTransform extends ImageView {
    private Path roundPath = new Path();
    private float radius;

    public GlideRoundTransform(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // 5dp in pixels; for example, density 3 gives 15 px corners.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        roundPath.reset();
        roundPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip comes before super.onDraw so the image's corners are cut away.
        canvas.clipPath(roundPath);
        super.onDraw(canvas);
    }
}
