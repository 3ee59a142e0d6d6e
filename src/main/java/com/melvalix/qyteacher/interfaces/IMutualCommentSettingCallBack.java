/*
 * Callbacks a listener implements to react to actions on one MutualCommentSetting.Setting item,
 * which each method receives.
 */
package com.melvalix.qyteacher.interfaces;

import com.melvalix.qyteacher.model.MutualCommentSetting;

public interface IMutualCommentSettingCallBack {

    /**
     * checked carries the switch's new state.
     */
    void onSwitchToggle(MutualCommentSetting.Setting item, boolean checked);

    void onStarTime(MutualCommentSetting.Setting item);

    void onFinishedTime(MutualCommentSetting.Setting item);

    void onSure(MutualCommentSetting.Setting item);

    void onMutualCommentDetails(MutualCommentSetting.Setting item);

}
