/*
 * Callback that hands over the list of image bound entries that were not drawn.
 */
package com.melvalix.qyteacher.modul;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.util.ArrayList;

/**
 * 获取未画图片信息回调
 */
public interface UnDrawCallBack {
    public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDrawArray);
}
