/*
 * Displays the activity situation of one study-file item: a row of activity units, and for the
 * selected unit the teacher's summary, submission counts and the unit's activity groups. Startup
 * reads the item from the intent, requests the unit list, selects the first unit and requests that
 * unit's content. Each network callback posts a result code to a Handler, which switches between
 * the content area, a page-wide warning and a warning inside the list. Tapping another unit, or a
 * retry button, repeats the matching request. The selected index, the unit list and the last
 * loaded content are kept in fields shared by the click handlers and the callbacks.
 */
package com.melvalix.qyteacher.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.ActivityItemListAdapter;
import com.melvalix.qyteacher.adapter.StudyFileActivityUnitAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.ActivityGroup;
import com.melvalix.qyteacher.model.ActivityUnit;
import com.melvalix.qyteacher.model.ActivityUnitContent;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.util.User;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.HorizontalListView;
import com.melvalix.qyteacher.view.MyWebView;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Listens for its own button clicks, for group clicks on the expandable list and for taps on the
 * unit row, so one instance handles every interaction on the screen.
 */
public class ActivitySituationActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnGroupClickListener, AdapterView.OnItemClickListener {

    /**
     * 数据传递的key
     */
    public static final String DATA_KEY = "data_key";

    /**
     * Item read from the intent under DATA_KEY. Its learning plan id and task id feed both
     * requests; it stays null when the intent has no extras.
     */
    private StudyFileChild child;

    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    /**
     * Horizontal row of units. Its adapter marks the selected position through setClickId.
     */
    private HorizontalListView hListView;
    /**
     * Holds the unit row and the list. It is hidden as a whole when the unit request fails or
     * returns no units.
     */
    private LinearLayout llContent;
    private ImageView ivBackToTop;
    /**
     * Wraps the expandable list. It is swapped with warmView when a unit's content cannot be
     * loaded.
     */
    private LinearLayout llList;
    private ExpandableListView list;
    /**
     * Warning inside the content area, shown for content failures. Its retry button reloads only
     * the selected unit.
     */
    private View warmView;
    private TextView warmText;
    private ImageView warmImageView;
    private LinearLayout reconnectBtn;
    /**
     * Page-wide warning, shown when the unit list fails or is empty. Its retry button repeats the
     * unit-list request.
     */
    private View wholeWarmView;
    private TextView wholeWarmText;
    private ImageView wholeWarmImageView;
    private LinearLayout wholeReconnectBtn;

    /**
     * Second list header, from the expandable-list header layout. It is hidden when a unit has no
     * activities.
     */
    private View header;
    /**
     * First list header, holding the summary web view and the submitted and not-submitted counts.
     */
    private View headerView;
    private MyWebView wvTeacherSummary;
    private TextView tvCommittedNum;
    private TextView tvNotCommitNum;
    private TextView tvCommitSituation;
    private LinearLayout llCommitSituation;

    private CMProgressDialog waitingDialog;

    private StudyFileActivityUnitAdapter unitAdapter;
    private ActivityItemListAdapter itemListAdapter;

    /**
     * Message codes posted by the request callbacks and dispatched by the handler built in the
     * constructor.
     */
    private final int GET_UNIT_SUCCESS = 1;
    private final int GET_UNIT_FAILED = 2;
    private final int GET_UNIT_NULL = 3;
    private final int GET_CONTENT_SUCCESS = 4;
    private final int GET_CONTENT_FAILED = 5;
    private final int GET_ACTIVITY_SUCCESS = 6;
    private final int GET_ACTIVITY_FAILED = 7;
    private final int GET_ACTIVITY_NULL = 8;
    /**
     * The student codes are posted by getUnitContent, but their handler cases do nothing; the
     * counts are written directly in the callback.
     */
    private final int GET_FINISHED_STUDENT_SUCCESS = 9;
    private final int GET_FINISHED_STUDENT_FAILED = 10;
    private final int GET_FINISHED_STUDENT_NULL = 11;
    private final int GET_UNFINISHED_STUDENT_SUCCESS = 12;
    private final int GET_UNFINISHED_STUDENT_FAILED = 13;
    private final int GET_UNFINISHED_STUDENT_NULL = 14;

    /**
     * Units of the current plan. It is replaced by the response list, and selectedIndex indexes
     * into it.
     */
    private ArrayList<ActivityUnit> units = new ArrayList<>();
    /**
     * Content of the last unit loaded. The commit-situation click reads its student lists.
     */
    private ActivityUnitContent activityUnitContent;
    /**
     * Position of the selected unit, -1 until the unit list loads. The content retry button
     * depends on it being set before warmView can appear.
     */
    private int selectedIndex = -1;
    /**
     * Groups shown in the expandable list. It is cleared and handed back to the adapter when a
     * unit has no activities.
     */
    private ArrayList<ActivityGroup> activityGroups = new ArrayList<>();

    private Handler handler;

    /**
     * Passed unchanged as the type parameter of every unit-list request.
     */
    private String unitType = "11";

    public ActivitySituationActivity() {
        // Handler(Callback) with no Looper binds to the Looper of the thread that runs the
        // constructor. Its messages are therefore handled on that thread, in the order they were
        // posted.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each case only toggles visibility and text. The data itself is set by the
                // callbacks before they post.
                switch (msg.what) {
                    // The progress dialog is left showing here, because getUnitContent has already
                    // been started. Its result case dismisses the dialog.
                    case GET_UNIT_SUCCESS:
                        if (llContent.getVisibility() != View.VISIBLE) {
                            llContent.setVisibility(View.VISIBLE);
                        }

                        if (ivBackToTop.getVisibility() != View.VISIBLE) {
                            ivBackToTop.setVisibility(View.VISIBLE);
                        }

                        if (wholeWarmView.getVisibility() == View.VISIBLE) {
                            wholeWarmView.setVisibility(View.GONE);
                        }
                        break;
                    // A failed unit list hides the whole content area and the back-to-top button,
                    // and shows the page-wide warning with the request-failed text.
                    case GET_UNIT_FAILED:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llContent.getVisibility() == View.VISIBLE) {
                            llContent.setVisibility(View.GONE);
                        }

                        if (ivBackToTop.getVisibility() == View.VISIBLE) {
                            ivBackToTop.setVisibility(View.GONE);
                        }

                        if (wholeWarmView.getVisibility() != View.VISIBLE) {
                            wholeWarmView.setVisibility(View.VISIBLE);
                        }

                        if (wholeWarmImageView != null) {
                            wholeWarmImageView.setImageResource(R.drawable.img_unhappy_boy_with_body);
                        }

                        if (wholeWarmText != null) {
                            wholeWarmText.setText(getString(R.string.prompt_request_falsed));
                        }
                        break;
                    // Same layout as a failure, but the text says the study file has no units.
                    case GET_UNIT_NULL:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llContent.getVisibility() == View.VISIBLE) {
                            llContent.setVisibility(View.GONE);
                        }

                        if (ivBackToTop.getVisibility() == View.VISIBLE) {
                            ivBackToTop.setVisibility(View.GONE);
                        }

                        if (wholeWarmView.getVisibility() != View.VISIBLE) {
                            wholeWarmView.setVisibility(View.VISIBLE);
                        }

                        if (wholeWarmImageView != null) {
                            wholeWarmImageView.setImageResource(R.drawable.img_unhappy_boy_with_body);
                        }

                        if (wholeWarmText != null) {
                            wholeWarmText.setText(getString(R.string.tips_no_unit_under_study_file));
                        }
                        break;
                    // Shows the list and both headers, and hides the inner warning.
                    // GET_ACTIVITY_SUCCESS or GET_ACTIVITY_NULL is queued right behind this
                    // message and adjusts header.
                    case GET_CONTENT_SUCCESS:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llList.getVisibility() != View.VISIBLE) {
                            llList.setVisibility(View.VISIBLE);
                        }

                        if (warmView.getVisibility() == View.VISIBLE) {
                            warmView.setVisibility(View.GONE);
                        }

                        if (ivBackToTop.getVisibility() != View.VISIBLE) {
                            ivBackToTop.setVisibility(View.VISIBLE);
                        }

                        // The headers are inflated in init, so these null checks only matter for a
                        // message handled before init has run.
                        if (header != null && header.getVisibility() != View.VISIBLE) {
                            header.setVisibility(View.VISIBLE);
                        }

                        if (headerView != null && headerView.getVisibility() != View.VISIBLE) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Hides the list, both headers and the back-to-top button, and shows the inner
                    // warning with the crying-head image.
                    case GET_CONTENT_FAILED:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llList.getVisibility() == View.VISIBLE) {
                            llList.setVisibility(View.GONE);
                        }

                        if (warmView.getVisibility() != View.VISIBLE) {
                            warmView.setVisibility(View.VISIBLE);
                        }

                        if (warmImageView != null) {
                            warmImageView.setImageResource(R.drawable.img_crying_boy_head);
                        }

                        if (warmText != null) {
                            warmText.setText(getString(R.string.prompt_request_falsed));
                        }

                        if (ivBackToTop.getVisibility() == View.VISIBLE) {
                            ivBackToTop.setVisibility(View.GONE);
                        }

                        if (header != null && header.getVisibility() == View.VISIBLE) {
                            header.setVisibility(View.GONE);
                        }

                        if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
                            headerView.setVisibility(View.GONE);
                        }
                        break;
                    // headerView is not touched here; the GET_CONTENT_SUCCESS message posted just
                    // before has already shown it.
                    case GET_ACTIVITY_SUCCESS:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llList.getVisibility() != View.VISIBLE) {
                            llList.setVisibility(View.VISIBLE);
                        }

                        if (header != null && header.getVisibility() != View.VISIBLE) {
                            header.setVisibility(View.VISIBLE);
                        }

                        if (warmView.getVisibility() == View.VISIBLE) {
                            warmView.setVisibility(View.GONE);
                        }
                        break;
                    case GET_ACTIVITY_FAILED:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llList.getVisibility() == View.VISIBLE) {
                            llList.setVisibility(View.GONE);
                        }

                        if (warmView.getVisibility() != View.VISIBLE) {
                            warmView.setVisibility(View.VISIBLE);
                        }

                        if (warmImageView != null) {
                            warmImageView.setImageResource(R.drawable.img_crying_boy_head);
                        }

                        if (warmText != null) {
                            warmText.setText(getString(R.string.prompt_request_falsed));
                        }
                        break;
                    // The list stays visible so the summary and counts in headerView remain on
                    // screen. Only the activity header is hidden and the groups are emptied.
                    case GET_ACTIVITY_NULL:
                        if (waitingDialog != null && waitingDialog.isShowing()) {
                            waitingDialog.dismiss();
                        }

                        if (llList.getVisibility() != View.VISIBLE) {
                            llList.setVisibility(View.VISIBLE);
                        }

                        if (header != null && header.getVisibility() == View.VISIBLE) {
                            header.setVisibility(View.GONE);
                        }

                        if (warmView.getVisibility() == View.VISIBLE) {
                            warmView.setVisibility(View.GONE);
                        }

                        // Clearing and passing the same list lets the adapter redraw with no
                        // groups instead of the previous unit's groups.
                        activityGroups.clear();
                        itemListAdapter.setData(activityGroups);
                        break;
                    case GET_FINISHED_STUDENT_SUCCESS:
                        break;
                    case GET_FINISHED_STUDENT_FAILED:
                        break;
                    case GET_FINISHED_STUDENT_NULL:
                        break;
                    case GET_UNFINISHED_STUDENT_SUCCESS:
                        break;
                    case GET_UNFINISHED_STUDENT_FAILED:
                        break;
                    case GET_UNFINISHED_STUDENT_NULL:
                        break;
                    default:
                        break;
                }
                // Returning true marks every message as handled, including unknown codes.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_situation);
        // init runs after setContentView, because it looks up views in that layout.
        init();
    }

    /**
     * 初始化活动的公用信息
     */
    public void init() {
        Resources res = getResources();

        ibTitleLeft = (ImageButton)findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        hListView = (HorizontalListView)findViewById(R.id.hListView);
        llList = (LinearLayout)findViewById(R.id.llList);
        list = (ExpandableListView)findViewById(R.id.list);
        llContent = (LinearLayout)findViewById(R.id.llContent);
        ivBackToTop = (ImageView)findViewById(R.id.ivBackToTop);

        // Inflated with no parent, so this header is attached only through addHeaderView below.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.situation_header_view, null);
        wvTeacherSummary = (MyWebView)headerView.findViewById(R.id.wvTeacherSummary);
        tvCommittedNum = (TextView)headerView.findViewById(R.id.tvCommittedNum);
        tvNotCommitNum = (TextView)headerView.findViewById(R.id.tvNotCommitNum);
        tvCommitSituation = (TextView)headerView.findViewById(R.id.tvCommitSituation);
        llCommitSituation = (LinearLayout)headerView.findViewById(R.id.llCommitSituation);

        // Added before header, so the summary view is row 0 and the activity header follows it.
        list.addHeaderView(headerView);

        initWholeWarmView();
        initWarmView();

        // The dialog cannot be cancelled by touch or back. It closes only when the handler
        // dismisses it.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        unitAdapter = new StudyFileActivityUnitAdapter(mContext);
        hListView.setAdapter(unitAdapter);

        // Removes the expand arrow. Groups are kept open by the loop in getUnitContent and by
        // onGroupClick.
        list.setGroupIndicator(null);
        header = LayoutInflater.from(mContext).inflate(R.layout.expandable_list_header_view, null);
        list.addHeaderView(header);

        itemListAdapter = new ActivityItemListAdapter(mContext);

        // The adapter is set after both addHeaderView calls, which is the order older platform
        // versions require for list headers.
        list.setAdapter(itemListAdapter);

        WebSettings webSettings = wvTeacherSummary.getSettings();

        // JavaScript and file access let the unit's HTML run scripts and reference local files.
        webSettings.setAllowFileAccess(true);
        // 支持JavaScript 
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport plus overview mode fits the page to the view's width; the zoom settings
        // below disable pinch and on-screen zoom.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 自适应
        webSettings.setSupportZoom(false); // 禁止缩放
        webSettings.setBuiltInZoomControls(false);// 关闭内置缩放装置
        webSettings.setDisplayZoomControls(false);
        // TEXT_AUTOSIZING exists only from KitKat, so earlier versions fall back to NORMAL layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 自动调整文字大小
            wvTeacherSummary.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            wvTeacherSummary.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm
                    .NORMAL);
        }

        tvTitle.setText(res.getString(R.string.title_activity_situation));
        ibTitleLeft.setVisibility(View.VISIBLE);

        // 左上角返回按钮
        ibTitleLeft.setOnClickListener(this);

        // 关闭树的组打开时的默认事件
        list.setOnGroupClickListener(this);

        // Unit taps go to onItemClick, which loads the tapped unit.
        hListView.setOnItemClickListener(this);

        tvCommitSituation.setOnClickListener(this);
        llCommitSituation.setOnClickListener(this);

        ivBackToTop.setOnClickListener(this);

        // With no extras, child stays null, no request is sent and the dialog is never shown.
        if (getIntent().getExtras() != null) {
            child = (StudyFileChild) getIntent().getExtras().getSerializable(DATA_KEY);

            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }

            // First request of the chain: getUnit selects unit 0 and then calls getUnitContent.
            getUnit(child.getLearningPlanId(), unitType, child.getTaskId());
        }
    }

    /**
     * 初始化全部提示布局
     *
     */
    private void initWholeWarmView() {
        // Both warning layouts use the same child ids, so each lookup is made inside its own
        // container to reach the right view.
        wholeWarmView = findViewById(R.id.whole_warm_view);
        wholeWarmText = (TextView) wholeWarmView.findViewById(R.id.wait_warm_textview);
        wholeWarmImageView = (ImageView) wholeWarmView.findViewById(R.id.wait_warm_imageview);
        wholeReconnectBtn = (LinearLayout) wholeWarmView.findViewById(R.id.wait_warm_reconnect_btn);
        wholeReconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }

                // Repeats the whole startup request, including resetting the selection to the
                // first unit.
                getUnit(child.getLearningPlanId(), unitType, child.getTaskId());
            }
        });
    }

    /**
     * Wires the inner warning, shown when one unit's content fails to load.
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        warmImageView = (ImageView) warmView.findViewById(R.id.wait_warm_imageview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }

                // Reloads only the unit at selectedIndex, keeping the current unit row.
                getUnitContent(units.get(selectedIndex).getUnitId(), child.getTaskId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            // Selecting position 0 scrolls the list back to headerView, its first row.
            case R.id.ivBackToTop:
                if (itemListAdapter != null) {
                    list.setSelection(0);
                }
                break;
            case R.id.llCommitSituation:
            case R.id.tvCommitSituation:
                // The commit-situation screen opens only when content is loaded and at least one
                // student list is present; a missing list is passed as null.
                if (activityUnitContent != null &&
                        (activityUnitContent.getUnfinishedStudents() != null ||
                        activityUnitContent.getFinishedStudents() != null)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, CommitSituationActivity.class);
                    intent.putExtra("committed_key", activityUnitContent.getFinishedStudents());
                    intent.putExtra("not_commit_key", activityUnitContent.getUnfinishedStudents());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes the click, so a tapped group is never collapsed.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter highlights the tapped position. Each tap sends a new request, even for the
        // unit already shown.
        StudyFileActivityUnitAdapter adapter = (StudyFileActivityUnitAdapter) parent.getAdapter();
        adapter.setClickId(position);
        selectedIndex = position;
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        getUnitContent(units.get(selectedIndex).getUnitId(), child.getTaskId());
    }

    /**
     * Posts the plan id and type to the unit-list endpoint. The callback posts GET_UNIT_SUCCESS,
     * GET_UNIT_NULL or GET_UNIT_FAILED.
     */
    public void getUnit(int planId, String type, int taskId) {
        String url = URLManageUtil.getInstance().getLearningActivityListUrl();
        RequestParams params = URLManageUtil.getInstance().getLearningActivityListParams(planId, type);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty or null body counts as a failure, the same as a transport error.
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicList<ActivityUnit> studyFile = new BasicList<>();
                    studyFile.fromJson(responseString, ActivityUnit.class);
                    if (ServerResult.isRequestSuccess(studyFile.getResult())) {
                        // The response list replaces units through an unchecked cast; a null or
                        // empty list leads to GET_UNIT_NULL.
                        units = (ArrayList) studyFile.getData();

                        if (units != null && !units.isEmpty()) {
                            unitAdapter.setData(units);
                            // Selection resets to the first unit each time the list loads, so a
                            // retry also goes back to unit 0.
                            selectedIndex = 0;
                            unitAdapter.setClickId(selectedIndex);
                            // The content request starts before GET_UNIT_SUCCESS is posted, so the
                            // dialog stays up until that content result arrives.
                            getUnitContent(units.get(selectedIndex).getUnitId(), taskId);

                            handler.sendEmptyMessage(GET_UNIT_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_UNIT_NULL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_UNIT_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_UNIT_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_UNIT_FAILED);
            }
        });
    }

    /**
     * 因为 web 会自动缩放  所以，我们自己注入 css
     */
    private String getHtmlData(String htmlBody) {
        // For example, the body <p>Hi</p> becomes <html>, this head,
        // <body><p>Hi</p></body></html>. The viewport tag turns off user scaling and the style
        // caps images at the page width.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + htmlBody + "</body></html>";
    }

    /**
     * Requests one unit's content for the current user and task, then fills the summary, the
     * groups and both counts. It posts the result codes in that order.
     */
    public void getUnitContent(int unitId, int taskId) {
        String url = URLManageUtil.getInstance().getLearningTaskActivityListUrl();
        RequestParams params = URLManageUtil.getInstance().getLearningTaskActivityListParams(User.getInstance().getUserInfo().getUserId(), unitId, taskId);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<ActivityUnitContent> studyFile = new BasicObject<>();
                    studyFile.fromJson(responseString, ActivityUnitContent.class);
                    if (ServerResult.isRequestSuccess(studyFile.getResult())) {
                        activityUnitContent = studyFile.getData();
                        if (activityUnitContent != null) {
                            // The message is only queued, so the view updates below run before the
                            // handler shows the list and headers.
                            handler.sendEmptyMessage(GET_CONTENT_SUCCESS);

                            // A null base URL and null history URL load the HTML with no origin
                            // for relative links.
                            wvTeacherSummary.loadDataWithBaseURL(null, getHtmlData(activityUnitContent.getUnitContent()), "text/html", "utf-8", null);

                            if (activityUnitContent.getActivities() != null && !activityUnitContent.getActivities().isEmpty()) {
                                activityGroups = activityUnitContent.getActivities();
                                itemListAdapter.setData(activityGroups);
                                // Each group index from 0 to getGroupCount() - 1 is collapsed and
                                // then expanded, so every group of the new data shows open; 3
                                // groups means indices 0, 1 and 2.
                                for (int i = 0; i < itemListAdapter.getGroupCount(); i++) {
                                    list.collapseGroup(i);
                                    list.expandGroup(i);
                                }
                                handler.sendEmptyMessage(GET_ACTIVITY_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(GET_ACTIVITY_NULL);
                            }

                            if (activityUnitContent.getFinishedStudents() != null) {
                                // The count is concatenated onto an empty string, because
                                // setText(int) would read it as a string resource id.
                                tvCommittedNum.setText("" + activityUnitContent.getFinishedStudents().size());
                                handler.sendEmptyMessage(GET_FINISHED_STUDENT_SUCCESS);
                            } else {
                                // A missing list shows 0, the same as an empty one.
                                tvCommittedNum.setText("0");
                                handler.sendEmptyMessage(GET_FINISHED_STUDENT_NULL);
                            }

                            if (activityUnitContent.getUnfinishedStudents() != null) {
                                tvNotCommitNum.setText("" + activityUnitContent.getUnfinishedStudents().size());
                                handler.sendEmptyMessage(GET_UNFINISHED_STUDENT_SUCCESS);
                            } else {
                                tvNotCommitNum.setText("0");
                                handler.sendEmptyMessage(GET_UNFINISHED_STUDENT_NULL);
                            }
                        } else {
                            handler.sendEmptyMessage(GET_CONTENT_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_CONTENT_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_CONTENT_FAILED);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_CONTENT_FAILED);
            }
        });
    }


}
