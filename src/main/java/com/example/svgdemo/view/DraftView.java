/*
 * A freehand drawing view: finger strokes are drawn live as a Path over the view and, on lift,
 * committed onto an offscreen bitmap cache. Each stroke is also recorded as a text command string
 * ("m x,y c x,y ... z") and pushed to a DraftRecordUtil. undo, redo, clean and setSvg change that
 * record, then start an AsyncTask that re-renders the record's source into the cache with
 * DrawPathParser while a loading text is shown. cacheLock guards the bitmap between the UI thread
 * and the task, and stepLock guards the record. onMeasure must run before any drawing or touch,
 * since it creates the cache and its canvas.
 */
package com.example.svgdemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.example.svgdemo.model.Step;
import com.example.svgdemo.util.DraftRecordUtil;
import com.example.svgdemo.util.DrawPathParser;

import java.text.ParseException;

public class DraftView extends View {
    private final String loadingText = "loading...";
    private Paint paint;
    private Path drawPath;
    private Canvas cacheCanvas;
    private Path cachePath;
    /**
     * Offscreen bitmap holding every committed stroke; created in onMeasure and drawn into by both
     * touch handling and RenderStepTask.
     */
    private Bitmap cache;
    /**
     * viewSize is the on-screen area and cacheSize the bitmap area; onMeasure sets both to the
     * same measured size.
     */
    private Size viewSize;
    private Size cacheSize;
    /**
     * dst is the whole view in view coordinates; src is the part of the cache shown, offset by
     * vpx/vpy.
     */
    private RectF dst;
    private Rect src;
    /**
     * Ensures the cache bitmap is created only on the first measure pass.
     */
    private boolean isInit = false;
    private int bgColor = Color.GRAY;
    private Paint textpaint;
    private Paint.FontMetricsInt fmt;
    private boolean isLoading = false;
    private RenderStepTask task;
    private int pathColor = Color.RED;
    /**
     * Viewport offset into the cache; touch points are shifted by it to get cache coordinates for
     * cachePath and the recorded steps.
     */
    private int vpx = 0;
    private int vpy = 0;
    private Object cacheLock;
    private DraftRecordUtil stepHandler;
    private Object stepLock = new Object();
    /**
     * Command string of the stroke in progress; it is reset after each lift.
     */
    private String steps = "";


    public DraftView(Context context) {
        super(context);
        init();
    }

    public DraftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Later measure passes skip this block, so the cache keeps its first size even if the view
        // is resized.
        if (!isInit) {
            int vw = MeasureSpec.getSize(widthMeasureSpec);
            int vh = MeasureSpec.getSize(heightMeasureSpec);


            viewSize.setWidth(vw);
            viewSize.setHeight(vh);

            cacheSize.setWidth(vw);
            cacheSize.setHeight(vh);

            // 测量viewport边界
            vpx = (cacheSize.getWidth() - viewSize.getWidth()) / 2;
            vpy = (cacheSize.getHeight() - viewSize.getHeight()) / 2;

            // 目标矩形不变
            dst.set(0, 0, viewSize.getWidth(), viewSize.getHeight());


            cacheCanvas = null;

            // The previous bitmap is recycled before a new one is allocated.
            if (cache != null) {
                cache.recycle();
                cache = null;
            }
            cache = Bitmap.createBitmap(cacheSize.getWidth(), cacheSize.getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cache);

            isInit = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(bgColor);

        // While a render task runs, only the centred loading text is drawn and the cache is not
        // read.
        if (isLoading) {
            int tw = (int) Math.ceil(textpaint.measureText(loadingText));
            int th = (int) Math.ceil(-textpaint.ascent() + textpaint.descent());
            // Integer division is applied before the float conversion, so the text's x position is
            // a whole pixel.
            float dx = (viewSize.getWidth() - tw) / 2;
            float dy = (viewSize.getHeight() - th) / 2 + (th / 2 - fmt.descent) + (fmt.descent - fmt.ascent) / 2;
            canvas.drawText(loadingText, dx, dy, textpaint);
        } else {
            // Clamps the viewport so src stays inside the cache; with equal sizes, both offsets
            // end up 0.
            if (vpx <= 0) {
                vpx = 0;
            }

            if (vpx + viewSize.getWidth() > cacheSize.getWidth()) {
                vpx = cacheSize.getWidth() - viewSize.getWidth();
            }

            if (vpy <= 0) {
                vpy = 0;
            }

            if (vpy + viewSize.getHeight() > cacheSize.getHeight()) {
                vpy = cacheSize.getHeight() - viewSize.getHeight();
            }

            src.left = vpx;
            src.top = vpy;
            src.right = vpx + viewSize.getWidth();
            src.bottom = vpy + viewSize.getHeight();
            // Copies the visible region of the cache onto the whole view, then the live stroke is
            // drawn on top in view coordinates.
            canvas.drawBitmap(cache,
                    src,
                    dst,
                    paint);

            // 绘制当前手指走过的路径
            canvas.drawPath(drawPath, paint);
        }
    }


    private boolean isDarg = false;
    private boolean isDraw = false;
    private float dragX = 0;
    private float dragY = 0;
    private float startX = 0;
    private float startY = 0;
    private int slop = 0;
    private float dx, dy;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        int pc = event.getPointerCount();
        int ac = event.getActionMasked();
        int pti = event.getActionIndex();
        int pid = event.getPointerId(pti);

        float x = event.getX(pti);
        float y = event.getY(pti);

        switch (ac) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // Only a first finger with no others down starts a stroke; a POINTER_DOWN always
                // has more than one pointer, so it never starts one.
                if (pc > 1 || pid != 0) {
                    break;
                }
                isDarg = false;
                isDraw = true;

                dragX = x;
                dragY = y;
                startX = x;
                startY = y;
                dx = 0;
                dy = 0;

                drawPath.moveTo(dragX, dragY);
                cachePath.moveTo(vpx + dragX, vpy + dragY);
                // The recorded command uses cache coordinates, i.e. the touch point plus the
                // viewport offset.
                steps = "m " + (vpx + x) + "," + (vpy + y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pid != 0) {
                    break;
                }

                if (isDarg) {
                    if (pc == 1) {
                        isDarg = false;
                        isDraw = false;
                        return true;
                    }
                    isDarg = true;
                    isDraw = false;

                    vpx -= (x - dragX);
                    vpy -= (y - dragY);

                    dragX = x;
                    dragY = y;
                    drawPath.reset();
                    cachePath.reset();

                } else if (isDraw) {
                    isDarg = false;
                    isDraw = true;
                    // dx and dy keep the largest distance from the start point on each axis; on
                    // lift they tell a tap apart from a stroke.
                    float tdx = Math.abs(x - startX);
                    float tdy = Math.abs(y - startY);
                    dx = Math.max(dx, tdx);
                    dy = Math.max(dy, tdy);
                    // Each segment uses the previous point as control and the midpoint as end,
                    // which smooths the curve: from (10,10) to (20,30) the control is (10,10) and
                    // the end is (15,20).
                    float mx = (dragX + x) / 2;
                    float my = (dragY + y) / 2;


                    drawPath.quadTo(dragX, dragY,
                            mx, my);
                    // cachePath mirrors drawPath, shifted into cache coordinates so it can later
                    // be stroked onto the bitmap.
                    cachePath.quadTo(vpx + dragX, vpy + dragY,
                            vpx + mx, vpy + my);

                    dragX = x;
                    dragY = y;
                    // The recorded step stores the raw touch point, not the midpoint used for the
                    // curve.
                    steps += " c " + (vpx + x) + "," + (vpy + y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pid != 0) {
                    break;
                }

                // On lift, the stroke is committed to the cache under cacheLock so it cannot
                // overlap a background render.
                if (isDraw) {

                    synchronized (cacheLock) {
                        // Movement beyond the touch slop on either axis commits the path.
                        // Otherwise a single dot is drawn at the start: with a slop of 16 and
                        // maximum moves of 5 and 3, it becomes a point.
                        if (dx > slop || dy > slop) {
                            cacheCanvas.drawPath(cachePath, paint);
                        } else {
                            cacheCanvas.drawPoint(vpx + startX, vpy + startY, paint);
                        }
                    }
                    dx = 0;
                    dy = 0;
                    synchronized (stepLock) {
                        // Closes the command and hands the trimmed string to the record, then
                        // clears it for the next stroke.
                        steps += " z";
                        if (stepHandler != null) {
                            stepHandler.push(steps.trim());
                        }
                        steps = "";
                    }
                }

                // The live paths are cleared so the next onDraw shows only the cache, which now
                // contains the stroke.
                drawPath.reset();
                cachePath.reset();
                isDraw = false;
                break;
            default:
                break;
        }

        Log.e("source", stepHandler.getSource() == null ? "null" : stepHandler.getSource() + " __ 1");
        // Each event triggers a redraw so the live path follows the finger.
        invalidate();

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }


    private void init() {
        cacheLock = new Object();
        drawPath = new Path();
        cachePath = new Path();
        viewSize = new Size();
        cacheSize = new Size();
        dst = new RectF();
        src = new Rect();
        // Background is a grey with alpha 0x7F, i.e. about half transparent.
        bgColor = Color.parseColor("#7FCCCCCC");

        synchronized (stepLock) {
            stepHandler = new DraftRecordUtil();
        }

        paint = new Paint();
        // The stroke paint uses anti-aliasing, width 3 and the path colour; its round cap lets
        // drawPoint show a round dot.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3f);
        paint.setColor(pathColor);
        // 描绘方式
        paint.setStyle(Paint.Style.STROKE);
        // 防抖动
        paint.setDither(true);
        // 图片过滤
        paint.setFilterBitmap(true);
        // 圆画笔
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 圆角
        paint.setStrokeJoin(Paint.Join.ROUND);
        // 字体不倾斜
        paint.setTextSkewX(0);
        paint.setTextSize(40f);


        textpaint = new Paint();
        textpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textpaint.setColor(pathColor);
        // 描绘方式
        textpaint.setStyle(Paint.Style.FILL);
        // 防抖动
        textpaint.setDither(true);
        // 图片过滤
        textpaint.setFilterBitmap(true);
        // 圆画笔
        textpaint.setStrokeCap(Paint.Cap.ROUND);
        // 圆角
        textpaint.setStrokeJoin(Paint.Join.ROUND);
        // 字体不倾斜
        textpaint.setTextSkewX(0);
        textpaint.setTextSize(40f);
        // Font metrics are read once, after the text size is set; onDraw uses them to centre the
        // loading text vertically.
        fmt = textpaint.getFontMetricsInt();

        ViewConfiguration config = ViewConfiguration.get(getContext());
        // The paging touch slop, scaled for the screen, is the threshold between a tap and a
        // stroke.
        slop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
    }

    /**
     * Plain mutable width and height holder used for the view and cache sizes.
     */
    private class Size {
        private int width = 0;

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        private int height = 0;
    }

    /**
     * Re-renders the recorded source into the cache. onPreExecute disables interaction and shows
     * the loading text. doInBackground reads the source under stepLock, waits 500 ms, then draws
     * under cacheLock. onPostExecute re-enables interaction and redraws.
     */
    private class RenderStepTask extends AsyncTask<Integer, Integer, Integer> {
        private boolean isHandle;
        private boolean isDraw;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DraftView.this.setFocusable(false);
            DraftView.this.setClickable(false);
            isLoading = true;
            invalidate();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            String svg = "";

            synchronized (stepLock) {
                // isHandle is set only when a source was read before cancellation; otherwise no
                // drawing happens.
                if (!isCancelled() && stepHandler != null) {
                    svg = stepHandler.getSource();
                    isHandle = true;
                }
            }

            try {
                // A cancel(true) during this pause interrupts the sleep; the exception is caught
                // and the isCancelled check below then skips drawing.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            DrawPathParser svgDrawer = new DrawPathParser();
            synchronized (cacheLock) {
                try {
                    if (isHandle && !isCancelled()) {
                        // The source goes to DrawPathParser together with the cache bitmap, the
                        // slop, the background colour, and the same 3 and pathColor values the
                        // live paint uses.
                        svgDrawer.drawSvg(svg,slop, cache, bgColor, 3, pathColor);
                        isDraw = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            DraftView.this.setFocusable(true);
            DraftView.this.setClickable(true);
            isLoading = false;

            // Redraw so the loading text is replaced once the render has finished.
            invalidate();
        }
    }

    /**
     * Returns false while a render is loading or when the record reports nothing to redo;
     * otherwise it starts a re-render and returns true.
     */
    public boolean redo() {
        boolean isHanlde = false;
        if (!isLoading) {
            synchronized (stepLock) {
                if (stepHandler != null && !stepHandler.redo()) {
                    return isHanlde;
                }
            }

            task = new RenderStepTask();
            task.execute(0);
            isHanlde = true;
        }
        return isHanlde;
    }

    /**
     * Same flow as redo. Any earlier task is cancelled before a new render starts; isLoading is
     * true for the whole time a task runs, so no call can start a render during one.
     */
    public boolean undo() {
        boolean isHanlde = false;
        if (!isLoading) {
            synchronized (stepLock) {
                if (stepHandler != null && !stepHandler.undo()) {
                    return isHanlde;
                }
            }

            if (task != null) {
                task.cancel(true);
            }

            task = new RenderStepTask();
            task.execute(0);
            isHanlde = true;
        }
        return isHanlde;
    }

    /**
     * Clears the record, then re-renders; it returns true whenever no render is loading.
     */
    public boolean clean() {
        boolean isHanlde = false;
        if (!isLoading) {
            synchronized (stepLock) {
                if (stepHandler != null) {
                    stepHandler.clean();
                }
            }

            if (task != null) {
                task.cancel(true);
            }

            task = new RenderStepTask();
            task.execute(0);
            isHanlde = true;
        }
        return isHanlde;
    }

    /**
     * Returns null while loading or with no record; otherwise it returns a Step snapshot of the
     * record's source and record data.
     */
    public Step getSvg() {
        Step svg = null;
        if (!isLoading) {
            synchronized (stepLock) {
                if (stepHandler != null) {
                    svg = new Step(stepHandler.getSource(), stepHandler.getRecord());
                }
            }
        }
        return svg;
    }

    /**
     * Rejects a null Step or one with a null source or record. Otherwise it replaces the record's
     * contents and re-renders the cache from them.
     */
    public boolean setSvg(Step svg) {
        boolean isHanlde = false;
        if (!isLoading) {
            synchronized (stepLock) {
                if (stepHandler == null || svg == null || svg.getSrouce() == null || svg.getRecord() == null) {
                    return isHanlde;
                }
                stepHandler.setSource(svg.getSrouce());
                stepHandler.setRecord(svg.getRecord());
            }

            if (task != null) {
                task.cancel(true);
            }

            task = new RenderStepTask();
            task.execute(0);
            isHanlde = true;
        }
        return isHanlde;
    }
}
