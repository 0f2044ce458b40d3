/*
 * Draws a round countdown around the TextView's text: a filled inner circle, a stroked ring and an
 * arc that shrinks from a full circle to nothing over duration. Attaching to a window records the
 * start time and posts a runnable that recomputes progress from the elapsed uptime and redraws.
 * Detaching removes that runnable. onDraw reads only the current progress and colors, so the
 * setters just store a value and invalidate.
 */
package com.norrorix.work.jiumanstore.view.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 圆形倒计时文字按钮：实心内圆、外圈描边，以及一段从满到空倒数的进度弧。
 * 倒计时在控件显示到窗口上时开始，时长与启动页跳转前的2秒相同。
 */
public class CircleTextProgressbar extends TextView {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();
    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.TRANSPARENT;
    private int progressLineColor = 0xFF5FB8F9;
    private int progressLineWidth = 8;
    private long duration = 2000;
    private long startTime;
    private int progress = 100;

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setOutLineColor(int color) {
        outLineColor = color;
        invalidate();
    }

    public void setInCircleColor(int color) {
        inCircleColor = color;
        invalidate();
    }

    public void setProgressLineWidth(int width) {
        progressLineWidth = width;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach restarts the countdown from full.
        startTime = SystemClock.uptimeMillis();
        post(countdownRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This is removed first so no tick runs after the view has left the window.
        removeCallbacks(countdownRunnable);
        super.onDetachedFromWindow();
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Progress comes from elapsed time, not from counting ticks, so late callbacks do not
            // stretch the countdown. For example, 500 ms into 2000 gives 100 - 500*100/2000 = 75.
            // Past 2000 ms it clamps to 0.
            progress = (int) Math.max(0, 100 - (SystemClock.uptimeMillis() - startTime) * 100 / duration);
            invalidate();
            if (progress > 0) {
                // This ticks every duration/100 ms (20 ms for 2000) and stops rescheduling once
                // progress reaches 0.
                postDelayed(this, duration / 100);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the ring stays inside the view; a 100x80 view
        // with width 8 gives 40 - 8 = 32.
        float radius = Math.min(getWidth(), getHeight()) / 2f - progressLineWidth;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, radius, paint);
        // 进度弧画在外圈上，从12点方向开始，随剩余时间缩短
        paint.setColor(progressLineColor);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The sweep is progress percent of 360 degrees, so 75 gives 270. It reuses the stroke
        // style and width set for the ring.
        canvas.drawArc(arcRect, -90, 360 * progress / 100f, false, paint);
        // The text is drawn last so it sits on top of the circles.
        super.onDraw(canvas);
    }
}
