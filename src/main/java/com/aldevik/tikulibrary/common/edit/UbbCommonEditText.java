/*
 * Single-line, centered text field that paints its own rounded box and an index number in place of
 * a background drawable. While it is focused or holds text, onDraw outlines the box in styleColor,
 * draws the text, then draws the index in the left padding; otherwise it fills the box and centers
 * the index in white. resetStyle rebuilds the index paint, font metrics, index width and padding,
 * and runs from construction, setTextSize and setIndexValue, so onDraw reads values sized for the
 * current index.
 */
package com.aldevik.tikulibrary.common.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

import com.aldevik.tikulibrary.R;

/**
 * component : common
 * description：手写体编写区
 */
public class UbbCommonEditText extends EditText {
    private int indexValue = 0;
    /**
     * Pixel width of the index string in mainPaint, rounded up; the same amount is reserved in
     * both the left and right padding.
     */
    private int ivWdith = 0;
    /**
     * Created lazily on the first draw and reused on later frames.
     */
    private RectF backgroundRectf = null;
    private float backgroundStrokeWidth = 0.0f;
    /**
     * Separate paint for the border and the index, sized at the text size divided by
     * getIndexScale; its style is saved and restored around each use.
     */
    private TextPaint mainPaint;
    private Paint.FontMetricsInt fmi;
    private int styleColor;
    private String uuid;
    private String type;
    public UbbCommonEditText(Context context) {
        super(context);
        init(null);
    }

    public UbbCommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UbbCommonEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(backgroundRectf == null){
            backgroundRectf = new RectF();
        }
        // The box is inset by half the stroke width so the stroke stays inside the view, and
        // shifted by scrollX so it stays put when the single-line text scrolls.
        backgroundRectf.set(backgroundStrokeWidth/2.0f + getScrollX(), backgroundStrokeWidth/2.0f, getWidth() - backgroundStrokeWidth/2.0f + getScrollX(), getHeight() - backgroundStrokeWidth/2.0f);
        // An empty, unfocused field is drawn as a filled block; any text or focus switches to the
        // outlined form.
        if(isFocused() || getText().toString().length() > 0) {
            Paint.Style cStyle = mainPaint.getStyle();
            mainPaint.setColor(styleColor);
            mainPaint.setStyle(Paint.Style.STROKE);
            mainPaint.setStrokeWidth(dip2px(getContext(), 1));
            canvas.drawRoundRect(backgroundRectf, 10, 10, mainPaint);
            mainPaint.setStyle(cStyle);

            // Text is drawn after the outline so it sits on top of it.
            super.onDraw(canvas);

            cStyle = mainPaint.getStyle();
            mainPaint.setColor(styleColor);
            mainPaint.setStyle(Paint.Style.FILL);
            // Baseline is half the height, minus descent, plus half the line span; for example
            // height 100, top -30, bottom 8 and descent 7 give 50 - 7 + 19 = 62.
            int bl = getHeight() / 2 - fmi.descent + (fmi.bottom - fmi.top) / 2;
            // Left padding is twice the default padding plus ivWdith, so this x equals the default
            // padding; for example padding 10 and width 20 give (40 - 20) / 2 = 10.
            canvas.drawText("" + indexValue, (getPaddingLeft() - ivWdith) / 2 + getScrollX(), bl, mainPaint);
            mainPaint.setStyle(cStyle);
        } else {
            Paint.Style cStyle = mainPaint.getStyle();
            mainPaint.setColor(styleColor);
            mainPaint.setStyle(Paint.Style.FILL);
            // super.onDraw is not called in this branch, so no text or hint is drawn over the
            // filled box.
            canvas.drawRoundRect(backgroundRectf, 10, 10, mainPaint);
            mainPaint.setStyle(cStyle);

            // White keeps the index readable on the styleColor fill.
            mainPaint.setColor(Color.WHITE);
            int bl = getHeight() / 2 - fmi.descent + (fmi.bottom - fmi.top) / 2;
            canvas.drawText("" + indexValue, (getWidth() - ivWdith) / 2 + getScrollX(), bl, mainPaint);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void setTextSize(float size) {
        // The size arrives in sp, while resetStyle works in pixels like getTextSize, so it is
        // converted with the display metrics first.
        resetStyle(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        super.setTextSize(size);
    }

    @SuppressLint("NewApi")
    private void init(AttributeSet attrs){
        // Defaults apply when no attributes are given or an attribute is absent.
        styleColor = Color.parseColor("#0096FF");
        indexValue = 0;
        if(attrs != null){
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.UbbCommonEditView);
            styleColor = ta.getColor(R.styleable.UbbCommonEditView_styleColor, styleColor);
            indexValue = ta.getInteger(R.styleable.UbbCommonEditView_index, indexValue);
            ta.recycle();
        }
        resetStyle(getTextSize());
    }

    /**
     * Replaces mainPaint on every call; the index font is the text size divided by 1.5, so 30px
     * text gives a 20px index.
     */
    @SuppressLint("NewApi")
    private void resetStyle(float sourceTextSize){
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setTextColor(styleColor);
        mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setTextSize(sourceTextSize / getIndexScale());
        mainPaint.setColor(styleColor);
        fmi = mainPaint.getFontMetricsInt();

        // Equal left and right padding keeps the text centered between the reserved index areas.
        ivWdith = (int)Math.ceil(mainPaint.measureText("" + indexValue));
        int pl = UbbCommonEditText.getLeftPaddingValue(getContext(), ivWdith);
        int pt = UbbCommonEditText.getTopPaddingValue(getContext());
        int pr = UbbCommonEditText.getRightPaddingValue(getContext(), ivWdith);
        int pb = UbbCommonEditText.getBottomPaddingValue(getContext());
        setPadding(pl, pt, pr, pb);

        backgroundStrokeWidth = dip2px(getContext(), 1);
        // setBackground needs API 16; older versions use the deprecated setter, and both remove
        // the default background so only the custom drawing shows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
    }

    public int getIndexValue() {
        return indexValue;
    }

    public void setIndexValue(int indexValue) {
        this.indexValue = indexValue;
        // A new value can change the index width, for example 9 to 10 adds a digit, so paint and
        // padding are rebuilt.
        resetStyle(getTextSize());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStyleColor() {
        return styleColor;
    }

    public void setStyleColor(int styleColor) {
        this.styleColor = styleColor;
    }

    public static float getIndexScale() {
        return 1.5f;
    }

    public static int getDefaultPaddingValue(Context context) {
        return (int)Math.ceil(dip2px(context, 5));
    }

    /**
     * For example at density 2 the default padding is 10px, so an index 20px wide gives 40.
     */
    public static int getLeftPaddingValue(Context context, int indexWidth){
        return getDefaultPaddingValue(context) * 2 + indexWidth;
    }

    public static int getTopPaddingValue(Context context){
        return getDefaultPaddingValue(context);
    }

    public static int getRightPaddingValue(Context context, int indexWidth){
        return getDefaultPaddingValue(context) * 2 + indexWidth;
    }

    public static int getBottomPaddingValue(Context context){
        return getDefaultPaddingValue(context);
    }

    /**
     * Returns 0 for a null context or a non-positive dp value; adding 0.5 rounds to nearest, so
     * 1dp at density 1.5 gives 2.
     */
    public static int dip2px(Context context, float dpValue) {
        if(context == null || dpValue <= 0) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
