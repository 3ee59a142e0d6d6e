/*
 * Serializable holder of three int indices named subject, version and volumn, each 0 until set, so
 * index 0 and an unset index look the same.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

public class ConditionIndex implements Serializable {

    /**
     * No bounds check is made, so a negative or too-large index is stored as given.
     */
    private int subjectIndex;
    private int versionIndex;
    private int volumnIndex;

    public int getSubjectIndex() {
        return subjectIndex;
    }

    public void setSubjectIndex(int subjectIndex) {
        this.subjectIndex = subjectIndex;
    }

    public int getVersionIndex() {
        return versionIndex;
    }

    public void setVersionIndex(int versionIndex) {
        this.versionIndex = versionIndex;
    }

    public int getVolumnIndex() {
        return volumnIndex;
    }

    public void setVolumnIndex(int volumnIndex) {
        this.volumnIndex = volumnIndex;
    }
}
