/*
 * Holds a teaching class as an int id and a display name, with no logic; teamId reads 0 when
 * unset.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * 教学班
 */
public class Team implements Serializable {

    private int teamId;
    private String teamName;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
