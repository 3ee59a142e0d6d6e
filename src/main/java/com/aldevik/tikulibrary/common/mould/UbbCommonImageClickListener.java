/*
 * Callback that receives the bound entity of an image when it is clicked.
 */
package com.aldevik.tikulibrary.common.mould;

import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

/**
 * component : common
 */
public interface UbbCommonImageClickListener {

    void onClick(UbbImageBoundEntity bounds);
}
