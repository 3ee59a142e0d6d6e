/*
 * Opens the wrong-notes screen for one paper while the local school server rule runs. It then
 * checks which question ids the list shows in four places: the whole class, each of the four
 * rate-band buttons, and the grade view. Last, it checks that tapping a row starts
 * TKResolutionActivity. The list is read through its adapter, so every expected id depends on the
 * data behind SchoolServerRule.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.google.gson.Gson;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.TestPaperChild;
import com.melvalix.qyteacher.model.WrongNotes;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;


/** J23: a paper's wrong questions for the class and the grade, by scoring-rate band; a row opens the question. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WrongNotesActivityTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    /**
     * Collects the question uuids of the adapter's rows, in adapter order, as a list string such
     * as "[q1, q2]", so a whole band is checked in one assertEquals. Every item must be a
     * WrongNotes.WrongData, or the cast throws.
     */
    private static String uuids(ListView list) {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((WrongNotes.WrongData) list.getAdapter().getItem(i)).getQuestionUuid());
        }
        return ids.toString();
    }

    @Test
    public void rateBandsShowOnlyTheirQuestions() throws Exception {
        TestPaperChild paper = new Gson().fromJson("{taskId:501,relateId:101,title:'七年级数学单元测验',"
                + "subjectName:'数学',teamName:'初一(1)班'}", TestPaperChild.class);
        WrongNotesActivity a = Robolectric.buildActivity(WrongNotesActivity.class,
                new Intent().putExtra("data_key", paper)).setup().get();
        ListView list = a.findViewById(R.id.list);
        // Loading ends after setup returns, so every assertion waits for all six rows first.
        await(() -> list.getAdapter().getCount() == 6);
        assertEquals("[q1, q2, q3, q4, q5, q7]", uuids(list));
        // q5 lies above every band: its badge keeps the layout's background
        assertNotNull(list.getAdapter().getView(4, null, list).findViewById(R.id.tvAccuracyTitle).getBackground());

        // Expected rows for each band, paired by index with the buttons in ids. q3 and q7 share
        // the last band, and q5 appears in none of them.
        String[] bands = {"[q2]", "[q1]", "[q4]", "[q3, q7]"};
        int[] ids = {R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // The condition is true at once, so this gives the list only one pass through await
            // before it is read.
            await(() -> true);
            assertEquals(bands[i], uuids(list));
        }
        // The grade view changes the rows, not just the filter: q6 appears, q1 and q2 drop out,
        // and the band chosen last no longer applies.
        a.findViewById(R.id.rlGradeWrongNotes).performClick();
        await(() -> true);
        assertEquals("[q3, q4, q5, q6, q7]", uuids(list));

        // Position 1 of the grade list is q4. The viewer's start is read from the application's
        // queue of started activities.
        shadowOf(list).performItemClick(1);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TKResolutionActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
