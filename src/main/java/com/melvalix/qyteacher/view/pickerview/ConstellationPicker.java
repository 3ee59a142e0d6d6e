/*
 * OptionPicker preset with the twelve zodiac sign names, in the order listed, and its label set to
 * 座.
 */
package com.melvalix.qyteacher.view.pickerview;

import android.app.Activity;

/**
 * 星座Picker
 */
public class ConstellationPicker extends OptionPicker {

    public ConstellationPicker(Activity activity) {
        super(activity, new String[]{"水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女",
                "天秤", "天蝎", "射手", "摩羯"});
        setLabel("座");
    }
}
