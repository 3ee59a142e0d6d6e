/*
 * Robolectric tests cover the marking screens against the fake school server, with native graphics
 * so the graffiti view can really draw. Each test opens a screen through open, which puts a
 * TestPaperChild with a task id and class id into the intent. It then uses await to let replies
 * and worker posts arrive before checking grids, text views, toasts and the server's stored JSON.
 * The first test follows summary, then a student's paper, then submission and back to the summary.
 * The others check the peer-marking time rules with a server refusal, and the comment-detail
 * groups. Helpers read grid cells through adapter getView, set the wheels of a date-time picker
 * and inject a touch stroke.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.TestPaperChild;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.graffiti.GraffitiView;

/** Marking a test paper (J20–J22): the class summary, one student's paper, peer marking and its details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestPaperMarkingTest {

    /**
     * The rule owns the fake server; sheet reads its stored marking records.
     */
    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    @Test
    public void markingAStudentAndSubmittingMovesThemToReadWithTheNewTotal() throws Exception {
        // This is the summary for task 501 in class 101; one student is already marked when it
        // loads.
        Activity summary = open(TestPaperSummaryActivity.class, TestPaperSummaryActivity.KEY_MODEL, 501, 101);
        await(() -> text(summary, R.id.class_member_read).equals("1"));
        assertEquals(List.of("小红", "小刚"), names(summary, R.id.nsgv_not_read));
        click((GridView) summary.findViewById(R.id.nsgv_not_read), 0);
        Intent started = shadowOf(summary).getNextStartedActivityForResult().intent;
        // Robolectric only records the started activity, so the test builds ExamPaperActivity from
        // the captured intent itself and later hands RESULT_OK back with that same intent.
        Activity paper = Robolectric.buildActivity(ExamPaperActivity.class, started).setup().get();
        await(() -> text(paper, R.id.tv_user_name).equals("小红"));
        assertEquals("总分 23.0", text(paper, R.id.tv_user_score_total));

        // question 5 (short answer, full 10): 8 becomes 9; a 2-digit score over the full mark is refused
        click((GridView) paper.findViewById(R.id.grid_question_score), 4);
        // Cell 4 in the score grid is question 5, which starts at 8.0.
        assertEquals("8.0", text(paper, R.id.tv_question_score));
        // Three deletes empty the three-character score text before new digits are typed.
        for (int i = 0; i < 3; i++) paper.findViewById(R.id.img_question_score_delete).performClick();
        paper.findViewById(R.id.number_9).performClick();
        paper.findViewById(R.id.number_9).performClick();
        // The first 9 is accepted; the second would make 99, above the full mark of 10, so it is
        // refused and 9 stays.
        assertEquals("评分超出此题满分：10.0，请重新打分", ShadowToast.getTextOfLatestToast());
        // The total becomes 23.0 − 8 + 9 = 24.0.
        assertEquals("总分 24.0", text(paper, R.id.tv_user_score_total));

        // mark the answer photo, then go on to the next student: the changes are submitted first
        ViewGroup cards = paper.findViewById(R.id.card_container);
        // The second card is the answer photo; opening it loads one image view into img_container
        // and shows the edit button, which the await waits for.
        cards.getChildAt(1).performClick();
        ViewGroup image = paper.findViewById(R.id.img_container);
        await(() -> image.getChildCount() == 1 && paper.findViewById(R.id.edit_pic).getVisibility() == View.VISIBLE);
        draw((GraffitiView) image.getChildAt(0));
        // Moving to the next student submits the current student's marks first. The server record
        // for user 2002 then has scoreFinished set and a marked file uuid that differs from the
        // source photo's uuid.
        paper.findViewById(R.id.ivNextItem).performClick();
        await(() -> text(paper, R.id.tv_user_name).equals("小刚"));
        JsonObject marked = sheet("examMarked", 2002);
        assertTrue(marked.get("scoreFinished").getAsBoolean());
        String uuid = marked.getAsJsonArray("files").get(0).getAsJsonObject().get("markedFileUuid").getAsString();
        assertFalse(uuid.equals(sheet("examAnswerFiles", 2002).get("source").getAsString()));

        // the last student: submit from the title bar, confirming the whole paper is marked
        paper.findViewById(R.id.submit).performClick();
        // Confirming that the whole paper is marked submits it and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        await(paper::isFinishing);
        // Handing the result back makes the summary reload: all three students are now marked, the
        // unmarked grid is empty, and the second marked cell shows the new 24.0 total.
        shadowOf(summary).receiveResult(started, Activity.RESULT_OK, null);
        await(() -> text(summary, R.id.class_member_read).equals("3"));
        assertEquals(List.of("小明", "小红", "小刚"), names(summary, R.id.nsgv_read));
        assertEquals(0, ((GridView) summary.findViewById(R.id.nsgv_not_read)).getAdapter().getCount());
        View red = ((GridView) summary.findViewById(R.id.nsgv_read)).getAdapter().getView(1, null, null);
        assertEquals("24.0分", ((TextView) red.findViewById(R.id.item_score)).getText().toString());
    }

    @Test
    public void peerMarkingEndBeforeStartIsRefused() throws Exception {
        Activity summary = open(TestPaperSummaryActivity.class, TestPaperSummaryActivity.KEY_MODEL, 501, 101);
        await(() -> text(summary, R.id.class_member_commented).equals("1"));
        // Peer marking is already on for class 101, so the start time is locked and tapping it
        // only shows a toast.
        assertTrue(summary.findViewById(R.id.ivModeToggle).isSelected());
        summary.findViewById(R.id.tvStartTime).performClick();
        assertEquals("互评开始时间不能修改！", ShadowToast.getTextOfLatestToast());

        summary.findViewById(R.id.tvFinishedTime).performClick();
        // An end time earlier than the existing start is refused, and the shown end time keeps its
        // previous value.
        pick(2024, 9, 19, 10, 0);
        assertEquals("互评结束时间不得早于开始时间！请重新设置。", ShadowToast.getTextOfLatestToast());
        assertEquals("2030年09月22日 10:00", text(summary, R.id.tvFinishedTime));

        // a class where only one student handed in: the server refuses to open peer marking
        Activity other = open(TestPaperSummaryActivity.class, TestPaperSummaryActivity.KEY_MODEL, 501, 102);
        await(() -> text(other, R.id.class_member_total).equals("2"));
        other.findViewById(R.id.ivModeToggle).performClick();
        other.findViewById(R.id.tvStartTime).performClick();
        pick(2030, 1, 2, 10, 0);
        // In a class without peer marking, setting the start time also sets the shown end time to
        // the same value.
        assertEquals("2030年01月02日 10:00", text(other, R.id.tvFinishedTime));
        other.findViewById(R.id.tvSure).performClick();
        await(() -> other.getFragmentManager().findFragmentByTag("com.melvalix.qyteacher.view.CMCommentDialogFragment") != null);
        // The dialog's left button goes on with opening peer marking. The server refuses because
        // fewer than two students handed in, so the toggle turns back off.
        other.getFragmentManager().findFragmentByTag("com.melvalix.qyteacher.view.CMCommentDialogFragment")
                .getView().findViewById(R.id.tvLeft).performClick();
        await(() -> "交卷人数不足2人，无法开启互评".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> !other.findViewById(R.id.ivModeToggle).isSelected());
        // The check looks for the exact serialized key pair, so it relies on the key order in the
        // server's JSON.
        assertFalse(schoolServer.server().getState().toString().contains("\"teamId\":102,\"isInterscore\""));
    }

    @Test
    public void commentDetailsShowTheThreeGroups() throws Exception {
        Activity details = open(CommentDetailsActivity.class, CommentDetailsActivity.KEY_MODEL, 501, 101);
        // Class 101 has one commented pair, shown commenter first and reviewer second; the
        // not-commented grid shows the reverse pair.
        await(() -> ((GridView) details.findViewById(R.id.gvCommented)).getAdapter().getCount() == 1);
        assertEquals("小明 小红", pair(details, R.id.gvCommented));
        assertEquals("小红 小明", pair(details, R.id.gvNotComment));
        assertEquals(0, ((GridView) details.findViewById(R.id.gvEmpty)).getAdapter().getCount());

        Activity other = open(CommentDetailsActivity.class, CommentDetailsActivity.KEY_MODEL, 501, 102);
        GridView missing = other.findViewById(R.id.gvEmpty);
        // In class 102 two students have nothing to review, and they appear in gvEmpty.
        await(() -> missing.getAdapter().getCount() == 2);
        View cell = missing.getAdapter().getView(0, null, missing);
        assertEquals("小华", ((TextView) cell.findViewById(R.id.tvName)).getText().toString());
        assertEquals(0, ((GridView) other.findViewById(R.id.gvCommented)).getAdapter().getCount());
    }

    private static Activity open(Class<? extends Activity> cls, String key, int taskId, int teamId) {
        // Only the task id and the class (relateId) vary; the extra key differs per activity, so
        // callers pass it in.
        TestPaperChild child = new TestPaperChild();
        child.setTaskId(taskId);
        child.setRelateId(teamId);
        child.setTitle("七年级数学单元测验");
        Intent intent = new Intent().putExtra(key, child);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private JsonObject sheet(String key, int userId) {
        // The lock matches the server's own writes. This returns the first record in the named
        // array with task 501 and the given user; fail throws, so the return after it is never
        // reached.
        synchronized (schoolServer.server()) {
            for (JsonElement e : schoolServer.server().getState().getAsJsonArray(key)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("taskId").getAsInt() == 501 && o.get("userId").getAsInt() == userId) return o;
            }
        }
        fail("no " + key + " for " + userId);
        return null;
    }

    /** Runs the main looper (HTTP replies, worker threads' posts) until the condition holds. */
    private static String text(Activity a, int id) {
        // Reads a text view's current text by id; tests poll it inside await.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(GridView grid, int position) {
        // A freshly built cell is passed as the clicked view, with the position used as both
        // position and id, which are the same arguments a real tap would give the item listener.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static List<String> names(Activity a, int grid) {
        List<String> names = new ArrayList<>();
        GridView g = a.findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Names come from a freshly built cell at each position, in adapter order, so the
            // lists compare order as well.
            names.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private static String pair(Activity a, int grid) {
        GridView g = a.findViewById(grid);
        // Only the first cell is read, so callers check grids holding one pair.
        View cell = g.getAdapter().getView(0, null, g);
        return ((TextView) cell.findViewById(R.id.tvCommenter)).getText() + " " + ((TextView) cell.findViewById(R.id.tvReviewer)).getText();
    }

    /** Sets the open date-time picker's wheels and confirms. */
    private static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // Values go to the wheels in the depth-first order collect finds them, and the callers
        // pass theirs in that same order.
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        ArrayList<View> sure = new ArrayList<>();
        // The confirm button is found by its visible text rather than by id.
        dialog.getWindow().getDecorView().findViewsWithText(sure, "确定", View.FIND_VIEWS_WITH_TEXT);
        sure.get(0).performClick();
    }

    private static void collect(View v, List<NumberPicker> into) {
        // Walks the view tree depth-first, collecting every NumberPicker and descending into each
        // ViewGroup.
        if (v instanceof NumberPicker) into.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
    }

    /** A stroke across the photo. */
    private static void draw(GraffitiView view) {
        // All three events share one down time, so they form a single gesture. isModified confirms
        // the stroke registered, which the next-student step needs in order to upload a marked
        // image.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 60, 0));
        assertTrue(view.isModified());
    }
}
