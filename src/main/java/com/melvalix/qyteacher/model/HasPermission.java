/*
 * Serializable wrapper around one boolean that reads false until setHasPermission(true) is called.
 */
package com.melvalix.qyteacher.model;

import java.io.Serializable;

public class HasPermission implements Serializable {

    private boolean hasPermission;

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }
}
