/*
 * Covers the study-file screens with a session set up by hand: the management list with paging,
 * class and subject switching, row actions and delete, the details screen with an exam package
 * download and a document download, the statistics pages and video player errors. start fills the
 * User singleton with user 1001, one SUBJECT_TEACHER role at school 1 and two grades of classes
 * parsed from JSON, and sets up TikuDownloadService; stop releases the singleton after each test.
 * Helpers count child rows over all groups, fetch a row's model, read a view's text and simulate a
 * pull gesture. The tests poll with await because replies and downloads complete asynchronously.
 */
package com.melvalix.qyteacher.activity;

import static com.melvalix.qyteacher.SchoolServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;
import android.webkit.WebView;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.google.gson.reflect.TypeToken;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.StudyFileDetailsAdapter;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.LoginInfo;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.StudyFileGroup;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.model.UserInfo;
import com.melvalix.qyteacher.model.UserRoleInfo;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.view.CMWarningDialogFragment;

import org.junit.After;
import org.junit.Before;
import com.melvalix.qyteacher.SchoolServerRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import download.TikuDownloadService;

/** J8–J11: study-file list, row actions, details (exam unit, documents), statistics and video against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StudyFileTest {

    @Rule
    public final SchoolServerRule schoolServer = new SchoolServerRule();

    @Before
    public void start() throws Exception {
        // the session LoginActivity's chain leaves behind for 张老师 (user 1001, school 1)
        UserInfo info = new UserInfo();
        info.setUserId(1001);
        User.getInstance().setUserInfo(info);
        // An empty LoginInfo is enough here; the screens below only need user, role and grade
        // data.
        User.getInstance().setLoginInfo(new LoginInfo());
        UserRoleInfo role = new UserRoleInfo();
        role.setCode("SUBJECT_TEACHER");
        role.setSchoolId(1);
        ArrayList<UserRoleInfo> roles = new ArrayList<>();
        roles.add(role);
        User.getInstance().setUserRoleInfos(roles);
        // The first grade holds classes 101 and 102, the second holds 201; the list opens on the
        // first class, 101.
        User.getInstance().setGradeInfo(new Gson().<ArrayList<Grade>>fromJson("[{gradeName:'初一',teamList:[{teamId:101,teamName:'初一(1)班'},"
                + "{teamId:102,teamName:'初一(2)班'}]},{gradeName:'初二',teamList:[{teamId:201,teamName:'初二(1)班'}]}]",
                new TypeToken<ArrayList<Grade>>() { }.getType()));
        // Sets up the download service before any screen starts; the download tests later query it
        // through TikuDownloadService.getController().
        Robolectric.setupService(TikuDownloadService.class);
    }

    @After
    public void stop() {
        // Releases the singleton so one test's session cannot leak into the next.
        User.release();
    }

    private static StudyFileChild task801() {
        // Mirrors the model of the list's first row as the details screen receives it.
        StudyFileChild child = new StudyFileChild();
        child.setTaskId(801);
        child.setLearningPlanId(901);
        child.setTitle("有理数的加法");
        child.setClassName("初一(1)班");
        child.setSubjectName("数学");
        return child;
    }

    /** Runs the main looper until the condition holds (replies and downloads arrive on other threads). */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at end of stream; a 0 also ends the
        // loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int rows(ExpandableListView list) {
        int n = 0;
        // Group headers are not counted, so a page of ten tasks gives 10 however they are grouped
        // by date.
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) n += list.getExpandableListAdapter().getChildrenCount(g);
        return n;
    }

    private static StudyFileChild row(ExpandableListView list, int group, int child) {
        return (StudyFileChild) list.getExpandableListAdapter().getChild(group, child);
    }

    /** A finger pulling the list by dy pixels (positive: down). */
    private static void pull(View view, float dy) {
        // The finger goes down at y=300, moves halfway, then to 300+dy and lifts, at event times
        // 0, 10, 20 and 30 ms; a negative dy drags upward, the pull-up gesture at the end of the
        // list.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300 + dy / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void listPagesSwitchesClassAndFiltersBySubject() throws Exception {
        // opened from the main screen's first function
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.lvFunction)).performItemClick(null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StudyFileManagementActivity.class.getName(), opened.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(StudyFileManagementActivity.class, opened).setup().get();
        final PullToRefreshExpandableListView ptr = a.findViewById(R.id.list);
        final ExpandableListView list = ptr.getRefreshableView();
        // The first page holds ten task rows.
        await(() -> rows(list) == 10);
        assertEquals("初一(1)班", text(a.getWindow().getDecorView(), R.id.tvSelectTeam));
        assertEquals("2024-09-25", ((StudyFileGroup) list.getExpandableListAdapter().getGroup(0)).getTime());
        View first = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("有理数的加法", text(first, R.id.tvTitle));
        assertEquals("数学", text(first, R.id.tvSubject));

        // pull up at the end of the list: page 2 is appended, then there is no page 3
        list.setSelection(list.getCount() - 1);
        // Idling lets the list scroll to its end, so the pull below counts as a pull-up at the
        // bottom.
        shadowOf(Looper.getMainLooper()).idle();
        pull(ptr, -600);
        // Page 2 adds four rows, for 14 in all, and the wait also holds until the refresh spinner
        // has stopped.
        await(() -> rows(list) == 14 && !ptr.isRefreshing());
        StudyFileGroup joined = (StudyFileGroup) list.getExpandableListAdapter().getGroup(7);
        assertEquals("2024-09-18", joined.getTime());
        // The group at index 7 holds two tasks.
        assertEquals(2, joined.getTaskList().size());
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(ptr, -600);
        // A third page has no data, which only shows a toast.
        await(() -> "已经没数据了！".equals(ShadowToast.getTextOfLatestToast()));

        // the class popup: 初一 → 初一(2)班
        a.findViewById(R.id.tvSelectTeam).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView teams = popup.getContentView().findViewById(R.id.lvTeam);
        // Position 1 in the popup is the second class, 102, whose only task is 813.
        teams.performItemClick(null, 1, 1);
        await(() -> rows(list) == 1 && row(list, 0, 0).getTaskId() == 813);
        assertEquals("初一(2)班", text(a.getWindow().getDecorView(), R.id.tvSelectTeam));

        // back to 初一(1)班, then the subject picker returns 语文
        a.findViewById(R.id.tvSelectTeam).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvTeam)).performItemClick(null, 0, 0);
        await(() -> rows(list) == 10);
        a.findViewById(R.id.tvSubject).performClick();
        // The subject picker is started for a result; the test feeds that result directly instead
        // of running the picker.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectSubjectActivity.class.getName(), picker.getComponent().getClassName());
        TextBookSubject yuwen = new TextBookSubject();
        yuwen.setSubjectCode("YW");
        yuwen.setSubjectName("语文");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("result_index", new ConditionIndex()).putExtra("selected_result", yuwen));
        // Filtering by the returned subject leaves two rows in class 101.
        await(() -> rows(list) == 2);
        assertEquals("语文", text(a.getWindow().getDecorView(), R.id.tvSubject));
        assertEquals("《春》朗读与赏析", row(list, 0, 0).getTitle());
    }

    @Test
    public void aGradeWithoutClassesIsPassedOver() throws Exception {
        Grade none = new Grade();
        none.setGradeName("初三");
        // A grade without a team list is put first; the screen must still open on class 101.
        User.getInstance().getGradeInfo().add(0, none);
        Activity a = Robolectric.buildActivity(StudyFileManagementActivity.class).setup().get();
        final ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.list)).getRefreshableView();
        await(() -> rows(list) == 10);
        assertEquals("初一(1)班", text(a.getWindow().getDecorView(), R.id.tvSelectTeam));
    }

    @Test
    public void rowActionsOpenTheirScreensAndDeleteAfterConfirm() throws Exception {
        Activity a = Robolectric.buildActivity(StudyFileManagementActivity.class).setup().get();
        final ExpandableListView list = ((PullToRefreshExpandableListView) a.findViewById(R.id.list)).getRefreshableView();
        await(() -> rows(list) == 10);
        // A row view built straight from the adapter, so each action button's click can be
        // triggered without a layout pass.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);

        row.findViewById(R.id.llLookOver).performClick();
        // Each action starts its screen with the task under its own extra key; the batch screen
        // receives the team id 101 instead.
        assertEquals(801, ((StudyFileChild) shadowOf(a).getNextStartedActivity().getSerializableExtra("study_file_child")).getTaskId());
        row.findViewById(R.id.llSituation).performClick();
        assertEquals(801, ((StudyFileChild) shadowOf(a).getNextStartedActivity().getSerializableExtra("data_key")).getTaskId());
        row.findViewById(R.id.ll_batch_paper).performClick();
        assertEquals(101, shadowOf(a).getNextStartedActivity().getIntExtra("team_id", -1));
        row.findViewById(R.id.llMutualComment).performClick();
        assertEquals(801, ((StudyFileChild) shadowOf(a).getNextStartedActivity().getSerializableExtra("key_model")).getTaskId());
        row.findViewById(R.id.llStatistics).performClick();
        Intent statistics = shadowOf(a).getNextStartedActivity();
        assertEquals(StatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        // The statistics URL ends with the task's statistics path and task id 801.
        assertTrue(statistics.getStringExtra("url").endsWith("/learningPlan/task/statistics/h5?taskId=801"));

        row.findViewById(R.id.llDelete).performClick();
        // Idling commits the warning dialog fragment so the lookup by tag finds it.
        shadowOf(Looper.getMainLooper()).idle();
        CMWarningDialogFragment dialog = (CMWarningDialogFragment) a.getFragmentManager().findFragmentByTag(CMWarningDialogFragment.class.getName());
        assertEquals("确定要删除该学习文件吗？", ((TextView) dialog.getDialog().findViewById(R.id.tvDescription)).getText().toString());
        // The right button confirms; the list drops to nine rows and 802 moves to the top.
        dialog.getRightBtn().performClick();
        await(() -> rows(list) == 9);
        assertEquals(802, row(list, 0, 0).getTaskId());
        synchronized (schoolServer.server()) {
            // Read under the server's monitor: no stored task may keep id 801.
            for (JsonElement t : schoolServer.server().getState().getAsJsonArray("studyTasks")) assertTrue(t.getAsJsonObject().get("taskId").getAsInt() != 801);
        }
    }

    @Test
    public void detailsDownloadExamPackageAndOpenResolutionViewer() throws Exception {
        Activity a = Robolectric.buildActivity(StudyFileDetailsActivity.class,
                new Intent().putExtra("study_file_child", task801())).setup().get();
        final ExpandableListView list = a.findViewById(R.id.list);
        // Two groups: the summary with the exam, and the documents and videos.
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        final StudyFileDetailsAdapter adapter = (StudyFileDetailsAdapter) list.getExpandableListAdapter();
        assertEquals("有理数的加法", text(a.getWindow().getDecorView(), R.id.tvContentName));
        WebView summary = adapter.getChildView(0, 0, false, null, list).findViewById(R.id.webView);
        // The summary is checked through the HTML last handed to the WebView.
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("color:#333\">例：(-3) + (-5) = -8，完成率 100%"));
        View exam = adapter.getChildView(0, 1, false, null, list);
        assertEquals("七年级数学单元测验", text(exam, R.id.tvTestTitle));
        assertEquals("45", text(exam, R.id.tvTestScore));
        assertEquals("未下载", text(exam, R.id.tv_download_state_textview));

        // first tap downloads the package (header, group 0, knowledge row, exam row = flat position 3)
        list.performItemClick(null, 3, 0);
        // The package is expected under the external storage download folder, named by paper id
        // 701.
        final File xep = new File(Environment.getExternalStorageDirectory(), "LDBTEACHERDownload/701.xep");
        final String url = "http://127.0.0.1:" + schoolServer.server().getHttpPort() + "/upload/exam/paper/701.xep";
        // Polls until the file exists, the controller's state for that URL, folder and name is 1,
        // and a freshly built cell reads as downloaded.
        await(() -> xep.isFile() && TikuDownloadService.getController().getState(url, xep.getParent(), xep.getName()) == 1
                && "已下载".equals(text(adapter.getChildView(0, 1, false, null, list), R.id.tv_download_state_textview)));

        // second tap unzips, parses and opens the resolution viewer
        list.performItemClick(null, 3, 0);
        // The viewer starts only after the package has been unpacked and parsed, so its launch is
        // awaited.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(TKResolutionActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void documentDownloadsWithProgressThenOpens() throws Exception {
        Activity a = Robolectric.buildActivity(StudyFileDetailsActivity.class,
                new Intent().putExtra("study_file_child", task801())).setup().get();
        final ExpandableListView list = a.findViewById(R.id.list);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        View row = ((StudyFileDetailsAdapter) list.getExpandableListAdapter()).getChildView(1, 1, false, null, list);
        // Row 1 of group 1 lists two documents, the first of type pdf.
        assertEquals("[2个]", text(row, R.id.tvNum));
        final GridView grid = row.findViewById(R.id.gvDocument);
        assertEquals("pdf", text(grid.getAdapter().getView(0, null, grid), R.id.tvType));

        grid.performItemClick(null, 0, 0);
        // every state the cell shows while the download runs, one main-looper message at a time
        final Set<String> shown = new LinkedHashSet<>();
        final File pdf = new File(Environment.getExternalStorageDirectory(), "LDBTEACHERDownload/801-guide.pdf");
        // At most 1000 rounds: when the looper is idle it sleeps 10 ms for the download to post
        // work, otherwise it runs exactly one task, so each intermediate cell text can be seen.
        for (int i = 0; i < 1000 && !shown.contains("已下载"); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(text(grid.getAdapter().getView(0, null, grid), R.id.tv_download_state_textview));
        }
        // Some state must have read as downloading with a K / 60K total, which proves progress
        // showed between start and end.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("下载中 ") && t.endsWith("K / 60K")));
        assertTrue(shown.contains("已下载"));
        // The finished file must hold 60000 bytes.
        assertEquals(60000, pdf.length());

        // A tap on a downloaded document opens it with ACTION_VIEW through a content URI instead
        // of downloading again.
        grid.performItemClick(null, 0, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.aldevik.qystudent.provider/external/LDBTEACHERDownload/801-guide.pdf", view.getData().toString());
    }

    @Test
    public void statisticsScreenLoadsTheServersPage() throws Exception {
        String url = URLManageUtil.getInstance().getLearningPlanTaskStatisticsUrl() + "?taskId=801";
        Intent intent = new Intent().putExtra("title", "统计情况").putExtra("url", url);
        Activity a = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
        assertEquals("统计情况", text(a.getWindow().getDecorView(), R.id.tvTitle));
        // The shadowed WebView only records the URL it was asked to load, so the page content is
        // fetched directly below.
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        String page = new String(read(new URL(url).openStream()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("初一(1)班　完成 2 / 3 人（66.7%）") && page.contains("<td>小刚</td><td>未完成</td>"));
        // The exam statistics page takes task, exam, paper and class ids as query parameters.
        String exam = URLManageUtil.getInstance().getExamStatisticsIndexUrl() + "?taskId=501&examId=601&paperId=701&relateId=101";
        page = new String(read(new URL(exam).openStream()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("提交 3 / 3 人　满分 45　平均分 28.3") && page.contains("<td>小红</td><td>23</td>"));
    }

    @Test
    public void videoCellOpensThePlayerWhichReportsErrors() throws Exception {
        // With this on, starting an activity that no component resolves throws, so the player
        // launch must resolve.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity details = Robolectric.buildActivity(StudyFileDetailsActivity.class,
                new Intent().putExtra("study_file_child", task801())).setup().get();
        final ExpandableListView list = details.findViewById(R.id.list);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        // Group 1's first child row holds the video grid.
        GridView grid = list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.gvVideo);
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(VideoActivity.class, opened).setup().get();
        VideoView video = (VideoView) ((ViewGroup) a.findViewById(R.id.playerView)).getChildAt(0);
        // The error listener is called directly: an unknown error with an IO extra shows a toast
        // and leaves the activity open.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals("视频播放出错", ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
        // A what code of -10000 shows a different toast and finishes the player.
        shadowOf(video).getOnErrorListener().onError(null, -10000, 0);
        assertEquals("不支持该视频格式", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
