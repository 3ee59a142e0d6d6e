/*
 * Exercises BatchPaperActivity for task 801 and team 101, checking both the screen and the
 * server's JSON state. open builds the activity and waits for three answer rows. row finds one
 * stored answer in the server's markingAnswers array by question uuid and user id.
 * saveAndBackToList confirms the back-to-list dialog and waits for the card without picture to
 * return. The tests cover a batch score sent for selected students, refusal of a score above the
 * question's full score, and upload of a marked image only when the drawing changed.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.Answer;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.util.FileMd5Util;

import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** J18: batch marking of a study file's paper units against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatchPaperActivityTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    @Test
    public void scoreForTwoCheckedStudentsIsSubmittedAndComesBack() throws Exception {
        BatchPaperActivity a = open();
        ListView list = a.findViewById(R.id.list_paper_detail);
        // Batch mode on, row 2 checked, then the selection is inverted, which leaves rows 0 and 1
        // checked before 2 is typed and the screen is left with confirmation.
        a.findViewById(R.id.cb_batch_toggle).performClick();
        shadowOf(list).performItemClick(2);
        a.findViewById(R.id.tv_batch_paper_select_invert).performClick();
        a.findViewById(R.id.number_2).performClick();
        a.findViewById(R.id.ibTitleLeft).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        // The activity finishing is the sign that the submission ended; the timeout is 20 seconds
        // because the request runs asynchronously.
        await(20000, a::isFinishing);

        // Users 2001 and 2002 (the inverted selection) get 2.0, while 2003, unchecked after the
        // inversion, stays at 0.0.
        assertEquals(2.0, row("q5101-1", 2001).get("score").getAsDouble(), 0);
        assertEquals(2.0, row("q5101-1", 2002).get("score").getAsDouble(), 0);
        assertEquals(0.0, row("q5101-1", 2003).get("score").getAsDouble(), 0);
        // A fresh activity loads the answers from the server again, so the scores shown below come
        // from stored state.
        ListView again = open().findViewById(R.id.list_paper_detail);
        // Lays out the list's rows, so getChildAt returns row views.
        shadowOf(again).populateItems();
        assertEquals("2.0", ((TextView) again.getChildAt(0).findViewById(R.id.item_score)).getText().toString());
        assertEquals("2.0", ((TextView) again.getChildAt(1).findViewById(R.id.item_score)).getText().toString());
    }

    @Test
    public void scoreAboveFullScoreIsRefused() throws Exception {
        BatchPaperActivity a = open();
        ListView list = a.findViewById(R.id.list_paper_detail);
        TextView score = a.findViewById(R.id.tv_question_score);
        a.findViewById(R.id.cb_batch_toggle).performClick();
        shadowOf(list).performItemClick(0);
        // This question's full score is 3.0, so a 5 is refused with a toast, the field is cleared
        // and the answer keeps its earlier 3.0.
        a.findViewById(R.id.number_5).performClick();
        assertEquals("评分超出此题满分：3.0，请重新打分", ShadowToast.getTextOfLatestToast());
        assertEquals("", score.getText().toString());
        assertEquals(3.0, ((Answer) list.getItemAtPosition(0)).getScore(), 0);
        a.findViewById(R.id.number_2).performClick();
        // The second key press leaves the field at 2 and the answer at 2.0, as the asserts below
        // expect.
        a.findViewById(R.id.number_1).performClick();
        assertEquals("2", score.getText().toString());
        assertEquals(2.0, ((Answer) list.getItemAtPosition(0)).getScore(), 0);
    }

    @Test
    public void pictureSaveUploadsTheMarkedImageOnceAndAnUnchangedSaveUploadsNothing() throws Exception {
        BatchPaperActivity a = open();
        ListView list = a.findViewById(R.id.list_paper_detail);
        ((ViewGroup) a.findViewById(R.id.ll_card_container)).getChildAt(2).performClick();
        await(20000, () -> list.getCount() == 3 && !((Answer) list.getItemAtPosition(0)).getFiles().isEmpty());
        // Count of stored files before any marking, the baseline for the later checks.
        int stored = schoolServer.server().getState().getAsJsonArray("storedFiles").size();

        ViewGroup container = a.findViewById(R.id.img_container);
        shadowOf(list).performItemClick(0);
        // Waits until exactly one drawing view has been added and measured.
        await(20000, () -> container.getChildCount() == 1 && container.getChildAt(0).getWidth() > 0);
        View graffiti = container.getChildAt(0);
        // One stroke from (20,20) through (120,90) to (200,140) marks the image.
        touch(graffiti, MotionEvent.ACTION_DOWN, 20, 20);
        touch(graffiti, MotionEvent.ACTION_MOVE, 120, 90);
        touch(graffiti, MotionEvent.ACTION_UP, 200, 140);
        saveAndBackToList(a);

        // The drawn save stores exactly one new file.
        assertEquals(stored + 1, schoolServer.server().getState().getAsJsonArray("storedFiles").size());
        String local = ((Answer) list.getItemAtPosition(0)).getFiles().get(0).getMarkedFileUrl();
        JsonObject marked = row("q5101-3", 2001).getAsJsonArray("files").get(0).getAsJsonObject();
        JsonObject upload = schoolServer.server().getState().getAsJsonArray("storedFiles").get(stored).getAsJsonObject();
        // The answer's markedFileUuid must point at the new upload, and the upload's md5 must
        // match the local marked file.
        assertEquals(upload.get("fileUuid"), marked.get("markedFileUuid"));
        assertEquals(FileMd5Util.getFileMd5String(local), upload.get("md5").getAsString());

        shadowOf(list).performItemClick(0);
        await(20000, () -> a.findViewById(R.id.questions_card_pic).getVisibility() == View.VISIBLE && graffiti.getVisibility() == View.VISIBLE);
        // Only the score is deleted and nothing is drawn, so the save below must upload no file
        // yet still report success.
        a.findViewById(R.id.img_question_score_delete).performClick();
        saveAndBackToList(a);
        assertEquals(stored + 1, schoolServer.server().getState().getAsJsonArray("storedFiles").size());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        shadowOf(list).performItemClick(0);
        await(20000, () -> a.findViewById(R.id.questions_card_pic).getVisibility() == View.VISIBLE && graffiti.getVisibility() == View.VISIBLE);
        // Two deletes clear the score field, then 8, dot and 5 give 8.5.
        for (int key : new int[]{R.id.img_question_score_delete, R.id.img_question_score_delete, R.id.number_8, R.id.number_dot, R.id.number_5}) {
            a.findViewById(key).performClick();
        }
        assertEquals(8.5, ((Answer) list.getItemAtPosition(0)).getScore(), 0);
        a.findViewById(R.id.tv_back_to_list).performClick();
        // Cancelling the save dialog throws the edit away; the answer falls back to 0.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(0.0, ((Answer) list.getItemAtPosition(0)).getScore(), 0);
    }

    private BatchPaperActivity open() throws Exception {
        // Only the task id is set on the study file; the team id travels as a separate extra.
        StudyFileChild child = new StudyFileChild();
        child.setTaskId(801);
        Intent intent = new Intent().putExtra(BatchPaperActivity.STUDY_FILE_CHILD, child).putExtra(BatchPaperActivity.TEAM_ID, 101);
        BatchPaperActivity a = Robolectric.buildActivity(BatchPaperActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_paper_detail);
        await(20000, () -> list.getCount() == 3);
        return a;
    }

    /**
     * Confirms the save dialog and waits for the card without picture, which shows the list view
     * again.
     */
    private void saveAndBackToList(BatchPaperActivity a) throws Exception {
        a.findViewById(R.id.tv_back_to_list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        await(20000, () -> a.findViewById(R.id.questions_card_no_pic).getVisibility() == View.VISIBLE);
    }

    private JsonObject row(String questionUuid, int userId) {
        // Iterates the server's live state while holding the server object's monitor, the same
        // lock the other tests take when reading it.
        synchronized (schoolServer.server()) {
            for (JsonElement e : schoolServer.server().getState().getAsJsonArray("markingAnswers")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("questionUuid").getAsString().equals(questionUuid) && r.get("userId").getAsInt() == userId) return r;
            }
        }
        // Reached only when no stored answer matches both the uuid and the user id.
        throw new AssertionError("no answer of " + userId + " to " + questionUuid);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0; the event is recycled once
        // dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
