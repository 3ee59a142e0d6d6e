package com.melvalix.qyteacher.model;

/**
 * Where numbering stands while XepDataUtil walks the questions: the running index (every item) and
 * number (graded questions only).
 */
public class XepSequenceModel {
    private int index;
    private int num;

    public XepSequenceModel(int index, int num) {
        this.index = index;
        this.num = num;
    }

    public int getIndex() {
        return index;
    }

    public int getNum() {
        return num;
    }
}
