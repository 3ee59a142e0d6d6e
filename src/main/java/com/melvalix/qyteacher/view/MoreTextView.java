/*
 * Shows text that collapses to a set number of lines, with a label below it that toggles between
 * the full text and the collapsed height. Settings come from XML attributes in init, with defaults
 * of 3 lines and 12sp text. setText measures the text after a post and fixes the content view's
 * height, hiding the label when the text fits. open and close change that height, animated or at
 * once, flip isExpand and notify the ExpandListener. toggle, which the label's click calls,
 * chooses between them.
 */
package com.melvalix.qyteacher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

/**
 * 点击查看全部的文字
 * <p>1、默认行数3行，定义可以修改</p>
 * <p>2、默认收起状态</p>
 *
 */
public class MoreTextView extends LinearLayout {
	
	
	/**
	 * Both views are created in code, not inflated. contentView's height is set explicitly by
	 * setText, open and close as a multiple of its line height.
	 */
	private TextView contentView;
	private TextView expandView;
	/**
	 * Number of lines shown when collapsed.
	 */
	private int maxLine;
	
	private int defaultContentTextColor;
	private int defaultContentTextSize;
	private int defaultContentMaxLine;
	private int defaultContentLineSpace;
	
	private int contentTextColor;
	private int contentTextSize;
	
	private int defaultExpendTextColor;
	private int defaultExpendTextSize;
	
	private int expendTextColor;
	private int expendTextSize;
	private CharSequence text;
	
	private ExpandListener expandListener;
	/**
	 * Starts collapsed; setText, open and close update it.
	 */
	private boolean isExpand = false;


	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
		
	}
	
	@SuppressLint("NewApi")
	protected void init(Context context, AttributeSet attrs) {
		// The integer indexes passed to the getters below are positions in
		// R.styleable.MoreTextStyle and must match its attribute order.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreTextStyle);
		
		//默认属性
		defaultContentTextColor = 0xff000000;
		defaultContentTextSize = sp2px(getContext(), 12);
		defaultContentMaxLine = 3;
		defaultContentLineSpace = dip2px(getContext(), 2);
		
		defaultExpendTextColor = Color.parseColor("#eeeeee");
		defaultExpendTextSize = sp2px(getContext(), 12);
		
		//可拓展属性
		contentTextColor = a.getColor(4, defaultContentTextColor);
		contentTextSize = a.getDimensionPixelSize(5, defaultContentTextSize);
		maxLine = a.getInt(2, defaultContentMaxLine);
		
		expendTextColor = a.getColor(0, defaultExpendTextColor);
		expendTextSize = a.getDimensionPixelSize(1, defaultExpendTextSize);
		
		text = a.getText(3);
		// A missing text attribute becomes an empty string.
		if(text == null) {
			text = "";
		}

		// Recycled after the last read, so the TypedArray must not be used past this point.
		a.recycle();

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.LEFT);
		
		contentView = new TextView(getContext());
		expandView = new TextView(getContext());


		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the content fills the width and the
		// label wraps its text.
		addView(contentView,  -1, -2);
		int dip5 = dip2px(getContext(), 5);
		expandView.setPadding(dip5, dip5, dip5, dip5);
		expandView.setText("展开");

		LayoutParams lp = new LayoutParams(-2, -2);
		lp.setMargins(0, dip2px(getContext(), 16), 0, 0);
		addView(expandView, lp);
		
		contentView.setTextColor(contentTextColor);
		// Adds 2dp of extra spacing to each line, with a multiplier of 1.
		contentView.setLineSpacing(defaultContentLineSpace, 1);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
		
		expandView.setTextColor(expendTextColor);
		expandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, expendTextSize);
		expandView.setBackgroundResource(R.drawable.btn_onclick_gray_bg_selector);
		// Clicking the label always toggles with animation.
		expandView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle(true);
			}
		});
		// When this posted update runs, it replaces the label text set above or hides the label.
		this.setText(text, isExpand);
	
	}
	
	
	
	/**
	 * The work is posted to the UI message queue because getLineCount returns 0 until the TextView
	 * has a layout.
	 */
	public void setText(final CharSequence text, final boolean isOpen) {
		post(new Runnable() {
			
			@Override
			public void run() {
				contentView.setText(text);
				isExpand = isOpen;
				int lineHeight = contentView.getLineHeight();
				int lineCount = contentView.getLineCount();
				
				// Example: with lineHeight 40px, maxLine 3 and 5 lines, the collapsed height is
				// 120px and the expanded height is 200px. With 2 lines, the height is 80px and the
				// label is hidden.
				if(lineCount > maxLine) {
					expandView.setVisibility(View.VISIBLE);
					if(isExpand) {
						contentView.setHeight(lineCount * lineHeight);
						expandView.setText("收起");
					}else {
						contentView.setHeight(lineHeight * maxLine);
						expandView.setText("全文");
					}
				}else {
					contentView.setHeight(lineCount * lineHeight);
					expandView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void open(final boolean isUseAnimation) {
		Log.v("more text state","open");
		// Does nothing if the text fits within maxLine lines or is already expanded.
		if(contentView != null && contentView.getLineCount() > maxLine && !isExpand) {
			isExpand = true;
			expandView.setText("收起");
			int lineHeight = contentView.getLineHeight();
			
			int lineCount = contentView.getLineCount();
			
			final int start = contentView.getHeight();
			final int end = (int) Math.ceil(lineHeight * lineCount);
			
			// The listener hears the new state before the height changes.
			if(expandListener != null) {
				expandListener.expand(isExpand);
			}
			if(isUseAnimation) {
				// Example: start 120 and end 200 give a distance of 80. At interpolatedTime 0.5
				// the height is 160, and it reaches 200 after 100ms.
				final int distance = Math.abs(end - start);
				contentView.clearAnimation();
				Animation animation = new Animation() {
					
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						contentView.setHeight((int) Math.ceil(start + distance * interpolatedTime));
					}
				};
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setDuration(100);
				contentView.startAnimation(animation);
			}else {
				contentView.setHeight(end);
			}
		}
	}
	
	public void close(final boolean isUseAnimation) {
		Log.v("more text state","close");
		// Mirrors open: acts only on overflowing text that is currently expanded.
		if(contentView != null && contentView.getLineCount() > maxLine && isExpand) {
			isExpand = false;
			expandView.setText("全文");
			int lineHeight = contentView.getLineHeight();
			final int start = contentView.getHeight();
			final int end = lineHeight*maxLine;
			if(expandListener != null) {
				expandListener.expand(isExpand);
			}
			if(isUseAnimation) {
				// The distance is negative so the height shrinks. Start 200 and end 120 give -80,
				// and at interpolatedTime 0.5 the height is 160.
				final int distance = Math.abs(start - end) * -1;
				contentView.clearAnimation();
				Animation animation = new Animation() {
					
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						contentView.setHeight((int) Math.ceil(start + distance * interpolatedTime));
					}
				};
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setDuration(100);
				contentView.startAnimation(animation);
			}else {
				contentView.setHeight(end);
			}
		}
	}
	
	public void toggle(boolean isUseAnimation) {
		if(isExpand) {
			close(isUseAnimation);
		}else {
			open(isUseAnimation);
		}
	}
	
	public TextView getTextView() {
		return contentView;
	}
	
	public void setTextColor(int color) {
		contentTextColor = color;
		contentView.setTextColor(contentTextColor);
	}
	
	/**
	 * Size is in pixels. The height set by setText, open or close is not recomputed here.
	 */
	public void setTextSize(int size) {
		contentTextSize = size;
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
	}
	
	public void setExpendTextColor(int color) {
		expendTextColor = color;
		expandView.setTextColor(expendTextColor);
	}
	
	public void setExpendTextSize(int size) {
		expendTextSize = size;
		expandView.setTextSize(TypedValue.COMPLEX_UNIT_PX, expendTextSize);
	}
	
	public  int dip2px(Context context, float dipValue){ 
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 rounds to the nearest pixel. For example, 5dp at density 1.5 is 7.5 + 0.5 =
        // 8px.
        return (int) (dipValue * scale + 0.5f);  
    }  

	public  int sp2px(Context context, float spValue) {  
        final float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;  
        // scaledDensity includes the user's font scale. For example, 12sp at 3.0 is 36 + 0.5,
        // which truncates to 36px.
        return (int) (spValue * scaledDensity + 0.5f);  
    }  
	
	public void setExpandListener(ExpandListener expandLis) {
		// null is ignored, so once a listener is set it cannot be removed.
		if(expandLis != null) {
			expandListener = expandLis;
		}
	}

	public interface ExpandListener {
		/**
		 * @param isExpand <p>true是展开<br></p>
		 *                    <p>false是收起</p>
		 */
		public void expand(boolean isExpand);
	}

}
