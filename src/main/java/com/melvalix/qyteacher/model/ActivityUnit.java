package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * One unit of a learning plan in the activity-situation unit strip.
 */
public class ActivityUnit implements Serializable {

    private int unitId;
    private String unitName;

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
}
