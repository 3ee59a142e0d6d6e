/*
 * Checks SelectSubjectActivity in mode 3000 with three subjects placed in the User singleton, one
 * of them without a name. open passes a ConditionIndex and the mode by intent; cell renders one
 * adapter cell and reads its text. The grid is expected to show three cells, with an all-subjects
 * cell first and selected. Since cell 2 returns code YW, the subject with a null name is the one
 * left out. Reopening with the returned index and saving without a click must give back the same
 * subject.
 */
package com.melvalix.qyteacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.util.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** J7: the subject filter (mode 3000) as the study-file and test-paper lists open it. */
@RunWith(RobolectricTestRunner.class)
public class SelectSubjectActivityTest {

    /**
     * Only name and code are set; every other field keeps its default.
     */
    private static TextBookSubject subject(String name, String code) {
        TextBookSubject s = new TextBookSubject();
        s.setSubjectName(name);
        s.setSubjectCode(code);
        return s;
    }

    private static Activity open(ConditionIndex index) {
        ArrayList<TextBookSubject> subjects = new ArrayList<>();
        subjects.add(subject("数学", "SX"));
        subjects.add(subject(null, "XX"));
        subjects.add(subject("语文", "YW"));
        // The subject list is read from the User singleton rather than from the intent.
        User.getInstance().setTextBookSubject(subjects);
        // The index carries the previous choice: a fresh ConditionIndex leaves the all-subjects
        // cell selected, and a returned one restores the subject picked before.
        Intent intent = new Intent().putExtra("selected_index", index).putExtra("selected_mode", 3000);
        return Robolectric.buildActivity(SelectSubjectActivity.class, intent).setup().get();
    }

    private static String cell(GridView grid, int position) {
        // A new cell is rendered each call, so its selected state reflects the adapter's current
        // choice.
        return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
    }

    @Test
    public void pickSubjectAndSave() {
        Activity a = open(new ConditionIndex());
        GridView subjects = a.findViewById(R.id.gvSubject);
        assertEquals(View.GONE, a.findViewById(R.id.llVersion).getVisibility());
        assertEquals(3, subjects.getAdapter().getCount());
        assertEquals("全部科目", cell(subjects, 0));
        assertTrue(subjects.getAdapter().getView(0, null, subjects).isSelected());

        // Position 2 is the second named subject, YW, since position 0 is the all-subjects cell.
        subjects.performItemClick(null, 2, 2);
        assertTrue(subjects.getAdapter().getView(2, null, subjects).isSelected());
        // The title's right button saves the choice as the result and finishes.
        a.findViewById(R.id.tvTitleRight).performClick();

        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("YW", ((TextBookSubject) result.getSerializableExtra("selected_result")).getSubjectCode());
        ConditionIndex index = (ConditionIndex) result.getSerializableExtra("result_index");
        // The stored index is the grid position, 2, with the all-subjects cell counted in.
        assertEquals(2, index.getSubjectIndex());

        Activity again = open(index);
        // Saving without a click returns the subject that the passed index selects.
        again.findViewById(R.id.tvTitleRight).performClick();
        assertEquals("语文", ((TextBookSubject) shadowOf(again).getResultIntent().getSerializableExtra("selected_result")).getSubjectName());
    }
}
