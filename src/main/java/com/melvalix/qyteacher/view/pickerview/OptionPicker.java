/*
 * Shows one NumberPicker wheel inside WheelPicker's bottom dialog, listing each option with the
 * label appended to it. The index set beforehand picks the starting row. On 确定 the wheel's row is
 * stored back into selectedIndex and reported, with its option text, to the listener, so a later
 * show() starts on the last choice.
 */
package com.melvalix.qyteacher.view.pickerview;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 单项选择Picker: one wheel over the options (each shown with the label after it); 确定 hands the
 * chosen index and option to the listener.
 */
public class OptionPicker extends WheelPicker {

    /**
     * Copied out of the constructor's array, so later changes to that array don't reach the wheel.
     */
    protected ArrayList<String> options;
    private String label = "";
    private int selectedIndex;
    private NumberPicker wheel;
    private OnOptionPickListener listener;

    public OptionPicker(Activity activity, String[] options) {
        super(activity);
        this.options = new ArrayList<String>(Arrays.asList(options));
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        String[] shown = new String[options.size()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = options.get(i) + label;
        }
        wheel = new NumberPicker(activity);
        wheel.setDisplayedValues(shown);
        wheel.setMinValue(0);
        wheel.setMaxValue(shown.length - 1);
        // Clamps the stored index into the row range: with three options, 7 becomes 2 and -1
        // becomes 0.
        wheel.setValue(Math.max(0, Math.min(selectedIndex, shown.length - 1)));
        // Set after the range setters, because setMaxValue recomputes wrapping itself and would
        // undo an earlier call.
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return wheel;
    }

    @Override
    protected void onSubmit() {
        selectedIndex = wheel.getValue();
        if (listener != null) {
            listener.onOptionPicked(selectedIndex, options.get(selectedIndex));
        }
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index, String item);
    }
}
