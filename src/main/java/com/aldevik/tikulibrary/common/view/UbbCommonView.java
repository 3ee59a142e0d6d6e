/*
 * Renders styled Spanned text by handing it to a compose utility, which reports back through the
 * four callback interfaces this view implements. onMeasure starts a compose once a width is known
 * and a redraw is pending. OnComposeFinish stores a copy of the result bitmap, then re-measures
 * and redraws. onDraw draws that cached bitmap, with an optional fade, or a centred "loading..."
 * hint while there is none. Image bounds reported during composition are kept for hit-testing, and
 * a press and release on the same image fires the click listener. cacheLock guards the bitmap and
 * irLock guards the image ranges.
 */
package com.aldevik.tikulibrary.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.common.model.UbbCommonEditRangeModel;
import com.aldevik.tikulibrary.common.mould.UbbCommonComposeListener;
import com.aldevik.tikulibrary.common.mould.UbbCommonImageClickListener;
import com.aldevik.tikulibrary.common.mould.UbbComposeStateListener;
import com.aldevik.tikulibrary.common.mould.UbbEditRangeCallBack;
import com.aldevik.tikulibrary.common.mould.UbbImageRangeCallBack;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.common.util.UbbCommonComposeUtil;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.io.File;
import java.util.ArrayList;

/**
 * 通用ubb显示View
 */
public class UbbCommonView extends View implements UbbComposeStateListener,
        UbbUnDrawCallBack, UbbEditRangeCallBack, UbbImageRangeCallBack
{
    /**
     * Paint handed to the compose utility; its size and colour decide the layout, and it is
     * rebuilt in init.
     */
    private TextPaint         paint            = new TextPaint();
    private TextPaint         hintPaint        = new TextPaint();
    /**
     * Its alpha is what fades the cached bitmap in while isAnim is set.
     */
    private TextPaint         animationPaint   = new TextPaint();
    /**
     * Image under the last ACTION_DOWN, compared against the image under ACTION_UP before a click
     * is reported.
     */
    private UbbImageBoundEntity cImageMsgEntity;
    private Spanned           content;

    private UbbCommonComposeListener composeListener;
    private UbbUnDrawCallBack       unDrawCallBack;
    private UbbEditRangeCallBack    editRangeCallBack;
    private UbbCommonImageClickListener cicl                           = null;
    /**
     * Composed output owned by this view; every replacement or clear recycles the previous bitmap
     * first, always under cacheLock.
     */
    private Bitmap            cache;
    /**
     * Copies of the image bounds from the latest compose, read by touch handling under irLock.
     */
    private ArrayList<UbbImageBoundEntity> imageRanges;
    private UbbCommonComposeUtil composeUtil;
    private Object            irLock           = new Object();
    private int               viewWidth        = 0;
    private int               viewHeight       = 0;
    /**
     * Height used when the height spec is not EXACTLY and no bitmap exists yet, so the loading
     * hint has room.
     */
    private int               hiniHeight       = 0;
    private boolean           isAnim           = false;
    /**
     * Fade length in milliseconds; passed grows by 50 per drawn frame until it reaches this.
     */
    private float             duration         = 1000;
    private int               passed           = 0;
    private boolean           isHandleInput    = false;
    private int               fontColor        = Color.BLACK;
    private float             fontSize         = 0;
    private Object            cacheLock        = new Object();
    /**
     * Set by each setter that needs a new layout and cleared by onMeasure, so one request starts
     * one compose.
     */
    private boolean           isRedraw         = false;

    public UbbCommonView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UbbCommonView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public UbbCommonView(Context context)
    {
        super(context);
        init(context, null);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth  = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // With AT_MOST or UNSPECIFIED the spec size is replaced by the bitmap height, or by
        // hiniHeight before any bitmap exists, so the view wraps its rendered content.
        int hModel = MeasureSpec.getMode(heightMeasureSpec);
        switch(hModel)
        {
        case MeasureSpec.AT_MOST:
        case MeasureSpec.UNSPECIFIED:
            synchronized(cacheLock)
            {
                if(cache != null)
                    viewHeight = cache.getHeight();
                else
                    viewHeight = hiniHeight;
            }
            break;
        case MeasureSpec.EXACTLY:
            break;
        }

        setMeasuredDimension(viewWidth, viewHeight);
        // Composing needs a positive width because line wrapping depends on it. isRedraw is
        // cleared before the call, so the requestLayout in OnComposeFinish re-measures without
        // starting another compose.
        if(content != null && viewWidth > 0 && isRedraw)
        {
            isRedraw = false;
            composeUtil.compose(viewWidth, content, paint, isHandleInput, this, this, this, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized(cacheLock)
        {
            if(cache != null && !cache.isRecycled())
            {
                if(isAnim)
                {
                    // Each frame adds 50 ms. With duration 1000 and passed 250 the ratio is 0.25,
                    // giving alpha 63.
                    passed += 50;
                    if(passed >= duration)
                        animationPaint.setAlpha(255);
                    else
                    {
                        float ratio = passed/duration;
                        animationPaint.setAlpha((int)(255*ratio));
                    }
                }
                else
                    animationPaint.setAlpha(255);

                canvas.drawBitmap(cache, 0, 0, animationPaint);
                // While fading, the next frame is scheduled 50 ms later. Otherwise the fade ends
                // and the draw-finish listener is told, which happens on every non-animated draw
                // of a bitmap.
                if(passed <= duration && isAnim)
                    this.postInvalidateDelayed(50);
                else
                {
                    isAnim = false;
                    if(composeListener != null)
                        composeListener.OnComposeDrawFinish();
                }
            }
            else
            {
                Paint.FontMetricsInt fmt = hintPaint.getFontMetricsInt();
                // Centres the text vertically. For height 200, ascent -28 and descent 7: 100 - 7 +
                // 35/2 gives 100 - 7 + 17 = 110.
                int baseLine = getHeight() / 2 - fmt.descent + (fmt.descent - fmt.ascent) / 2;
                canvas.drawText("loading...", getWidth() / 2, baseLine, hintPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A non-focusable view keeps default touch handling and never reports image clicks.
        if(!isFocusable())
            return super.onTouchEvent(event);

        synchronized(irLock)
        {
            // Only press and release are examined, and only when a listener and image bounds
            // exist.
            if(cicl != null && imageRanges != null && imageRanges.size() > 0 &&
                    (event.getActionMasked() == MotionEvent.ACTION_UP || event
                            .getActionMasked() == MotionEvent.ACTION_DOWN))
            {
                int mx = (int)event.getX();
                int my = (int)event.getY();
                UbbImageBoundEntity boundEntity = isInBound(mx, my);
                if(boundEntity != null && boundEntity.getImageSource() != null)
                {
                    // A press records the image; a release clicks only if it lands on an image
                    // with the same bounds, local URL and image source.
                    if(event.getAction() == MotionEvent.ACTION_DOWN)
                        cImageMsgEntity = boundEntity;
                    else if(event.getAction() == MotionEvent.ACTION_UP && cImageMsgEntity != null &&
                            cImageMsgEntity.getLeft() == boundEntity.getLeft() &&
                            cImageMsgEntity.getTop() == boundEntity.getTop() &&
                            cImageMsgEntity.getRight() == boundEntity.getRight() &&
                            cImageMsgEntity.getBottom() == boundEntity.getBottom() &&
                            cImageMsgEntity.getLocalUrl() != null && boundEntity.getLocalUrl() != null &&
                            cImageMsgEntity.getLocalUrl().equals(boundEntity.getLocalUrl()) &&
                            cImageMsgEntity.getImageSource() != null && boundEntity.getImageSource() != null &&
                            cImageMsgEntity.getImageSource().equals(boundEntity.getImageSource()))
                    {
                        cicl.onClick(boundEntity);
                    }
                }
            }
            // Every event is consumed while focusable, so the release following a press keeps
            // arriving here.
            return true;
        }
    }

    private UbbImageBoundEntity isInBound(int x, int y)
    {
        synchronized(irLock)
        {
            if(imageRanges != null && imageRanges.size() > 0)
            {
                // Scans from the end, so where bounds overlap the entry added last wins.
                for(int index = imageRanges.size() - 1; index >= 0; index--)
                {
                    UbbImageBoundEntity entity = imageRanges.get(index);
                    if(entity != null && entity.isSetout(x, y))
                        return entity;
                }
            }
            return null;
        }
    }

    @Override
    public void OnComposeStart()
    {
        if(composeListener != null)
            composeListener.OnComposeStart();
    }

    @Override
    public void OnComposeFinish(Bitmap cache)
    {
        synchronized(cacheLock)
        {
            // The old bitmap is recycled before being replaced.
            if(this.cache != null)
                this.cache.recycle();

            if(cache != null)
            {
                // The incoming bitmap is copied and then recycled, so the compose side must not
                // use it after this call.
                this.cache = Bitmap.createBitmap(cache);
                cache.recycle();
            }
        }
        if(composeListener != null)
            composeListener.OnComposeFinish();

        // Re-measure so a wrap-content height can take the new bitmap height, then redraw to show
        // it.
        this.requestLayout();
        this.invalidate();
    }

    @Override
    public void OnComposeCancel()
    {
        if(composeListener != null)
            composeListener.OnComposeCancel();
        // Dropping the bitmap brings the loading hint back, and requestLayout lets the height fall
        // back to hiniHeight.
        synchronized(cacheLock)
        {
            if(this.cache != null)
            {
                this.cache.recycle();
                this.cache = null;
            }
        }
        this.requestLayout();
    }

    @Override
    public void onUnDrawCallBack(
            ArrayList<UbbImageBoundEntity> unDraws)
    {
        if(unDraws != null && unDrawCallBack != null)
            unDrawCallBack.onUnDrawCallBack(unDraws);
    }

    @Override
    public void onEditRangeCallBack(
            ArrayList<UbbCommonEditRangeModel> ranges)
    {
        if(ranges != null && editRangeCallBack != null)
            editRangeCallBack.onEditRangeCallBack(ranges);
    }

    @Override
    public void onImageRangeCallBack(
            ArrayList<UbbImageBoundEntity> ranges)
    {
        synchronized(irLock)
        {
            // The list is reused but cleared first, so bounds from an older compose never survive.
            // A null or empty argument leaves it empty.
            if(imageRanges == null)
                imageRanges = new ArrayList<UbbImageBoundEntity>();
            else
                imageRanges.clear();
            if(ranges == null || ranges.size() == 0)
                return;
            for (UbbImageBoundEntity itemEntity : ranges) {
                // Each entity is copied because the caller's list is cleared just after.
                imageRanges.add(new UbbImageBoundEntity(itemEntity.getLeft(),itemEntity.getTop(),itemEntity.getRight(),itemEntity.getBottom(),itemEntity.getImageSource(),itemEntity.getLocalUrl()));
            }
            if (ranges == null) return;
            ranges.clear();
        }
    }

    private void init(Context context, AttributeSet attrs)
    {
        if(attrs != null)
        {
            // Attributes override the defaults of 15dp text and a 100dp loading height.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UbbCommonView);
            fontColor  = typedArray.getColor(R.styleable.UbbCommonView_textColor, Color.BLACK);
            fontSize   = typedArray.getDimension(R.styleable.UbbCommonView_textSize, dip2px(context, 15));
            hiniHeight = (int)typedArray.getDimension(R.styleable.UbbCommonView_loadingViewHeight, dip2px(context, 100));
            typedArray.recycle();
        }
        // Zero checks cover the constructor without attributes, where no default was applied.
        if(fontSize == 0)
            fontSize = dip2px(context, 15);

        if(hiniHeight == 0)
            hiniHeight = dip2px(context, 100);

        paint = new TextPaint();
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        paint.setTextSize(fontSize);
        paint.setAntiAlias(true);
        paint.setColor(fontColor);

        hintPaint = new TextPaint(paint);
        // The hint font is loaded from the app assets at fonts/comic.ttf.
        hintPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts" + File.separator + "comic.ttf"));
        hintPaint.setTextSize(fontSize);
        hintPaint.setColor(fontColor);
        hintPaint.setTextAlign(Paint.Align.CENTER);

        composeUtil = new UbbCommonComposeUtil(getContext());
        // Images are looked up under the external storage root until setLocalImageFolder names
        // another existing folder.
        composeUtil.setImageFolder(Environment.getExternalStorageDirectory());
    }

    public void release()
    {
        if(composeUtil != null)
        {
            // Any running compose is cancelled before the utility is released.
            composeUtil.cancel();
            composeUtil.release();
        }

        synchronized(cacheLock)
        {
            if(cache != null)
            {
                cache.recycle();
                cache = null;
            }
        }

        // Listeners are dropped so no further compose callbacks reach them.
        content           = null;
        paint             = null;
        hintPaint         = null;
        animationPaint    = null;
        composeListener   = null;
        unDrawCallBack    = null;
        editRangeCallBack = null;
        cicl              = null;

        synchronized(irLock)
        {
            cImageMsgEntity      = null;
            if(imageRanges != null)
            {
                imageRanges.clear();
                imageRanges = null;
            }
        }
    }

    /*********************************property**************************************/

    public void setContent(Spanned content)
    {
        // The cached bitmap is dropped only when the text differs. A redraw is flagged either way,
        // so an equal text still recomposes with current settings.
        if(!isSameContent(content))
        {
            this.content = content;
            synchronized(cacheLock)
            {
                if(cache != null)
                {
                    cache.recycle();
                    cache = null;
                }
            }
        }

        this.isRedraw = true;
        this.passed   = 0;
        requestLayout();
    }

    /**
     * 判断内容是否相同
     * @param content
     * @return
     */
    public boolean isSameContent(Spanned content)
    {
        // Compares plain text only, so spans with the same characters count as the same. A null
        // argument counts as the same whenever content exists, so setContent(null) keeps the
        // current content.
        return this.content != null &&
               (content == null || this.content.toString().equals(content.toString()));
    }

    public void setHandleInput(boolean isHandle)
    {
        // Forwarded to the compose call in onMeasure, so a change needs a new layout.
        this.isHandleInput = isHandle;
        this.isRedraw      = true;
        this.passed        = 0;
        requestLayout();
    }

    public void setCommonComposeListener(UbbCommonComposeListener composeListener)
    {
        this.composeListener = composeListener;
    }

    public void setUnDrawCallBack(UbbUnDrawCallBack unDrawCallBack)
    {
        this.unDrawCallBack = unDrawCallBack;
    }

    public void setEditRangeCallBack(UbbEditRangeCallBack editRangeCallBack)
    {
        this.editRangeCallBack = editRangeCallBack;
    }

    /**
     * 设置图片点击监听
     * @param cicl
     */
    public void setImageClickListener(UbbCommonImageClickListener cicl)
    {
        this.cicl = cicl;
    }

    /**
     * 设置本地图片文件夹
     * @param folderFile
     */
    public void setLocalImageFolder(File folderFile)
    {
        if(composeUtil != null && folderFile != null && folderFile.exists())
            composeUtil.setImageFolder(folderFile);
    }

    /**
     * 获取字体颜色
     * @return
     */
    public int getFontColor()
    {
        return paint.getColor();
    }

    /**
     * 设置字体颜色
     * @param color
     */
    public void setFontColor(int color, boolean isReLayout)
    {
        // Without isReLayout only the paint changes, and the cached bitmap keeps its old colour
        // until the next compose.
        paint.setColor(color);
        if(isReLayout)
        {
            this.isRedraw      = true;
            this.passed        = 0;
            requestLayout();
        }
    }

    /**
     * 获取字体大小
     * @return 字体大小
     */
    public float getFontSize()
    {
        return paint.getTextSize();
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setFontSize(float size, boolean isReLayout)
    {
        // Non-positive sizes are ignored and the current size stays.
        if(size <= 0)
            return;
        paint.setTextSize(size);
        if(isReLayout)
        {
            this.isRedraw      = true;
            this.passed        = 0;
            requestLayout();
        }
    }

    public void setHintHeight(int height, boolean isReLayout)
    {
        // Non-positive heights are ignored.
        if(height > 0)
        {
            this.hiniHeight = height;
            if(isReLayout)
            {
                this.isRedraw      = true;
                this.passed        = 0;
                requestLayout();
            }
        }
    }

    /*****************************kit*****************************************/
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15dp at density 1.5 gives 22.5
        // + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }
}
