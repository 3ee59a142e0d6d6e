/*
 * Shows the peer-review details for one unit of a learning-plan task: who has commented, who has
 * not and who missed the exam, each in its own grid. onCreate reads the task id, unit id and unit
 * name from the intent, and init builds the views and adapters, shows a blocking progress dialog
 * and calls getData. getData posts the ids to the server, fills the three adapters from the parsed
 * CommentDetails and sends one of three codes to handler. handler is the only place that dismisses
 * the dialog and switches between the list and the warning view, and the reconnect button repeats
 * the same request.
 */
package com.melvalix.qyteacher.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.CommentAdapter;
import com.melvalix.qyteacher.adapter.EmptyGridViewAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.CommentDetails;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 互评信息界面
 */
public class StudyFileCommentDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys callers must use. Missing int extras fall back to 0, and a missing unit
     * name makes the header show the no-data text.
     */
    public static final String KEY_TASK_ID = "taak_id";
    public static final String KEY_UNIT_ID = "unit_id";
    public static final String KEY_UNIT_NAME = "unit_name";

    private int taskId;
    private int unitId;
    private String unitName;

    /**
     * Made non-cancelable in init, so it closes only when handler processes a result message;
     * every path out of getData must therefore send one.
     */
    private CMProgressDialog waitingDialog;

    /**
     * Warning view with a message and a reconnect button, shown in place of llList when a request
     * fails or returns no data.
     */
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;

    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private GridView gvNotComment;
    private GridView gvCommented;
    private GridView gvEmpty;
    private View llList;
    private View llTitle;

    private TextView tvContentName;
    private TextView tvSubjectName;
    private TextView tvTeamName;

    private CommentDetails commentDetails;
    private ArrayList<CommentDetails.CommentGridItem> commentedData;
    private ArrayList<CommentDetails.CommentGridItem> notCommentData;
    /**
     * Missed-exam entries; padded in place to an even length before being handed to emptyAdapter.
     */
    private ArrayList<CommentDetails.MissExamItem> emptyData;

    private CommentAdapter notCommentAdapter;
    private CommentAdapter commentedAdapter;
    private EmptyGridViewAdapter emptyAdapter;

    /**
     * Message codes sent by getData and handled below: success, request or server failure, and a
     * successful response that carries no data.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;

    /**
     * Built during activity construction without a Looper argument, so it is bound to the
     * activity's main thread and runs these view changes there. Returning true marks every message
     * as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Resources res = getResources();
            switch (msg.what) {
                case GET_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() != View.VISIBLE) {
                        llList.setVisibility(View.VISIBLE);
                    }
                    if (warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }
                    break;

                case GET_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }
                    break;

                case GET_DATA_NULL:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView != null && warmView.getVisibility() == View.GONE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_dtails);
        // Extras are read only when present; otherwise both ids stay 0 and unitName stays null,
        // and init still sends the request with those values.
        if(getIntent().getExtras() != null) {
            taskId = getIntent().getIntExtra(KEY_TASK_ID, 0);
            unitId = getIntent().getIntExtra(KEY_UNIT_ID, 0);
            unitName = getIntent().getStringExtra(KEY_UNIT_NAME);
        }
        init();
    }

    /**
     * initWarmView must run before the first getData call, because handler reads warmView and
     * llList as soon as a response arrives.
     */
    public void init() {
        Resources res = getResources();

        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gvNotComment = (GridView) findViewById(R.id.gvNotComment);
        gvCommented = (GridView) findViewById(R.id.gvCommented);
        gvEmpty = (GridView) findViewById(R.id.gvEmpty);
        llList = findViewById(R.id.llList);
        llTitle = findViewById(R.id.llTitle);

        tvContentName = (TextView) findViewById(R.id.tvContentName);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);

        notCommentAdapter = new CommentAdapter(mContext);
        commentedAdapter = new CommentAdapter(mContext);
        emptyAdapter = new EmptyGridViewAdapter(mContext);
        gvNotComment.setAdapter(notCommentAdapter);
        gvCommented.setAdapter(commentedAdapter);
        gvEmpty.setAdapter(emptyAdapter);

        // 初始警告view
        initWarmView();

        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        // The plain title is hidden in favour of the two-line header: the team-name slot shows the
        // fixed details title and the content-name slot shows the unit name.
        tvTitle.setVisibility(View.GONE);
        llTitle.setVisibility(View.VISIBLE);
        tvSubjectName.setVisibility(View.GONE);
        tvTeamName.setText(res.getString(R.string.comment_details_title));
        if (TextUtils.isEmpty(unitName)) {
            tvContentName.setText(res.getString(R.string.no_data));
        } else {
            tvContentName.setText(unitName);
        }

        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);

        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        getData(taskId, unitId);
    }

    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        // A retry reuses the stored taskId and unitId, so it repeats exactly the first request.
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getData(taskId, unitId);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
        }
    }

    /**
     * 获取学习计划任务相关互评详情信息
     */
    public void getData(int taskId, int unitId) {
        // The URL and parameters come from URLManageUtil; the post is asynchronous and reports
        // back only through the listener below.
        String url = URLManageUtil.getInstance().getLearningPlanTaskIntersoreDetailsUrl();
        RequestParams params = URLManageUtil.getInstance()
                .getLearningPlanTaskIntersoreDetailsParams(taskId, unitId);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty body, a result code that ServerResult rejects, or a transport error all
                // lead to GET_DATA_FAILED; only an accepted result whose data is null leads to
                // GET_DATA_NULL.
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<CommentDetails> result = new BasicObject<CommentDetails>();
                    result.fromJson(responseString, CommentDetails.class);
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        commentDetails = result.getData();
                        if (commentDetails != null) {
                            commentedData = commentDetails.getEvaluationList();
                            notCommentData = commentDetails.getNotEvaluationList();
                            emptyData = commentDetails.getMissExam();
                            // An odd count gets one extra item with null icon and name, so the
                            // list always has an even length. For example, 5 missed-exam users
                            // become 6 entries, the last one blank.
                            if (emptyData != null && emptyData.size() % 2 != 0) {
                                CommentDetails.MissExamItem empty = new CommentDetails.MissExamItem();
                                empty.setUserIcon(null);
                                empty.setUserName(null);
                                emptyData.add(empty);
                            }
                            // The two comment lists are handed over as parsed, possibly null; no
                            // padding applies to them.
                            commentedAdapter.setData(commentedData);
                            notCommentAdapter.setData(notCommentData);

                            // The grid background is grey when there are missed-exam entries and
                            // white when there are none, and it fills the spacing set just below
                            // between cells.
                            if (emptyData == null || emptyData.isEmpty()) {
                                gvEmpty.setBackgroundColor(getResources().getColor(R.color.white));
                            } else {
                                gvEmpty.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
                            }

                            gvEmpty.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_0_75));
                            gvEmpty.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_0_75));
                            // The width fills the parent and the height wraps the content, so the
                            // grid takes only the rows it needs.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);

                            gvEmpty.setLayoutParams(params);

                            emptyAdapter.setData(emptyData);

                            // Sent only after every adapter has its data, so the list becomes
                            // visible already filled.
                            handler.sendEmptyMessage(GET_DATA_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_DATA_NULL);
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
                // Network and HTTP errors take the same failure path, which dismisses the dialog
                // and shows the reconnect button.
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }
}
