/*
 * Converts dp and sp to pixels using the context's display metrics and reads the window and status
 * bar heights of an activity. Conversions round to the nearest pixel by adding 0.5 before
 * truncating.
 */
package com.aldevik.common.commutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px; for negative input the
        // cast truncates toward zero, so -1 dp at density 2 gives -1.5, then -1.
        return (int) (dpValue * scale + 0.5f);
    }

    /** sp 转 px */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, so the result follows the user's font size setting as well as screen
        // density.
        return (int) (spValue * fontScale + 0.5f);
    }

    /** 窗口高度（px） */
    public static int getWindowHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Height of the default display in pixels, not of the activity's own layout.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /** 状态栏高度（px） */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The visible frame's top is the status bar height once the window is laid out; it is 0
        // before layout or when no bar is shown.
        if (frame.top > 0) {
            return frame.top;
        }
        // Falls back to the system status_bar_height dimension, and to 0 when that resource cannot
        // be found.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
