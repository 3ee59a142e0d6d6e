/*
 * Shows a picture through an image matrix built from two parts. baseMatrix is made by update()
 * from the chosen scale type, and suppMatrix holds the user's zoom and pan. Touches go to a
 * framework tap detector (single tap as a click, double tap toggling between 1x and 2x) and to
 * ScaleDragDetector, whose onDrag, onScale and onFling callbacks change suppMatrix. Each change
 * ends in apply(), which pulls the picture back onto the view and sets base followed by supp as
 * the image matrix. update() runs on a new image, a size change, a new scale type or a zoomable
 * change, and each of these drops the zoom.
 */
package com.melvalix.qyteacher.view.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

import com.melvalix.qyteacher.view.photoview.gestures.GestureDetector;
import com.melvalix.qyteacher.view.photoview.gestures.OnGestureListener;
import com.melvalix.qyteacher.view.photoview.gestures.ScaleDragDetector;

/**
 * ImageView that can be pinched (1x to 3x), dragged, flung and double-tapped (1x / 2x). The scale
 * type given places the picture; zooming works on top of it through the image matrix. While the
 * picture can still move in the drag direction the parent (a pager) is kept from taking the touch.
 */
public class PhotoView extends ImageView implements OnGestureListener {

    /**
     * These are zoom limits on top of the base placement; MID_SCALE is also the double-tap target.
     */
    private static final float MIN_SCALE = 1f, MID_SCALE = 2f, MAX_SCALE = 3f;

    /**
     * This holds the scale type the caller asked for, while the view itself always draws in MATRIX
     * mode. null stands for FIT_CENTER, as getScaleType returns.
     */
    private ScaleType scaleType;
    private Matrix baseMatrix, suppMatrix;
    private boolean zoomable = true;
    private GestureDetector detector;
    private android.view.GestureDetector tapDetector;
    private OverScroller flinger;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        // ImageView must draw through the image matrix for zooming to work; the requested
        // placement lives separately in scaleType.
        super.setScaleType(ScaleType.MATRIX);
        detector = new ScaleDragDetector(context);
        detector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x a double tap goes to 2x, otherwise back to 1x. For example, from 2.5x
                // the factor passed to zoom is 1/2.5 = 0.4.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoom(target / getScale(), e.getX(), e.getY());
                return true;
            }
        });
        update();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        update();
    }

    public boolean isZoomable() {
        return zoomable;
    }

    /** The current zoom on top of the scale type's placement (1 = not zoomed). */
    public float getScale() {
        // Only suppMatrix's x scale is read. Its scaling is always uniform and the base placement
        // is left out, so 1 means exactly the scale-type fit.
        float[] v = new float[9];
        suppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType != null ? scaleType : ScaleType.FIT_CENTER;
    }

    @Override
    public void setScaleType(ScaleType type) {
        // MATRIX is not stored, so placement keeps the last other type, or FIT_CENTER, while the
        // view stays in MATRIX mode.
        if (type != ScaleType.MATRIX) {
            scaleType = type;
        }
        super.setScaleType(ScaleType.MATRIX);
        update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without zooming or without a picture, touches get ImageView's normal handling.
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // At the start of each touch the parent is kept from intercepting and any running
            // fling is halted. onDrag hands the touch back once the picture has reached its edge.
            disallowParent(true);
            if (flinger != null) {
                flinger.forceFinished(true);
            }
        }
        tapDetector.onTouchEvent(ev);
        detector.onTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // The move is applied first and apply() clamps it, so getDisplayRect below reports the
        // clamped position.
        suppMatrix.postTranslate(dx, dy);
        apply();
        RectF r = getDisplayRect();
        // Hand the gesture to the parent once the picture cannot move further that way.
        boolean atEdge = r == null || getScale() <= MIN_SCALE
                || (dx > 0 && r.left >= -1) || (dx < 0 && r.right <= getWidth() + 1);
        // Only a mainly horizontal drag outside a pinch releases the parent. For example, at 1x
        // any sideways drag counts as at the edge, so the pager can swipe. An edge counts as
        // reached within 1 px.
        if (!detector.isScaling() && Math.abs(dx) >= Math.abs(dy) && atEdge) {
            disallowParent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF r = getDisplayRect();
        if (r == null) {
            return;
        }
        // The scroller works in scroll coordinates: the position is -left and -top, and the range
        // runs from 0 to how far the picture exceeds the view. For example, a picture 1500 px wide
        // at left -200 in a 1000 px view flings from x=200 within 0..500. Storing the scroller in
        // flinger lets a newer fling, or a new touch through forceFinished, end this one.
        final OverScroller scroller = flinger = new OverScroller(getContext());
        final int sx = Math.round(-r.left), sy = Math.round(-r.top);
        scroller.fling(sx, sy, Math.round(velocityX), Math.round(velocityY),
                0, Math.max(0, Math.round(r.width() - getWidth())), 0, Math.max(0, Math.round(r.height() - getHeight())));
        postOnAnimation(new Runnable() {
            int x = sx, y = sy;

            @Override
            public void run() {
                // The loop stops when the scroller finishes or when flinger has been replaced by a
                // newer fling.
                if (scroller == flinger && scroller.computeScrollOffset()) {
                    // This translates by how far the scroll position moved since the last frame,
                    // negated because scrolling right moves the picture left.
                    suppMatrix.postTranslate(x - scroller.getCurrX(), y - scroller.getCurrY());
                    x = scroller.getCurrX();
                    y = scroller.getCurrY();
                    apply();
                    postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        zoom(scaleFactor, focusX, focusY);
    }

    private void zoom(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target zoom is clamped to 1x..3x, and the matrix is scaled by its ratio to the
        // current zoom around the focus point. For example, at 2.8x a factor of 1.5 gives 3x, so
        // the matrix scales by about 1.07.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        apply();
    }

    private void disallowParent(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /** Places the picture by the scale type and drops any zoom. */
    private void update() {
        if (baseMatrix == null) {
            return; // called from ImageView's constructor
        }
        Drawable d = getDrawable();
        suppMatrix.reset();
        baseMatrix.reset();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no picture, or no size yet as before layout, both matrices stay identity;
        // onSizeChanged calls update again once the view has a size.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            apply();
            return;
        }
        int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
        // fit is the scale at which the whole picture fits. Only CENTER_INSIDE uses it, capped at
        // 1 so small pictures are not enlarged; a 400x300 picture in 1000x600 gets fit 2 but
        // inside 1.
        float fit = Math.min((float) vw / dw, (float) vh / dh);
        switch (getScaleType()) {
            case CENTER:
                baseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP:
                // This uses the larger ratio so the picture covers the view, then centres it. For
                // example, 400x300 in 1000x600 gives 2.5, a 1000x750 picture shifted up by 75.
                float crop = Math.max((float) vw / dw, (float) vh / dh);
                baseMatrix.postScale(crop, crop);
                baseMatrix.postTranslate((vw - dw * crop) / 2f, (vh - dh * crop) / 2f);
                break;
            case CENTER_INSIDE:
                float inside = Math.min(1f, fit);
                baseMatrix.postScale(inside, inside);
                baseMatrix.postTranslate((vw - dw * inside) / 2f, (vh - dh * inside) / 2f);
                break;
            default:
                // FIT_START, FIT_END and FIT_XY map to their Matrix.ScaleToFit values; FIT_CENTER
                // and every remaining type use CENTER.
                Matrix.ScaleToFit stf = getScaleType() == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : getScaleType() == ScaleType.FIT_END ? Matrix.ScaleToFit.END
                        : getScaleType() == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), stf);
                break;
        }
        apply();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        // The picture's bounds are mapped through base and then supp, the same order apply() uses
        // for the image matrix, giving where the picture lies on the view.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        m.mapRect(r);
        return r;
    }

    /** Keeps the zoomed picture on screen (centred when smaller than the view) and shows it. */
    private void apply() {
        RectF r = getDisplayRect();
        if (r != null && getWidth() > 0) {
            int vw = getWidth() - getPaddingLeft() - getPaddingRight();
            int vh = getHeight() - getPaddingTop() - getPaddingBottom();
            // At or below 1x the zoom is reset entirely, so any pan made at 1x snaps back.
            if (getScale() > MIN_SCALE) {
                // A picture narrower than the view is centred. A wider one is moved only to close
                // a gap at its left or right edge; for example, with vw 1000 and r from 100 to
                // 1600, dx is -100.
                float dx = r.width() <= vw ? (vw - r.width()) / 2 - r.left : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
                float dy = r.height() <= vh ? (vh - r.height()) / 2 - r.top : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
                suppMatrix.postTranslate(dx, dy);
            } else {
                suppMatrix.reset();
            }
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        setImageMatrix(m);
    }
}
