/*
 * Shares the image matrix and the frame rectangle across its methods. onSizeChanged computes the
 * frame, and fitFrame scales and centers the bitmap over it whenever the size or the bitmap
 * changes. Touch moves translate the matrix only as far as keeps the frame covered, and clip
 * inverts the same matrix to map the frame back to bitmap pixels. Only images set through
 * setImageBitmap are tracked; without one, touches pass through.
 */
package com.norrorix.work.jiumanstore.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 方形裁剪：控件中间画一个方框（宽高较小者两边各留30dp），框外压暗。图片缩放到刚好盖住方框，
 * 可以拖动选择要保留的部分；clip()按方框从原图上切出对应的正方形。
 */
public class ClipImageView extends ImageView {
    private Paint maskPaint = new Paint();
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF frame = new RectF();
    private Matrix matrix = new Matrix();
    /**
     * fitFrame, dragging and clip read pixel sizes from it; null until setImageBitmap.
     */
    private Bitmap bitmap;
    private float density;
    /**
     * Updated on every event, so each move applies only the delta since the previous event.
     */
    private float lastX, lastY;

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        density = context.getResources().getDisplayMetrics().density;
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Refits on each new bitmap; before the first layout the frame is empty, and fitFrame
        // waits for onSizeChanged.
        fitFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 1080 by 1920 view at density 3 gives side 1080 - 180 = 900 and a frame
        // from (90, 510) to (990, 1410).
        float side = Math.min(w, h) - 60 * density;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitFrame();
    }

    // 图片等比缩放到刚好盖住方框，并居中于方框
    private void fitFrame() {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The larger ratio makes the shorter image side fill the frame; for example, a 1800 by
        // 1200 bitmap with a 900 frame gives max(0.5, 0.75) = 0.75, drawn 1350 by 900.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Translating after scaling centers the scaled image on the frame center.
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Returning false lets touches pass on while no bitmap is set.
            return false;
        }
        // Only MOVE translates; DOWN just records the position below, so a new drag starts from
        // the finger's own point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 拖动后图片仍须盖住整个方框
                RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The image's current on-screen bounds under the matrix.
                matrix.mapRect(shown);
                // Clamps the delta so the image's left edge stays at or left of the frame and its
                // right edge at or right of it. For example, with 20 px of spare image on the
                // left, a +50 move becomes +20.
                float dx = Math.max(frame.right - shown.right, Math.min(frame.left - shown.left, event.getX() - lastX));
                float dy = Math.max(frame.bottom - shown.bottom, Math.min(frame.top - shown.top, event.getY() - lastY));
                matrix.postTranslate(dx, dy);
                setImageMatrix(matrix);
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        // Consumes every event so the view receives the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Four rectangles above, below, left and right of the frame darken everything outside it
        // without covering it.
        canvas.drawRect(0, 0, w, frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, w, h, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, maskPaint);
        // The white stroke is drawn last, on top of the mask.
        canvas.drawRect(frame, framePaint);
    }

    /**
     * 返回方框内的那部分原图（正方形）。
     */
    public Bitmap clip() {
        // Needs a bitmap set and a laid-out frame; with no bitmap, the size calls below throw.
        Matrix inverse = new Matrix();
        // The inverse maps view coordinates back to bitmap pixels.
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        // For example, at scale 0.75 a 900 px frame maps to a 1200-pixel square of the bitmap.
        inverse.mapRect(src);
        // Clamped at zero in case rounding puts the edge just below the bitmap.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        // 四舍五入可能多出1像素，边长取不越出原图的最大值
        int side = Math.min(Math.round(src.width()), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
