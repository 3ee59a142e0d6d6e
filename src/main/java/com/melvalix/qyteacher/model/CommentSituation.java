/*
 * Serializable holder of six int values, each with one getter and one setter. Every field defaults
 * to 0, so an unset value looks the same as one explicitly set to 0.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

public class CommentSituation implements Serializable {

    /**
     * The class enforces no relation between these counts; for example, nothing checks that they
     * add up to a total.
     */
    private int interscore;
    private int notInterscore;
    private int missExam;
    private int inEmpty;
    private int inExam;
    /**
     * isFirst is an int, not a boolean, and any int value is stored as given.
     */
    private int isFirst;

    public int getNotInterscore() {
        return notInterscore;
    }

    public void setNotInterscore(int notInterscore) {
        this.notInterscore = notInterscore;
    }

    public int getMissExam() {
        return missExam;
    }

    public void setMissExam(int missExam) {
        this.missExam = missExam;
    }

    public int getInEmpty() {
        return inEmpty;
    }

    public void setInEmpty(int inEmpty) {
        this.inEmpty = inEmpty;
    }

    public int getInExam() {
        return inExam;
    }

    public void setInExam(int inExam) {
        this.inExam = inExam;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getInterscore() {
        return interscore;
    }

    public void setInterscore(int interscore) {
        this.interscore = interscore;
    }
}
