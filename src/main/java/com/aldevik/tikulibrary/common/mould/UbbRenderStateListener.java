package com.aldevik.tikulibrary.common.mould;

import android.graphics.Bitmap;

/**
 * component : common
 * description：自定义页面绘制监听
 */
public interface UbbRenderStateListener {
    /**
     * 页面渲染完毕
     */
    void OnRenderFinish(Bitmap bitmap);

    /**
     * 页面渲染开始
     */
    void OnRenderStart();

    /**
     * 页面渲染取消
     */
    void OnRenderCancel();
}
