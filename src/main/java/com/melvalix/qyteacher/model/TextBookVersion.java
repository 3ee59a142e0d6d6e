/*
 * Serializable pairing of a publisher name with a list of TextBookInfo entries; the list is null
 * until set and is passed in and out by reference.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TextBookVersion implements Serializable {

    private String publishName;
    /**
     * Serializing a TextBookVersion with a non-empty list also needs the TextBookInfo elements to
     * be serializable.
     */
    private ArrayList<TextBookInfo> textBookInfos;

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public ArrayList<TextBookInfo> getTextBookInfos() {
        return textBookInfos;
    }

    public void setTextBookInfos(ArrayList<TextBookInfo> textBookInfos) {
        this.textBookInfos = textBookInfos;
    }
}
