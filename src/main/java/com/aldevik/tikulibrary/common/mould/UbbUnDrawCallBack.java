/*
 * Single-method callback that receives a list of image bound entities as unDrawCollections.
 */
package com.aldevik.tikulibrary.common.mould;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.util.ArrayList;

/**
 * component : common
 */
public interface UbbUnDrawCallBack {
    void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDrawCollections);
}
