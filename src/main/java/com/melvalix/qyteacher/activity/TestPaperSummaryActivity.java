/*
 * Shows a teacher the summary of one exam task for one team, and lets them switch peer marking on
 * or off with a start and an end time. onCreate reads a TestPaperChild from the intent, getData
 * fetches an ExamSummary, and initView fills the counts, the time fields and three student grids
 * through GridAdapter. A switch goes through tvSure: local checks first, then getPopData fetches
 * counts, the Handler picks the warning dialog, and setDataCommentMode posts the choice. A success
 * refetches the summary; any failure calls initTimeState to restore the toggle and times from
 * data, the field every step shares with startTime, finishedTime and the toggle's selected state.
 */
package com.melvalix.qyteacher.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.CommentSituation;
import com.melvalix.qyteacher.model.ExamSummary;
import com.melvalix.qyteacher.model.RequestResult;
import com.melvalix.qyteacher.model.TestPaperChild;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.MathUtil;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMCommentDialogFragment;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.NoScrollGridView;
import com.melvalix.qyteacher.view.pickerview.DateTimePicker;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.DisplayUtil;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles clicks on the title button, the toggle, both time fields, the confirm button and the
 * three section headers, and taps on grid cells. All outcomes of the switching requests go through
 * handler rather than being handled in the HTTP callbacks.
 */
public class TestPaperSummaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Intent extra key under which the caller puts the TestPaperChild; when it is missing, init
     * closes the screen.
     */
    public static final String KEY_MODEL = "model";
    /**
     * Result code for which setDataCommentMode shows the server's own message instead of only the
     * generic failure toast.
     */
    private static final String WRONG_RESULT_CODE = "000007";

    private ImageButton ibTitleLeft;
    private LinearLayout llTitle;
    private TextView tvTitle;
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;

    /**
     * Task and team this screen is about; its task id and relate id go with every request made
     * here.
     */
    private TestPaperChild child;

    private TextView tvContentName, tvSubjectName, tvTeamName, tvStartTime, tvFinishedTime;
    private ImageView ivModeToggle;
    private CMProgressDialog waitingDialog;
    private NoScrollGridView finishGrid, unFinishGrid, unJoinGrid;

    /**
     * Grid types given to GridAdapter; they only choose the shade image of a cell, or for UN_JOIN
     * the dimmed look without score.
     */
    private int UN_READ = 0, READ = 1, UN_JOIN = 2;

    private GridAdapter finishAdapter, unFinishAdapter, unJoinAdapter;
    private LayoutInflater inflater;

    /**
     * Request code for ExamPaperActivity; a RESULT_OK reply with it triggers a refetch in
     * onActivityResult.
     */
    private int REQUEST_EXAM_PAPER = 1000;

    /**
     * Last summary from the server, null until the first successful getData; initTimeState
     * restores the toggle and times from it after a failed switch.
     */
    private ExamSummary data;

    /**
     * Counts from getPopData, read by handler to decide and fill the warning dialogs.
     */
    private CommentSituation commentSituation;

    /**
     * What codes setDataCommentMode sends to handler.
     */
    private final int SET_COMMENT_MODE_SUCCESS = 1;
    private final int SET_COMMENT_MODE_FAILED = 2;
    private final int SET_COMMENT_MODE_FAILED_NOT_ENOUGH = 6;


    /**
     * What codes getPopData sends to handler.
     */
    private final int GET_COMMENT_MODE_POP_DATA_SUCCESS = 3;
    private final int GET_COMMENT_MODE_POP_DATA_FAILED = 4;
    private final int GET_COMMENT_MODE_POP_DATA_NUll = 5;


    /**
     * Picker types for onDateTimePicker, telling which field and pending string a picked value
     * goes to.
     */
    private final int START_TIME = 11;
    private final int FINISHED_TIME = 12;

    /**
     * Pending times as yyyy-MM-dd HH:mm strings; initTimeState seeds them, the picker replaces
     * them, and setDataCommentMode sends them as they are.
     */
    private String startTime = "";
    private String finishedTime = "";

    /**
     * Runs every outcome of the two switching requests. Each branch first dismisses the waiting
     * dialog, and each failure branch calls initTimeState so the toggle and time labels go back to
     * what the server last reported.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // After a change is saved the waiting dialog is shown again for the refetch;
                // getData dismisses it and initView redraws counts, times and grids.
                case SET_COMMENT_MODE_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId() + "", child.getRelateId());
                    break;

                case SET_COMMENT_MODE_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    initTimeState();
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;

                // The counts have arrived; which dialog follows depends on the pending toggle
                // value the user chose, not on the state the server holds.
                case GET_COMMENT_MODE_POP_DATA_SUCCESS:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (ivModeToggle.isSelected()) {
                        // When isFirst is 1 the open warning with handed-in counts comes first;
                        // otherwise the change is posted straight away without a dialog.
                        if (commentSituation.getIsFirst() == 1) {
                            showOpenWarningDialog(commentSituation.getInExam(), commentSituation.getMissExam());
                        } else {
                            if (waitingDialog != null && !waitingDialog.isShowing()) {
                                waitingDialog.show();
                            }
                            setDataCommentMode(child.getTaskId(), child.getRelateId());
                        }
                    } else {
                        // Closing always goes through the warning dialog with the three counts
                        // from commentSituation.
                        showCloseWarningDialog(commentSituation.getInterscore(),
                                commentSituation.getNotInterscore(), commentSituation.getInEmpty());
                    }
                    break;

                case GET_COMMENT_MODE_POP_DATA_FAILED:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    initTimeState();
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;

                // setDataCommentMode has already shown the server's message for this case, so only
                // the state is restored here.
                case SET_COMMENT_MODE_FAILED_NOT_ENOUGH:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    initTimeState();
                    break;

                // The request succeeded but carried no data; treated like a failure.
                case GET_COMMENT_MODE_POP_DATA_NUll:
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    initTimeState();
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * The model must be read before init, which uses it to fill the header and start the first
     * fetch.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_paper_summary);
        child = (TestPaperChild) getIntent().getSerializableExtra(KEY_MODEL);
        init();
    }

    /**
     * Binds views and listeners, prepares a waiting dialog the user cannot dismiss, then either
     * starts the first fetch or closes the screen when no model was passed. The dialog has to
     * exist before getData runs, because the fetch callbacks dismiss it.
     */
    public void init() {

        inflater = LayoutInflater.from(this);

        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);

        tvContentName = (TextView) findViewById(R.id.tvContentName);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvFinishedTime = (TextView) findViewById(R.id.tvFinishedTime);
        ivModeToggle = (ImageView) findViewById(R.id.ivModeToggle);

        findViewById(R.id.tv_not_read).setOnClickListener(this);
        findViewById(R.id.tv_read).setOnClickListener(this);
        findViewById(R.id.tv_not_join).setOnClickListener(this);
        findViewById(R.id.tvCommentDetails).setOnClickListener(this);

        ivModeToggle.setOnClickListener(this);


        tvStartTime.setOnClickListener(this);
        tvFinishedTime.setOnClickListener(this);
        findViewById(R.id.tvSure).setOnClickListener(this);


        finishGrid = (NoScrollGridView) findViewById(R.id.nsgv_read);
        unFinishGrid = (NoScrollGridView) findViewById(R.id.nsgv_not_read);
        unJoinGrid = (NoScrollGridView) findViewById(R.id.nsgv_not_join);

        initWarmView();

        // Not cancellable by touch or back, so it stays up until a callback dismisses it.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        tvTitle.setVisibility(View.GONE);
        ibTitleLeft.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
        if (child != null) {
            tvContentName.setText(child.getTitle());
            tvTeamName.setText(child.getTeamName());

            // An empty subject name shows the fallback label instead of a blank field.
            tvSubjectName.setText(TextUtils.isEmpty(child.getSubjectName()) ? "其它" : child.getSubjectName());
            ibTitleLeft.setOnClickListener(this);

            if (null != waitingDialog && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            getData(child.getTaskId() + "", child.getRelateId());

        } else {
            // Without a model there is no task to load, so the screen closes.
            finish();
        }


    }

    /**
     * Warning view shown when the summary cannot be loaded; its reconnect button repeats the same
     * fetch init makes, showing the waiting dialog first since getData dismisses it.
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != waitingDialog && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getData(child.getTaskId() + "", child.getRelateId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Title, toggle, details, time fields and confirm drive the switching; the last three
        // cases only fold or unfold the grids.
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            case R.id.ivModeToggle:
                toggle();
                break;
            case R.id.tvCommentDetails:
                Intent intent = new Intent();
                intent.setClass(mContext, CommentDetailsActivity.class);
                // CommentDetailsActivity gets the same model under the key key_model.
                intent.putExtra("key_model", child);
                startActivity(intent);
                break;
            case R.id.tvStartTime:
                // Once the server holds a start time it cannot be changed, as the open warning
                // dialog tells the user.
                if (data != null && !TextUtils.isEmpty(data.getStartTime())) {
                    Toast.makeText(mContext, "互评开始时间不能修改！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Times can only be picked while the toggle is set to on.
                if (!ivModeToggle.isSelected()) {
                    Toast.makeText(mContext, "请先打开互评开关！", Toast.LENGTH_SHORT).show();
                    return;
                }
                onDateTimePicker(START_TIME);
                break;
            case R.id.tvFinishedTime:
                if (!ivModeToggle.isSelected()) {
                    Toast.makeText(mContext, "请先打开互评开关！", Toast.LENGTH_SHORT).show();
                    return;
                }
                onDateTimePicker(FINISHED_TIME);
                break;
            // Checks the pending state locally before any request, then asks getPopData for
            // counts; the change itself is posted only after handler and possibly a confirm
            // dialog.
            case R.id.tvSure:
                if (ivModeToggle.isSelected()) {
                    Date now_date = new Date();
                    Date start_date = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm");
                    Date end_date = Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm");

                    // Already open on the server: only the end time is checked, against now and
                    // against the start. Example: start 09:30 stored, now 10:00, end 11:00 passes
                    // both checks.
                    if (data.getIsInterscore() == 1) {//已经开启互评
                        if (end_date.getTime() < now_date.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (end_date.getTime() < start_date.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {//第一次开启互评
                        // The start must lie in the future only while the server has none yet; a
                        // start time the server holds is locked and is not checked against now.
                        if (data != null && TextUtils.isEmpty(data.getStartTime())) {//起始时间字段为空
                            if (start_date.getTime() < now_date.getTime()) {
                                Toast.makeText(mContext, "互评开始时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (end_date.getTime() < now_date.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (end_date.getTime() < start_date.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                } else {
                    // Toggle off is a close request only when the server reports peer marking
                    // open; with both off there is nothing to change.
                    if (data.getIsInterscore() != 1) {
                        Toast.makeText(mContext, "若要开启互评模式，请打开开关！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (null != waitingDialog && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getPopData(child.getTaskId(), child.getRelateId());
                break;
            case R.id.tv_not_read:
                // Each header flips its grid between shown and gone and swaps the arrow to match
                // the new visibility; the not-joined header uses gray arrows.
                unFinishGrid.setVisibility(unFinishGrid.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(unFinishGrid.getVisibility() == View.VISIBLE ? R.drawable.arrow_up_white : R.drawable.arrow_down_white, 0, 0, 0);
                ((TextView) v).setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 5));
                break;
            case R.id.tv_read:
                finishGrid.setVisibility(finishGrid.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(finishGrid.getVisibility() == View.VISIBLE ? R.drawable.arrow_up_white : R.drawable.arrow_down_white, 0, 0, 0);
                ((TextView) v).setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 5));
                break;
            case R.id.tv_not_join:
                unJoinGrid.setVisibility(unJoinGrid.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                ((TextView) v).setCompoundDrawablesWithIntrinsicBounds(unJoinGrid.getVisibility() == View.VISIBLE ? R.drawable.arrow_up_gray : R.drawable.arrow_down_gray, 0, 0, 0);
                ((TextView) v).setCompoundDrawablePadding(DisplayUtil.dip2px(mContext, 5));
                break;
        }
    }

    /**
     * Opens a picker preset to the pending start or end time and writes an accepted choice into
     * both the label and the pending string. The checks here reject bad values early; tvSure
     * checks again because the current time moves on while the screen is open.
     */
    public void onDateTimePicker(int type) {

        DateTimePicker picker = new DateTimePicker(this, 0);
        picker.setTitleTextColor(getResources().getColor(R.color.color_999999));
        picker.setCancelTextColor(getResources().getColor(R.color.color_ff3b30));
        picker.setSubmitTextColor(getResources().getColor(R.color.color_2299ee));

        if (type == START_TIME) {
            picker.setTitleText("选择开始时间");
            Date date = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Calendar months count from 0, so one is added for the picker; a date in March gives
            // 2 and the picker gets 3.
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else if (type == FINISHED_TIME) {
            picker.setTitleText("选择结束时间");
            Date date = Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                Date time = null;
                // A pick that does not parse falls back to the current time.
                if (Tool.stringToDate(year + "-" + month + "-" + day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm") == null) {
                    time = new Date();
                } else {
                    time = Tool.stringToDate(year + "-" + month + "-" + day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm");
                }

                if (type == START_TIME) {
                    Date date = new Date();
                    // A start before now is refused. When start and end are equal, as right after
                    // initTimeState filled both empty values with the current minute, the end
                    // moves with the new start so it is not left earlier.
                    if (date.getTime() > time.getTime()) {
                        Toast.makeText(mContext, "互评开始时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    } else {
                        if (startTime.equals(finishedTime)) {
                            tvFinishedTime.setText(year + "年" + month + "月" + day + "日 " + hour + ":" + minute);
                            finishedTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        }
                        // The label uses the 年月日 form; the stored string keeps yyyy-MM-dd HH:mm so
                        // it can be parsed and sent.
                        tvStartTime.setText(year + "年" + month + "月" + day + "日 " + hour + ":" + minute);
                        startTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                    }
                } else if (type == FINISHED_TIME) {
                    // The end must be no earlier than the start, then no earlier than now; with
                    // start 14:00 a pick of 13:30 is refused with the first message.
                    Date date = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm");
                    if (time.getTime() < date.getTime()) {
                        Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    } else {
                        Date date_now = new Date();
                        if (date_now.getTime() > time.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                        } else {
                            tvFinishedTime.setText(year + "年" + month + "月" + day + "日 " + hour + ":" + minute);
                            finishedTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                        }
                    }
                }
            }
        });
        picker.show();
    }

    /**
     * Shows the confirmation before opening peer marking, with the handed-in count in green and
     * the not-handed-in count in orange; confirming posts the pending change.
     */
    public void showOpenWarningDialog(int InExam, int MissExam) {
        FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName());
        if (fragment != null) {
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }
        final CMCommentDialogFragment dialog = new CMCommentDialogFragment();
        dialog.setMode(CMCommentDialogFragment.Mode.MODE_HORIZONTAL_BTN);
        String str = "当前交卷 " + InExam + " 人，未交卷 " + MissExam + " 人";
        SpannableString spanText = new SpannableString(str);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_3ac982));
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.color_ffbb33));
        // Splitting on spaces gives the label, count, middle text, count and tail, so the spans
        // cover only the digits. Example: InExam 12 and MissExam 3 give split[0] of length 4, a
        // first span from 5 to 7, and a second from 5+2+7=14 to 15, the 7 being the space, five
        // characters and a space between the counts.
        String[] split = str.split(" ");
        spanText.setSpan(fcs, split[0].length() + 1, split[0].length() + 1 + split[1].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(fcs1, split[0].length() + 1 + split[1].length() + 7, split[0].length() + 1 + split[1].length() + 7 + split[3].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        dialog.setKeyWord(spanText);
        dialog.setStatement("开启了互评模式后，未交卷与缺考的学生不能参与到互评活动中。且不能再次修改互评开始时间。");
        dialog.setDescription("是否继续开启互评模式？");
        // The left button shows the waiting dialog and posts the pending change; the right one
        // takes no action.
        dialog.setOnHorizontalClickListener(new CMCommentDialogFragment.OnHorizontalClickListener() {
            @Override
            public void onLeft(CMCommentDialogFragment dialog) {
                if (null != waitingDialog && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                setDataCommentMode(child.getTaskId(), child.getRelateId());
            }

            @Override
            public void onRight(CMCommentDialogFragment dialog) {
            }
        });
        dialog.show(getFragmentManager(), CMCommentDialogFragment.class.getName());
    }

    /**
     * Shows the confirmation before closing peer marking, with peer-marked in green, not yet
     * peer-marked in orange and the bye count in gray; confirming posts the pending change.
     */
    public void showCloseWarningDialog(int InterSum, int NotInter, int InEmpy) {
        FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName());
        if (fragment != null) {
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }
        final CMCommentDialogFragment dialog = new CMCommentDialogFragment();
        dialog.setMode(CMCommentDialogFragment.Mode.MODE_HORIZONTAL_BTN);
        String str = "当前已互评 " + InterSum + " 人，未互评 " + NotInter + " 人，轮空 " + InEmpy + " 人";
        SpannableString spanText = new SpannableString(str);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_3ac982));
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(getResources().getColor(R.color.color_ffbb33));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(getResources().getColor(R.color.color_a7a7a7));
        // Same span scheme with three counts. Example: 10, 2 and 1 give spans 6 to 8, then 8+7=15
        // to 16, then 16+6=22 to 23; 7 and 6 are the lengths of the text between the counts,
        // spaces included.
        String[] split = str.split(" ");
        spanText.setSpan(fcs, split[0].length() + 1, split[0].length() + 1 + split[1].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(fcs1, split[0].length() + 1 + split[1].length() + 7, split[0].length() + 1 + split[1].length() + 7 + split[3].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanText.setSpan(fcs2, split[0].length() + 1 + split[1].length() + 7 + split[3].length() + 6, split[0].length() + 1 + split[1].length() + 7 + split[3].length() + 6 + split[5].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        dialog.setKeyWord(spanText);
        dialog.setStatement("关闭了互评模式后，学生无法提交互评结果。");
        dialog.setDescription("是否继续关闭互评模式？");
        dialog.setOnHorizontalClickListener(new CMCommentDialogFragment.OnHorizontalClickListener() {
            @Override
            public void onLeft(CMCommentDialogFragment dialog) {
                if (null != waitingDialog && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                setDataCommentMode(child.getTaskId(), child.getRelateId());
            }

            @Override
            public void onRight(CMCommentDialogFragment dialog) {
            }
        });
        dialog.show(getFragmentManager(), CMCommentDialogFragment.class.getName());
    }

    /**
     * Only flips the pending on/off state; nothing is sent until tvSure, and initTimeState resets
     * it from data after a failed attempt.
     */
    public void toggle() {
        if (ivModeToggle.isSelected()) {
            ivModeToggle.setSelected(false);
        } else {
            ivModeToggle.setSelected(true);
        }
    }

    /**
     * Fetches the summary for the task and team; a usable response is stored in data and drawn
     * through initView, anything else shows the warning view with its reconnect button. The
     * waiting dialog is dismissed on every path, so callers show it first.
     */
    public void getData(String taskId, int teamId) {
        String url = URLManageUtil.getInstance().getExamListByTeamUrl();
        RequestParams params = URLManageUtil.getInstance().getExamListByTeamParams(taskId, teamId);

        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                // An empty body is treated like a failed request.
                if (null == responseString || TextUtils.isEmpty(responseString)) {
                    warmView.setVisibility(View.VISIBLE);
                } else {
                    BasicObject<ExamSummary> result = new BasicObject<ExamSummary>();
                    result.fromJson(responseString, ExamSummary.class);
                    if (ServerResult.isRequestSuccess(result.getResult()) && result.getData() != null) {
                        warmView.setVisibility(View.GONE);
                        data = result.getData();
                        initView();
                    } else {
                        warmView.setVisibility(View.VISIBLE);
                    }
                }
                waitingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                warmView.setVisibility(View.VISIBLE);
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Resets the toggle and both times from data; an empty time defaults to the current minute.
     * Example: for a task never opened, at 09:05 both labels show that minute and startTime equals
     * finishedTime, which the start picker relies on to move the end along.
     */
    public void initTimeState() {
        ivModeToggle.setSelected(data.getIsInterscore() == 1);
        startTime = data.getStartTime();
        finishedTime = data.getFinishTime();
        if (TextUtils.isEmpty(startTime)) {
            tvStartTime.setText(Tool.getTodayString("yyyy年MM月dd日 HH:mm"));
            startTime = Tool.getTodayString("yyyy-MM-dd HH:mm");
        } else {
            // Server times are reparsed from yyyy-MM-dd HH:mm and shown in the 年月日 form.
            tvStartTime.setText(Tool.dateToString(Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
        }
        if (TextUtils.isEmpty(finishedTime)) {
            tvFinishedTime.setText(Tool.getTodayString("yyyy年MM月dd日 HH:mm"));
            finishedTime = Tool.getTodayString("yyyy-MM-dd HH:mm");
        } else {
            tvFinishedTime.setText(Tool.dateToString(Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
        }
    }

    /**
     * Fills the three counts, resets the times, then gives each grid its list. Adapters are made
     * once and later handed new lists, so each refresh reuses them.
     */
    private void initView() {
        ((TextView)findViewById(R.id.class_member_total)).setText(data.getUserCount() + "");
        ((TextView)findViewById(R.id.class_member_read)).setText(data.getFinishedCount() + "");
        ((TextView)findViewById(R.id.class_member_commented)).setText(data.getInterscoredCount() + "");

        initTimeState();

        if (finishAdapter == null) {
            finishAdapter = new GridAdapter(data == null ? null : data.getFinishedList(), READ);
        } else {
            finishAdapter.setDatas(data == null ? null : data.getFinishedList());
        }
        finishGrid.setAdapter(finishAdapter);
        finishGrid.setOnItemClickListener(this);

        if (unFinishAdapter == null) {
            unFinishAdapter = new GridAdapter(data == null ? null : data.getUnFinishList(), UN_READ);
        } else {
            unFinishAdapter.setDatas(data == null ? null : data.getUnFinishList());
        }
        unFinishGrid.setAdapter(unFinishAdapter);
        unFinishGrid.setOnItemClickListener(this);

        if (unJoinAdapter == null) {
            unJoinAdapter = new GridAdapter(data == null ? null : data.getExamineList(), UN_JOIN);
        } else {
            unJoinAdapter.setDatas(data == null ? null : data.getExamineList());
        }
        unJoinGrid.setAdapter(unJoinAdapter);
        unJoinGrid.setOnItemClickListener(this);
    }

    /**
     * Opens the paper of a tapped student from the read or unread grid. The whole summary and the
     * position go along, with data_type telling which list the position indexes; taps on the
     * not-joined grid match no case and do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamSummary.Group item;
        switch (parent.getId()) {
            case R.id.nsgv_read:
                item = data.getFinishedList().get(position);
                Intent intent = new Intent(mContext, ExamPaperActivity.class);
                intent.putExtra("userId", item.getUserId());
                intent.putExtra("taskId", child.getTaskId() + "");
                intent.putExtra("studentName", item.getStudentName());
                intent.putExtra("studentHead", item.getIconUrl());
                intent.putExtra("data_model", data);
                intent.putExtra("current_position", position);
                intent.putExtra("data_type", true);
                startActivityForResult(intent, REQUEST_EXAM_PAPER);
                break;

            case R.id.nsgv_not_read:
                item = data.getUnFinishList().get(position);
                intent = new Intent(mContext, ExamPaperActivity.class);
                intent.putExtra("userId", item.getUserId());
                intent.putExtra("taskId", child.getTaskId() + "");
                intent.putExtra("studentName", item.getStudentName());
                intent.putExtra("studentHead", item.getIconUrl());
                intent.putExtra("data_model", data);
                intent.putExtra("current_position", position);
                intent.putExtra("data_type", false);
                startActivityForResult(intent, REQUEST_EXAM_PAPER);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetch only when the paper screen reports RESULT_OK for this request code.
        if (requestCode == REQUEST_EXAM_PAPER && resultCode == RESULT_OK) {
            getData(child.getTaskId() + "", child.getRelateId());
        }
    }

    /**
     * Posts the pending on/off value as 1 or 0 with the pending times; handler then refetches on
     * success or restores the state on failure.
     */
    public void setDataCommentMode(int taskId, int teamId) {

        String url = URLManageUtil.getInstance().getExamTaskIntersoreStartUrl();
        RequestParams params = URLManageUtil.getInstance().getExamTaskIntersoreStartParams(ivModeToggle.isSelected() ? 1 : 0, taskId, teamId, startTime, finishedTime);

        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (null == responseString || TextUtils.isEmpty(responseString)) {
                    handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED);
                } else {
                    BasicObject<RequestResult> result = new BasicObject<RequestResult>();
                    result.fromJson(responseString, RequestResult.class);
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        RequestResult success = result.getData();
                        // The request itself can succeed while the server still refuses the
                        // change, reported through isSuccess.
                        if (success.isSuccess()) {
                            handler.sendEmptyMessage(SET_COMMENT_MODE_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED);
                        }
                    } else if (result.getResult().equals(WRONG_RESULT_CODE)) {
                        handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED_NOT_ENOUGH);
                        if (!TextUtils.isEmpty(result.getInfo().getMsg())) {
                            Toast.makeText(mContext, result.getInfo().getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED);
            }
        });

    }

    /**
     * Asks for the counts the warning dialogs show, sending the pending on/off value. A non-null
     * result is stored in commentSituation before the success message, so handler can read it when
     * the message runs.
     */
    public void getPopData(int taskId, int teamId) {

        String url = URLManageUtil.getInstance().getExamTaskIntersoreIsIntersoreUrl();
        RequestParams params = URLManageUtil.getInstance().getExamTaskIntersoreIsIntersoreParams(ivModeToggle.isSelected() ? 1 : 0, taskId, teamId);

        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (null == responseString || TextUtils.isEmpty(responseString)) {
                    handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_FAILED);
                } else {
                    BasicObject<CommentSituation> result = new BasicObject<CommentSituation>();
                    result.fromJson(responseString, CommentSituation.class);
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        commentSituation = result.getData();
                        if (commentSituation != null) {
                            handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_NUll);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_FAILED);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_FAILED);
            }
        });

    }

    /**
     * Adapter for one student grid. The type is fixed per adapter and each grid has its own
     * adapter, so recycled cells come back to the same type and the hiding and dimming set for the
     * not-joined grid never needs undoing.
     */
    private class GridAdapter extends BaseAdapter {

        private List<ExamSummary.Group> datas;
        private int type;

        GridAdapter(List<ExamSummary.Group> datas, int type) {
            this.datas = datas;
            this.type = type;
        }

        /**
         * Replaces the list and redraws the grid; a null list is allowed.
         */
        void setDatas(List<ExamSummary.Group> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as an empty grid.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null for a null or empty list instead of failing on get.
            return datas == null || datas.isEmpty() ? null : datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // New cells are inflated once and keep their child views in a ViewHolder tag; recycled
            // cells reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_paper_summary_grid, viewGroup, false);
                holder.userHead = (ImageView) convertView.findViewById(R.id.item_head_icon);
                holder.userHeadShade = (ImageView) convertView.findViewById(R.id.item_head_icon_shade);
                holder.userName = (TextView) convertView.findViewById(R.id.item_name);
                holder.userScore = (TextView) convertView.findViewById(R.id.item_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExamSummary.Group item = datas.get(i);
            // The score goes through MathUtil.DoubleFormat with 1 and true before the unit is
            // appended.
            Double score = MathUtil.DoubleFormat(item.getScore(), 1, true);
            holder.userScore.setText(score + "分");
            holder.userName.setText(item.getStudentName());
            ImageLoaderUtil.getInstance(mContext).ImageLoader(item.getIconUrl(), holder.userHead, 90, 0);

            // Read and unread cells get their own shade image; not-joined cells lose shade and
            // score and are drawn at half opacity.
            if (type == UN_READ) {
                holder.userHeadShade.setImageResource(R.drawable.shade_not_read);
            } else if (type == READ) {
                holder.userHeadShade.setImageResource(R.drawable.shade_read);
            } else {
                holder.userHeadShade.setVisibility(View.GONE);
                holder.userScore.setVisibility(View.GONE);
                convertView.setAlpha((float) 0.5);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView userHead;
            ImageView userHeadShade;
            TextView userName;
            TextView userScore;
        }
    }
}
