/*
 * Checks the stroke history behind the draft view and the SVG path parser. Pushed strokes are kept
 * lower-cased and joined by spaces in the source, undo moves the last one into the record, and
 * redo moves it back. The parser test checks that a repeated relative group begins where the
 * previous group ended.
 */
package com.example.svgdemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DraftRecordUtilTest {

    @Test
    public void undoAndRedoMoveStrokesBetweenSourceAndRecord() {
        DraftRecordUtil util = new DraftRecordUtil();
        util.push("M1 2 L3 4 Z");
        util.push("m5 6 l7 8 z");
        // A fragment without an m…z pair is pushed but never shows in the source below.
        util.push("l1 1");

        assertEquals("m1 2 l3 4 z m5 6 l7 8 z", util.getSource());
        assertTrue(util.undo());
        assertEquals("m1 2 l3 4 z", util.getSource());
        assertEquals("m5 6 l7 8 z", util.getRecord());
        assertTrue(util.redo());
        assertEquals("m1 2 l3 4 z m5 6 l7 8 z", util.getSource());
        // After redo the record is empty, so a second redo returns false.
        assertFalse(util.redo());
    }

    @Test
    public void pushDropsUndoneStrokes() {
        DraftRecordUtil util = new DraftRecordUtil();
        util.push("m1 z");
        util.undo();
        // Pushing after an undo clears the record, so the undone stroke can no longer be redone.
        util.push("m2 z");
        assertEquals("", util.getRecord());
        assertFalse(util.redo());
        assertEquals("", util.clean());
        assertFalse(util.undo());
    }

    @Test
    public void svgRelativeGroupsEachStartWhereThePreviousEnded() throws Exception {
        SvgPathParser parser = new SvgPathParser();
        // The relative l command repeats its 30-unit group; the expected width depends on the
        // second group starting at the end of the first.
        parser.parserPath(new ArrayList<>(Arrays.asList("M0 0 l30 0 30 0")));
        assertEquals(20f, parser.width, 0f);
        parser.parserPath(new ArrayList<>(Arrays.asList("M0 0 c0 0 0 30 0 30 0 0 0 30 0 30")));
        assertEquals(20f, parser.height, 0f);
    }
}
