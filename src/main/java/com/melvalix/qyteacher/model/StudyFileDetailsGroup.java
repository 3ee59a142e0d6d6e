/*
 * Pairs a catalog title with the ordered list of units shown under it.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One catalog entry of a study file with its units.
 */
public class StudyFileDetailsGroup implements Serializable {

    private String title;
    /**
     * Null until set, so an entry without units needs a null check before iterating.
     */
    private ArrayList<StudyFileDetailsChild> units;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<StudyFileDetailsChild> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<StudyFileDetailsChild> units) {
        this.units = units;
    }
}
