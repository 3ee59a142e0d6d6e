/*
 * Serializable bean for one student's answer to a question: who answered, the answer strings, any
 * answer pictures as PaperDetail.FilesBean, and the score given.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One student's answer to a question. The whole object goes back to the server as JSON when
 * scores are submitted; userId tells whose score it is.
 */
public class Answer implements Serializable {

    private String userId;
    private String studentName;
    private String studentIcon;
    /**
     * This list stays null until setStudentAnswer is called.
     */
    private ArrayList<String> studentAnswer;
    /**
     * A primitive double, so an answer that was never scored reads 0.0 rather than null.
     */
    private double score;
    /**
     * Reuses the paper's picture type, so the source and marked picture URLs and md5s travel with
     * the answer.
     */
    private ArrayList<PaperDetail.FilesBean> files;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentIcon() {
        return studentIcon;
    }

    public void setStudentIcon(String studentIcon) {
        this.studentIcon = studentIcon;
    }

    public ArrayList<String> getStudentAnswer() {
        return studentAnswer;
    }

    public void setStudentAnswer(ArrayList<String> studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public ArrayList<PaperDetail.FilesBean> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<PaperDetail.FilesBean> files) {
        this.files = files;
    }
}
