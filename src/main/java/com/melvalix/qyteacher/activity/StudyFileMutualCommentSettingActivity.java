/*
 * Loads one study file's per-unit peer-review settings from the server, lets the teacher turn peer
 * review on or off for each unit and pick its start and end times, then saves the change and
 * reloads the list. The adapter reports row taps through the callback methods below. Each callback
 * first copies the tapped row into selectedData and its times into startTime and finishedTime, and
 * later steps read those shared fields. Saving runs in a fixed order: onSure checks the times,
 * getPopData fetches counts, the handler picks a confirmation dialog or sends directly,
 * setDataCommentMode saves, and getData reloads. Every network callback only posts a message code,
 * and the handler makes all screen-state changes and starts each next step.
 */
package com.melvalix.qyteacher.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.StudyFileMutualCommentSettingListAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.interfaces.IMutualCommentSettingCallBack;
import com.melvalix.qyteacher.model.CommentSituation;
import com.melvalix.qyteacher.model.MutualCommentSetting;
import com.melvalix.qyteacher.model.RequestResult;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMCommentDialogFragment;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.pickerview.DateTimePicker;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;

/**
 * 功能描述：资料互评设置
 */
public class StudyFileMutualCommentSettingActivity extends BaseActivity implements View.OnClickListener, IMutualCommentSettingCallBack {
    // 网络请求返回Code
    private final static String WRONG_RESULT_CODE = "000007";
    // 界面元素
    private ImageButton ibTitleLeft;
    /**
     * The title bar shows the back button and the llTitle block, and init hides this plain title
     * text.
     */
    private TextView tvTitle;       // 标题
    private LinearLayout llTitle;
    private TextView tvContentName; // 资料标题
    private TextView tvSubjectName; // 科目名称
    private TextView tvTeamName;    // 班级名称
    // 数据列表
    private ListView list;
    /**
     * Built in init with this activity as its IMutualCommentSettingCallBack, so switch, time,
     * details and confirm taps on a row arrive in onSwitchToggle, onStarTime, onFinishedTime,
     * onMutualCommentDetails and onSure with that row's Setting object.
     */
    private StudyFileMutualCommentSettingListAdapter adapter;
    // 页面其他控件
    private LinearLayout llList;
    /**
     * Filled from getTotalCount of the loaded setting as soon as a response parses, even when the
     * unit list turns out empty.
     */
    private TextView tvClassMemberTotal;    // 当前班级成员总人数
    // 提示信息布局
    private View warmView;
    /**
     * Shows the request-failed or no-data string. reconnectBtn in the same layout reruns getData.
     */
    private TextView warmText;
    private LinearLayout reconnectBtn;
    // 弹出框
    private CMProgressDialog waitingDialog;
    // 界面状态
    private final int GET_DATA_SUCCESS = 1; // 获取数据成功
    /**
     * Codes 1 to 9 are the what values the network callbacks post to handler, and each maps to
     * exactly one case in handleMessage.
     */
    private final int GET_DATA_FAILED = 2; // 获取数据失败
    private final int GET_DATA_NULL = 3; // 数据为空
    private final int SET_COMMENT_MODE_SUCCESS = 4; // 设置互评模式成功
    private final int SET_COMMENT_MODE_FAILED = 5; // 设置互评模式失败
    private final int SET_COMMENT_MODE_FAILED_NOT_ENOUGH = 6; // 设置互评模式失败（服务端返回提示信息）
    private final int GET_COMMENT_MODE_POP_DATA_SUCCESS = 7; // 获取弹框数据成功
    private final int GET_COMMENT_MODE_POP_DATA_FAILED = 8; // 获取弹框数据失败
    private final int GET_COMMENT_MODE_POP_DATA_NUll = 9; // 弹框数据为空
    /**
     * START_TIME and FINISHED_TIME are never posted to the handler. They only pick the branch in
     * onDateTimePicker, both when setting the picker's initial value and when handling the picked
     * value.
     */
    private final int START_TIME = 10; // 开始时间
    private final int FINISHED_TIME = 11; // 结束时间
    // 传递值
    public static final String KEY_MODEL = "key_model"; // 传值标志
    /**
     * Set only in onCreate. Every request takes its task id from here, so init finishes the screen
     * when it is absent.
     */
    private StudyFileChild child; // 传入的资料列表对象
    private ArrayList<MutualCommentSetting.Setting> listData; // 列表数据
    // 点击事件接收值
    private MutualCommentSetting.Setting selectedData; // 选中列表项数据
    /**
     * Working copy of the selected row's times in "yyyy-MM-dd HH:mm" form. initTimeState rewrites
     * both on every row callback, the picker checks new values against them, and
     * setDataCommentMode sends them as the times to save.
     */
    private String startTime = ""; // 开始时间
    private String finishedTime = ""; // 结束时间
    /**
     * Filled by getPopData and read only in the GET_COMMENT_MODE_POP_DATA_SUCCESS case, which
     * posts only after this has been checked to be non-null.
     */
    private CommentSituation commentSituation; // 弹框信息
    // 列表数据
    private MutualCommentSetting mutualCommentSetting;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_file_mutual_comment_setting);
        // 获取传入的参数
        if (getIntent().getExtras() != null) {
            // When the extras hold no KEY_MODEL entry, child stays null and init closes the screen
            // right after binding its views.
            child = (StudyFileChild) getIntent().getExtras().getSerializable(KEY_MODEL);
        }
        // 初始化界面和数据
        init();
    }

    /**
     * 功能描述：初始化界面和数据
     */
    public void init() {
        // 界面元素
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        tvContentName = (TextView) findViewById(R.id.tvContentName); // 资料标题
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName); // 科目名称
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);       // 班级名称
        // 数据列表
        list = (ListView) findViewById(R.id.list);
        // 页面其他控件
        llList = (LinearLayout) findViewById(R.id.llList);
        tvClassMemberTotal = (TextView) findViewById(R.id.tvClassMemberTotal); // 当前班级成员总人数
        // 初始化提示控件
        initWarmView();
        // 弹框
        waitingDialog = new CMProgressDialog(mContext);
        // The progress dialog cannot be dismissed by the user. Each handler case dismisses it, so
        // each request that shows it must end in a posted message.
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);
        // 界面初始化参数
        tvTitle.setVisibility(View.GONE);
        ibTitleLeft.setVisibility(View.VISIBLE);
        llTitle.setVisibility(View.VISIBLE);
        // 设置界面信息
        if (child != null) {
            tvContentName.setText(child.getTitle());
            tvTeamName.setText(child.getClassName());
            // An empty subject name shows the fallback label "其它" in place of a blank field.
            tvSubjectName.setText(TextUtils.isEmpty(child.getSubjectName()) ? "其它" : child.getSubjectName());
            // 设置监听事件
            ibTitleLeft.setOnClickListener(this); // 返回按钮
            // 设置列表相关数据
            adapter = new StudyFileMutualCommentSettingListAdapter(mContext, this);
            list.setAdapter(adapter);
            // 开始加载数据效果
            if (waitingDialog != null && !waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            // 获取数据
            getData(child.getTaskId());
        } else {
            // Without a child there is no task id for getData, so the screen closes.
            finish();
        }
    }

    /**
     * 功能描述：初始化提示控件
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        // 按钮点击事件
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed or empty load reuses the same task id and shows the waiting
                // dialog again. The handler's GET_DATA_* cases swap the warning view back for the
                // list.
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getData(child.getTaskId());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener. Any other view id falls through
        // and is ignored.
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
        }
    }

    @Override
    public void onSwitchToggle(MutualCommentSetting.Setting data, boolean isSelected) {
        // Toggling only changes the in-memory row, and nothing reaches the server until onSure.
        // Because getPreIsIntersore keeps the loaded value, onSure can tell opening from closing
        // by comparing the two.
        selectedData = data;
        selectedData.setIsInterscore(isSelected ? 1 : 0);
        initTimeState(data); // 临时——时间缓存
    }

    @Override
    public void onMutualCommentDetails(MutualCommentSetting.Setting data) {
        // The details screen gets the task id plus the row's unit id and name under the keys
        // "taak_id", "unit_id" and "unit_name". It must read the same keys.
        selectedData = data;
        // 时间缓存初始化
        initTimeState(data);
        // 获取值
        Intent intent = new Intent();
        intent.setClass(mContext, StudyFileCommentDetailsActivity.class);
        intent.putExtra("taak_id", child.getTaskId());
        intent.putExtra("unit_id", data.getUnitId());
        intent.putExtra("unit_name", data.getUnitName());
        // 跳转到互评详情界面
        startActivity(intent);
    }

    @Override
    public void onStarTime(MutualCommentSetting.Setting data) {
        selectedData = data;
        // 时间缓存初始化
        initTimeState(data);
        // The start time is locked once the server already holds one, because getPreStartTime is
        // copied from the loaded start time in cacheData. Otherwise editing needs the switch to be
        // on.
        if (data != null && !TextUtils.isEmpty(data.getPreStartTime())) {
            Toast.makeText(mContext, "互评开始时间不能修改！", Toast.LENGTH_SHORT).show();
        } else if (data.getIsInterscore() != 1) {
            Toast.makeText(mContext, "请先打开互评开关！", Toast.LENGTH_SHORT).show();
        } else {
            // 显示时间设置界面——弹框
            onDateTimePicker(START_TIME);
        }
    }

    @Override
    public void onFinishedTime(MutualCommentSetting.Setting data) {
        selectedData = data;
        // 时间缓存初始化
        initTimeState(data);
        // The end time has no lock and can be changed whenever the row's switch is on.
        if (data.getIsInterscore() != 1) {
            Toast.makeText(mContext, "请先打开互评开关！", Toast.LENGTH_SHORT).show();
        } else {
            // 显示时间设置界面——弹框
            onDateTimePicker(FINISHED_TIME);
        }
    }

    /**
     * 功能描述：确定事件
     */
    @Override
    public void onSure(MutualCommentSetting.Setting data) {
        // Validates the row's chosen state and times before any request. On every rejected case it
        // shows a toast and returns without a network call, and it only moves on to getPopData
        // when a change is allowed.
        selectedData = data;
        // 初始化时间缓存
        initTimeState(data);
        // 做一次时间判断
        if (data.getIsInterscore() == 1) { // 若互评开关打开
            // 时间处理
            Date currentDate = new Date(); // 当前时间
            // stringToDate parses the working copy. Because initTimeState has just replaced empty
            // values with today and tomorrow, unset rows compare against those defaults.
            Date startDate = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm"); // 开始时间
            Date finishedDate = Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm"); // 结束时间
            // Review already open on the server: the start may be in the past, so only the end is
            // checked, both against now and against the start. For example, a row opened yesterday
            // and ending tomorrow passes.
            if (data.getPreIsIntersore() == 1) { // 缓存状态是互评已打开
                if (finishedDate.getTime() < currentDate.getTime()) {
                    Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    return;
                } else if (finishedDate.getTime() < startDate.getTime()) {
                    Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else { // 缓存状态为互评未打开
                // Opening review for the first time: a start before now is refused only while the
                // server holds no start time yet. After that, the end must be neither in the past
                // nor before the start.
                if (data != null && TextUtils.isEmpty(data.getPreStartTime()) && startDate.getTime() < currentDate.getTime()) { // 判断是否已经设置过开始时间——是否达到打开互评状态
                    Toast.makeText(mContext, "互评开始时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    return;
                } else if (finishedDate.getTime() < currentDate.getTime()) {
                    Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    return;
                } else if (finishedDate.getTime() < startDate.getTime()) {
                    Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        } else { // 互评开关已关闭
            // The switch is off now and was off when loaded, so there is nothing to change. Off
            // now but on when loaded means closing, which falls through to the request.
            if (data.getPreIsIntersore() != 1) {
                Toast.makeText(mContext, "若要开启互评模式，请打开开关！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // 显示加载效果
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        // 获取弹框数据（查询互评开始界面的参数）
        getPopData(child.getTaskId(), selectedData.getUnitId());
    }

    /**
     * 功能描述：打开时间设置框
     */
    public void onDateTimePicker(int mode) {
        // The picker opens on the current working time for the chosen mode, and the listener
        // validates the picked value before writing it back.
        final DateTimePicker picker = new DateTimePicker(this, 0);
        // 设置属性
        picker.setTitleTextColor(getResources().getColor(R.color.color_999999));  // 标题文字颜色
        picker.setCancelTextColor(getResources().getColor(R.color.color_ff3b30)); // 取消按钮文字颜色
        picker.setSubmitTextColor(getResources().getColor(R.color.color_2299ee)); // 确认按钮文字颜色
        // 设置默认初始值
        switch (mode) {
            case START_TIME: // 设置开始时间
                picker.setTitleText("选择开始时间");
                Date startDate = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm");
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTime(startDate);
                // Calendar.MONTH is zero-based, so 1 is added to give the picker a calendar month
                // of 1 to 12.
                picker.setSelectedItem(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1, calendar1.get(Calendar.DAY_OF_MONTH)
                        , calendar1.get(Calendar.HOUR_OF_DAY), calendar1.get(Calendar.MINUTE));
                break;
            case FINISHED_TIME: // 设置结束时间
                picker.setTitleText("选择结束时间");
                Date finishedDate = Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm");
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(finishedDate);
                picker.setSelectedItem(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DAY_OF_MONTH)
                        , calendar2.get(Calendar.HOUR_OF_DAY), calendar2.get(Calendar.MINUTE));
                break;
        }
        // 监听事件
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                Date date = null;
                // The picked parts are joined into "yyyy-MM-dd HH:mm" and parsed. If parsing
                // yields null, the current time is used, which then fails any start or end check
                // that requires a time not before now.
                if ((Tool.stringToDate(year + "-" + month + "-" + day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm")) == null) {
                    date = new Date();
                } else {
                    date = Tool.stringToDate(year + "-" + month + "-" + day + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm");
                }
                switch (mode) {
                    case START_TIME:
                        Date finishedDate = Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm");
                        // A start is kept only if it is not after the current end and not before
                        // now. For example, with the end tomorrow at 10:00, picking tomorrow at
                        // 11:00 is refused, and picking tomorrow at 09:00 is accepted.
                        if (date.getTime() > finishedDate.getTime()) { // 判断设置的时间是否在结束时间之后
                            Toast.makeText(mContext, "互评开始时间不得晚于结束时间！请重新设置。", Toast.LENGTH_SHORT).show();
                        } else { // 当前时间与设置的时间比较
                            Date currentDate = new Date();
                            if (currentDate.getTime() > date.getTime()) { // 判断设置的时间是否在当前时间之前
                                Toast.makeText(mContext, "互评开始时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            } else {
                                // The accepted value is also written into the row. This matters
                                // because the next callback's initTimeState reloads startTime from
                                // the row, and the value would otherwise be lost.
                                startTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                                // 设置选中对象的开始时间
                                selectedData.setStartTime(startTime);
                                // 更新列表数据
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case FINISHED_TIME:
                        Date startDate = Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm");
                        // An end is kept only if it is not before the current start and not before
                        // now. It is then stored in both finishedTime and the row, as for the
                        // start.
                        if (date.getTime() < startDate.getTime()) {
                            Toast.makeText(mContext, "互评结束时间不得早于开始时间！请重新设置。", Toast.LENGTH_SHORT).show();
                        } else {
                            Date currentDate = new Date();
                            if (currentDate.getTime() > date.getTime()) { // 判断设置的时间是否在当前时间之前
                                Toast.makeText(mContext, "互评结束时间不得早于当前时间！请重新设置。", Toast.LENGTH_SHORT).show();
                            } else {
                                finishedTime = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                                // 设置选中对象的结束时间
                                selectedData.setFinishTime(finishedTime);
                                // 更新列表数据
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                }
            }
        });
        picker.show();
    }

    /**
     * 功能描述：根据选中对象初始化时间状态，为空时使用默认时间
     */
    public void initTimeState(MutualCommentSetting.Setting data) {
        // 时间缓存
        startTime = data.getStartTime();
        finishedTime = data.getFinishTime();
        if (TextUtils.isEmpty(startTime)) {
            startTime = Tool.getTodayString("yyyy-MM-dd HH:mm");
        }

        if (TextUtils.isEmpty(finishedTime)) {
            finishedTime = Tool.getTomorrowDateString("yyyy-MM-dd HH:mm");
        }
    }

    /**
     * 功能描述：打开互评模式提示框
     */
    public void showOpenWarningDialog(int handledPaper, int notHandledPaper) {
        // Looks up an earlier comment dialog by its class-name tag, the same tag used when this
        // dialog is shown below.
        FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName());
        if (fragment != null) {
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }
        CMCommentDialogFragment dialog = new CMCommentDialogFragment();
        dialog.setMode(CMCommentDialogFragment.Mode.MODE_HORIZONTAL_BTN);
        // 设置状态数据分类文字显示效果
        String s = "当前完成 " + handledPaper + " 人，未完成 " + notHandledPaper + " 人";
        SpannableString ss = new SpannableString(s);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.color_3ac982));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.color_ffbb33));
        // The split on spaces gives the tokens "当前完成", handledPaper, "人，未完成", notHandledPaper and
        // "人". The spans are offsets built from token lengths.
        String[] arr = s.split(" ");
        // The first span starts after "当前完成 " at index 5. For 12 done and 3 not done, it covers
        // indices 5 to 7, which is "12".
        ss.setSpan(span1, arr[0].length() + 1, arr[0].length() + 1 + arr[1].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 7 is the length of " 人，未完成 " between the two numbers. For 12 and 3, the second span
        // starts at 5+2+7=14 and ends at 15, which covers "3".
        ss.setSpan(span2, arr[0].length() + 1 + arr[1].length() + 7, arr[0].length() + 1 + arr[1].length() + 7 + arr[3].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置属性
        dialog.setKeyWord(ss);
        dialog.setStatement("开启了互评模式后，未交卷与缺考的学生不能参与到互评活动中。且不能再次修改互评开始时间。");
        dialog.setDescription("是否继续开启互评模式？");
        // The left button confirms and saves the row's current switch state and working times, and
        // the right button only closes the dialog. The request reads selectedData and the time
        // fields at the moment of the tap.
        dialog.setOnHorizontalClickListener(new CMCommentDialogFragment.OnHorizontalClickListener() {
            @Override
            public void onLeft(CMCommentDialogFragment dialogFragment) {
                // 开始效果
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                // 发送请求
                setDataCommentMode(child.getTaskId(), selectedData.getUnitId(), selectedData.getIsInterscore());
            }

            @Override
            public void onRight(CMCommentDialogFragment dialogFragment) {

            }
        });

        dialog.show(getFragmentManager(), CMCommentDialogFragment.class.getName());
    }

    /**
     * 功能描述：关闭互评模式提示框
     */
    public void showCloseWarningDialog(int commented, int notComment, int empty) {
        FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(CMCommentDialogFragment.class.getName());
        if (fragment != null) {
            mFragTransaction.remove(fragment);
            mFragTransaction.commit();
        }
        CMCommentDialogFragment dialog = new CMCommentDialogFragment();
        dialog.setMode(CMCommentDialogFragment.Mode.MODE_HORIZONTAL_BTN);
        // 设置状态数据分类文字显示效果
        String s = "当前已互评 " + commented + " 人，未互评 " + notComment + " 人，轮空 " + empty + " 人";
        SpannableString ss = new SpannableString(s);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.color_3ac982));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.color_ffbb33));
        ForegroundColorSpan span3 = new ForegroundColorSpan(getResources().getColor(R.color.color_a7a7a7));
        String[] arr = s.split(" ");
        ss.setSpan(span1, arr[0].length() + 1, arr[0].length() + 1 + arr[1].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 7 is the length of " 人，未互评 ". For 10, 2 and 1, the first span covers 6 to 8 and the
        // second covers 15 to 16.
        ss.setSpan(span2, arr[0].length() + 1 + arr[1].length() + 7, arr[0].length() + 1 + arr[1].length() + 7 + arr[3].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 6 is the length of " 人，轮空 ". For 10, 2 and 1, the third span starts at 16+6=22 and ends
        // at 23, which covers "1".
        ss.setSpan(span3, arr[0].length() + 1 + arr[1].length() + 7 + arr[3].length() + 6, arr[0].length() + 1 + arr[1].length() + 7 + arr[3].length() + 6 + arr[5].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // 设置属性
        dialog.setKeyWord(ss);
        dialog.setStatement("关闭了互评模式后，学生无法提交互评结果。");
        dialog.setDescription("是否继续关闭互评模式？");
        // As with the open dialog, confirming sends the row's now-off switch state, and cancelling
        // leaves the row as the teacher edited it.
        dialog.setOnHorizontalClickListener(new CMCommentDialogFragment.OnHorizontalClickListener() {
            @Override
            public void onLeft(CMCommentDialogFragment dialogFragment) {
                // 开始效果
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                // 发送请求
                setDataCommentMode(child.getTaskId(), selectedData.getUnitId(), selectedData.getIsInterscore());
            }

            @Override
            public void onRight(CMCommentDialogFragment dialogFragment) {

            }
        });

        dialog.show(getFragmentManager(), CMCommentDialogFragment.class.getName());
    }

    // ========================================== 与网络相关交互 ==========================================

    /**
     * 功能描述：获取数据
     */
    public void getData(int taskId) {
        // 接口Url
        String url = URLManageUtil.getInstance().getLearningPlanTaskExamListUrl();
        // 接口参数
        RequestParams params = URLManageUtil.getInstance().getLearningPlanTaskExamLisParams(taskId);
        // 发送请求
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            // Parses the list response. An empty or missing unit list goes to the no-data view,
            // and a non-success result code or a blank body goes to the failed view.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<MutualCommentSetting> result = new BasicObject<>();
                    result.fromJson(responseString, MutualCommentSetting.class);
                    // 请求成功
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        // On success, the whole parsed object is kept in mutualCommentSetting, and
                        // only its unit list is passed to the adapter.
                        mutualCommentSetting = result.getData();
                        // 判断数据是否存在
                        if (mutualCommentSetting != null) {
                            // 设置班级下总人数
                            tvClassMemberTotal.setText("" + mutualCommentSetting.getTotalCount());
                            if (mutualCommentSetting.getUnits() == null
                                    || mutualCommentSetting.getUnits().isEmpty()) {
                                handler.sendEmptyMessage(GET_DATA_NULL); // 数据为空
                            } else {
                                // cacheData runs before the adapter gets the list, so every row
                                // shown has its "pre" fields matching what the server returned.
                                // This baseline is what onSure and onStarTime compare edits
                                // against.
                                handler.sendEmptyMessage(GET_DATA_SUCCESS); // 获取数据成功
                                // 缓存数据
                                cacheData(mutualCommentSetting.getUnits());
                                // 设置列表适配器数据
                                adapter.setData(mutualCommentSetting.getUnits());
                            }
                        } else {
                            handler.sendEmptyMessage(GET_DATA_NULL); // 没有数据
                        }
                    } else { // 请求失败
                        handler.sendEmptyMessage(GET_DATA_FAILED); // 获取数据失败
                    }
                } else { // 返回结果为空
                    handler.sendEmptyMessage(GET_DATA_FAILED); // 获取数据失败
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(GET_DATA_FAILED); // 获取数据失败
            }
        });
    }

    /**
     * 功能描述：设置互评模式
     *
     * @param taskId       任务Id
     * @param unitId       单元Id（考试Id）
     * @param isInterscore 新的是否互评打开标识
     */
    public void setDataCommentMode(int taskId, int unitId, int isInterscore) {
        // 接口Url
        String url = URLManageUtil.getInstance().getLearningPlanTaskIntersoreStartUrl();
        // 接口参数
        RequestParams params = URLManageUtil.getInstance().getLearningPlaTaskIntersoreStartParams(isInterscore, taskId, unitId, startTime, finishedTime);
        // 发送请求
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            // Any reply from the save request ends in one of the SET_COMMENT_MODE_* messages, and
            // each of them reloads the list from the server.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<BasicObject> result = new BasicObject<>();
                    result.fromJson(responseString, RequestResult.class);
                    // 请求成功
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        handler.sendEmptyMessage(SET_COMMENT_MODE_SUCCESS); // 设置互评模式成功
                    } else { // 请求失败
                        // For result code WRONG_RESULT_CODE, the server's own message is shown as
                        // a toast and the list is reloaded without the generic failure text. If
                        // that message is empty, SET_COMMENT_MODE_FAILED is also posted, so the
                        // generic toast appears as well.
                        if (result.getResult().equals(WRONG_RESULT_CODE)) { // 数据出错
                            handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED_NOT_ENOUGH); // 设置失败
                            if (!TextUtils.isEmpty(result.getInfo().getMsg())) { // 提示信息
                                Toast.makeText(mContext, result.getInfo().getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED); // 设置互评模式失败
                            }
                        } else {
                            handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED); // 设置互评模式失败
                        }
                    }
                } else {
                    handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED); // 设置互评模式失败
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                handler.sendEmptyMessage(SET_COMMENT_MODE_FAILED); // 设置互评模式失败
            }
        });
    }

    /**
     * 功能描述：获取弹框数据
     */
    public void getPopData(int taskId, int unitId) {
        // 接口Url
        String url = URLManageUtil.getInstance().getLearningPlanTaskIntersoreIsIntersoreUrl();
        // 接口参数
        RequestParams params = URLManageUtil.getInstance().getLearningPlaTaskIntersoreIsIntersoreParams(taskId, unitId);
        // 发送请求
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            // The counts in CommentSituation feed the open or close dialog. A failed or empty
            // reply turns into a toast and a reload, so the save is not attempted.
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<CommentSituation> result = new BasicObject<>();
                    result.fromJson(responseString, CommentSituation.class);
                    // 请求成功
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        commentSituation = result.getData();
                        // 判断数据是否存在
                        if (commentSituation != null) {
                            handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_NUll);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_FAILED);
                    }
                } else {
                    handler.sendEmptyMessage(GET_COMMENT_MODE_POP_DATA_FAILED);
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
     * 功能描述：老师原设置数据备份
     */
    public void cacheData(ArrayList<MutualCommentSetting.Setting> list) {
        // Copies each row's loaded switch state and times into its "pre" fields. Later edits
        // change only the live fields, so the "pre" fields keep the server's state until the next
        // getData.
        for (MutualCommentSetting.Setting data : list) {
            data.setPreIsIntersore(data.getIsInterscore());
            data.setPreStartTime(data.getStartTime());
            data.setPreFinishTime(data.getFinishTime());
        }
    }

    // 网络请求监听Handler
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs every UI step the network callbacks ask for. Returning true marks each message as
        // handled.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // A successful load shows the list and hides the warning view. The two failure
                // cases below do the reverse, with different prompt text.
                case GET_DATA_SUCCESS: // 获取数据成功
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

                case GET_DATA_FAILED: // 获取数据失败
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.prompt_request_falsed));
                    }

                    break;

                case GET_DATA_NULL: // 数据为空
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    if (llList.getVisibility() == View.VISIBLE) {
                        llList.setVisibility(View.GONE);
                    }
                    if (warmView.getVisibility() != View.VISIBLE) {
                        warmView.setVisibility(View.VISIBLE);
                    }
                    if (warmText != null) {
                        warmText.setText(getString(R.string.no_data));
                    }
                    break;

                // After a successful save, the list is fetched again. The new response runs
                // through cacheData, so the saved values become the new baseline.
                case SET_COMMENT_MODE_SUCCESS: // 设置互评模式成功
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
                    // 重新获取数据
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId());
                    break;

                // Failures also reload, which drops the teacher's unsaved edits and puts every row
                // back to the server's state.
                case SET_COMMENT_MODE_FAILED: // 设置互评模式失败
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    // 重新获取数据
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId());
                    break;

                // Here the server's message has already been shown as a toast by the request
                // callback, so this case only reloads.
                case SET_COMMENT_MODE_FAILED_NOT_ENOUGH: // 设置互评模式失败
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    // 重新获取数据
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId());
                    break;

                case GET_COMMENT_MODE_POP_DATA_SUCCESS: // 获取弹框数据成功
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    // The switch value decides the action. When opening, isFirst == 1 asks for
                    // confirmation with the done and not-done counts, and any other value saves at
                    // once. Closing always asks for confirmation with the reviewed, not-reviewed
                    // and bye counts.
                    if (selectedData.getIsInterscore() == 1) { // 打开互评模式
                        if (commentSituation.getIsFirst() == 1) { // 是第一次互评
                            // 打开互评第一次打开提示框
                            showOpenWarningDialog(commentSituation.getInExam(), commentSituation.getMissExam());
                        } else {
                            // 直接发送请求
                            if (waitingDialog != null && !waitingDialog.isShowing()) {
                                waitingDialog.show();
                            }
                            // The dialog was just dismissed above, so it is shown again here while
                            // the save request runs.
                            setDataCommentMode(child.getTaskId(), selectedData.getUnitId(), selectedData.getIsInterscore());
                        }
                    } else { // 关闭互评模式
                        // 关闭互评模式提示框
                        showCloseWarningDialog(commentSituation.getInterscore(), commentSituation.getNotInterscore(), commentSituation.getInEmpty());
                    }
                    break;

                // Both pop-data failure cases show the same toast and reload, so a failed count
                // fetch also throws away the row's unsaved edits.
                case GET_COMMENT_MODE_POP_DATA_FAILED: // 获取弹框数据失败
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    // 重新获取数据
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId());
                    break;

                case GET_COMMENT_MODE_POP_DATA_NUll: // 弹框数据为空
                    if (waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    Toast.makeText(mContext, "设置失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    // 重新获取数据
                    if (waitingDialog != null && !waitingDialog.isShowing()) {
                        waitingDialog.show();
                    }
                    getData(child.getTaskId());
                    break;
            }
            return true;
        }
    });

}
