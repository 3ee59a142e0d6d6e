/*
 * Serializable bean pairing a grade's name with its list of Team classes. The list has no default
 * and stays null until setTeamList is called.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 年级及其教学班
 */
public class Grade implements Serializable {

    private String gradeName;
    private ArrayList<Team> teamList;

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public ArrayList<Team> getTeamList() {
        return teamList;
    }

    public void setTeamList(ArrayList<Team> teamList) {
        this.teamList = teamList;
    }
}
