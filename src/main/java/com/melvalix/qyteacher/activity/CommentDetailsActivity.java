/*
 * Loads and shows the comment details for one exam task: students already commented, students not
 * yet commented, and students who missed the exam, each in its own grid. onCreate takes a
 * TestPaperChild from the Intent, and init depends on it because it passes the child's task and
 * relate ids to getData. getData posts the request, fills the three adapters on success, and
 * reports the outcome to the handler as one of three message codes. The handler then closes the
 * waiting dialog and shows either the list or the warning view with a failure or no-data text. The
 * warning view's reconnect button repeats the same request.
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
import com.melvalix.qyteacher.model.TestPaperChild;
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
 * 评语详情
 */
public class CommentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the TestPaperChild to show.
     */
    public static final String KEY_MODEL = "key_model";

    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private GridView gvNotComment;
    private GridView gvCommented;
    private GridView gvEmpty;
    private View llList;

    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;
    private CMProgressDialog waitingDialog;

    private CommentAdapter commentedAdapter;
    private CommentAdapter notCommentAdapter;
    private EmptyGridViewAdapter emptyAdapter;
    private TestPaperChild child;
    private CommentDetails commentDetails;
    private ArrayList<CommentDetails.CommentGridItem> commentedData, notCommentData;
    private ArrayList<CommentDetails.MissExamItem> emptyData;

    /**
     * Message codes sent from the request callback to handler: data shown, request or server
     * failure, and an accepted reply that carries no data.
     */
    private final int GET_DATA_SUCCESS = 1;
    private final int GET_DATA_FAILED = 2;
    private final int GET_DATA_NULL = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_dtails);
        if (getIntent().getExtras() != null) {
            child = (TestPaperChild) getIntent().getSerializableExtra(KEY_MODEL);
        }
        init();
    }

    /**
     * 初始化列表
     */
    public void init() {
        Resources res = getResources();
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gvNotComment = (GridView) findViewById(R.id.gvNotComment);
        gvCommented = (GridView) findViewById(R.id.gvCommented);
        gvEmpty = (GridView) findViewById(R.id.gvEmpty);
        llList = findViewById(R.id.llList);

        notCommentAdapter = new CommentAdapter(mContext);
        commentedAdapter = new CommentAdapter(mContext);
        emptyAdapter = new EmptyGridViewAdapter(mContext);
        gvNotComment.setAdapter(notCommentAdapter);
        gvCommented.setAdapter(commentedAdapter);
        gvEmpty.setAdapter(emptyAdapter);

        initWarmView();
        waitingDialog = new CMProgressDialog(mContext);
        // The user cannot dismiss the waiting dialog, so it stays up until the handler closes it
        // for one of the three outcomes.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        tvTitle.setText(res.getString(R.string.comment_details_title));
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);

        // Shown before the request so it covers the screen until a reply or a failure arrives.
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        getData(child.getTaskId(), child.getRelateId());
    }

    /**
     * 初始化显示警告界面
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        // Retry shows the waiting dialog again and repeats the original request with the same ids;
        // on success the handler hides this warning view again.
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getData(child.getTaskId(), child.getRelateId());
            }
        });

    }

    /**
     * 提供点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
        }
    }

    /**
     * The child's relate id is sent as teamId, and the endpoint and its parameters both come from
     * URLManageUtil.
     */
    public void getData(int taskId,int teamId){
        String url = URLManageUtil.getInstance().getExamTaskIntersoreDetailsUrl();
        RequestParams params = URLManageUtil.getInstance().getExamTaskIntersoreDetailsParams(taskId,teamId);
        HttpUtil.post(mContext,url,params,new AbsTextHttpListener(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty body counts as a failure, not as missing data.
                if(responseString == null || TextUtils.isEmpty(responseString)){
                    handler.sendEmptyMessage(GET_DATA_FAILED);
                }else{
                    BasicObject<CommentDetails> result = new BasicObject<CommentDetails>();
                    result.fromJson(responseString,CommentDetails.class);
                    // Only a result code accepted by ServerResult goes further. A rejected code is
                    // reported as a failure, while an accepted reply with null data is reported as
                    // no data.
                    if(ServerResult.isRequestSuccess(result.getResult())){
                        commentDetails = result.getData();
                        if(commentDetails!=null){
                            commentedData = commentDetails.getEvaluationList();
                            notCommentData = commentDetails.getNotEvaluationList();
                            emptyData = commentDetails.getMissExam();
                            // pad to an even count so the two-column grid is filled
                            if(emptyData != null && emptyData.size()%2 != 0){
                                CommentDetails.MissExamItem item = new CommentDetails.MissExamItem();
                                item.setUserIcon(null);
                                item.setUserName(null);
                                emptyData.add(item);
                            }
                            // The adapters get the new lists before the success message is sent,
                            // so the list is already filled when the handler makes it visible.
                            commentedAdapter.setData(commentedData);
                            notCommentAdapter.setData(notCommentData);
                            // When there are missed-exam items, the grid gets a gray background,
                            // which shows through the cell spacing set below as thin divider
                            // lines; with none it stays white.
                            if(emptyData!=null &&!emptyData.isEmpty()){
                                gvEmpty.setBackgroundColor(getResources().getColor(R.color.color_cccccc));
                            }else{
                                gvEmpty.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                            gvEmpty.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_0_75));
                            gvEmpty.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.dimen_0_75));
                            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            gvEmpty.setLayoutParams(params);
                            emptyAdapter.setData(emptyData);
                            handler.sendEmptyMessage(GET_DATA_SUCCESS);
                        }else{
                            handler.sendEmptyMessage(GET_DATA_NULL);
                        }
                    }else{
                        handler.sendEmptyMessage(GET_DATA_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Network and HTTP errors lead to the same warning view as a rejected reply.
                handler.sendEmptyMessage(GET_DATA_FAILED);
            }
        });
    }

    /**
     * Created while the activity is constructed, so its callback runs on the main thread's looper,
     * where the views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Resources resources = getResources();
            switch (message.what) {
                case GET_DATA_SUCCESS: {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    // Shows the list and hides the warning view, which undoes an earlier failure
                    // after a retry.
                    if (llList.getVisibility() != View.VISIBLE) {
                        llList.setVisibility(View.VISIBLE);
                    }
                    if (warmView.getVisibility() == View.VISIBLE) {
                        warmView.setVisibility(View.GONE);
                    }
                    break;
                }
                case GET_DATA_FAILED: {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    // Hides the list so that only the warning, with its reconnect button, is
                    // shown.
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
                }
                case GET_DATA_NULL: {
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    // Same layout as the failure case, but the text says there is no data.
                    if (warmView != null && warmView.getVisibility() == View.GONE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    break;
                }
            }
            // Returning true marks every message as handled, so the Handler does no further
            // processing.
            return true;
        }
    });

}
