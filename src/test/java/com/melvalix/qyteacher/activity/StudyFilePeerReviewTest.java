/*
 * Tests StudyFileMutualCommentSettingActivity for task 801, and StudyFileCommentDetailsActivity
 * opened from it. start builds the setting activity before each test and waits for two row views;
 * row reads a view from a row by position and id. The first test switches row 0 on and tries to
 * save before any time is picked, then sets start two hours ahead and finish three days later
 * through the picker dialog. It confirms the summary dialog fragment and checks the reloaded row
 * and the server's peerReviewUnits. The second opens row 1's details and checks its three grids.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.CommentDetails;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.view.CMCommentDialogFragment;

import org.junit.Before;
import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


/** J12/J13: a study file's peer-review settings against the stand-in server, and the details of a unit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudyFilePeerReviewTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();
    /**
     * Set in start before each test and read by the list and row helpers.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        StudyFileChild child = new StudyFileChild();
        child.setTaskId(801);
        child.setTitle("有理数");
        activity = Robolectric.buildActivity(StudyFileMutualCommentSettingActivity.class,
                new Intent().putExtra(StudyFileMutualCommentSettingActivity.KEY_MODEL, child)).setup().get();
        // Counts laid-out row views, not adapter items, because row reads the row's views
        // directly.
        await(() -> list().getChildCount() == 2);
    }

    @Test
    public void pastStartRefusedThenPickedTimesSavedAndShownOnReload() throws Exception {
        assertEquals("3", ((TextView) activity.findViewById(R.id.tvClassMemberTotal)).getText().toString());
        row(0, R.id.ivModeToggle).performClick();
        // Saving before any time is picked is refused with a toast saying the start is earlier
        // than now.
        row(0, R.id.tvSure).performClick();
        assertEquals("互评开始时间不得早于当前时间！请重新设置。", ShadowToast.getTextOfLatestToast());

        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, 2);
        // Cloned, so adding three days to finish leaves start untouched.
        Calendar finish = (Calendar) start.clone();
        finish.add(Calendar.DAY_OF_MONTH, 3);
        row(0, R.id.tvStartTime).performClick();
        pick(start);
        row(0, R.id.tvFinishedTime).performClick();
        pick(finish);
        row(0, R.id.tvSure).performClick();
        // The summary dialog fragment only appears after an asynchronous reply, so the test polls
        // for it by tag.
        await(() -> activity.getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName()) != null);
        DialogFragment open = (DialogFragment) activity.getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName());
        // The summary counts three finished and none unfinished.
        assertEquals("当前完成 3 人，未完成 0 人", ((TextView) open.getView().findViewById(R.id.tvKeyWord)).getText().toString());
        open.getView().findViewById(R.id.tvLeft).performClick();
        // Waits for the success toast, the rows rebuilt and row 0's toggle selected, which
        // together show the reload happened.
        await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()) && list().getChildCount() == 2 && row(0, R.id.ivModeToggle).isSelected());

        // The row shows minutes only, so the seconds in start do not affect the comparison.
        String shown = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(start.getTime());
        assertEquals(shown, ((TextView) row(0, R.id.tvStartTime)).getText().toString());
        // Read under the server's monitor: the unit must be switched on, keep the finish time to
        // the minute and hold two pairs.
        synchronized (schoolServer.server()) {
            JsonObject unit = schoolServer.server().getState().getAsJsonArray("peerReviewUnits").get(0).getAsJsonObject();
            assertEquals(1, unit.get("isInterscore").getAsInt());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(finish.getTime()), unit.get("finishTime").getAsString());
            assertEquals(2, unit.getAsJsonArray("pairs").size());
        }
    }

    @Test
    public void detailsShowCommentedNotCommentedAndMissed() throws Exception {
        row(1, R.id.tvCommentDetails).performClick();
        // Row 1's details button starts the details activity, which is then built from that
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(StudyFileCommentDetailsActivity.class, next).setup().get();
        GridView commented = details.findViewById(R.id.gvCommented);
        // The commented grid fills asynchronously; the other two grids are read once it has one
        // item.
        await(() -> commented.getAdapter().getCount() == 1);
        CommentDetails.CommentGridItem done = (CommentDetails.CommentGridItem) commented.getAdapter().getItem(0);
        assertEquals("小明", done.getEvaluateingName());
        assertEquals("小红", done.getEvaluatedName());
        GridView notCommented = details.findViewById(R.id.gvNotComment);
        assertEquals("小明", ((CommentDetails.CommentGridItem) notCommented.getAdapter().getItem(0)).getEvaluatedName());
        GridView missed = details.findViewById(R.id.gvEmpty);
        // Two students appear in the missed grid.
        assertEquals(2, missed.getAdapter().getCount());
        assertEquals("小刚", ((CommentDetails.MissExamItem) missed.getAdapter().getItem(0)).getUserName());
        assertEquals("第二单元 课后测验", ((TextView) details.findViewById(R.id.tvContentName)).getText().toString());
    }

    private ListView list() {
        return activity.findViewById(R.id.list);
    }

    private View row(int position, int id) {
        return list().getChildAt(position).findViewById(id);
    }

    /** Sets the picker's wheels to the time and presses 确定, as a user would. */
    private static void pick(Calendar c) {
        // The latest dialog is taken to be the picker that the tapped time field just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        // Month is shifted by one because Calendar months start at 0; the five values go to the
        // dialog's pickers in the order collect finds them.
        int[] values = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
        int i = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) ((NumberPicker) v).setValue(values[i++]);
        }
        for (View v : views) {
            // Clicks every TextView in the dialog whose text is the confirm label.
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
        }
        // Runs the main looper's pending work so the picked time reaches the row before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Walks the view tree depth first, parent before children, and does not descend into a
     * NumberPicker, so a picker's inner views never join the list or match the label search.
     */
    private static void collect(View v, List<View> into) {
        into.add(v);
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
        }
    }
}
