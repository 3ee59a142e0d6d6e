package com.melvalix.qyteacher.modul;

import android.graphics.Bitmap;

/**
 * 渲染的过程监听器
 */
public interface RenderStateListener {
    /**
     * 渲染启动回调
     */
    public void OnRenderStart();

    /**
     * 渲染完成回调，需要操作界面时要切换到主线程进行
     */
    public void OnRenderFinish(Bitmap bitmap);

    /**
     * 渲染取消回调
     */
    public void OnRenderCancel();
}
