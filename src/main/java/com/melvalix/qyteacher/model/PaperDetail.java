/*
 * Serializable bean for one student's paper: a list of per-question answers and a list of answer
 * pictures, both held as static nested beans. AnswersBean pairs the student's answer strings and
 * score with the question's correct answer and full score. FilesBean pairs a source picture with
 * its marked copy, each described by URL and md5. Answer reuses FilesBean for its pictures, so
 * both beans share one picture shape.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One student's paper: an answer per question and the answer pictures. questionType is
 * 单选题, 多选题, 判断题, 填空题 or 简答题. A picture's markedFile* fields describe the marked copy.
 */
public class PaperDetail implements Serializable {

    private ArrayList<AnswersBean> answers;
    private ArrayList<FilesBean> files;

    public ArrayList<AnswersBean> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<AnswersBean> answers) {
        this.answers = answers;
    }

    public ArrayList<FilesBean> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<FilesBean> files) {
        this.files = files;
    }

    public static class AnswersBean implements Serializable {

        private String questionUuid;
        /**
         * Stored on its own, apart from the entry's place in the answers list.
         */
        private int pos;
        /**
         * The class comment lists five Chinese type names for this field. Because it is a String,
         * checks against it need equals with the exact text.
         */
        private String questionType;
        /**
         * score and correctScore are both doubles, so a half point such as 2.5 out of 5.0 fits.
         */
        private double score;
        private double correctScore;
        /**
         * The student's answer and the correct answer are lists with no default, so each is null
         * until its setter runs.
         */
        private ArrayList<String> answer;
        private ArrayList<String> correctAnswer;

        public String getQuestionUuid() {
            return questionUuid;
        }

        public void setQuestionUuid(String questionUuid) {
            this.questionUuid = questionUuid;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getCorrectScore() {
            return correctScore;
        }

        public void setCorrectScore(double correctScore) {
            this.correctScore = correctScore;
        }

        public ArrayList<String> getAnswer() {
            return answer;
        }

        public void setAnswer(ArrayList<String> answer) {
            this.answer = answer;
        }

        public ArrayList<String> getCorrectAnswer() {
            return correctAnswer;
        }

        public void setCorrectAnswer(ArrayList<String> correctAnswer) {
            this.correctAnswer = correctAnswer;
        }
    }

    public static class FilesBean implements Serializable {

        /**
         * fileId names the picture. The source* pair describes the original picture, and the
         * marked* trio describes the marked copy named in the class comment; only the marked copy
         * carries a uuid.
         */
        private String fileId;
        private String sourceFileUrl;
        private String sourceFileMd5;
        private String markedFileUrl;
        private String markedFileMd5;
        private String markedFileUuid;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getSourceFileUrl() {
            return sourceFileUrl;
        }

        public void setSourceFileUrl(String sourceFileUrl) {
            this.sourceFileUrl = sourceFileUrl;
        }

        public String getSourceFileMd5() {
            return sourceFileMd5;
        }

        public void setSourceFileMd5(String sourceFileMd5) {
            this.sourceFileMd5 = sourceFileMd5;
        }

        public String getMarkedFileUrl() {
            return markedFileUrl;
        }

        public void setMarkedFileUrl(String markedFileUrl) {
            this.markedFileUrl = markedFileUrl;
        }

        public String getMarkedFileMd5() {
            return markedFileMd5;
        }

        public void setMarkedFileMd5(String markedFileMd5) {
            this.markedFileMd5 = markedFileMd5;
        }

        public String getMarkedFileUuid() {
            return markedFileUuid;
        }

        public void setMarkedFileUuid(String markedFileUuid) {
            this.markedFileUuid = markedFileUuid;
        }
    }
}
