/*
 * Base for bottom-strip pickers. show() builds a fresh dialog each time, with a row of 取消, title
 * and 确定 over the view the subclass returns from makeCenterView(). 取消 only closes the dialog; 确定
 * closes it and then calls onSubmit(), where the subclass reads its wheels. Title text and colours
 * are read when show() runs, so their setters must come before it to take effect.
 */
package com.melvalix.qyteacher.view.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the pickers: a dialog at the bottom of the screen with 取消, the title and 确定 over the
 * wheels the subclass builds; 确定 hands the wheels' values to the subclass, then closes.
 */
public abstract class WheelPicker {

    protected final Activity activity;
    /**
     * Replaced on every show(), so dismiss() acts on the latest dialog only.
     */
    private Dialog dialog;
    private CharSequence titleText = "";
    private int titleTextColor = Color.BLACK;
    private int cancelTextColor = Color.BLACK;
    private int submitTextColor = Color.BLACK;

    public WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(CharSequence titleText) {
        this.titleText = titleText;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setCancelTextColor(int color) {
        cancelTextColor = color;
    }

    public void setSubmitTextColor(int color) {
        submitTextColor = color;
    }

    /** The wheels; built again each time the picker is shown. */
    protected abstract View makeCenterView();

    /** Called on 确定 with the wheels as they stand. */
    protected abstract void onSubmit();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout top = new LinearLayout(activity);
        TextView cancel = button("取消", cancelTextColor);
        TextView title = button(titleText, titleTextColor);
        TextView submit = button("确定", submitTextColor);
        top.addView(cancel);
        // Zero width with weight 1 lets the title take all the space left between the two buttons.
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(submit);
        root.addView(top);
        root.addView(makeCenterView());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first still leaves the wheel views in memory, so onSubmit() can read
                // their values.
                dismiss();
                onSubmit();
            }
        });
        dialog = new Dialog(activity);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Bottom gravity plus full width and wrapped height make the dialog sit as a strip
            // along the screen's bottom edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        if (AppConfig.DEBUG_ENABLE) {
            Log.d(AppConfig.DEBUG_TAG, getClass().getSimpleName() + " shown");
        }
    }

    public void dismiss() {
        // Does nothing before the first show() or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private TextView button(CharSequence text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        // 12dp converted to pixels: at density 2.0 this gives 24px on each side.
        int pad = Math.round(12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
