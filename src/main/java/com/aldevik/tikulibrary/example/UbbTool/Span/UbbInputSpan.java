/*
 * Marks a fill-in blank in text by id, type and index; the paint is left untouched, so the span
 * carries data only.
 */
package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class UbbInputSpan extends CharacterStyle implements UpdateAppearance {
    /**
     * The constructor does not fall back to this, so a null blankType stays null.
     */
    public static final String DEFAULT_TYPE = "text";//默认类型
    private String blankId;
    private String blankType;
    /**
     * Stored as given, with no range check.
     */
    private int blankIndex;

    /**
     * Goes through the setters, so a subclass that overrides them also changes what construction
     * stores.
     */
    public UbbInputSpan(String blankId, String blankType, int blankIndex) {
        super();
        setBlankId(blankId);
        setBlankType(blankType);
        setBlankIndex(blankIndex);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
    }

    public String getBlankId() {
        return blankId;
    }

    public void setBlankId(String blankId) {
        this.blankId = blankId;
    }

    public String getBlankType() {
        return blankType;
    }

    public void setBlankType(String blankType) {
        this.blankType = blankType;
    }

    public int getBlankIndex() {
        return blankIndex;
    }

    public void setBlankIndex(int blankIndex) {
        this.blankIndex = blankIndex;
    }

}
