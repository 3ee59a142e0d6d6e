/*
 * Holds the pixel rectangle of one fill-in box in the composed bitmap, with the blank's id and
 * type. UbbCommonComposeUtil builds it from float positions cast to int, and no field changes
 * after construction.
 */
package com.aldevik.tikulibrary.common.model;

/**
 * Where one fill-in box sits in the composed content (pixels), with the blank's id and type.
 */
public class UbbCommonEditRangeModel {
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Filled from the input span's blank id.
     */
    private String uuid;
    private String type;

    public UbbCommonEditRangeModel(int left, int top, int right, int bottom, String uuid, String type) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.uuid = uuid;
        this.type = type;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }
}
