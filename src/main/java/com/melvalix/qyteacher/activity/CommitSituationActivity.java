/*
 * Shows two collapsible grids of students, those who submitted and those who did not, with a count
 * beside each, taken from two lists passed in the launching Intent. onCreate reads both lists
 * before init, which binds the views, hands each list to its own CommitSituationAdapter and sets
 * the counts. onClick then either closes the screen from the title button or opens or shuts one
 * grid from its header.
 */
package com.melvalix.qyteacher.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.CommitSituationAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.ActivityStudent;
import com.melvalix.qyteacher.view.NoScrollGridView;
import com.aldevik.common.commutil.DisplayUtil;

import java.util.ArrayList;

/**
 * 提交情况
 */
public class CommitSituationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the serialized lists of submitted and not-submitted students; both are
     * read from the same extras bundle.
     */
    public static final String COMMITTED_KEY = "committed_key";
    public static final String NOT_COMMIT_KEY = "not_commit_key";

    private ImageButton ibTitleLeft;

    private TextView tvTitle;
    private TextView tvCommittedStudent;
    private TextView tvCommittedNum;
    private NoScrollGridView gvCommitted;
    private TextView tvNotCommitStudent;
    private TextView tvNotCommitNum;
    private NoScrollGridView gvNotCommit;

    private CommitSituationAdapter committedAdapter;
    private CommitSituationAdapter notCommitAdapter;

    private ScrollView scrollView;

    /**
     * Start as empty lists so that the counts read "0" when the Intent carries no extras.
     */
    private ArrayList<ActivityStudent> committedStudent = new ArrayList<>();
    private ArrayList<ActivityStudent> notCommitStudent = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_situation);
        if (getIntent().getExtras() != null) {
            // Unchecked casts, so the caller must store ArrayLists of ActivityStudent under these
            // keys.
            committedStudent = (ArrayList<ActivityStudent>) getIntent().getExtras().getSerializable(COMMITTED_KEY);
            notCommitStudent = (ArrayList<ActivityStudent>) getIntent().getExtras().getSerializable(NOT_COMMIT_KEY);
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
        tvCommittedNum = (TextView) findViewById(R.id.tvCommittedNum);
        tvNotCommitNum = (TextView) findViewById(R.id.tvNotCommitNum);
        gvCommitted = (NoScrollGridView) findViewById(R.id.gvCommitted);
        gvNotCommit = (NoScrollGridView) findViewById(R.id.gvNotCommit);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        tvCommittedStudent = (TextView) findViewById(R.id.tvCommittedStudent);
        tvNotCommitStudent = (TextView) findViewById(R.id.tvNotCommitStudent);

        tvTitle.setText(res.getString(R.string.title_commit_situation));
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);

        tvCommittedStudent.setOnClickListener(this);
        tvNotCommitStudent.setOnClickListener(this);

        committedAdapter = new CommitSituationAdapter(mContext);
        notCommitAdapter = new CommitSituationAdapter(mContext);
        gvCommitted.setAdapter(committedAdapter);
        gvNotCommit.setAdapter(notCommitAdapter);
        // The counts are the list sizes, so 12 submitted students shows "12".
        tvCommittedNum.setText("" + committedStudent.size());
        tvNotCommitNum.setText("" + notCommitStudent.size());

        committedAdapter.setData(committedStudent);
        notCommitAdapter.setData(notCommitStudent);
        // Posting the scroll runs it after the pending layout, once the filled grids have been
        // measured, so the page opens at its top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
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
            case R.id.tvCommittedStudent:
                // Each header toggles its grid between VISIBLE and GONE, then picks the arrow from
                // the new state, up when open and down when closed, with 5dp of padding converted
                // to pixels.
                gvCommitted.setVisibility(gvCommitted.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                tvCommittedStudent.setCompoundDrawablesWithIntrinsicBounds(gvCommitted.getVisibility() == View.VISIBLE ? R.drawable.arrow_up_white : R.drawable.arrow_down_white, 0, 0, 0);
                tvCommittedStudent.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 5));
                break;
            case R.id.tvNotCommitStudent:
                // The not-submitted header works the same way on its own grid, so the two grids
                // open and close independently.
                gvNotCommit.setVisibility(gvNotCommit.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                tvNotCommitStudent.setCompoundDrawablesWithIntrinsicBounds(gvNotCommit.getVisibility() == View.VISIBLE ? R.drawable.arrow_up_white : R.drawable.arrow_down_white, 0, 0, 0);
                tvNotCommitStudent.setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 5));
                break;
        }
    }
}
