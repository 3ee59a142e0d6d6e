/*
 * Plain bean for one function-list row, read by MainFunctionListAdapter: an icon resource id plus
 * title and description text.
 */
package com.melvalix.qyteacher.model;

/**
 * One entry of the main screen's function list.
 */
public class MainFunctionItem {

    /**
     * A drawable resource id passed straight to ImageView.setImageResource, so it must name a real
     * resource.
     */
    private int iconId;
    private String title;
    private String description;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
