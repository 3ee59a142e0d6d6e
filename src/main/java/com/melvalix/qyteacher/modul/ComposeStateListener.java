package com.melvalix.qyteacher.modul;

import android.graphics.Bitmap;

/**
 * 在线合成的过程监听器
 */
public interface ComposeStateListener {
    /**
     * 在线合成启动回调
     */
    public void OnComposeStart();

    /**
     * 在线合成完成回调，需要操作界面时要切换到主线程进行
     *
     * @param resultBitmap 合成完成后的位图
     */
    public void OnComposeFinish(Bitmap resultBitmap);

    /**
     * 在线合成取消回调
     */
    public void OnComposeCancel();
}
