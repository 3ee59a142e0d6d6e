/*
 * Underline marker span; its updateDrawState changes nothing, so it tags a range without altering
 * how the text draws.
 */
package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 下划线类型的Span
 *
 */
public class UbbUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
