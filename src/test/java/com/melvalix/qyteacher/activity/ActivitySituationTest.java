/*
 * Covers the study-file activity-situation screen, its submissions screen and the two picture
 * screens, all against the rule's local school server. Each test gets a teacher user set in
 * @Before, builds its activity from an intent, and polls the main looper with await until the
 * server's data shows up. Screens opened by clicks are built from the intent the clicked activity
 * recorded.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.svgdemo.view.DraftView;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.util.User;

import org.junit.Before;
import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;


/** J14–J17: a study file's activity situation, its submissions, and the two picture screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivitySituationTest {

    /**
     * The default rule starts plain HTTP on a free port and points both URLManageUtil URLs at it,
     * before start() runs.
     */
    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    @Before
    public void start() throws Exception {
        // Sets the User singleton to teacher id 1001 before every test.
        UserInfo teacher = new UserInfo();
        teacher.setUserId(1001);
        User.getInstance().setUserInfo(teacher);
    }

    @Test
    public void unitsCountsSubmissionsAndAPictureSaved() throws Exception {
        // Task 801 and plan 901 pick the study file that the stub server's data answers for.
        StudyFileChild child = new StudyFileChild();
        child.setTaskId(801);
        child.setLearningPlanId(901);
        Activity situation = Robolectric.buildActivity(ActivitySituationActivity.class,
                new Intent().putExtra(ActivitySituationActivity.DATA_KEY, child)).setup().get();
        AdapterView<?> units = situation.findViewById(R.id.hListView);
        TextView committed = situation.findViewById(R.id.tvCommittedNum);
        TextView notCommitted = situation.findViewById(R.id.tvNotCommitNum);
        // The counts arrive asynchronously, so the test waits until the committed count reads 2.
        await(() -> "2".contentEquals(committed.getText()));
        assertEquals(2, units.getAdapter().getCount());
        assertEquals("1", notCommitted.getText().toString());
        ExpandableListView list = situation.findViewById(R.id.list);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // Choosing the second unit reloads the counts: committed drops to 1 and not-committed
        // rises to 2.
        units.performItemClick(null, 1, 1);
        await(() -> "1".contentEquals(committed.getText()));
        assertEquals("2", notCommitted.getText().toString());
        situation.findViewById(R.id.tvCommitSituation).performClick();
        Activity submissions = Robolectric.buildActivity(CommitSituationActivity.class,
                shadowOf(situation).getNextStartedActivity()).setup().get();
        // The submissions screen reflects the unit selected last, showing 1 committed and two
        // not-committed entries.
        assertEquals("1", ((TextView) submissions.findViewById(R.id.tvCommittedNum)).getText().toString());
        assertEquals(2, ((AdapterView<?>) submissions.findViewById(R.id.gvNotCommit)).getAdapter().getCount());

        // Builds the first child row of group 0 directly from the adapter to reach its picture
        // grid.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        AdapterView<?> pictures = row.findViewById(R.id.gvPicture);
        pictures.performItemClick(null, 0, 0);
        Activity edit = Robolectric.buildActivity(EditPictureActivity.class,
                shadowOf(situation).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.ivEdit).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llDraftView).getVisibility());
        edit.findViewById(R.id.ivDownload).performClick();
        // The download button becomes selected once saving ends, and the toast then names the
        // saved path.
        await(() -> edit.findViewById(R.id.ivDownload).isSelected());
        File saved = new File(Environment.getExternalStorageDirectory(), "LDBTEACHERImageDownload/72-2003-1.png");
        assertEquals("图片已下载:" + saved.getPath(), ShadowToast.getTextOfLatestToast());
        // A non-empty file shows the picture was actually written.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void localPictureShownAndDeleteReturnsTheRest() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            // Two blank 40x30 PNGs in external storage give the browser two local pages.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            paths.add(f.getPath());
        }
        Activity browse = Robolectric.buildActivity(BrowseMoreImageActivity.class, new Intent()
                .putStringArrayListExtra(BrowseMoreImageActivity.URLS_TAG, paths)
                .putExtra(BrowseMoreImageActivity.BROWSE_MODE_TAG, BrowseMoreImageActivity.EDIT)).setup().get();
        ViewGroup pager = browse.findViewById(R.id.pager);
        // Waits until the first page holds a decoded bitmap drawable, not just a placeholder.
        await(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals("1/2", ((TextView) browse.findViewById(R.id.index_text)).getText().toString());

        browse.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure_btn).performClick();
        // After the deletion is confirmed, one picture remains and the index reads 1/1.
        assertEquals("1/1", ((TextView) browse.findViewById(R.id.index_text)).getText().toString());
        browse.onBackPressed();
        // Going back returns only the path that was not deleted.
        assertEquals(Arrays.asList(paths.get(1)), shadowOf(browse).getResultIntent().getStringArrayListExtra(BrowseMoreImageActivity.URLS_TAG));
    }

    /** The red of the draft view's strokes at (x, y) as it shows now. */
    private static boolean redAt(View view, int x, int y) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        int pixel = shown.getPixel(x, y);
        // Counts a pixel as stroke red when red is above 200 and green is below 100.
        return Color.red(pixel) > 200 && Color.green(pixel) < 100;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draftStrokeSurvivesUndoAndRedoAsALine() throws Exception {
        // An empty intent opens the editor with no picture.
        Activity edit = Robolectric.buildActivity(EditPictureActivity.class, new Intent()).setup().get();
        edit.findViewById(R.id.ivEdit).performClick();
        DraftView draft = edit.findViewById(R.id.draftView);
        // Waits until the draft view is laid out and its SVG is ready before touching it.
        await(() -> draft.getWidth() > 0 && draft.getSvg() != null);
        // A horizontal stroke at y=100 from x=40 to x=280, so it passes the sampled point
        // (160,100).
        float[] xs = {40, 120, 200, 280};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            draft.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, xs[i], 100, 0));
        }
        draft.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 280, 100, 0));
        assertTrue(redAt(draft, 160, 100));

        assertTrue(draft.undo());
        // After undo and after redo the SVG is waited for again before the pixel at (160,100) is
        // checked.
        await(() -> draft.getSvg() != null);
        assertTrue(!redAt(draft, 160, 100));
        assertTrue(draft.redo());
        await(() -> draft.getSvg() != null);
        assertTrue(redAt(draft, 160, 100));
    }
}
