/*
 * Callbacks for drag offsets, fling velocities from a start point, and a scale factor around a
 * focus point.
 */
package com.melvalix.qyteacher.view.photoview.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
