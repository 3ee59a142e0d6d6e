/*
 * Draws a full track circle and, over it, an arc starting at twelve o'clock whose sweep is
 * progress's share of max. Each setter stores its value and invalidates, and all geometry is
 * recomputed in onDraw from the current size, so the setters can be called in any order.
 */
package com.melvalix.qyteacher.view.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a light track and, from the top clockwise, an arc for progress / max in the primary colour.
 */
public class CircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100, progress;
    private int circleWidth;
    private int primaryColor = Color.parseColor("#2299ee");
    private final int trackColor = Color.parseColor("#e5e5e5");

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default stroke is 2 dp converted to pixels; setCircleWidth takes pixels directly.
        circleWidth = Math.round(2 * getResources().getDisplayMetrics().density);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
        invalidate();
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = circleWidth / 2f;
        float size = Math.min(getWidth(), getHeight());
        // This is the largest centred square in the view, inset by half the stroke. For example, a
        // 200x100 view with width 4 gives an oval from (52,2) to (148,98).
        RectF oval = new RectF((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        paint.setStrokeWidth(circleWidth);
        paint.setColor(trackColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(primaryColor);
        // progress is clamped to the range 0 to max. For example, 30 of 120 sweeps 90 degrees, and
        // a max of 0 or less draws no arc.
        float sweep = max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0;
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
