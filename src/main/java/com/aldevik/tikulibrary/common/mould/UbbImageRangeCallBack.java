/*
 * Single-method callback that receives a whole list of image bound entities at once.
 */
package com.aldevik.tikulibrary.common.mould;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.util.ArrayList;

/**
 * component : common
 */
public interface UbbImageRangeCallBack {
    void onImageRangeCallBack(ArrayList<UbbImageBoundEntity> imgBounds);
}
