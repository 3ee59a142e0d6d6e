/*
 * OptionPicker preset with three options. onlyMaleAndFemale removes the last entry, 保密, and each
 * further call removes whatever entry is then last.
 */
package com.melvalix.qyteacher.view.pickerview;

import android.app.Activity;

/**
 * 性别Picker
 */
public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[]{"男", "女", "保密"});
    }
    /**
     * 只显示“男，女”
     */
    public void onlyMaleAndFemale() {
        options.remove(options.size() - 1);
    }
}
