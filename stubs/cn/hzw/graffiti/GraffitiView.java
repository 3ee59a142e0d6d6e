/*
 * Stand-in for the Graffiti library's GraffitiView (cn.hzw.graffiti), of which the project vendors
 * only GraffitiListener and which no Maven repository serves; written from the two marking screens.
 */
package cn.hzw.graffiti;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Shows a picture fitted to the view and lets the user mark it: free-hand or straight strokes in a
 * colour and size, text (tap to type, tap a text to select it, drag it to move it), and an eraser
 * that brings the picture back. Marks are kept in picture coordinates; save() draws them onto a
 * copy of the picture at full size and hands it to GraffitiListener.onSaved.
 */
public class GraffitiView extends View {

    /**
     * This stub has three pens; the Graffiti library also has a copy pen, which clones part of the
     * picture.
     */
    public enum Pen { HAND, TEXT, ERASER }

    /**
     * Only free-hand and straight-line shapes exist here. The library also draws arrows, circles
     * and rectangles.
     */
    public enum Shape { HAND_WRITE, LINE }

    /** A stroke (path != null) or a text, in picture coordinates. */
    private static class Mark {
        Path path;
        String text;
        float x, y;
        Paint paint;
    }

    private final GraffitiListener listener;
    private final String eraserPath;
    private Bitmap bitmap, eraser;
    private final ArrayList<Mark> marks = new ArrayList<Mark>();
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private Pen pen = Pen.HAND;
    private Shape shape = Shape.HAND_WRITE;
    private int color = Color.RED;
    private float paintSize = 10;
    private boolean drawableOutside, modified, ready;
    private Mark current, selectedText;
    private float downX, downY, lastX, lastY;

    /**
     * @param eraser path of a picture the eraser brings back, or null for the picture itself
     * @param isDrawableOutside whether strokes may run outside the picture
     */
    public GraffitiView(Context context, Bitmap bitmap, String eraser, boolean isDrawableOutside, GraffitiListener listener) {
        super(context);
        this.listener = listener;
        this.eraserPath = eraser;
        this.drawableOutside = isDrawableOutside;
        setBitmap(bitmap);
    }

    public void reSet(Bitmap bitmap) {
        setBitmap(bitmap);
        requestLayout();
        invalidate();
    }

    private void setBitmap(Bitmap bmp) {
        bitmap = bmp;
        marks.clear();
        current = null;
        selectTextMark(null);
        modified = false;
        eraser = eraserPath != null ? BitmapFactory.decodeFile(eraserPath) : bmp;
        if (bmp == null) {
            listener.onError(1, "图片加载失败");
        }
        fit();
    }

    public boolean isModified() {
        return modified;
    }

    public void setPen(Pen pen) {
        this.pen = pen;
        if (pen != Pen.TEXT) {
            selectTextMark(null);
        }
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPaintSize(float paintSize) {
        this.paintSize = paintSize;
    }

    public void setIsDrawableOutside(boolean drawableOutside) {
        this.drawableOutside = drawableOutside;
    }

    public boolean isSelectedText() {
        return selectedText != null;
    }

    public void setSelectedTextColor(int color) {
        if (selectedText != null) {
            selectedText.paint.setColor(color);
            modified = true;
            invalidate();
        }
    }

    public void undo() {
        if (!marks.isEmpty()) {
            Mark removed = marks.remove(marks.size() - 1);
            if (removed == selectedText) {
                selectTextMark(null);
            }
            modified = true;
            invalidate();
        }
    }

    /** Draws the marks onto a full-size copy of the picture and hands it to onSaved (second argument null). */
    public void save() {
        Bitmap result = null;
        if (bitmap != null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0, 0, null);
            drawMarks(canvas);
        }
        listener.onSaved(result, null);
        modified = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onReady();
        }
    }

    /** Fits the picture into the view, centred. */
    private void fit() {
        matrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        drawMarks(canvas);
        if (selectedText != null) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(Color.GRAY);
            canvas.drawRect(textBounds(selectedText), frame);
        }
        canvas.restore();
    }

    private void drawMarks(Canvas canvas) {
        for (Mark m : marks) {
            if (m.path != null) {
                canvas.drawPath(m.path, m.paint);
            } else {
                canvas.drawText(m.text, m.x, m.y, m.paint);
            }
        }
    }

    /**
     * Only single-finger drawing is handled, and fit() fixes the scale. Unlike the library's view,
     * this one cannot be zoomed or panned, so strokes always map through the fitted matrix.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        if (!drawableOutside) {
            p[0] = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
            p[1] = Math.max(0, Math.min(bitmap.getHeight(), p[1]));
        }
        float x = p[0], y = p[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                if (pen != Pen.TEXT) {
                    current = new Mark();
                    current.paint = strokePaint();
                    current.path = new Path();
                    current.path.moveTo(x, y);
                    current.path.lineTo(x + 0.1f, y); // a tap leaves a dot
                    marks.add(current);
                    modified = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null && shape == Shape.LINE && pen != Pen.ERASER) {
                    current.path.reset();
                    current.path.moveTo(downX, downY);
                    current.path.lineTo(x, y);
                } else if (current != null) {
                    current.path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                } else if (selectedText != null && textBounds(selectedText).contains(downX, downY)) {
                    selectedText.x += x - lastX;
                    selectedText.y += y - lastY;
                    modified = true;
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current = null;
                } else if (Math.hypot(x - downX, y - downY) * scale() < 10) {
                    onTextTap(x, y);
                }
                break;
        }
        invalidate();
        return true;
    }

    /** Text pen tap: select the text under the finger, else drop the selection, else type a new text. */
    private void onTextTap(final float x, final float y) {
        for (int i = marks.size() - 1; i >= 0; i--) {
            Mark m = marks.get(i);
            if (m.text != null && textBounds(m).contains(x, y)) {
                selectTextMark(m);
                return;
            }
        }
        if (selectedText != null) {
            selectTextMark(null);
            return;
        }
        final EditText input = new EditText(getContext());
        listener.onEditText(true, "");
        new AlertDialog.Builder(getContext()).setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        listener.onEditText(false, text);
                        if (text.trim().length() > 0) {
                            Mark m = new Mark();
                            m.text = text;
                            m.x = x;
                            m.y = y;
                            m.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            m.paint.setColor(color);
                            m.paint.setTextSize(paintSize * 3 / scale());
                            marks.add(m);
                            modified = true;
                            invalidate();
                        }
                    }
                }).show();
    }

    private void selectTextMark(Mark m) {
        boolean changed = (selectedText != null) != (m != null);
        selectedText = m;
        if (changed) {
            listener.onSelectedText(m != null);
        }
    }

    private RectF textBounds(Mark m) {
        Rect r = new Rect();
        m.paint.getTextBounds(m.text, 0, m.text.length(), r);
        return new RectF(m.x + r.left, m.y + r.top, m.x + r.right, m.y + r.bottom);
    }

    /** Screen pixels per picture pixel: screen sizes divide by it to become picture sizes. */
    private float scale() {
        float[] v = new float[9];
        matrix.getValues(v);
        return v[Matrix.MSCALE_X] > 0 ? v[Matrix.MSCALE_X] : 1;
    }

    private Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paintSize / scale());
        paint.setColor(color);
        if (pen == Pen.ERASER && eraser != null) {
            paint.setShader(new BitmapShader(eraser, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        return paint;
    }
}
