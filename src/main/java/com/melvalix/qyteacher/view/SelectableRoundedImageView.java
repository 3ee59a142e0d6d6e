/*
 * Clips the image's normal drawing to a rounded rectangle the size of the view. The corner radius
 * is read once from the roundedCornerRadius attribute, and a radius of zero or less skips clipping
 * altogether.
 */
package com.melvalix.qyteacher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvalix.qyteacher.R;

/**
 * ImageView drawn with rounded corners (attribute roundedCornerRadius, a dimension).
 */
public class SelectableRoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final float radius;

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView);
        // The radius defaults to 0 when the attribute is missing, which turns clipping off.
        radius = a.getDimension(R.styleable.SelectableRoundedImageView_roundedCornerRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore confine the clip to this one draw, so later drawing on the same canvas
        // is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
