/*
 * Serializable container of two WrongData lists, teamList and gradeList, which share one element
 * type. Each entry describes a question: a uuid, content, boxed Double difficulty and scoring
 * rate, a type, a complex flag with a title, answer and correct-answer string lists, and an
 * explanation. The list an entry sits in is the only thing that tells the two groups apart. Fields
 * default to null or false, and accessors hand back the stored references.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class WrongNotes implements Serializable {

    /**
     * Either list stays null until its setter runs, so callers iterating it without a check will
     * throw.
     */
    private ArrayList<WrongData> teamList;
    private ArrayList<WrongData> gradeList;

    public ArrayList<WrongData> getTeamList() {
        return teamList;
    }

    public void setTeamList(ArrayList<WrongData> teamList) {
        this.teamList = teamList;
    }

    public ArrayList<WrongData> getGradeList() {
        return gradeList;
    }

    public void setGradeList(ArrayList<WrongData> gradeList) {
        this.gradeList = gradeList;
    }

    public static class WrongData implements Serializable {

        private String questionUuid;
        private String content;
        /**
         * difficulty and scoringRate are boxed Doubles and stay null until set; unboxing a null
         * one into a double throws NullPointerException.
         */
        private Double difficulty;
        private Double scoringRate;
        private String questionType;
        /**
         * Under JavaBeans naming the getter isComplex() and setter setComplex expose a property
         * called complex, not isComplex.
         */
        private boolean isComplex;
        private String complexTitle;
        /**
         * paperAnswer and correctAnswer are separate lists; nothing here compares them or requires
         * them to be the same length.
         */
        private ArrayList<String> paperAnswer;
        private ArrayList<String> correctAnswer;
        private String explanation;

        public String getQuestionUuid() {
            return questionUuid;
        }

        public void setQuestionUuid(String questionUuid) {
            this.questionUuid = questionUuid;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public Double getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(Double difficulty) {
            this.difficulty = difficulty;
        }

        public Double getScoringRate() {
            return scoringRate;
        }

        public void setScoringRate(Double scoringRate) {
            this.scoringRate = scoringRate;
        }

        public String getQuestionType() {
            return questionType;
        }

        public void setQuestionType(String questionType) {
            this.questionType = questionType;
        }

        public boolean isComplex() {
            return isComplex;
        }

        public void setComplex(boolean complex) {
            // Assigns the field without this because the parameter name complex does not shadow
            // isComplex.
            isComplex = complex;
        }

        public String getComplexTitle() {
            return complexTitle;
        }

        public void setComplexTitle(String complexTitle) {
            this.complexTitle = complexTitle;
        }

        public ArrayList<String> getPaperAnswer() {
            return paperAnswer;
        }

        public void setPaperAnswer(ArrayList<String> paperAnswer) {
            this.paperAnswer = paperAnswer;
        }

        public ArrayList<String> getCorrectAnswer() {
            return correctAnswer;
        }

        public void setCorrectAnswer(ArrayList<String> correctAnswer) {
            this.correctAnswer = correctAnswer;
        }

        public String getExplanation() {
            return explanation;
        }

        public void setExplanation(String explanation) {
            this.explanation = explanation;
        }
    }

}
