/*
 * Nests the marking data three deep: the result holds units, each Unit holds its questions, and
 * each Question carries a position, a uuid and a type label.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The paper units of a study file with their questions, for combined marking. questionType
 * is 单选题, 多选题, 判断题, 填空题 or 简答题.
 */
public class UnitsAndQuestions implements Serializable {

    private ArrayList<Unit> units;

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
    }

    /**
     * One paper unit; unitId is an int, unlike the text ids of StudyFileDetailsChild.
     */
    public static class Unit implements Serializable {

        private int unitId;
        private String unitName;
        /**
         * Null until set, so a unit with no questions needs a null check.
         */
        private ArrayList<Question> questions;

        public int getUnitId() {
            return unitId;
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public ArrayList<Question> getQuestions() {
            return questions;
        }

        public void setQuestions(ArrayList<Question> questions) {
            this.questions = questions;
        }

        public static class Question implements Serializable {

            /**
             * Stored as given; the questions list keeps its received order and nothing here sorts
             * by pos.
             */
            private int pos;
            private String questionUuid;
            /**
             * A Chinese label rather than a code, so checks need equals on the exact text, e.g.
             * "简答题" for a short-answer question.
             */
            private String questionType;

            public int getPos() {
                return pos;
            }

            public void setPos(int pos) {
                this.pos = pos;
            }

            public String getQuestionUuid() {
                return questionUuid;
            }

            public void setQuestionUuid(String questionUuid) {
                this.questionUuid = questionUuid;
            }

            public String getQuestionType() {
                return questionType;
            }

            public void setQuestionType(String questionType) {
                this.questionType = questionType;
            }
        }
    }
}
