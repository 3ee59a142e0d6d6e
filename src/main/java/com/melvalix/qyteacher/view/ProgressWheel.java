/*
 * Draws a three-quarter ring that turns while spinning. spin() sets the flag and invalidates; each
 * onDraw then advances the angle and schedules the next frame, so the animation runs as a draw
 * loop. stopSpinning() clears the flag and puts the gap back at its start position.
 */
package com.melvalix.qyteacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载转圈：spin() 开始旋转，stopSpinning() 停止
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = paint.getStrokeWidth() / 2;
        // The oval is inset by half the stroke so the stroked arc stays inside the view's bounds.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, angle - 90, 270, false, paint);
        if (spinning) {
            // Each frame steps 8 degrees and wraps at 360.
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}
