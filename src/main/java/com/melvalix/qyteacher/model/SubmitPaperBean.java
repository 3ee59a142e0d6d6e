/*
 * Holds the body of a marking submission: one score per question uuid, one file entry per marked
 * picture and a flag for whether scoring is complete. Unlike the other models it is not
 * Serializable.
 */
package com.melvalix.qyteacher.model;

import java.util.List;

/**
 * The scores and marked pictures of one paper, sent as JSON when marking is submitted.
 */
public class SubmitPaperBean {

    /**
     * False by default, so a bean built without setting it reports marking as unfinished.
     */
    private boolean scoreFinished;
    private List<QuestionsBean> questions;
    private List<FilesBean> files;

    public boolean isScoreFinished() {
        return scoreFinished;
    }

    public void setScoreFinished(boolean scoreFinished) {
        this.scoreFinished = scoreFinished;
    }

    public List<QuestionsBean> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsBean> questions) {
        this.questions = questions;
    }

    public List<FilesBean> getFiles() {
        return files;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    public static class QuestionsBean {

        private String questionUuid;
        /**
         * A double so half points fit, e.g. 2.5; it reads 0 when unset.
         */
        private double score;

        public String getQuestionUuid() {
            return questionUuid;
        }

        public void setQuestionUuid(String questionUuid) {
            this.questionUuid = questionUuid;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }
    }

    /**
     * Links a fileId to markedFileUuid, the uuid of its marked copy; both are text and null until
     * set.
     */
    public static class FilesBean {

        private String fileId;
        private String markedFileUuid;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getMarkedFileUuid() {
            return markedFileUuid;
        }

        public void setMarkedFileUuid(String markedFileUuid) {
            this.markedFileUuid = markedFileUuid;
        }
    }
}
