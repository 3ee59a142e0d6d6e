/*
 * Serializable model of mutual comment settings: a totalCount plus a list of Setting entries. Each
 * entry holds a unit name and id, start and finish time strings, an isInterscore int and two
 * counts. Every Setting also keeps preStartTime, preFinishTime and preIsIntersore beside
 * startTime, finishTime and isInterscore, and nothing in this class copies values from one set to
 * the other. The fields start null or 0, and the list is passed by reference.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MutualCommentSetting implements Serializable {

    /**
     * totalCount is set on its own and is never derived from units, so it can differ from
     * units.size(); units stays null until setUnits is called.
     */
    private int totalCount;
    private ArrayList<Setting> units;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<Setting> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Setting> units) {
        this.units = units;
    }

    /**
     * Setting implements Serializable, so a MutualCommentSetting with a non-empty units list can be
     * serialized.
     */
    public static class Setting implements Serializable {

        private String unitName;
        private int unitId;
        /**
         * Times are kept as strings with no parsing or ordering check, so a finish time earlier
         * than the start time is stored as given.
         */
        private String startTime;
        private String finishTime;
        /**
         * The pre fields have no logic tying them to the current ones; setting startTime leaves
         * preStartTime unchanged.
         */
        private String preStartTime;
        private String preFinishTime;
        private int isInterscore;
        /**
         * preIsIntersore is spelled differently from isInterscore, and its getter and setter carry
         * the same spelling.
         */
        private int preIsIntersore;
        /**
         * submitCount and interscoreCount are independent ints, and nothing caps interscoreCount
         * at submitCount.
         */
        private int submitCount;
        private int interscoreCount;

        public int getSubmitCount() {
            return submitCount;
        }

        public void setSubmitCount(int submitCount) {
            this.submitCount = submitCount;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public void setFinishTime(String finishTime) {
            this.finishTime = finishTime;
        }

        public int getIsInterscore() {
            return isInterscore;
        }

        public void setIsInterscore(int isInterscore) {
            this.isInterscore = isInterscore;
        }

        public int getInterscoreCount() {
            return interscoreCount;
        }

        public void setInterscoreCount(int interscoreCount) {
            this.interscoreCount = interscoreCount;
        }

        public String getPreStartTime() {
            return preStartTime;
        }

        public void setPreStartTime(String preStartTime) {
            this.preStartTime = preStartTime;
        }

        public String getPreFinishTime() {
            return preFinishTime;
        }

        public void setPreFinishTime(String preFinishTime) {
            this.preFinishTime = preFinishTime;
        }

        public int getPreIsIntersore() {
            return preIsIntersore;
        }

        public void setPreIsIntersore(int preIsIntersore) {
            this.preIsIntersore = preIsIntersore;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public int getUnitId() {
            return unitId;
        }

        public void setUnitId(int unitId) {
            this.unitId = unitId;
        }
    }

}
