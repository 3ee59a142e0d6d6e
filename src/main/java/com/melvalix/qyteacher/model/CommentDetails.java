/*
 * Serializable result holding three lists: CommentGridItem entries split into a not-evaluated list
 * and an evaluated list, plus MissExamItem entries that each give a user's icon and name. Both
 * nested classes are static and serializable, so the whole object can be serialized with its list
 * contents. All fields start null, and the accessors hand list references in and out without
 * copying them.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentDetails implements Serializable {

    /**
     * Both lists hold the same CommentGridItem type, so the list an item sits in is the only thing
     * that tells the two groups apart.
     */
    private ArrayList<CommentGridItem> notEvaluationList;
    private ArrayList<CommentGridItem> evaluationList;
    private ArrayList<MissExamItem> missExam;

    public ArrayList<CommentGridItem> getNotEvaluationList() {
        return notEvaluationList;
    }

    public void setNotEvaluationList(ArrayList<CommentGridItem> notEvaluationList) {
        this.notEvaluationList = notEvaluationList;
    }

    public ArrayList<CommentGridItem> getEvaluationList() {
        return evaluationList;
    }

    public void setEvaluationList(ArrayList<CommentGridItem> evaluationList) {
        this.evaluationList = evaluationList;
    }

    public ArrayList<MissExamItem> getMissExam() {
        return missExam;
    }

    public void setMissExam(ArrayList<MissExamItem> missExam) {
        this.missExam = missExam;
    }

    /**
     * Each item pairs two parties, each with an icon string and a name: the evaluated side and the
     * evaluateing side.
     */
    public static class CommentGridItem implements Serializable {

        private String evaluatedIcon;
        private String evaluatedName;
        /**
         * The evaluateing spelling appears in the field and in its getter and setter, so a rename
         * has to change all three together to keep the pair matching.
         */
        private String evaluateingIcon;
        private String evaluateingName;

        public String getEvaluatedIcon() {
            return evaluatedIcon;
        }

        public void setEvaluatedIcon(String evaluatedIcon) {
            this.evaluatedIcon = evaluatedIcon;
        }

        public String getEvaluatedName() {
            return evaluatedName;
        }

        public void setEvaluatedName(String evaluatedName) {
            this.evaluatedName = evaluatedName;
        }

        public String getEvaluateingIcon() {
            return evaluateingIcon;
        }

        public void setEvaluateingIcon(String evaluateingIcon) {
            this.evaluateingIcon = evaluateingIcon;
        }

        public String getEvaluateingName() {
            return evaluateingName;
        }

        public void setEvaluateingName(String evaluateingName) {
            this.evaluateingName = evaluateingName;
        }
    }

    /**
     * This class implements Serializable, so a CommentDetails whose missExam list holds items can
     * be serialized.
     */
    public static class MissExamItem implements Serializable {

        /**
         * Both values are plain strings that stay null until set; nothing checks that they are
         * present.
         */
        private String userIcon;
        private String userName;

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
