/*
 * Holds one unit of a study file: its id, title, unitType code and the list of Data items whose
 * meaning follows that code; StudyFileDetailsGroup keeps these units in order under a catalog
 * title.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One unit of a study file. unitType: "1" knowledge summary (data[0].content is HTML),
 * "2" exam paper (data[0].url is the .xep), "3" micro-lesson videos, "4" documents.
 */
public class StudyFileDetailsChild implements Serializable {

    /**
     * id is text here, unlike the int ids of the task models.
     */
    private String id;
    private String title;
    /**
     * A String, so checks against "1" to "4" need equals rather than ==, and a null type matches
     * none of them.
     */
    private String unitType;
    /**
     * Null until set, so reading data[0] needs a null and size check first.
     */
    private ArrayList<Data> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    /**
     * One item of a unit; which fields are filled depends on the unit's type, and score is text,
     * not a number.
     */
    public static class Data implements Serializable {

        private String url;
        private String title;
        private String content;
        private String createDate;
        private String score;
        private String iconUrl;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
