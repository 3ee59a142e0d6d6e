/*
 * Custom view that hands content, layout and drawing to a UbbTypesettingUtil created in init.
 * onMeasure lays the content out at the measured width and, unless the height is exact, uses the
 * laid-out content height; onDraw fills the background and lets the typesetter draw. A touch on an
 * image's bounds passes that image's local path to the click listener on UP. Setters that can
 * change the content height request layout as well as a redraw; colour setters only redraw.
 */
package com.aldevik.tikulibrary.example.UbbTool.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Constant.UbbConstant;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbTypesettingUtil;

public class UbbView extends View {
	private UbbTypesettingUtil mTypesettingUtil;
	private String mContent;
	/**
	 * Values from the last onMeasure; both are 0 until the first pass, and getViewWidth and
	 * getViewHeight return them as they stand.
	 */
	private int viewWidth, viewHeight, viewHeightMode;
	private int bgColor = Color.TRANSPARENT;
	private UbbImageClickListener mUbbImageClickListener = null;

	public UbbView(Context context) {
		this(context, null);
	}

	public UbbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public UbbView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		// 按当前宽度对内容进行排版
		mTypesettingUtil.getTextIfon(0f, 0f, viewWidth);
		// EXACTLY keeps the parent's size; AT_MOST and UNSPECIFIED use the content height from the
		// layout at this width, rounded up, so 120.2 becomes 121.
		switch (viewHeightMode) {
		case MeasureSpec.EXACTLY:
			break;
		case MeasureSpec.AT_MOST:
		case MeasureSpec.UNSPECIFIED:
			viewHeight = (int) Math.ceil(mTypesettingUtil.getContentHeight());// 向上取整
			break;
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(bgColor);
		mTypesettingUtil.draw(canvas);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 先拦截点击事件，在处理能否点击
		boolean istake = true;
		// Only DOWN and UP are hit-tested; every other action, such as MOVE, returns true.
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			UbbImageBoundEntity tagImageBound = mTypesettingUtil.isInBound(upX,
					upY);
			if (tagImageBound != null && tagImageBound.getImageSource() != null) {
				// A DOWN on an image is consumed so the view receives the rest of the gesture; the
				// click fires only on UP and reports getLocalUrl, not the source checked above.
				if (event.getAction() != MotionEvent.ACTION_DOWN
						&& mUbbImageClickListener != null)
					mUbbImageClickListener.onClick(tagImageBound.getLocalUrl());
			} else {
				// A DOWN outside any image returns false, so this view gets no further events from
				// that gesture.
				istake = false;
			}
		}
		return istake;
	}

	private void init(Context context, AttributeSet attrs) {
		mTypesettingUtil = new UbbTypesettingUtil(UbbConstant.TextAttribute.DEFAULT_TEXTCOLOR,
				UbbConstant.TextAttribute.DEFAULT_TEXTSIZE);
		// Without attributes, as with the one-argument constructor, only the defaults passed to
		// the typesetter and a transparent background apply.
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
					R.styleable.UbbView);
			bgColor = mTypedArray.getColor(R.styleable.UbbView_bgColor,
					Color.TRANSPARENT);
			mTypesettingUtil.setFontColor(mTypedArray.getColor(
					R.styleable.UbbView_fontColor,
					UbbConstant.TextAttribute.DEFAULT_TEXTCOLOR));
			mTypesettingUtil
					.setFontSize(mTypedArray.getDimension(
							R.styleable.UbbView_fontSize,
							UbbConstant.TextAttribute.DEFAULT_TEXTSIZE));
			mTypesettingUtil.setLinePaddingTop(mTypedArray.getDimension(
					R.styleable.UbbView_linePaddingTop, 0f));
			mTypesettingUtil.setLinePaddingBottom(mTypedArray.getDimension(
					R.styleable.UbbView_linePaddingBottom, 0f));
			mTypesettingUtil.setMarginOfEQ(mTypedArray.getDimension(
					R.styleable.UbbView_marginOfEQ,
					UbbConstant.Margin.EQ));
			mTypesettingUtil.setMarginOfLatex(mTypedArray.getDimension(
					R.styleable.UbbView_marginOfLatex,
					UbbConstant.Margin.LATEX));
			mContent = mTypedArray.getString(R.styleable.UbbView_text);
			// Content is skipped in the layout editor's preview, where isInEditMode is true.
			if (!isInEditMode() && mContent != null)
				mTypesettingUtil.setContent(mContent);
			mTypedArray.recycle();
		}
	}

	public void setText(String message) {
		// Null or empty text is ignored and the old content stays.
		if (message != null && !TextUtils.isEmpty(message)) {
			// The same text only redraws; new text also triggers a new layout, since the measured
			// height depends on the content.
			if (mContent != null && message.equals(mContent)) {
				invalidate();
			} else {
				mContent = message;
				this.setDrawingCacheEnabled(false);
				mTypesettingUtil.setContent(mContent);
				requestLayout();
				invalidate();
			}
		}
	}

	public void setText(Spanned message) {
		if (message != null && !TextUtils.isEmpty(message.toString())) {
			String cContent = message.toString();
			// mContent keeps the plain string while the typesetter gets the Spanned itself; a
			// Spanned whose text equals the current content only redraws, so its spans are not
			// passed on.
			if (mContent != null && cContent.equals(mContent)) {
				invalidate();
			} else {
				mContent = message.toString();
				this.setDrawingCacheEnabled(false);
				mTypesettingUtil.setContent(message);
				requestLayout();
				invalidate();
			}
		}
	}

	public String getText() {
		return mContent != null ? mContent : null;
	}

	/**
	 * 设置View背景颜色
	 * 
	 * @param bgColor
	 *            背景颜色
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
		invalidate();
	}

	/**
	 * 设置字体颜色
	 * 
	 */
	public void setFontColor(int fontColor) {
		mTypesettingUtil.setFontColor(fontColor);
		invalidate();
	}

	public int getFontColor() {
		return mTypesettingUtil.getFontColor();
	}

	public void setFontSize(float fontSize) {
		mTypesettingUtil.setFontSize(fontSize);
		// Font size, paddings and margins feed the layout, so these setters request a new measure
		// as well as a redraw.
		requestLayout();
		invalidate();
	}

	public float getFontSize() {
		return mTypesettingUtil.getFontSize();
	}

	public float getLinePaddingTop() {
		return mTypesettingUtil.getLinePaddingTop();
	}

	public void setLinePaddingTop(float linePaddingTop) {
		mTypesettingUtil.setLinePaddingTop(linePaddingTop);
		requestLayout();
		invalidate();
	}

	public float getLinePaddingBottom() {
		return mTypesettingUtil.getLinePaddingBottom();
	}

	public void setLinePaddingBottom(float linePaddingBottom) {
		mTypesettingUtil.setLinePaddingBottom(linePaddingBottom);
		requestLayout();
		invalidate();
	}

	public float getMarginOfEQ() {
		return mTypesettingUtil.getMarginOfEQ();
	}

	public void setMarginOfEQ(float marginOfEQ) {
		mTypesettingUtil.setMarginOfEQ(marginOfEQ);
		requestLayout();
		invalidate();
	}

	public float getMarginOfLatex() {
		return mTypesettingUtil.getMarginOfLatex();
	}

	public void setMarginOfLatex(float marginOfLatex) {
		mTypesettingUtil.setMarginOfLatex(marginOfLatex);
		requestLayout();
		invalidate();
	}

	public void setOnUbbImageClickListener(
			UbbImageClickListener mUbbImageClickListener) {
		// A null listener turns off click callbacks, but touches on images are still consumed.
		this.mUbbImageClickListener = mUbbImageClickListener;
	}

	public int getViewWidth() {
		return viewWidth;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Receives the tapped image's local path, taken from getLocalUrl.
	 */
	public interface UbbImageClickListener {
		void onClick(String source);
	}
}
