package com.aldevik.tikulibrary.common.model;

/**
 * The text typed into one fill-in box, keyed by the box id. Stored as JSON, so the field names are the keys.
 */
public class UbbEditContentRecoveryModel {
    private String id;
    private String content;

    public UbbEditContentRecoveryModel() {
    }

    public UbbEditContentRecoveryModel(String id, String content) {
        this.id = id;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
