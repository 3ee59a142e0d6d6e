/*
 * Serializable bean describing a released app build: version string, whether the update is forced,
 * setup file location, description, release date and package size. Every field except the force
 * flag is a string.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

/**
 * 服务器发布的应用版本
 */
public class AppVersion implements Serializable {

    private String version;
    /**
     * The field is named isForce, but its accessors are isForce() and setForce(), the usual bean
     * form for a boolean.
     */
    private boolean isForce;
    private String setupFile;
    private String description;
    private String releaseDate;
    /**
     * Kept as a string, so any size unit is whatever the text carries.
     */
    private String packageSize;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public String getSetupFile() {
        return setupFile;
    }

    public void setSetupFile(String setupFile) {
        this.setupFile = setupFile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }
}
