/*
 * Wave-line marker span with an empty updateDrawState: it tags a range and leaves the paint
 * untouched.
 */
package com.aldevik.tikulibrary.example.UbbTool.Span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 波浪线类型的Span
 *
 */
public class UbbWavelineSpan extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint textPaint) {
    }
}
