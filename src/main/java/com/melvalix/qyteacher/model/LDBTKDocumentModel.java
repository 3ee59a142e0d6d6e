package com.melvalix.qyteacher.model;

import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * A question package (document.json of a .xep) as XepDataUtil reads it: paper id and title, the
 * questions in order, and the time limit the caller asked for.
 */
public class LDBTKDocumentModel {
    private String paperId;
    private String paperTitle;
    private int litmitTime;
    private ArrayList<TKQuestionInterface> quesetions;

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPaperTitle() {
        return paperTitle;
    }

    public void setPaperTitle(String paperTitle) {
        this.paperTitle = paperTitle;
    }

    public int getLitmitTime() {
        return litmitTime;
    }

    public void setLitmitTime(int litmitTime) {
        this.litmitTime = litmitTime;
    }

    public ArrayList<TKQuestionInterface> getQuesetions() {
        return quesetions;
    }

    public void setQuesetions(ArrayList<TKQuestionInterface> quesetions) {
        this.quesetions = quesetions;
    }
}
