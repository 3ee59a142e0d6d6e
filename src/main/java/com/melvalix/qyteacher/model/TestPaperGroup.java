/*
 * Groups one day's exam tasks under the date text they share.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Exam tasks published on one day (time is yyyy-MM-dd).
 */
public class TestPaperGroup implements Serializable {

    private String time;
    /**
     * Holds TestPaperChild tasks despite its name; null until set, so check it before iterating.
     */
    private ArrayList<TestPaperChild> question;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public ArrayList<TestPaperChild> getQuestion() {
        return question;
    }

    public void setQuestion(ArrayList<TestPaperChild> question) {
        this.question = question;
    }
}
