/*
 * Contract that consumes MotionEvents via onTouchEvent and reports gestures to an
 * OnGestureListener.
 */
package com.melvalix.qyteacher.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);

    boolean onTouchEvent(MotionEvent ev);
}
