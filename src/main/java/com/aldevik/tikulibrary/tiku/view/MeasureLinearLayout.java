package com.aldevik.tikulibrary.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that remembers its measured height, read while dragging a complex question's split.
 */
public class MeasureLinearLayout extends LinearLayout {
	private int viewHeight;

	public MeasureLinearLayout(Context context) {
		super(context);
	}

	public MeasureLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewHeight = getMeasuredHeight();
	}

	public int getViewHeight() {
		return viewHeight;
	}
}
