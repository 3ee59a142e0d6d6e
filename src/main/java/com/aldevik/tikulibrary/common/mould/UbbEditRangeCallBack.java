/*
 * Single-method callback that receives a whole list of edit range models in one call.
 */
package com.aldevik.tikulibrary.common.mould;

import com.aldevik.tikulibrary.common.model.UbbCommonEditRangeModel;

import java.util.ArrayList;

/**
 * component : common
 */
public interface  UbbEditRangeCallBack {
    void onEditRangeCallBack(ArrayList<UbbCommonEditRangeModel> commonEditRangeModels);
}
