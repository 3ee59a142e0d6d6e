/*
 * Shows a teacher's study files for one chosen class and subject in a pull-to-refresh expandable
 * list, loading them page by page from the server. Pull-down, a new class or subject, the
 * reconnect button and startup all call onRefresh, which reloads page 1 and replaces the list;
 * pull-up calls onLoadMore, which appends the next page and merges a group that spans the page
 * boundary. Each request's outcome goes to a Handler, which switches between the list and a
 * warning panel and dismisses the waiting dialog. The adapter calls back through
 * IStudyFileCallBack to open detail, situation, batch-paper, mutual-comment and statistics
 * screens, or to confirm and delete a file.
 */
package com.melvalix.qyteacher.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.StudyFileManagementAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.interfaces.IStudyFileCallBack;
import com.melvalix.qyteacher.model.ConditionIndex;
import com.melvalix.qyteacher.model.Grade;
import com.melvalix.qyteacher.model.RequestResult;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.StudyFileGroup;
import com.melvalix.qyteacher.model.Team;
import com.melvalix.qyteacher.model.TextBookSubject;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.CMWarningDialogFragment;
import com.melvalix.qyteacher.view.SelectGradeAndTeamPopupWindow;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 学习计划学习文件管理模块
 */

public class StudyFileManagementActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, ExpandableListView.OnGroupClickListener, IStudyFileCallBack{

    /** 选择科目界面请求码 */
    private static final int SUBJECT_REQUEST_CODE = 2001;

    //返回按钮
    private ImageButton ibTitleLeft;

    //标题栏标题
    private TextView tvTitle;

    //班级科目参数选择栏
    private RelativeLayout rlCondition;

    /**
     * Holds the list; shown when a page of data arrives, and hidden when the first page is empty
     * or any request fails.
     */
    private LinearLayout llList;

    /**
     * Pull-to-refresh wrapper whose inner ExpandableListView, from getRefreshableView, carries the
     * header, adapter and group-click listener.
     */
    private PullToRefreshExpandableListView list;

    /**
     * Opens the subject picker when tapped and then shows the picked subject's name.
     */
    private TextView tvSubject;
    /**
     * Shows the confirmed team's name, and stays in the selected state while the grade/team popup
     * is open.
     */
    private TextView tvSelectTeam;

    //选择科目参数
    private ConditionIndex selectedIndex;

    //选择年级班级pop
    private SelectGradeAndTeamPopupWindow selectGradeAndTeamPop;

    //学习文件列表适配器
    private StudyFileManagementAdapter adapter;

    //已确认的选择
    private int preGrade = 0;
    /**
     * Confirmed grade and team indices into gradeDatas; set at startup, then only teamListMonitor
     * changes them, and the popup is always opened on them.
     */
    private int preTeam = 0;

    //当前设置
    private int curGrade = 0;
    /**
     * Grade and team indices the popup is currently on; getData and activityBatchPaper read these.
     * When the popup closes they are reset to preGrade/preTeam, so a grade browsed but not
     * confirmed with a team never reaches a request.
     */
    private int curTeam = 0;

    //年级班级列表数据
    private ArrayList<Grade> gradeDatas;

    /**
     * Warning panel that replaces the list on an empty or failed load; warmText carries the
     * message.
     */
    private View warmView;
    private TextView warmText;
    /**
     * Reconnect button inside the warning panel; it reloads from page 1.
     */
    private LinearLayout reconnectBtn;

    /** 等待对话框 */
    private CMProgressDialog waitingDialog;

    /**
     * What codes sent to handler mean: the outcome of a list or delete request.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;
    private final int GET_MORE_DATA_NULL = 4;
    private final int DELETE_STUDY_FILE_SUCCESS = 5;
    private final int DELETE_STUDY_FILE_FALIED = 6;

    /**
     * Last page already merged into studyFileGroups. Load-more asks for pageNumber + 1 and
     * increments it only when that page has data. Example: after a refresh it is 1, pull-up asks
     * for 2; a non-empty reply makes it 2, and an empty reply leaves it at 1, so the next pull-up
     * asks for 2 again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Tells the list response whether to replace the groups (true) or append them (false). It is
     * captured when the request is sent.
     */
    private boolean isRefresh = true;

    // Advanced by every refresh; list replies from an earlier refresh round are ignored.
    private int refreshSerial = 0;

    private StudyFileChild selectedChild;

    /**
     * Null until a subject is picked in onActivityResult; it is passed as is into the list
     * request.
     */
    private String subjectCode = null;

    /**
     * All groups loaded so far, in server order; every update hands this list to the adapter.
     */
    private ArrayList<StudyFileGroup> studyFileGroups = new ArrayList<>();

    /**
     * Created with the activity, so messages run on the thread that built it. Each case closes the
     * waiting dialog, and list cases also end the pull-to-refresh animation, so no load leaves the
     * spinner running.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                // A non-empty page: the list becomes visible and the warning panel is hidden.
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    if (llList.getVisibility() != View.VISIBLE){
                        llList.setVisibility(View.VISIBLE);
                    }

                    if (warmView.getVisibility() == View.VISIBLE){
                        warmView.setVisibility(View.GONE);
                    }
                    if(list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }

                    break;

                // The first page came back empty: the list is hidden and the warning panel shows
                // the no-data text.
                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    if (llList.getVisibility() == View.VISIBLE){
                        llList.setVisibility(View.GONE);
                    }

                    if (warmView != null && warmView.getVisibility() == View.GONE){
                        warmView.setVisibility(View.VISIBLE);
                    }

                    if (warmText != null){
                        warmText.setText(getString(R.string.no_data));
                    }
                    if(list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }

                    break;

                // Sent for any list failure, including a failed load-more, so a failed pull-up
                // also hides the list already on screen and shows the failure text.
                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    if (llList.getVisibility() == View.VISIBLE){
                        llList.setVisibility(View.GONE);
                    }

                    if (warmView != null && warmView.getVisibility() != View.VISIBLE){
                        warmView.setVisibility(View.VISIBLE);
                    }

                    if (warmText != null){
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }

                    if(list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }

                    break;

                // Load-more found no further page: the list stays as it is and only a toast tells
                // the user.
                case GET_MORE_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }

                    if(list != null && list.isRefreshing()) {
                        list.onRefreshComplete();
                    }

                    Toast.makeText(mContext,"已经没数据了！",Toast.LENGTH_SHORT).show();

                    break;

                // Delete results only close the dialog; the row itself is removed in the delete
                // callback.
                case DELETE_STUDY_FILE_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;

                case DELETE_STUDY_FILE_FALIED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    break;
            }
            // Always consumes the message.
            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_study_file_management);
        init();

    }

    /**
     * Binds views and listeners and then starts the first load. initSelectGradeAndTeamPopupWindow
     * must run before onRefresh, because getData reads gradeDatas, which is only filled there.
     */
    public void init(){
        Resources res = this.getResources();
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llList = (LinearLayout) findViewById(R.id.llList);
        list = (PullToRefreshExpandableListView) findViewById(R.id.list);
        tvSubject = (TextView) findViewById(R.id.tvSubject);
        tvSelectTeam = (TextView) findViewById(R.id.tvSelectTeam);
        rlCondition = (RelativeLayout) findViewById(R.id.rlCondition);
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        initWarmView();

        tvTitle.setText(res.getString(R.string.title_study_file_management));
        ibTitleLeft.setVisibility(View.VISIBLE);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        list.setMode(PullToRefreshBase.Mode.BOTH);
        //去掉箭头
        list.getRefreshableView().setGroupIndicator(null);

        // The header is added before setAdapter is called on the same list.
        View header = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_header_view, null);
        list.getRefreshableView().addHeaderView(header);

        ibTitleLeft.setOnClickListener(this);
        list.setOnRefreshListener(this);
        tvSelectTeam.setOnClickListener(this);
        tvSubject.setOnClickListener(this);
        list.getRefreshableView().setOnGroupClickListener(this);

        adapter = new StudyFileManagementAdapter(mContext, this);
        list.getRefreshableView().setAdapter(adapter);

        initSelectGradeAndTeamPopupWindow();

        // Shows the loading dialog for the first request; the handler closes it whatever the
        // outcome.
        if (waitingDialog != null && !waitingDialog.isShowing()){
            waitingDialog.setPrompt(getResources().getString(R.string.loading));
            waitingDialog.show();
        }
        onRefresh();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dialog when the screen leaves the foreground. A request still in flight
        // completes later, and the handler's isShowing check makes the later dismiss harmless.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Binds the warning panel and its reconnect button, which shows the loading dialog and reloads
     * page 1.
     */
    private void initWarmView(){
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()){
                    waitingDialog.setPrompt(getResources().getString(R.string.loading));
                    waitingDialog.show();
                }
                onRefresh();//重新加载数据
            }
        });
    }

    /**
     * 刷新数据
     */
    public void onRefresh(){
        // Resets to page 1 and marks the response as a replacement of the whole list.
        isRefresh = true;
        pageNumber = 1;
        refreshSerial++;
        getData(pageNumber);
    }

    /**
     * 加载数据
     */
    public void onLoadMore(){
        // Asks for the page after pageNumber without advancing it; the counter moves only once
        // that page has returned data.
        isRefresh = false;
        getData(pageNumber + 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibTitleLeft:
                this.finish();
                break;
            case R.id.tvSelectTeam:
                // The popup is opened on the confirmed indices, not the browsed ones, and drops
                // down under the condition bar.
                tvSelectTeam.setSelected(true);
                if(selectGradeAndTeamPop != null && !selectGradeAndTeamPop.isShowing()) {
                    selectGradeAndTeamPop.setData(gradeDatas, preGrade, preTeam);
                    selectGradeAndTeamPop.showAsDropDown(rlCondition);
                }
                break;
            case R.id.tvSubject:
                Intent intentSubject = new Intent();
                intentSubject.setClass(mContext, SelectSubjectActivity.class);
                // Created on first use so the picker always receives a selection object; the
                // picker's result_index then replaces it.
                if (selectedIndex == null){
                    selectedIndex = new ConditionIndex();
                }
                intentSubject.putExtra("selected_index", selectedIndex);
                intentSubject.putExtra("selected_mode", 3000);
                startActivityForResult(intentSubject, SUBJECT_REQUEST_CODE);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the subject picker changes the subject and reloads.
        if (requestCode == SUBJECT_REQUEST_CODE && resultCode == RESULT_OK) {
            //获得选择的参数
            selectedIndex = (ConditionIndex) (data.getExtras().getSerializable("result_index"));
            //修改选择的科目显示，重新刷新列表
            TextBookSubject textBookSubject = (TextBookSubject) (data.getExtras().getSerializable("selected_result"));
            Log.i("output", textBookSubject.getSubjectName());
            // The new code filters every later list request, starting with the refresh below.
            subjectCode = textBookSubject.getSubjectCode();
            tvSubject.setText(textBookSubject.getSubjectName());
            //刷新数据
            if (waitingDialog != null && !waitingDialog.isShowing()){
                waitingDialog.setPrompt(getResources().getString(R.string.loading));
                waitingDialog.show();
            }
            onRefresh();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down always reloads from page 1.
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up appends the next page.
        onLoadMore();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Consumes group clicks so tapping a group never collapses it; groups stay expanded as the
        // load code leaves them.
        return true;
    }

    /**
     * Builds a confirmation dialog carrying the chosen file and its group and child positions.
     * Confirming on the right shows the deleting prompt and starts deleteStudyFileData with the
     * same positions; onLeft takes no action here.
     */
    public void showDialog(final StudyFileChild model, final int groupIndex, final int childIndex){
        FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(
                CMWarningDialogFragment.class.getName());
        if (fragment != null) {
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }
        CMWarningDialogFragment newFragment = new CMWarningDialogFragment();
        newFragment.setMode(CMWarningDialogFragment.Mode.MODE_HORIZONTAL_BTN);
        newFragment.setDescription(getResources().getString(R.string.sure_to_delete_study_file));
        newFragment.setOnHorizontalClickListener(new CMWarningDialogFragment.OnHorizontalClickListener() {

            @Override
            public void onLeft(CMWarningDialogFragment fragment) {

            }

            @Override
            public void onRight(CMWarningDialogFragment fragment) {
                if (waitingDialog != null && !waitingDialog.isShowing()){
                    waitingDialog.setPrompt(getResources().getString(R.string.deleting));
                    waitingDialog.show();
                }
                deleteStudyFileData(model, groupIndex, childIndex);
            }
        });
        newFragment.show(getFragmentManager(), CMWarningDialogFragment.class.getName());
    }

    /**
     * Builds the grade/team popup from the grade list held by User and shows the team at the
     * current indices (the first grade with a class, and team 0, at startup) in tvSelectTeam. The
     * dismiss listener copies the confirmed indices back into the current ones.
     */
    public void initSelectGradeAndTeamPopupWindow() {
        selectGradeAndTeamPop = new SelectGradeAndTeamPopupWindow(this,
                null, gradeListMonitor, teamListMonitor);
        selectGradeAndTeamPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvSelectTeam.setSelected(false);
                curGrade = preGrade;
                curTeam = preTeam;
            }
        });
        gradeDatas = User.getInstance().getGradeInfo();
        // A grade may come without classes, so the screen starts at the first grade that has one.
        while (curGrade < gradeDatas.size() - 1 && (gradeDatas.get(curGrade).getTeamList() == null || gradeDatas.get(curGrade).getTeamList().isEmpty())) {
            curGrade++;
        }
        preGrade = curGrade;

        selectGradeAndTeamPop.setData(gradeDatas);
        if (!TextUtils.isEmpty(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName())){
            tvSelectTeam.setText(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName());
        }

    }

    /**
     * Choosing a different grade moves curGrade and resets curTeam to 0; choosing the same grade
     * keeps the team. Neither confirms nor reloads. Example: on grade 1 team 3, tapping grade 2
     * gives curGrade 2 and curTeam 0.
     */
    private AdapterView.OnItemClickListener gradeListMonitor = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(curGrade != position) {
                curGrade = position;
                curTeam = 0;
            }
        }
    };

    /**
     * Choosing a team confirms the pair and reloads. preGrade and preTeam are set before dismiss,
     * because the dismiss listener copies them back into curGrade and curTeam; in this order it
     * keeps the new choice.
     */
    private AdapterView.OnItemClickListener teamListMonitor = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            curTeam = position;
            preGrade = curGrade;
            preTeam = curTeam;

            tvSelectTeam.setText(gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamName());

            selectGradeAndTeamPop.dismiss();
            if (waitingDialog != null && !waitingDialog.isShowing()){
                waitingDialog.setPrompt(getResources().getString(R.string.loading));
                waitingDialog.show();
            }
            //选择完参数刷新列表
            onRefresh();
        }
    };


    /**
     * Posts the list request for the team at the current indices, the picked subject and page
     * pNum, with pageSize items. Every branch of the response ends in one handler message, so the
     * dialog and refresh animation always end.
     */
    public void getData(final int pNum) {
        int userId =  User.getInstance().getUserInfo().getUserId();
        int schoolId = User.getInstance().getSchoolId();
        int teamId = gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamId();
        final boolean refresh = isRefresh;
        final int serial = refreshSerial;

        String url = URLManageUtil.getInstance().getLearningPlanTaskListByTeamUrl();
        RequestParams requestParams = URLManageUtil.getInstance().getLearningPlanTaskListByTeamParams(userId, schoolId, subjectCode, teamId, pNum, pageSize);

        HttpUtil.post(mContext, url, requestParams, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (serial != refreshSerial) {
                    return;
                }
                // A null or empty body counts as a failure.
                if (responseString != null && !TextUtils.isEmpty(responseString)){
                    BasicList<StudyFileGroup> result = new BasicList<>();
                    result.fromJson(responseString, StudyFileGroup.class);
                    //请求数据成功
                    String code = result.getResult();
                    // A reply is used only when its result code counts as success by ServerResult;
                    // otherwise it is treated like a network failure.
                    if (ServerResult.isRequestSuccess(code)){

                        // Refresh path: the old groups are cleared first and setData is called
                        // even when the page is empty, so stale rows disappear. The list then
                        // scrolls to the top, and every group is collapsed and re-expanded so all
                        // of them show open.
                        ArrayList<StudyFileGroup> datas = (ArrayList<StudyFileGroup>) result.getData();
                        //更新列表
                        if (refresh){
                            //更新列表
                            studyFileGroups.clear();
                            if (datas != null && !datas.isEmpty()){
                                studyFileGroups.addAll(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(GET_DATA_NULL);
                            }
                            adapter.setData(studyFileGroups);
                            ((ExpandableListView)list.getRefreshableView()).setSelection(0);

                            //展开所有组
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                ((ExpandableListView)list.getRefreshableView()).collapseGroup(i);
                                ((ExpandableListView)list.getRefreshableView()).expandGroup(i);
                            }
                        } else {
                            //更新列表
                            if (datas != null && !datas.isEmpty()){
                                pageNumber++;

                                //判断是否需要拼接
                                sortStudyFileData(datas);
                                handler.sendEmptyMessage(GET_DATA_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(GET_MORE_DATA_NULL);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(GET_DATA_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (serial != refreshSerial) {
                    return;
                }
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Appends a new page to studyFileGroups. When the last loaded group and the new page's first
     * group have the same time value, their children are joined into one group. Example: the last
     * group has time T and 3 children and the page starts with a T group of 2 children followed by
     * two more groups; the result is one T group of 5 children, then the two new groups. datas
     * loses its first element in that case. Every branch re-expands all groups.
     */
    public void sortStudyFileData(ArrayList<StudyFileGroup> datas){
        if (!studyFileGroups.isEmpty()){
            String lastPageDate = studyFileGroups.get(studyFileGroups.size() - 1).getTime();
            String curPageDate = datas.get(0).getTime();
            // Merging needs a non-empty time on the last loaded group that equals the first new
            // group's time; otherwise the groups are simply appended.
            if (!TextUtils.isEmpty(lastPageDate) && !TextUtils.isEmpty(lastPageDate) && lastPageDate.equals(curPageDate)){
                ArrayList<StudyFileChild> lastPageList = studyFileGroups.get(studyFileGroups.size() - 1).getTaskList();
                ArrayList<StudyFileChild> curPageList = datas.get(0).getTaskList();
                lastPageList.addAll(curPageList);
                studyFileGroups.get(studyFileGroups.size() - 1).setTaskList(lastPageList);
                datas.remove(0);
                studyFileGroups.addAll(datas);
                adapter.setData(studyFileGroups);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.getRefreshableView().collapseGroup(i);
                    list.getRefreshableView().expandGroup(i);
                }
            } else {
                studyFileGroups.addAll(datas);
                adapter.setData(studyFileGroups);
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    list.getRefreshableView().collapseGroup(i);
                    list.getRefreshableView().expandGroup(i);
                }
            }
        } else {
            // With nothing loaded yet there is no group to join, so the page is appended whole.
            studyFileGroups.addAll(datas);
            adapter.setData(studyFileGroups);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                list.getRefreshableView().collapseGroup(i);
                list.getRefreshableView().expandGroup(i);
            }
        }
    }

    @Override
    public void lookOverStudyFile(StudyFileChild model) {
        if (model != null){
            Intent lookOverStudyFileIntent = new Intent();
            lookOverStudyFileIntent.putExtra("study_file_child", model);
            lookOverStudyFileIntent.setClass(mContext, StudyFileDetailsActivity.class);
            startActivity(lookOverStudyFileIntent);
        }
    }

    @Override
    public void activitySituation(StudyFileChild model) {

        if (model != null){
            Intent activitySituationIntent = new Intent();
            activitySituationIntent.putExtra("data_key", model);
            activitySituationIntent.setClass(mContext, ActivitySituationActivity.class);
            startActivity(activitySituationIntent);
        }

    }

    @Override
    public void activityBatchPaper(StudyFileChild model) {

        if (model != null){
            Intent activityBatchPaperIntent = new Intent();
            int teamId = gradeDatas.get(curGrade).getTeamList().get(curTeam).getTeamId();
            activityBatchPaperIntent.putExtra("team_id", teamId);
            activityBatchPaperIntent.putExtra("study_file_child", model);
            activityBatchPaperIntent.setClass(mContext, BatchPaperActivity.class);
            startActivity(activityBatchPaperIntent);
        }
    }

    @Override
    public void mutualComment(StudyFileChild model) {
        // A file with taskId -1 has no server task, so it cannot be opened for mutual-comment
        // settings, statistics or deletion.
        if (model != null && model.getTaskId() != -1){
            Intent mutualCommentSettingIntent = new Intent();
            mutualCommentSettingIntent.putExtra("key_model", model);
            mutualCommentSettingIntent.setClass(mContext, StudyFileMutualCommentSettingActivity.class);
            startActivity(mutualCommentSettingIntent);
        }
    }

    @Override
    public void statisticsSituation(StudyFileChild model) {
        if (model != null && model.getTaskId() != -1){
            // The task id is appended to the statistics address as its only query parameter.
            String url = URLManageUtil.getInstance().getLearningPlanTaskStatisticsUrl() + "?taskId=" + model.getTaskId();
            String title = getResources().getString(R.string.title_statistics_situation);
            StatisticsActivity.intentTo(mContext, title, url);

        }
    }

    @Override
    public void deleteStudyFile(StudyFileChild model, int groupIndex, int childIndex) {
        if (model != null && model.getTaskId() != -1){
            showDialog(model, groupIndex, childIndex);
        }
    }

    /**
     * Sends the delete request for the file's task id, only when the task id isn't -1 and
     * HttpUtil.APP_KEY is non-empty. The row is removed only when three checks pass: a non-empty
     * body, a success result code, and a RequestResult that reports success. Every other outcome
     * only closes the dialog.
     */
    private void deleteStudyFileData(final StudyFileChild model, final int groupIndex, final int childIndex){

        if (model != null && model.getTaskId() != -1 && !TextUtils.isEmpty(HttpUtil.APP_KEY)){

            final String url = URLManageUtil.getInstance().getLearningPlanTaskDeleteUrl();
            RequestParams requestParams = URLManageUtil.getInstance().getLearningPlanTaskDeleteParams(model.getTaskId());

            HttpUtil.post(mContext, url, requestParams, new AbsTextHttpListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                        BasicObject<RequestResult> basicObject = new BasicObject<>();
                        basicObject.fromJson(responseString, RequestResult.class);
                        String code = basicObject.getResult();
                        if (ServerResult.isRequestSuccess(code)) {
                            RequestResult requestResult = basicObject.getData();
                            if (requestResult.isSuccess()) {
                                //隐藏加载框
                                handler.sendEmptyMessage(DELETE_STUDY_FILE_SUCCESS);
                                //删除成功
                                if (adapter != null){
                                    // The adapter removes the row by the group and child positions
                                    // that were captured when the dialog was shown.
                                    adapter.deleteStudyFile(groupIndex, childIndex);
                                }
                            } else {
                                //删除失败
                                handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                            }
                        } else {
                            //删除失败
                            handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                        }
                    } else {
                        //删除失败
                        handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    //删除失败
                    handler.sendEmptyMessage(DELETE_STUDY_FILE_FALIED);
                }

            });

        }
    }
}
