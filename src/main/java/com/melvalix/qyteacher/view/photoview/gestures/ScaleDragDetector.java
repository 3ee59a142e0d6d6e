/*
 * Turns raw touches into drag, fling and scale callbacks on one OnGestureListener.
 * ScaleGestureDetector sees every event and reports pinch factors, while this detector follows the
 * mean point of the fingers still down to find drags. A drag starts once that point moves past the
 * touch slop and is reported move by move except during a pinch. On release the drag becomes a
 * fling if the tracked velocity reaches the minimum fling velocity.
 */
package com.melvalix.qyteacher.view.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector over the focus point of all fingers: drags past the touch slop, flings on
 * release and pinch scaling through ScaleGestureDetector.
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector scaleDetector;
    private final float touchSlop;
    private final float minVelocity;
    private OnGestureListener listener;
    private VelocityTracker velocityTracker;
    private float lastX, lastY;
    private boolean dragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minVelocity = config.getScaledMinimumFlingVelocity();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Factors that are zero, negative, infinite or NaN are dropped, so the listener
                // never scales by them.
                if (listener != null && factor > 0 && !Float.isInfinite(factor) && !Float.isNaN(factor)) {
                    listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Focus = mean of the fingers still down, so adding or lifting a finger does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sx = 0, sy = 0;
        int n = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sx += ev.getX(i);
                sy += ev.getY(i);
                n++;
            }
        }
        float x = n > 0 ? sx / n : ev.getX(), y = n > 0 ? sy / n : ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture gets a fresh VelocityTracker, which is recycled on UP or CANCEL.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                dragging = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The last point moves to the new focus without a callback, so the next move
                // measures only real finger motion.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                if (!dragging) {
                    // Until dragging starts lastX and lastY stay at the down point, so the slop is
                    // measured from there. For example, with a 16 px slop a move of (10,13), about
                    // 16.4, starts the drag.
                    dragging = Math.hypot(dx, dy) >= touchSlop;
                }
                if (dragging) {
                    // During a pinch the last point still follows the focus, so pinch motion is
                    // not saved up and released as a jump afterwards.
                    if (!scaleDetector.isInProgress() && listener != null) {
                        listener.onDrag(dx, dy);
                    }
                    lastX = x;
                    lastY = y;
                    if (velocityTracker != null) {
                        // Besides the down event, only moves past the slop go into the tracker.
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging && velocityTracker != null && listener != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= minVelocity) {
                        // Velocity is in pixels per second, from computeCurrentVelocity(1000), and
                        // is passed negated. For example, a finger moving right at 2000 px/s gives
                        // -2000.
                        listener.onFling(lastX, lastY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL both end the gesture here: the tracker is recycled and dragging is
                // cleared.
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                dragging = false;
                break;
        }
        // Every event is reported as consumed.
        return true;
    }
}
