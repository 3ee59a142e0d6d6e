package com.aldevik.tikulibrary.common.spanModel;

/**
 * component : common
 * description：UBB符号标志
 */
public class UbbCommonSpanTab {
    /**
     * 文本标签
     */
    public static final int TEXT_TAB = 0;

    /**
     * 上标标签
     */
    public static final int SUP_TAB = 1;

    /**
     * 下标标签
     */
    public static final int SUB_TAB = 2;

    /**
     * 图片标签
     */
    public static final int IMG_TAB = 3;

    /**
     * 点阵标签
     */
    public static final int DOT_TAB = 4;

    /**
     * 波浪线标签
     */
    public static final int WAVELINE_TAB = 5;

    /**
     * 下划线标签
     */
    public static final int UNDERLINE_TAB = 6;

    /**
     * 输入框标签
     */
    public static final int INPUT_TAB = 7;
}
