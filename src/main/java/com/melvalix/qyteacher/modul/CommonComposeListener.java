package com.melvalix.qyteacher.modul;

/**
 * 在线合成的过程监听器
 */
public interface CommonComposeListener {
    /**
     * 在线合成启动回调
     */
    public void OnComposeStart();

    /**
     * 在线合成完成回调
     */
    public void OnComposeFinish();

    /**
     * 在线合成取消回调
     */
    public void OnComposeCancel();
}
