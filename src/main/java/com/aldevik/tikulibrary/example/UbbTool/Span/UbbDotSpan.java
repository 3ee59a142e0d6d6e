/*
 * Emphasis-dot span whose updateDrawState leaves the paint unchanged, so attaching it only marks a
 * character range.
 */
package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 着重号Span
 *
 */
public class UbbDotSpan extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
