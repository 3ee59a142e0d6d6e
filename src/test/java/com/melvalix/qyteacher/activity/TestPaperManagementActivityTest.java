/*
 * Robolectric tests drive the test-paper management screen against a fake school server that a
 * JUnit rule supplies. Before each test a teacher session with grades and classes is put into the
 * User singleton. Each test then builds the activity, waits through await for the server replies
 * to fill the expandable list, and checks list text, started intents, toasts and the server's
 * stored state. The static helpers read the list through its adapter rather than through on-screen
 * rows: shown renders a text snapshot, row builds one child view and rows counts children.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.model.UserRoleInfo;
import com.melvalix.qyteacher.util.User;

import org.junit.Before;
import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import download.TikuDownloadService;

/** J19: a teacher's test papers by class and subject, paged; view a paper; delete one's own paper only. */
@RunWith(RobolectricTestRunner.class)
public class TestPaperManagementActivityTest {

    /**
     * The rule owns the fake server the activity talks to; the deletion test reads that server's
     * JSON state at the end.
     */
    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    @Before
    public void start() throws Exception {
        // Default session: one grade with two classes, team ids 101 and 102; the screen is
        // expected to open on the first of them.
        logIn("[{gradeName:'初一',teamList:[{teamId:101,teamName:'初一(1)班'},{teamId:102,teamName:'初一(2)班'}]}]");
    }

    /** The session LoginActivity leaves in User: 张老师 (1001), a teacher at school 1, with these grades. */
    static void logIn(String grades) {
        // The session must be complete before buildActivity().setup() runs, so a test that calls
        // logIn again must do so before building the activity.
        Gson gson = new Gson();
        User.getInstance().setUserInfo(gson.fromJson("{userId:1001,name:'张老师'}", UserInfo.class));
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson builds an
        // ArrayList of UserRoleInfo rather than a list of maps; Gson's lenient parsing accepts the
        // unquoted keys and single quotes.
        User.getInstance().setUserRoleInfos(gson.fromJson("[{code:'SUBJECT_TEACHER',schoolId:1}]",
                new TypeToken<ArrayList<UserRoleInfo>>() {}.getType()));
        User.getInstance().setGradeInfo(gson.fromJson(grades, new TypeToken<ArrayList<Grade>>() {}.getType()));
    }

    static PullToRefreshExpandableListView list(Activity a) {
        // This returns the pull-to-refresh wrapper; callers unwrap it with getRefreshableView to
        // reach the real ExpandableListView and its adapter.
        return a.findViewById(R.id.list);
    }

    /** Paper titles as the list shows them, a group's date first. */
    static String shown(Activity a) {
        ExpandableListAdapter ad = list(a).getRefreshableView().getExpandableListAdapter();
        // A throwaway parent lets the adapter inflate group and child views with layout params;
        // building them fresh means rows that are off-screen are still read.
        FrameLayout parent = new FrameLayout(a);
        StringBuilder s = new StringBuilder();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            // Each group adds its date text and a colon, then a space and a title per child, then
            // a newline; a group with two children gives "D: T1 T2\n".
            s.append(((TextView) ad.getGroupView(g, true, null, parent).findViewById(R.id.tvDate)).getText()).append(':');
            for (int c = 0; c < ad.getChildrenCount(g); c++) {
                s.append(' ').append(((TextView) row(a, g, c).findViewById(R.id.tvTitle)).getText());
            }
            s.append('\n');
        }
        return s.toString();
    }

    static View row(Activity a, int group, int child) {
        // A new child view is built on every call, so reading after a state change picks up fresh
        // adapter data; the download test relies on this while polling the row's state.
        return list(a).getRefreshableView().getExpandableListAdapter().getChildView(group, child, false, null, new FrameLayout(a));
    }

    static int rows(Activity a) {
        ExpandableListAdapter ad = list(a).getRefreshableView().getExpandableListAdapter();
        int n = 0;
        // The total number of child rows across all groups; pages arrive asynchronously, so tests
        // wait on this count rather than asserting at once.
        for (int g = 0; g < ad.getGroupCount(); g++) n += ad.getChildrenCount(g);
        return n;
    }

    @Test
    public void listPagesAndFiltersBySubject() throws Exception {
        TestPaperManagementActivity a = Robolectric.buildActivity(TestPaperManagementActivity.class).setup().get();
        // The first page holds 10 rows; only the tail group is checked, since that is where the
        // next page joins.
        await(() -> rows(a) == 10);
        assertEquals("初一(1)班", ((TextView) a.findViewById(R.id.tvSelectTeam)).getText().toString());
        assertTrue(shown(a).endsWith("2024-09-05: 数学周测4 数学周测3\n"));

        // A pull-up loads the next page: 12 rows means 2 more, one extending the last group and
        // one opening a new group; the second pull-up finds nothing, so only a toast appears.
        a.onPullUpToRefresh(list(a));
        await(() -> rows(a) == 12);
        assertTrue(shown(a).endsWith("2024-09-05: 数学周测4 数学周测3 数学周测2\n2024-09-03: 数学周测1\n"));
        a.onPullUpToRefresh(list(a));
        await(() -> "已经没数据了！".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.tvSubject).performClick();
        // Tapping the subject must start SelectSubjectActivity for a result; the reply carries a
        // ConditionIndex and the chosen TextBookSubject under the extra keys the activity reads,
        // and the list reloads for that subject.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectSubjectActivity.class.getName(), pick.getComponent().getClassName());
        TextBookSubject chinese = new Gson().fromJson("{subjectCode:'YW',subjectName:'语文'}", TextBookSubject.class);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("result_index", new ConditionIndex()).putExtra("selected_result", chinese));
        await(() -> rows(a) == 1);
        assertEquals("2024-09-19: 语文基础知识练习\n", shown(a));
        assertEquals("语文", ((TextView) a.findViewById(R.id.tvSubject)).getText().toString());
    }

    @Test
    public void aGradeWithoutClassesIsPassedOver() throws Exception {
        // This overrides the @Before session: the first grade has an empty team list, so the
        // screen must skip it and open the class of the next grade.
        logIn("[{gradeName:'初三',teamList:[]},{gradeName:'初一',teamList:[{teamId:101,teamName:'初一(1)班'}]}]");
        TestPaperManagementActivity a = Robolectric.buildActivity(TestPaperManagementActivity.class).setup().get();
        await(() -> rows(a) == 10);
        assertEquals("初一(1)班", ((TextView) a.findViewById(R.id.tvSelectTeam)).getText().toString());
    }

    @Test
    public void viewPaperDownloadsThenOpensTheViewerAndRowsOpenTheirScreens() throws Exception {
        // The download service is created so the download started from a row can run inside the
        // test.
        Robolectric.setupService(TikuDownloadService.class);
        TestPaperManagementActivity a = Robolectric.buildActivity(TestPaperManagementActivity.class).setup().get();
        await(() -> rows(a) == 10);
        assertEquals("未下载", ((TextView) row(a, 0, 0).findViewById(R.id.tv_download_state_textview)).getText().toString());

        // The first tap on the view link only downloads; the second opens the viewer, which is
        // recorded on the application's shadow rather than the activity's.
        row(a, 0, 0).findViewById(R.id.llLookOver).performClick();
        await(() -> "已下载".equals(((TextView) row(a, 0, 0).findViewById(R.id.tv_download_state_textview)).getText().toString()));
        row(a, 0, 0).findViewById(R.id.llLookOver).performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TKResolutionActivity.class.getName(), viewer.getComponent().getClassName());

        row(a, 0, 0).findViewById(R.id.llCorrectTestPaper).performClick();
        Intent mark = shadowOf(a).getNextStartedActivity();
        assertEquals(TestPaperSummaryActivity.class.getName(), mark.getComponent().getClassName());
        // The marking screen receives the row's TestPaperChild under "model"; 501 is the first
        // row's task id in the server data.
        assertEquals(501, ((com.melvalix.qyteacher.model.TestPaperChild) mark.getSerializableExtra("model")).getTaskId());
        row(a, 0, 0).findViewById(R.id.llWrongNotes).performClick();
        assertEquals(WrongNotesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row(a, 0, 0).findViewById(R.id.llTestPaperStatistics).performClick();
        Intent statistics = shadowOf(a).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        // The statistics URL carries the task, exam and paper ids, with relateId set to the
        // selected class's team id, 101.
        assertTrue(statistics.getStringExtra(StatisticsActivity.URL).endsWith("/examStatistics/index/h5?taskId=501&examId=601&paperId=701&relateId=101"));
    }

    @Test
    public void onlyThePublisherDeletesAPaper() throws Exception {
        TestPaperManagementActivity a = Robolectric.buildActivity(TestPaperManagementActivity.class).setup().get();
        await(() -> rows(a) == 10);
        a.findViewById(R.id.tvSelectTeam).performClick();
        // The class picker is a popup window, so its list is found through the latest popup; item
        // 1 is the second class, 102.
        android.widget.ListView teams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lvTeam);
        shadowOf(teams).performItemClick(1);
        await(() -> rows(a) == 2);
        assertEquals("初一(2)班", ((TextView) a.findViewById(R.id.tvSelectTeam)).getText().toString());
        assertEquals("2024-09-20: 七年级数学单元测验\n2024-09-18: 数学周测（二班）\n", shown(a));

        // This paper was not published by user 1001, so delete only shows a toast and both rows
        // stay.
        row(a, 1, 0).findViewById(R.id.llDelete).performClick();
        assertEquals(a.getString(R.string.no_right_to_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(a));

        row(a, 0, 0).findViewById(R.id.llDelete).performClick();
        // Idling lets the pending fragment transaction commit, so the confirmation dialog can be
        // found by its tag.
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment dialog = (android.app.DialogFragment) a.getFragmentManager()
                .findFragmentByTag(com.melvalix.qyteacher.view.CMWarningDialogFragment.class.getName());
        dialog.getDialog().findViewById(R.id.tvRight).performClick();
        await(() -> rows(a) == 1);
        assertEquals("2024-09-18: 数学周测（二班）\n", shown(a));
        // The lock on the server object guards state that its thread writes. After the delete in
        // class 102 the exam still exists with teamIds [101], so deleting drops the class from the
        // exam instead of removing the whole exam.
        synchronized (schoolServer.server()) {
            assertEquals("[101]", schoolServer.server().getState().getAsJsonArray("exams").get(0).getAsJsonObject().getAsJsonArray("teamIds").toString());
        }
    }
}
