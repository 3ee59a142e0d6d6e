/*
 * Stacks a CircularProgressBar that fills the frame with a centred TextView. The class keeps its
 * own copy of max so setProgress can forward the value to the ring and also write the rounded
 * percentage. setMax forwards max, then re-runs setProgress with the ring's current progress so
 * the text matches the new ratio.
 */
package com.melvalix.qyteacher.view.circularprogressbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A CircularProgressBar with the rate ("40%") written in its middle.
 */
public class RateTextCircularProgressBar extends FrameLayout {

    private final CircularProgressBar circularProgressBar;
    private final TextView rateText;
    private int max = 100;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circularProgressBar = new CircularProgressBar(context);
        rateText = new TextView(context);
        rateText.setGravity(Gravity.CENTER);
        rateText.setTextColor(Color.BLACK);
        addView(circularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(rateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This writes the starting "0%" text.
        setProgress(0);
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    public void setMax(int max) {
        this.max = max;
        circularProgressBar.setMax(max);
        setProgress(circularProgressBar.getProgress());
    }

    public void setProgress(int progress) {
        circularProgressBar.setProgress(progress);
        // The percentage is rounded but not clamped the way the ring's sweep is. For example, 7 of
        // 9 shows 78%, and 150 of 100 shows 150% under a full ring.
        rateText.setText((max > 0 ? Math.round(100f * progress / max) : 0) + "%");
    }

    /** @param size in pixels */
    public void setTextSize(int size) {
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextColor(int color) {
        rateText.setTextColor(color);
    }
}
