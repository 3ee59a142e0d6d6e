package com.aldevik.tikulibrary.common.mould;

/**
 * component : common
 * description：合成回调监听器
 */
public interface UbbCommonComposeListener {

    /**
     * 合成文件完成
     */
    void OnComposeFinish();

    /**
     * 合成文件开始
     */
    void OnComposeStart();

    /**
     * 合成文件取消
     */
    void OnComposeCancel();

    /**
     * 合成文件绘制完成
     */
    void OnComposeDrawFinish();
}
