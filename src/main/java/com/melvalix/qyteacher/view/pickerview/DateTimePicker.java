/*
 * A picker on WheelPicker that keeps the chosen date and time in five fields and builds five
 * NumberPicker wheels from them in makeCenterView. On submit it copies the wheel values back into
 * the fields and passes them as zero-padded strings to the listener. Values given to
 * setSelectedItem reach the wheels only when makeCenterView builds them. The day wheel's maximum
 * is recomputed whenever the year or month wheel changes.
 */
package com.melvalix.qyteacher.view.pickerview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间Picker: wheels for year, month, day, hour and minute (the day wheel follows the month);
 * 确定 hands them to the listener as "2024", "03", "05", "09", "05".
 */
public class DateTimePicker extends WheelPicker {

    private int year, month, day, hour, minute;
    private NumberPicker[] wheels;
    private OnYearMonthDayTimePickListener listener;

    /** mode 0: year, month, day, hour and minute (the only mode the screens use). */
    public DateTimePicker(Activity activity, int mode) {
        super(activity);
        Calendar now = Calendar.getInstance();
        // Calendar counts months from 0, hence the +1 to match setSelectedItem.
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /** month counts from 1. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected View makeCenterView() {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        // The year wheel spans ten years either side of the current year, widened to include the
        // selected year. For a current year Y and a selected year Y-30, the range is Y-30 to Y+10.
        wheels = new NumberPicker[]{
                wheel(row, Math.min(year, thisYear - 10), Math.max(year, thisYear + 10), year, "年"),
                wheel(row, 1, 12, month, "月"),
                wheel(row, 1, daysIn(year, month), day, "日"),
                wheel(row, 0, 23, hour, "时"),
                wheel(row, 0, 59, minute, "分")};
        NumberPicker.OnValueChangeListener follow = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // When the maximum shrinks, for example from 31 to 30, NumberPicker lowers a
                // larger day value to the new maximum.
                wheels[2].setMaxValue(daysIn(wheels[0].getValue(), wheels[1].getValue()));
            }
        };
        wheels[0].setOnValueChangedListener(follow);
        wheels[1].setOnValueChangedListener(follow);
        return row;
    }

    @Override
    protected void onSubmit() {
        setSelectedItem(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(),
                wheels[3].getValue(), wheels[4].getValue());
        if (listener != null) {
            listener.onDateTimePicked(String.valueOf(year), two(month), two(day), two(hour), two(minute));
        }
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value, String unit) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        // The start value is clamped into range, so a stored day of 31 shows as 30 in a 30-day
        // month.
        wheel.setValue(Math.max(min, Math.min(max, value)));
        // Blocking descendant focus keeps the wheel's text field from taking focus and opening the
        // keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return two(value);
            }
        });
        TextView label = new TextView(activity);
        label.setText(unit);
        row.addView(wheel);
        row.addView(label);
        return wheel;
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the current time fields so only the given year and month decide the
        // length, and month goes back to Calendar's 0-based count. For example, February of a leap
        // year gives 29.
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static String two(int value) {
        // Locale.US keeps ASCII digits whatever the device locale; 5 gives "05".
        return String.format(Locale.US, "%02d", value);
    }

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }
}
