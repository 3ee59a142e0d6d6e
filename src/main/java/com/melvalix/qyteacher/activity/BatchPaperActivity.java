/*
 * Runs a teacher's combined marking screen for one task. It loads the task's units and questions,
 * then pages the students' answers to the chosen question into a list, where scores are typed on
 * an on-screen keypad for one student or for many checked students at once. Tapping a single
 * student whose answer has image files switches to picture mode (examMode 1): each image is
 * downloaded to local storage and marked up in a GraffitiView. Saving always runs the same chain:
 * savePic triggers onSaved, which writes the edited bitmap, then checkPicExist asks the server
 * which files it already has, upLoadPics uploads the rest one at a time, and submit posts the
 * scores. The shared nextDo field records what to do after submit succeeds or fails, and
 * curUnitIndex, curQuestionIndex, curPage and the checked list position must be reset together
 * whenever the question or unit changes.
 */
package com.melvalix.qyteacher.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiView;

import com.google.gson.Gson;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.adapter.BatchRightAnswerAdapter;
import com.melvalix.qyteacher.adapter.PictureGridAdapter;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.Answer;
import com.melvalix.qyteacher.model.FileExistBean;
import com.melvalix.qyteacher.model.ListByQuestion;
import com.melvalix.qyteacher.model.PaperDetail;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.UnitsAndQuestions;
import com.melvalix.qyteacher.util.Constants;
import com.melvalix.qyteacher.util.FileMd5Util;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.ResourceUtil;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.CommonPromptDialog;
import com.melvalix.qyteacher.view.NoScrollGridView;
import com.melvalix.qyteacher.view.UnitPopupWindow;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.BitmapUtil;
import com.aldevik.common.commutil.DisplayUtil;
import com.aldevik.common.commutil.HttpUtil;
import com.loopj.android.http.RequestParams;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 综合评卷
 */
public class BatchPaperActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate. The StudyFileChild extra is required. The team id falls
     * back to 0 when it is absent and is passed unchanged to the answer-list request.
     */
    public static final String STUDY_FILE_CHILD = "study_file_child";
    public static final String TEAM_ID = "team_id";

    /**
     * Page size sent with every answer-list request. A page that returns fewer answers than this
     * marks the last page, so scrolling to the bottom stops asking for more.
     */
    private static final int NUMBER_PER_PAGE = 50;//每页最多请求个数

    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;

    private ListView listQuestions;
    private QuestionAdapter adapter;
    private CheckBox checkBox;
    private TextView tvInvertSelect;
    private CheckBox cbBatchToggle;
    private LinearLayout llKeyBoard;
    private TextView tvQuestionScore;
    private ImageView imgShowKeyBoard;
    private LayoutInflater inflater;

    //语文英语批改
    private GraffitiView mGraffitiView;

    private CMProgressDialog waitingDialog;
    private CommonPromptDialog noticeDialog;

    /**
     * Units and questions returned by getUnitData. Every request builder and label reads through
     * curUnitIndex and curQuestionIndex into this object, so those indexes must stay within its
     * lists.
     */
    private UnitsAndQuestions unitsAndQuestions;
    private StudyFileChild child;
    private int curUnitIndex;
    private int curQuestionIndex;
    /**
     * Targets held while a save is running. nextDo applies them only after submit succeeds, so a
     * failed save leaves the current question or student in place.
     */
    private int nextQuestionIndex;
    private int nextStudentIndex;
    /**
     * 1-based number of the next answer page to fetch. getQuestions increments it after each
     * non-empty page, and every question or unit switch resets it to 1 together with isLastPage.
     */
    private int curPage = 1;
    /**
     * Answers for the current question, built up page by page. The adapter holds this same list,
     * so scores written through adapter.getData() change the objects that submit serializes.
     */
    private ListByQuestion listByQuestion;
    private boolean isLastPage;
    private int teamId;

    private int examMode = 0;  //0-列表打分模式 1-语数英图片修改模式

    private int nextDo = 0;    //提交成功或失败后的下一步动作：0-切换题目卡片；1-切换单元；2-切换学生；3-返回；4-返回列表

    /**
     * Set by every keypad edit, even when the value does not change, and cleared after a
     * successful save or a discard. Leaving, switching unit, question or student, and returning to
     * the list all check it to decide whether to prompt or save first.
     */
    private boolean isScoreChanged = false;

    private UnitPopupWindow unitPopupWindow;
    /**
     * Score of the checked student captured when its picture view opens, before any keypad edit.
     * Discarding from the back-to-list prompt writes this value back to the row.
     */
    private double sourceScore;

    /**
     * The activity finishes at once when the StudyFileChild extra is missing, because every
     * request needs its task id. init is skipped in that case, so no view is wired and nothing is
     * loaded.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_paper);

        child = (StudyFileChild) getIntent().getSerializableExtra(STUDY_FILE_CHILD);
        teamId = getIntent().getIntExtra(TEAM_ID, 0);
        if (child == null) {
            Toast.makeText(mContext, "数据异常", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        init();

    }

    /**
     * Wires every view and listener, then starts the first load. The list starts in single-choice
     * mode with an empty adapter and fills only after getUnitData and then getQuestions succeed.
     */
    public void init() {

        inflater = LayoutInflater.from(this);

        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        initWarmView();

        // Both dialogs ignore outside taps and cancel, so the loading dialog blocks input while a
        // request runs and the prompt dialog forces the teacher to choose a button.
        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        noticeDialog = new CommonPromptDialog(mContext);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.setCancelable(false);

        tvTitle.setText("综合评卷");
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);

        listQuestions = (ListView) findViewById(R.id.list_paper_detail);
        // A null data list makes getCount return 0, so the list can be shown before any answers
        // arrive.
        listQuestions.setAdapter(adapter = new QuestionAdapter(null));
        listQuestions.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Called after the ListView has already updated its checked state, so the checked
        // positions read below already include the row just tapped.
        listQuestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws all rows, because getView picks each row's background and checkbox from
                // isItemChecked.
                adapter.notifyDataSetChanged();
                if (listQuestions.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    //多选时
                    boolean isSelectAll = true;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (!listQuestions.isItemChecked(i)) {
                            isSelectAll = false;
                            break;
                        }
                    }
                    checkBox.setChecked(isSelectAll);
                    if (llKeyBoard.getVisibility() == View.GONE) {
                        llKeyBoard.setVisibility(View.VISIBLE);
                        imgShowKeyBoard.setVisibility(View.GONE);
                    }
                    // Clears the keypad display because the checked students may hold different
                    // scores, so no single value applies. The next key press then writes one fresh
                    // score to all of them.
                    tvQuestionScore.setText("");
                } else if (listQuestions.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    //单选
                    if (listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition())
                            .getFiles() != null && !listByQuestion.getAnswers()
                            .get(listQuestions.getCheckedItemPosition()).getFiles().isEmpty()) {
                        //当前学生有图片的情况下要进入语数英图片修改模式
                        if (mGraffitiView != null) {
                            mGraffitiView.setVisibility(View.GONE);
                        }
                        // Changing examMode here makes later saves go through savePic and the
                        // upload chain instead of a plain list submit.
                        examMode = 1;
                        findViewById(R.id.questions_card_no_pic).setVisibility(View.GONE);
                        findViewById(R.id.questions_card_pic).setVisibility(View.VISIBLE);
                        initSingleView();
                    } else {
                        if (llKeyBoard.getVisibility() == View.GONE) {
                            llKeyBoard.setVisibility(View.VISIBLE);
                            imgShowKeyBoard.setVisibility(View.GONE);
                        }
                        tvQuestionScore.setText(listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getScore() + "");
                    }
                }


            }
        });
        // Loads the next page only when scrolling stops with the last loaded row visible.
        // isLastPage blocks further requests once a short or empty page has arrived.
        listQuestions.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE: //滑动停止
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLastPage) {
                            //请求数据
                            getQuestions();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        checkBox = (CheckBox) findViewById(R.id.cb_batch_paper_check_all);
        tvInvertSelect = (TextView) findViewById(R.id.tv_batch_paper_select_invert);
        cbBatchToggle = (CheckBox) findViewById(R.id.cb_batch_toggle);
        // Applies the box's new state to every row loaded so far. Rows added later by paging start
        // unchecked.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    listQuestions.setItemChecked(i, checkBox.isChecked());
                }
                adapter.notifyDataSetChanged();
            }
        });
        // Flips each loaded row, then works out again whether all rows are now checked so the
        // select-all box stays consistent.
        tvInvertSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    listQuestions.setItemChecked(i, !listQuestions.isItemChecked(i));
                }
                adapter.notifyDataSetChanged();
                boolean isSelectAll = true;
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (!listQuestions.isItemChecked(i)) {
                        isSelectAll = false;
                        break;
                    }
                }
                checkBox.setChecked(isSelectAll);
            }
        });
        // Changing between single and multiple selection first clears the current choice, so
        // checked rows do not carry over into the other mode. The keypad is then hidden until a
        // new selection is made, so no score is written to rows the teacher did not pick.
        cbBatchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listQuestions.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                    listQuestions.clearChoices();
                } else {
                    int pos = listQuestions.getCheckedItemPosition();
                    listQuestions.setItemChecked(pos, false);
                }
                imgShowKeyBoard.setVisibility(View.VISIBLE);
                llKeyBoard.setVisibility(View.GONE);
                listQuestions.setChoiceMode(isChecked ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
                adapter.notifyDataSetChanged();
                // Select-all and invert only make sense with several checked rows, so they are
                // enabled only in multiple mode and the select-all box always starts unticked.
                checkBox.setEnabled(isChecked);
                checkBox.setChecked(false);
                tvInvertSelect.setEnabled(isChecked);
            }
        });
        // The screen starts in single mode, so the multi-select controls start disabled.
        checkBox.setEnabled(false);
        tvInvertSelect.setEnabled(false);

        // Every keypad button shares keyBoardClickListener, which tells the buttons apart by view
        // id.
        llKeyBoard = (LinearLayout) findViewById(R.id.rl_keyboard);
        tvQuestionScore = (TextView) findViewById(R.id.tv_question_score);
        findViewById(R.id.img_question_score_delete).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_1).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_2).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_3).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_4).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_5).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_6).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_7).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_8).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_9).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_0).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.number_dot).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.img_keyboard_collapse).setOnClickListener(keyBoardClickListener);

        imgShowKeyBoard = (ImageView) findViewById(R.id.img_keyboard);
        // Opens the keypad only when something is selected: a checked position in single mode or
        // at least one checked id in multiple mode. Otherwise a toast asks for a student first.
        imgShowKeyBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listQuestions.getCheckedItemPosition() >= 0 || listQuestions.getCheckedItemIds().length > 0) {
                    llKeyBoard.setVisibility(View.VISIBLE);
                    imgShowKeyBoard.setVisibility(View.GONE);
                } else {
                    Toast.makeText(mContext, "请先选中一个学生,然后再进行评分", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // The dialog shown here is dismissed in both callbacks of getUnitData.
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }

        getUnitData();
    }

    /**
     * Each digit, dot or delete press writes the new value at once to every checked answer through
     * doExamBatch, so the list shows the score while it is being typed.
     */
    private View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String result;
            switch (v.getId()) {
                case R.id.img_keyboard_collapse: {
                    findViewById(R.id.rl_keyboard).setVisibility(View.GONE);
                    findViewById(R.id.img_keyboard).setVisibility(View.VISIBLE);
                    break;
                }
                // Removes the last character and applies the shorter value at once. For example
                // "8.5" becomes "8." and is stored as 8.0, and "8" becomes an empty text that
                // fails to parse and is stored as 0.
                case R.id.img_question_score_delete: {
                    result = tvQuestionScore.getText().toString();
                    if (!TextUtils.isEmpty(result)) {
                        result = result.substring(0, result.length() - 1);
                        tvQuestionScore.setText(result);
                        double dScore = 0;
                        try {
                            dScore = Double.valueOf(result);
                        } catch (Exception e) {
                            //ignore
                        }
                        doExamBatch(dScore);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                }
                case R.id.number_0: {
                    doNumberClick(0);
                    break;
                }
                case R.id.number_1: {
                    doNumberClick(1);
                    break;
                }
                case R.id.number_2: {
                    doNumberClick(2);
                    break;
                }
                case R.id.number_3: {
                    doNumberClick(3);
                    break;
                }
                case R.id.number_4: {
                    doNumberClick(4);
                    break;
                }
                case R.id.number_5: {
                    doNumberClick(5);
                    break;
                }
                case R.id.number_6: {
                    doNumberClick(6);
                    break;
                }
                case R.id.number_7: {
                    doNumberClick(7);
                    break;
                }
                case R.id.number_8: {
                    doNumberClick(8);
                    break;
                }
                case R.id.number_9: {
                    doNumberClick(9);
                    break;
                }
                // Adds a decimal point only when the text has none yet and is not empty, so a
                // score can never start with a point or hold two.
                case R.id.number_dot: {
                    if (tvQuestionScore.getText().toString().contains(".")) {
                        //不作处理
                    } else {
                        if (TextUtils.isEmpty(tvQuestionScore.getText().toString())) {
                        } else {
                            tvQuestionScore.setText(tvQuestionScore.getText().toString() + ".");
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Writes one score to every checked row. The adapter reports stable ids equal to row
     * positions, so each id from getCheckedItemIds is used directly as an index into the data
     * list. In picture mode it also updates the student header.
     */
    private void doExamBatch(double dScore) {
        if (examMode == 1) {
            //给单个学生评分
            ((TextView) findViewById(R.id.tv_student_score)).setText(dScore + "");
        }
        long[] checkedIds = listQuestions.getCheckedItemIds();
        for (long position : checkedIds) {
            adapter.getData().get((int) position).setScore(dScore);
        }
        // Marks the scores as changed even when the new value equals the old one, so any keypad
        // use later leads to a save prompt.
        isScoreChanged = true;
    }

    /**
     * Builds the next score text from a digit. Keeps at most one decimal place and at most two
     * integer digits, replaces a lone leading 0, and rejects any value above the question's full
     * score, leaving the display unchanged.
     */
    private void doNumberClick(int number) {
        String result = tvQuestionScore.getText().toString();
        if (result.contains(".")) {
            // With a point present, the check fails once a digit already follows it. For "8.5" the
            // point is at 1 and the length is 3, so 1 <= 1 rejects. For "8." the point is at 1 and
            // 1 <= 0 is false, so the digit is appended.
            if (result.indexOf(".") <= result.length() - 2) {
                Toast.makeText(mContext, "最多只能输入到小数点后1位，请先删除再打分", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // Without a point, two digits already fill the integer part, so "12" accepts no
            // further digit until a point or a delete.
            if (result.length() >= 2) {
                Toast.makeText(mContext, "单题最高分已超上线，请先删除再打分", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // Typing 5 after a lone "0" gives "5" rather than "05", and typing 0 again gives
                // "0" instead of "00".
                if (result.equals("0") && result.length() == 1) {
                    //处理连输两个0的情况
                    result = "";
                }
            }
        }
        result = result + number;
        try {
            double dResult = Double.valueOf(result);
            // The limit comes from the loaded answer list, not from the unit data. With a full
            // score of 10, typing 1 and then 2 gives 12, which is above 10 and is refused with a
            // toast.
            double maxScore = listByQuestion.getCorrectScore();
            if (dResult > maxScore) {
                Toast.makeText(mContext, "评分超出此题满分：" + maxScore + "，请重新打分", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
            return;
        }
        tvQuestionScore.setText(result);
        double dScore = 0;
        try {
            dScore = Double.valueOf(result);
        } catch (Exception e) {
            //ignore
        }
        doExamBatch(dScore);
        adapter.notifyDataSetChanged();
    }

    /**
     * Finishes the activity when it receives a message whose what is 0. Other messages are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
            }
        }
    };

    /**
     * The title back button leaves at once when nothing was edited. Otherwise it asks first,
     * counting both keypad scores and GraffitiView drawing as edits.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibTitleLeft: {
                if (isScoreChanged || (mGraffitiView != null && mGraffitiView.isModified())) {
                    //编辑图片后的返回判断
                    showFinishDlg();
                } else {
                    finish();
                }
                break;
            }

        }
    }

    /**
     * Confirming sets nextDo to 3, so the screen finishes only if the save succeeds. In list mode
     * the scores go straight to submit. In picture mode savePic starts the image save and upload
     * chain, which also ends in submit. Cancelling finishes without saving.
     */
    private void showFinishDlg() {
        noticeDialog.setPromptText("提示");
        noticeDialog.setPromptDescription("你点了离开按钮，是否放弃刚刚修改的评卷内容？");
        noticeDialog.setConfirmBtnText("保存后离开");
        noticeDialog.setCancelBtnText("直接离开");
        noticeDialog.setConfirmListener(new CommonPromptDialog.ConfirmListener() {
            @Override
            public void onEnsure() {
                nextDo = 3;
                if(examMode == 0) {
                    submit();
                } else if(examMode == 1){
                    savePic();
                }
            }
        });
        noticeDialog.setCancelListener(new CommonPromptDialog.CancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
        noticeDialog.show();
    }

    /**
     * Used only from picture mode. Confirming saves through the image chain with nextDo 4, which
     * returns to the list only on success. Cancelling returns to the list at once and writes
     * sourceScore back into the checked row, undoing the keypad edit.
     */
    private void showBackToListDlg() {
        noticeDialog.setPromptText("提示");
        noticeDialog.setPromptDescription("你点击了返回列表按钮，是否放弃刚刚修改的评卷内容？");
        noticeDialog.setConfirmBtnText("保存后离开");
        noticeDialog.setCancelBtnText("直接离开");
        noticeDialog.setConfirmListener(new CommonPromptDialog.ConfirmListener() {
            @Override
            public void onEnsure() {
                nextDo = 4;
                savePic();
            }
        });
        noticeDialog.setCancelListener(new CommonPromptDialog.CancelListener() {
            @Override
            public void onCancel() {
                findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                examMode = 0;
                isScoreChanged = false;
                tvQuestionScore.setText(sourceScore + "");
                adapter.getData().get(listQuestions.getCheckedItemPosition()).setScore(sourceScore);
                adapter.notifyDataSetChanged();
            }
        });
        noticeDialog.show();
    }

    /**
     * Confirming saves with nextDo 2, so the switch to nextStudentIndex happens only after submit
     * succeeds. Cancelling checks that student and rebuilds the picture view without saving.
     * nextStudentIndex must be set before this dialog is shown.
     */
    private void showChangeStudentDlg() {
        noticeDialog.setPromptText("提示");
        noticeDialog.setPromptDescription("你正在切换学生，是否放弃刚刚修改的评卷内容？");
        noticeDialog.setConfirmBtnText("保存后切换");
        noticeDialog.setCancelBtnText("直接切换");
        noticeDialog.setConfirmListener(new CommonPromptDialog.ConfirmListener() {
            @Override
            public void onEnsure() {
                nextDo = 2;
                savePic();
            }
        });
        noticeDialog.setCancelListener(new CommonPromptDialog.CancelListener() {
            @Override
            public void onCancel() {
                isScoreChanged = false;
                listQuestions.setItemChecked(nextStudentIndex, true);
                initSingleView();
            }
        });
        noticeDialog.show();
    }

    /**
     * The target unit is whatever the popup reports as selected. Confirming saves with nextDo 1
     * through submit or the picture chain, depending on the mode. Cancelling applies the same unit
     * reset that a successful save performs, dropping the unsaved scores.
     */
    private void showChangeUnitDlg() {
        noticeDialog.setPromptText("提示");
        noticeDialog.setPromptDescription("你正在切换试卷单元，是否放弃刚刚修改的评卷内容？");
        noticeDialog.setConfirmBtnText("保存后切换");
        noticeDialog.setCancelBtnText("直接切换");
        noticeDialog.setConfirmListener(new CommonPromptDialog.ConfirmListener() {
            @Override
            public void onEnsure() {
                nextDo = 1;
                if(examMode == 0) {
                    submit();
                } else {
                    savePic();
                }
            }
        });
        noticeDialog.setCancelListener(new CommonPromptDialog.CancelListener() {
            @Override
            public void onCancel() {
                findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                // Switching unit resets the question to the first, paging to page 1, and the mode
                // to list mode. The cleared batch toggle also puts the list back into single
                // selection.
                curUnitIndex = unitPopupWindow.getItemSelected();
                cbBatchToggle.setChecked(false);
                curQuestionIndex = 0;
                curPage = 1;
                isLastPage = false;
                isScoreChanged = false;
                examMode = 0;
                String strUnit = unitsAndQuestions.getUnits().get(curUnitIndex).getUnitName() + "";
                // Unit names longer than 12 characters are cut for the title. For example a
                // 15-character name shows its first 12 characters followed by "...".
                if (strUnit.length() > 12) {
                    strUnit = strUnit.substring(0, 12) + "...";
                }
                ((TextView) findViewById(R.id.tv_paper_unit)).setText(strUnit);
                initQuestionCard();
                getQuestions();
            }
        });
        noticeDialog.show();
    }

    /**
     * Offers to save when there are edits. If the prompt is already showing, the default back
     * handling runs instead of opening it again.
     */
    @Override
    public void onBackPressed() {
        if (isScoreChanged || (mGraffitiView != null && mGraffitiView.isModified())) {
            if (noticeDialog.isShowing()) {
                super.onBackPressed();
            } else {
                showFinishDlg();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化等待组件
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getUnitData();
            }
        });
    }

    /**
     * 获取单元和对应的题目
     */
    public void getUnitData() {
        // Loads the task's units with their question lists. Success with at least one unit moves
        // on to initView. A successful but empty result shows a fixed message and hides the retry
        // button, since retrying would return the same data. Any other failure shows the warning
        // view with retry.
        String url = URLManageUtil.getInstance().getTaskUnitListUrl();
        RequestParams params = URLManageUtil.getInstance().getTaskUnitListParams(child.getTaskId(), "");
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                waitingDialog.dismiss();
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<UnitsAndQuestions> result = new BasicObject<UnitsAndQuestions>();
                    result.fromJson(responseString, UnitsAndQuestions.class);
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        warmView.setVisibility(View.GONE);
                        unitsAndQuestions = result.getData();
                        if (unitsAndQuestions != null && unitsAndQuestions.getUnits() != null && !unitsAndQuestions.getUnits().isEmpty()) {
                            initView();
                        } else {
                            //数据为空
                            warmText.setText("该导学案下暂无试卷单元，无法进行综合评卷");
                            reconnectBtn.setVisibility(View.GONE);
                            warmView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        warmView.setVisibility(View.VISIBLE);
                    }
                } else {
                    warmView.setVisibility(View.VISIBLE);
                }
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
     * Requests page curPage of the answers to the current question for the task, unit and team. A
     * unit without questions makes no request: it hides the answer panel and empties the list.
     */
    private void getQuestions() {
        if (unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions() != null && !unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().isEmpty()) {
            //显示对应的题目
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            String url = URLManageUtil.getInstance().getListByQuestionUrl();
            RequestParams params = URLManageUtil.getInstance().getListByQuestionParams(child.getTaskId(), unitsAndQuestions.getUnits().get(curUnitIndex).getUnitId(),
                    teamId, unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex).getQuestionUuid(), curPage, NUMBER_PER_PAGE);
            HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    waitingDialog.dismiss();
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                        BasicObject<ListByQuestion> result = new BasicObject<ListByQuestion>();
                        result.fromJson(responseString, ListByQuestion.class);
                        if (ServerResult.isRequestSuccess(result.getResult())) {
                            if (result.getData() != null && result.getData().getAnswers() != null && !result.getData().getAnswers().isEmpty()) {
                                // Page 1 replaces listByQuestion, clears the selection, collapses
                                // the keypad and redraws the correct answer. Later pages are
                                // appended. For example, 120 answers arrive as 50, 50 and 20, and
                                // the short third page sets isLastPage, leaving curPage at 4.
                                if (curPage == 1) {
                                    //第一次请求
                                    listQuestions.clearChoices();
                                    findViewById(R.id.rl_keyboard).setVisibility(View.GONE);
                                    findViewById(R.id.img_keyboard).setVisibility(View.VISIBLE);
                                    listByQuestion = result.getData();
                                    initStandardAnswer();
                                    warmView.setVisibility(View.GONE);
                                    if (result.getData().getAnswers().size() < NUMBER_PER_PAGE) {
                                        isLastPage = true;
                                    }
                                } else {
                                    // Appending into the list the adapter already holds keeps
                                    // earlier score edits and checked positions valid.
                                    listByQuestion.getAnswers().addAll(result.getData().getAnswers());
                                    if (result.getData().getAnswers().size() < NUMBER_PER_PAGE) {
                                        isLastPage = true;
                                    }
                                }
                                curPage++;
                                adapter.setData(listByQuestion.getAnswers());
                                adapter.notifyDataSetChanged();
                            } else {
                                if (curPage == 1) {
                                    listQuestions.clearChoices();
                                    findViewById(R.id.rl_keyboard).setVisibility(View.GONE);
                                    findViewById(R.id.img_keyboard).setVisibility(View.GONE);
                                    listByQuestion = result.getData();
                                    if (listByQuestion != null) {
                                        initStandardAnswer();
                                    }
                                    warmView.setVisibility(View.GONE);

                                    adapter.setData(listByQuestion == null ? null : listByQuestion.getAnswers());
                                    adapter.notifyDataSetChanged();
                                }
                                isLastPage = true;
                            }

                        } else {
                            warmView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        warmView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    warmView.setVisibility(View.VISIBLE);
                    waitingDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(mContext, "该单元下暂无试题", Toast.LENGTH_SHORT).show();
            findViewById(R.id.rl_right_answer_and_exam).setVisibility(View.INVISIBLE);
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Index of the student's file being checked or uploaded in the upLoadPics chain. Reset to 0
     * when the chain fails, when a student's images are set up, and when submit starts, so each
     * chain begins at the first file.
     */
    private int curUploadIndex;
    /**
     * 提交批量评卷并完成
     */
    private void submit() {
        curUploadIndex = 0;
        waitingDialog.setPrompt("评卷提交中...");
        if(!waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        String url = URLManageUtil.getInstance().getFinishUrl();
        RequestParams params;
        Gson gson = new Gson();
        if(examMode == 0) {
            //批量评卷
            params = URLManageUtil.getInstance().getFinishParams(gson.toJson(
                    listByQuestion.getAnswers()), child.getTaskId(), unitsAndQuestions.getUnits().get(curUnitIndex).getUnitId(),
                    unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex).getQuestionUuid(),"");
        } else {
            //单个学生评卷
            Answer curAnswer = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition());
            ArrayList<Answer> students = new ArrayList<>();
            students.add(curAnswer);
            params = URLManageUtil.getInstance().getFinishParams(gson.toJson(students), child.getTaskId(), unitsAndQuestions.getUnits().get(curUnitIndex).getUnitId(),
                    unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex).getQuestionUuid(),
                    gson.toJson(curAnswer.getFiles()));
        }
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                waitingDialog.dismiss();
                if (responseString != null && !TextUtils.isEmpty(responseString)) {
                    BasicObject<PaperDetail> result = new BasicObject<PaperDetail>();
                    result.fromJson(responseString, PaperDetail.class);
                    if (ServerResult.isRequestSuccess(result.getResult())) {
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
                        nextDo(true);
                    } else {
                        nextDo(false);
                    }
                } else {
                    nextDo(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                nextDo(false);
                waitingDialog.dismiss();
            }
        });
    }

    private void nextDo(boolean isSuccess) {
        // Carries out the step stored in the nextDo field once submit has finished. A failure only
        // shows a toast, except for a unit switch, which also resets the popup's selection to
        // curUnitIndex so it matches the unit still shown.
        switch (nextDo) {
            case 0: {
                //切换题目卡片
                if (isSuccess) {
                    LinearLayout llQuestionCardContainer = (LinearLayout) findViewById(R.id.ll_card_container);
                    llQuestionCardContainer.getChildAt(curQuestionIndex).setSelected(false);
                    llQuestionCardContainer.getChildAt(nextQuestionIndex).setSelected(true);
                    curQuestionIndex = nextQuestionIndex;
                    examMode = 0;
                    findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                    findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                    cbBatchToggle.setChecked(false);
                    curPage = 1;
                    isLastPage = false;
                    isScoreChanged = false;
                    getQuestions();
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                // Mirrors the direct unit switch done in initUnitPopup, but runs only after the
                // pending scores were saved.
                if (isSuccess) {
                    examMode = 0;
                    findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                    findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                    cbBatchToggle.setChecked(false);
                    curUnitIndex = unitPopupWindow.getItemSelected();
                    curQuestionIndex = 0;
                    curPage = 1;
                    isLastPage = false;
                    isScoreChanged = false;
                    String strUnit = unitsAndQuestions.getUnits().get(curUnitIndex).getUnitName() + "";
                    if (strUnit.length() > 12) {
                        strUnit = strUnit.substring(0, 12) + "...";
                    }
                    ((TextView) findViewById(R.id.tv_paper_unit)).setText(strUnit);
                    initQuestionCard();
                    getQuestions();
                } else {
                    unitPopupWindow.setItemSelected(curUnitIndex);
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 2: {
                //切换学生时
                if (isSuccess) {
                    listQuestions.setItemChecked(nextStudentIndex, true);
                    isScoreChanged = false;
                    initSingleView();
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 3: {
                if (isSuccess) {
                    finish();
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Returns from picture mode to the list and keeps the saved score, unlike the discard
            // path in showBackToListDlg, which restores sourceScore.
            case 4: {
                if (isSuccess) {
                    findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                    findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                    isScoreChanged = false;
                    examMode = 0;
                } else {
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Fills the picture view for the currently checked student, so callers must check the target
     * row before calling it. It shows the name, score and text answer, opens the keypad with the
     * score, and ends by building the image tabs and downloading the first image.
     */
    private void initSingleView() {
        findViewById(R.id.tv_back_to_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning to the list asks first when a score or the drawing has changed.
                // Otherwise it only switches views, without reloading the list.
                if (isScoreChanged || (mGraffitiView != null && mGraffitiView.isModified())) {
                    showBackToListDlg();
                } else {
                    findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                    findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                    examMode = 0;
                }
            }
        });
        ((TextView) findViewById(R.id.tv_student_name)).setText(listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getStudentName());
        ((TextView) findViewById(R.id.tv_student_score)).setText(listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getScore() + "");
        sourceScore = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getScore();
        findViewById(R.id.img_pre_student).setOnClickListener(switchStudentListener);
        findViewById(R.id.img_next_student).setOnClickListener(switchStudentListener);
        TextView tvStudentAnswer = (TextView) findViewById(R.id.tv_student_answer);
        ArrayList<String> answers = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getStudentAnswer();
        String questionType = unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex).getQuestionType();
        // Only the first answer entry is shown. It is hidden for 填空题 questions and for answers
        // with no text.
        if (answers != null && !answers.isEmpty() && !"填空题".equals(questionType)) {
            tvStudentAnswer.setVisibility(View.VISIBLE);
            tvStudentAnswer.setText(answers.get(0));
        } else {
            tvStudentAnswer.setVisibility(View.GONE);
        }
        if (llKeyBoard.getVisibility() == View.GONE) {
            llKeyBoard.setVisibility(View.VISIBLE);
            imgShowKeyBoard.setVisibility(View.GONE);
        }
        tvQuestionScore.setText(listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getScore() + "");
        initSinglePic();
    }

    /**
     * Creates one tab per file of the checked answer, labelled 图1, 图2 and so on, with the file
     * index as its tag, and selects the first. curCardIndex is reset to 0 so downLoadPic fetches
     * the first image.
     */
    private void initSinglePic() {
        LinearLayout llPicContainer = (LinearLayout) findViewById(R.id.ll_pic_index_container);
        llPicContainer.removeAllViews();
        int index = 0;
        for (PaperDetail.FilesBean bean : listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles()) {
            TextView tv = new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtil.dip2px(mContext, 7), 0, 0);
            tv.setLayoutParams(lp);
            tv.setPadding(DisplayUtil.dip2px(mContext, 15), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 15), DisplayUtil.dip2px(mContext, 5));
            tv.setTextSize(12);
            tv.setTextColor(ResourceUtil.getColorStateList(mContext, R.drawable.selector_text_color_paper_detail_card));
            tv.setBackgroundResource(R.drawable.selector_paper_detail_card);
            tv.setText("图" + (1 + index));
            tv.setTag(index);
            tv.setOnClickListener(picIndexClickListener);
            if (index == 0) {
                tv.setSelected(true);
            }
            index++;
            llPicContainer.addView(tv);
        }
        curCardIndex = 0;
        curUploadIndex = 0;
        //下载图片
        downLoadPic();
    }

    /**
     * Steps to the nearest student before or after the current one whose answer has files,
     * skipping students without images. For example, with row 3 checked and rows 4 and 5 without
     * files, next goes to row 6. Unsaved edits are saved first with nextDo 2, so the switch
     * happens only after submit succeeds.
     */
    private View.OnClickListener switchStudentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_next_student: {
                    // The search covers only rows already loaded. Students on pages not yet
                    // fetched are never reached from here.
                    if (listQuestions.getCheckedItemPosition() < adapter.getCount() - 1) {
                        Boolean isHaveNext = false;
                        for (int i = listQuestions.getCheckedItemPosition() + 1; i < listQuestions.getCount(); i++) {
                            if (((Answer) listQuestions.getItemAtPosition(i)).getFiles() != null && !((Answer) listQuestions.getItemAtPosition(i)).getFiles().isEmpty()) {
                                isHaveNext = true;
                                nextStudentIndex = i;
                                break;
                            }
                        }
                        if (isHaveNext) {
                            if (isScoreChanged || (mGraffitiView != null && mGraffitiView.isModified())) {
                                nextDo = 2;
                                savePic();
                            } else {
                                listQuestions.setItemChecked(nextStudentIndex, true);
                                initSingleView();
                            }
                        } else {
                            Toast.makeText(mContext, "已经是最后一个答案有图片的学生了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "已经是最后一位学生了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case R.id.img_pre_student: {
                    if (listQuestions.getCheckedItemPosition() > 0) {
                        Boolean isHaveNext = false;
                        for (int i = listQuestions.getCheckedItemPosition() - 1; i >= 0; i--) {
                            if (((Answer) listQuestions.getItemAtPosition(i)).getFiles() != null && !((Answer) listQuestions.getItemAtPosition(i)).getFiles().isEmpty()) {
                                isHaveNext = true;
                                nextStudentIndex = i;
                                break;
                            }
                        }
                        if (isHaveNext) {
                            if (isScoreChanged || (mGraffitiView != null && mGraffitiView.isModified())) {
                                nextDo = 2;
                                savePic();
                            } else {
                                listQuestions.setItemChecked(nextStudentIndex, true);
                                initSingleView();
                            }
                        } else {
                            Toast.makeText(mContext, "已经是第一个答案有图片的学生了", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, "已经是第一位学生了", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * curCardIndex is the image tab selected now. preCardIndex is the image loaded into
     * GraffitiView, set in initPic. They differ only between a tab click and the end of its save,
     * and onSaved uses that difference to choose between loading the new image and going on to
     * upload.
     */
    private int curCardIndex;
    private int preCardIndex;

    /**
     * Selecting a different tab only moves the highlight and asks GraffitiView to save. onSaved
     * then finds curCardIndex different from preCardIndex, writes any edits to the previous
     * image's file, and downloads the newly selected one.
     */
    private View.OnClickListener picIndexClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout llPicContainer = (LinearLayout) findViewById(R.id.ll_pic_index_container);
            if (curCardIndex != (Integer) v.getTag()) {
                llPicContainer.getChildAt(curCardIndex).setSelected(false);
                v.setSelected(true);
                curCardIndex = (Integer) v.getTag();
                savePic();
            }

        }
    };

    private void editPic() {
        downLoadPic();
    }

    /**
     * The result arrives in the onSaved callback registered in initPic, which continues the save
     * and submit chain. When no GraffitiView has been created yet, nothing happens and no later
     * step runs.
     */
    private void savePic() {
        if(mGraffitiView!= null) {
            mGraffitiView.save();
        }
    }

    private void downLoadPic() {
        downLoadPic(false);
    }

    /**
     * Works on a background thread and posts results back with runOnUiThread. The file is the
     * checked student's file at curCardIndex. A marked path that does not start with "http" means
     * a local copy already exists, so unless isRestore is set the image is shown straight away
     * without downloading.
     */
    private void downLoadPic(final boolean isRestore) {

        waitingDialog.setPrompt(getString(R.string.loading));
        waitingDialog.show();
        new Thread() {
            @Override
            public void run() {
                Bitmap bmp = null;
                final PaperDetail.FilesBean file = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles().get(curCardIndex);
                if (!TextUtils.isEmpty(file.getMarkedFileUrl()) && !file.getMarkedFileUrl().startsWith("http") && !isRestore) {
                    //已下载
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPic();
                        }
                    });
                } else {
                    //未下载，在url地址则为已下载需要重新下载
                    HttpURLConnection conn = null;
                    try {
                        // Chooses what to fetch. A restore always fetches the unmarked source,
                        // dropping the local marks. When there is no marked url the source is
                        // fetched. Otherwise the remote marked image is fetched.
                        String s = isRestore ? file.getSourceFileUrl() : TextUtils.isEmpty(file.getMarkedFileUrl()) ? file.getSourceFileUrl() : file.getMarkedFileUrl();
                        URL url = new URL(s);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        bmp = BitmapFactory.decodeStream(conn.getInputStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                    // A failed download shows a toast and closes the dialog. It also sets
                    // preCardIndex to the selected tab, so later save logic sees the current tab
                    // as the loaded one.
                    if (bmp == null) {
                        //图片下载失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
                                waitingDialog.dismiss();
                                preCardIndex = curCardIndex;
                            }
                        });
                    } else {
                        //保存到本地，修改文件地址
                        String filePath = file.getMarkedFileUrl();
                        // A local copy from an earlier download or restore is deleted before a new
                        // file is written, so each image keeps a single local file.
                        if (!TextUtils.isEmpty(file.getMarkedFileUrl()) && !file.getMarkedFileUrl().startsWith("http")) {
                            //已保存过再次修改，先删除图片
                            File markedFile = new File(filePath);
                            if (markedFile.exists()) {
                                markedFile.delete();
                            }
                        }
                        // Each save uses a new file named after the current time in milliseconds
                        // under the uploadFiles folder of Constants.ROOT_DIR, encoded as PNG at
                        // quality 100. A failed write leaves the file's urls unchanged.
                        filePath = Constants.ROOT_DIR + File.separator + "uploadFiles" + File.separator + System.currentTimeMillis() + ".jpeg";
                        if (!BitmapUtil.saveBitmap(filePath, bmp, Bitmap.CompressFormat.PNG, 100)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext, "存储空间不足", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            //修改原来的数据
                            file.setMarkedFileUrl(filePath);
                            // An image saved but not yet edited, or just restored, takes the source
                            // hash as its marked hash, so checkPicExist always has a hash to send for it.
                            if (isRestore || TextUtils.isEmpty(file.getMarkedFileMd5())) {
                                file.setMarkedFileMd5(file.getSourceFileMd5());
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initPic();
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Shows the local copy of the selected image. The GraffitiView is created once and reused
     * through reSet for later images and students. Tool buttons are wired each time, and the pen
     * is selected as the default tool. Setting preCardIndex marks this image as the one now being
     * edited.
     */
    private void initPic() {
        //初始化控件，添加到imgContainer中
        PaperDetail.FilesBean file = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles().get(curCardIndex);
        Bitmap bmp = BitmapFactory.decodeFile(file.getMarkedFileUrl());
        if(mGraffitiView == null) {
            mGraffitiView = new GraffitiView(this, bmp, null, true, new GraffitiListener() {

                // If nothing was drawn, no file is written. When the tab has not changed, the
                // chain goes on to checkPicExist, which uploads and submits. Otherwise the newly
                // selected tab's image is downloaded. When something was drawn, the bitmap is
                // written on a background thread first and the same choice is made afterwards.
                @Override
                public void onSaved(final Bitmap bitmap, final Bitmap bitmapEraser) {
                    //保存bmp到文件，修改文件的md5
                    //上传，获取到uuid，然后通知提交评卷
                    if(!mGraffitiView.isModified()) {
                        waitingDialog.dismiss();
                        if(curCardIndex == preCardIndex) {
                            checkPicExist(false);
                        } else {
                            downLoadPic();
                        }
                    } else {
                        waitingDialog.setPrompt("正在保存图片...");
                        waitingDialog.show();
                        new Thread(){
                            @Override
                            public void run() {
                                if(bitmapEraser != null) {
                                    bitmapEraser.recycle();
                                }
                                //保存到preCardIndex对应的路径
                                PaperDetail.FilesBean preFileBean = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles().get(preCardIndex);
                                File file = new File(preFileBean.getMarkedFileUrl());
                                FileOutputStream outputStream = null;
                                boolean saved = false;
                                try {
                                    outputStream = new FileOutputStream(file);
                                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    // The hash is recomputed after the write, so the server
                                    // existence check sees the edited image as a new file.
                                    preFileBean.setMarkedFileMd5(FileMd5Util.getFileMd5String(preFileBean.getMarkedFileUrl()));
                                    saved = compressed;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException e) {
                                            //ignore
                                        }
                                    }
                                }
                                final boolean isSaved = saved;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isSaved) {
                                            Toast.makeText(mContext, "保存图片失败", Toast.LENGTH_SHORT).show();
                                            waitingDialog.dismiss();
                                        } else if(curCardIndex == preCardIndex) {
                                            checkPicExist(false);
                                        } else {
                                            downLoadPic();
                                        }
                                    }
                                });
                            }
                        }.start();
                    }
                }

                @Override
                public void onReady() {
                    // Matches the size the pen and line tools set, so drawing starts at the same
                    // width.
                    mGraffitiView.setPaintSize(10);
                }

                @Override
                public void onError(int i, String msg) {
                }

                @Override
                public void onSelectedText(boolean isTextSelected) {
                }

                @Override
                public void onEditText(final boolean firstCreate, final String text) {
                }
            });
            // The view is added to the container only when it is first created. Later images reuse
            // it.
            mGraffitiView.setIsDrawableOutside(false);
            FrameLayout fl = (FrameLayout) findViewById(R.id.img_container);
            fl.removeAllViews();
            fl.addView(mGraffitiView);
        } else {
            mGraffitiView.reSet(bmp);
            mGraffitiView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.img_pic_edit_color).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_pen).setOnClickListener(graffitiClickListener);
        // The pen handler acts only when the button is not yet selected, so this click selects the
        // pen on first load and does nothing if the pen is already selected.
        findViewById(R.id.img_pic_edit_pen).performClick();
        findViewById(R.id.img_pic_edit_line).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_text).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_scale).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_eraser).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_undo).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_restore).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_ff544b).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_4bb1fa).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_3ac982).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_ffbb33).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_8e80e2).setOnClickListener(graffitiClickListener);
        findViewById(R.id.view_color_323232).setOnClickListener(graffitiClickListener);
        preCardIndex = curCardIndex;
        waitingDialog.dismiss();
    }

    /**
     * Pen, line, text and eraser buttons are exclusive: the tapped one is selected and the
     * previous one, kept in preClickView, is deselected. Tapping an already-selected tool is
     * ignored. Colour toggles the palette, restore reloads the unmarked source, and undo goes to
     * GraffitiView.
     */
    private View.OnClickListener graffitiClickListener = new View.OnClickListener() {
        // Last selected tool button. It belongs to this one listener, so it persists across images
        // and students.
        private View preClickView;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_pic_edit_color: {
                    if (findViewById(R.id.ll_color_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ll_color_container).setVisibility(View.GONE);
                        v.setSelected(false);
                    } else {
                        findViewById(R.id.ll_color_container).setVisibility(View.VISIBLE);
                        v.setSelected(true);
                    }
                    break;
                }
                case R.id.img_pic_edit_eraser: {
                    if (!v.isSelected()) {
                        mGraffitiView.setPen(GraffitiView.Pen.ERASER);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        // The eraser uses width 40 while the other tools use 10, so marks can be
                        // removed with fewer strokes.
                        mGraffitiView.setPaintSize(40);
                        v.setSelected(true);
                        if (preClickView != null) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                }
                case R.id.img_pic_edit_line: {
                    if (!v.isSelected()) {
                        mGraffitiView.setShape(GraffitiView.Shape.LINE);
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setPaintSize(10);
                        v.setSelected(true);
                        if (preClickView != null) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                }
                case R.id.img_pic_edit_pen: {
                    if (!v.isSelected()) {
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setPaintSize(10);
                        v.setSelected(true);
                        if (preClickView != null) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                }
                case R.id.img_pic_edit_restore: {
                    // Discards all marks by downloading the source image again and writing it over
                    // the local marked file.
                    downLoadPic(true);
                    break;
                }
                case R.id.img_pic_edit_text: {
                    if (!v.isSelected()) {
                        mGraffitiView.setPen(GraffitiView.Pen.TEXT);
                        mGraffitiView.setPaintSize(10);
                        v.setSelected(true);
                        if (preClickView != null) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                }
                case R.id.img_pic_edit_undo: {
                    mGraffitiView.undo();
                    break;
                }
                case R.id.view_color_323232: {
                    setColor("#323232");
                    break;
                }
                case R.id.view_color_3ac982: {
                    setColor("#3ac982");
                    break;
                }
                case R.id.view_color_4bb1fa: {
                    setColor("#4bb1fa");
                    break;
                }
                case R.id.view_color_8e80e2: {
                    setColor("#8e80e2");
                    break;
                }
                case R.id.view_color_ff544b: {
                    setColor("#ff544b");
                    break;
                }
                case R.id.view_color_ffbb33: {
                    setColor("#ffbb33");
                    break;
                }
            }
        }
    };

    /**
     * Closes the palette after a choice. If a text item is selected in the drawing, only that text
     * changes colour; otherwise the colour of new strokes changes.
     */
    private void setColor(String color) {
        findViewById(R.id.ll_color_container).setVisibility(View.GONE);
        findViewById(R.id.img_pic_edit_color).setSelected(false);
        if (mGraffitiView.isSelectedText()) {
            mGraffitiView.setSelectedTextColor(Color.parseColor(color));
        } else {
            mGraffitiView.setColor(Color.parseColor(color));
        }
    }

    /**
     * With false, builds two comma-separated lists in file order for the checked student: hashes
     * and locations, each preferring the marked version over the source. The server reply, one
     * entry per file, goes to upLoadPics. With true it only calls savePic, which loops back here
     * through onSaved.
     */
    private void checkPicExist(boolean isNeedSavePic) {
        if(isNeedSavePic) {
            savePic();
        } else {
            //显示等待dialog
            waitingDialog.setPrompt("提交中...");
            if (!waitingDialog.isShowing()) {
                waitingDialog.show();
            }
            //绘制完成，执行下一逻辑
            ArrayList<PaperDetail.FilesBean> files = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles();
            // A student without files needs no upload, so the scores are submitted directly.
            if (files.size() <= 0) {
                submit();
            } else {
                String[] md5s = new String[files.size()];
                StringBuilder b = new StringBuilder();
                StringBuilder a = new StringBuilder();
                for (int index = 0; index < files.size(); index++) {
                    PaperDetail.FilesBean file = files.get(index);
                    if (TextUtils.isEmpty(file.getMarkedFileUrl())) {
                        md5s[index] = file.getSourceFileMd5();
                    } else {
                        md5s[index] = file.getMarkedFileMd5();
                    }
                    b.append(md5s[index]);
                    // Separators go only between entries. For two files with hashes h1 and h2 the
                    // parameter is "h1,h2", with no trailing comma.
                    if (index < md5s.length - 1) {
                        b.append(",");
                    }
                    a.append(TextUtils.isEmpty(file.getMarkedFileUrl()) ? file.getSourceFileUrl() : file.getMarkedFileUrl());
                    if (index < files.size() - 1) {
                        a.append(",");
                    }
                }
                String url = URLManageUtil.getInstance().getExistByFilesURl();
                RequestParams params = URLManageUtil.getInstance().getExistByFilesParams(b.toString(), a.toString());
                HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        if (responseString != null && !TextUtils.isEmpty(responseString)) {
                            BasicList<FileExistBean> result = new BasicList<FileExistBean>();
                            result.fromJson(responseString, FileExistBean.class);
                            if (ServerResult.isRequestSuccess(result.getResult())) {
                                upLoadPics(result.getData());
                            } else {
                                Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                waitingDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                            waitingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        waitingDialog.dismiss();
                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Walks the server reply recursively using curUploadIndex, assuming entry i belongs to file i.
     * When the server already holds a file, its uuid is reused; otherwise the local marked file is
     * uploaded and the returned uuid stored. After the last entry, submit posts the scores. Any
     * failure resets the index and stops without submitting.
     */
    private void upLoadPics(final List<FileExistBean> febs) {
        if (febs != null && febs.size() > 0) {
            if (curUploadIndex < febs.size()) {
                FileExistBean item = febs.get(curUploadIndex);
                final ArrayList<PaperDetail.FilesBean> files = listByQuestion.getAnswers().get(listQuestions.getCheckedItemPosition()).getFiles();
                // Without a uuid from the server and without a local marked file there is nothing
                // to upload, so the chain stops.
                if (TextUtils.isEmpty(item.getFileUuid())) {
                    if(TextUtils.isEmpty(files.get(curUploadIndex).getMarkedFileUrl())) {
                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                        curUploadIndex = 0;
                        waitingDialog.dismiss();
                    } else {
                        File uploadFile = new File(files.get(curUploadIndex).getMarkedFileUrl());
                        if (uploadFile.exists()) {
                            String url = URLManageUtil.getInstance().getUploadFileUrl();
                            RequestParams params = URLManageUtil.getInstance().getUploadFileParams(uploadFile);
                            // The client from HttpUtil is shared, so its form Content-Type header
                            // is removed for the file upload and put back in both callbacks before
                            // any other request runs.
                            HttpUtil.getClient().removeHeader("Content-Type");
                            HttpUtil.post(this, url, params, new AbsTextHttpListener() {
                                @Override
                                public void onSuccess(int state, Header[] headers, String response) {
                                    HttpUtil.getClient().addRequireHeader("Content-Type", "application/x-www-form-urlencoded");
                                    if (response != null && !TextUtils.isEmpty(response)) {
                                        BasicObject<String> object = new BasicObject<String>();
                                        object.fromJson(response, String.class);
                                        if(object.getData()!= null && !TextUtils.isEmpty(object.getData()) && ServerResult.isRequestSuccess(object.getResult())) {
                                            // Stores the uuid on the same file entry, then moves
                                            // to the next one. submit later serializes these files
                                            // with their uuids.
                                            files.get(curUploadIndex).setMarkedFileUuid(object.getData());
                                            curUploadIndex++;
                                            upLoadPics(febs);
                                        } else {
                                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                            curUploadIndex = 0;
                                            waitingDialog.dismiss();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                        curUploadIndex = 0;
                                        waitingDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(int state, Header[] headers, String response, Throwable throwable) {
                                    HttpUtil.getClient().addRequireHeader("Content-Type", "application/x-www-form-urlencoded");
                                    Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                    curUploadIndex = 0;
                                    waitingDialog.dismiss();
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                            curUploadIndex = 0;
                            waitingDialog.dismiss();
                        }
                    }
                } else {
                    files.get(curUploadIndex).setMarkedFileUuid(febs.get(curUploadIndex).getFileUuid());
                    curUploadIndex++;
                    upLoadPics(febs);
                }
            } else {
                submit();
            }
        } else {
            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
            waitingDialog.dismiss();
        }
    }

    /**
     * Runs once the units have loaded: builds the unit popup and question cards, shows the first
     * unit's name, and requests the first page of answers.
     */
    private void initView() {
        initUnitPopup();
        initQuestionCard();

        final TextView tvUnit = (TextView) findViewById(R.id.tv_paper_unit);
        String strUnit = unitsAndQuestions.getUnits().get(curUnitIndex).getUnitName() + "";
        if (strUnit.length() > 12) {
            strUnit = strUnit.substring(0, 12) + "...";
        }
        tvUnit.setText(strUnit);
        tvUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative x offset moves the drop-down 10 dp to the left of the unit label.
                unitPopupWindow.showAsDropDown(tvUnit, DisplayUtil.dip2px(mContext, -10), 0);
            }
        });

        getQuestions();
    }

    /**
     * Binds student answers to rows. Every row uses the layout of the current question's type, not
     * a per-row type. Stable ids equal to positions are what let doExamBatch read
     * getCheckedItemIds as row indexes.
     */
    private class QuestionAdapter extends BaseAdapter {

        private File localFile = null;
        private ArrayList<Answer> data;

        QuestionAdapter(ArrayList<Answer> data) {
            localFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERImageDownload");

            this.data = data;
        }

        public void setData(ArrayList<Answer> data) {
            this.data = data;
        }

        public ArrayList<Answer> getData() {
            return data;
        }

        @Override
        public int getCount() {
            // Null data gives zero rows, which is how the list is emptied when a unit has no
            // questions.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * 单选题, 多选题 and 判断题 map to 0, 填空题 to 1, 简答题 to 2, and any other type to 0. When the lookup
         * throws, for example before units are loaded, the type falls back to 单选题 and so to 0.
         */
        @Override
        public int getItemViewType(int position) {
            String questionType = "单选题";
            try {
                questionType = unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex).getQuestionType();
            } catch (Exception e) {
                //ignore
            }
            return "单选题".equals(questionType) ? 0 : "多选题".equals(questionType) ? 0 :
                    "判断题".equals(questionType) ? 0 : "填空题".equals(questionType) ? 1 : "简答题".equals(questionType) ? 2 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder holder;
            // A holder is built only for a newly inflated view, and it finds only the child views
            // used by that view type.
            if (convertView == null) {
                switch (type) {
                    case 0: {
                        convertView = inflater.inflate(R.layout.item_question_choice_batch, parent, false);
                        break;
                    }
                    case 1: {
                        convertView = inflater.inflate(R.layout.item_question_fill_batch, parent, false);
                        break;
                    }
                    case 2: {
                        convertView = inflater.inflate(R.layout.item_question_fill_batch, parent, false);
                        break;
                    }
                }
                holder = new Holder(convertView, type);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Answer item = data.get(position);

            // Per-row checkboxes appear only in multiple mode and mirror the list's checked state.
            // They are not wired to listeners.
            if (listQuestions.getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE) {
                holder.checkBox.setVisibility(View.GONE);
            } else if (listQuestions.getChoiceMode() == AbsListView.CHOICE_MODE_MULTIPLE) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(listQuestions.isItemChecked(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            ImageLoaderUtil.getInstance(mContext).ImageLoader(item.getStudentIcon(), holder.userHead, 90, R.drawable.ic_head_boy_default_small);
            holder.userName.setText(item.getStudentName());
            holder.tvScore.setText(String.valueOf(item.getScore()));
            if (type == 0) {
                // Strips the brackets from the list's string form. For example the list A, C
                // prints as "[A, C]" and is shown as "A, C". A null or empty answer shows 未作答.
                String s = item.getStudentAnswer() == null || item.getStudentAnswer().isEmpty() ? "未作答" : item.getStudentAnswer().toString().substring(1, item.getStudentAnswer().toString().length() - 1);
                holder.tvMyAnswer.setText(s);
            } else if (type == 1) {
                // Views this method inserted at index 0 on earlier binds are removed, leaving the
                // layout's two trailing children, so a recycled row does not keep an old 未作答
                // label.
                while (holder.llUbbContainer.getChildCount() > 2) {
                    holder.llUbbContainer.removeViewAt(0);
                }
                ArrayList<String> answer = item.getStudentAnswer();
                if (answer != null && !answer.isEmpty()) {
                    holder.fl.setVisibility(View.VISIBLE);
                    holder.fl.removeAllViews();
                    for (int i = 0; i < answer.size(); i++) {
                        TextView tvAnswer = new TextView(mContext);
                        tvAnswer.setText(TextUtils.isEmpty(answer.get(i)) ? "未作答" : answer.get(i) + "");
                        tvAnswer.setTextColor(TextUtils.isEmpty(answer.get(i)) ? Color.parseColor("#999999") : Color.parseColor("#333333"));
                        tvAnswer.setTextSize(DisplayUtil.sp2px(mContext, 10));
                        tvAnswer.setBackgroundResource(R.drawable.shape_round_bg_c3d7e5);
                        int padding = DisplayUtil.dip2px(mContext, 5);
                        tvAnswer.setPadding(padding, padding, padding, padding);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, padding, padding);
                        tvAnswer.setLayoutParams(lp);
                        holder.fl.addView(tvAnswer);
                    }
                } else {
                    holder.fl.setVisibility(View.GONE);
                    TextView tvAnswer = new TextView(mContext);
                    tvAnswer.setText("未作答");
                    tvAnswer.setTextColor(Color.parseColor("#999999"));
                    tvAnswer.setTextSize(DisplayUtil.sp2px(mContext, 10));
                    tvAnswer.setBackgroundResource(R.drawable.shape_round_bg_c3d7e5);
                    int padding = DisplayUtil.dip2px(mContext, 5);
                    tvAnswer.setPadding(padding, padding, padding, padding);
                    tvAnswer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.llUbbContainer.addView(tvAnswer, 0);
                }

                // Thumbnails prefer the marked copy over the source, so images edited on this
                // device show their marks in the list.
                if (item.getFiles() != null && !item.getFiles().isEmpty()) {
                    holder.llPicContainer.setVisibility(View.VISIBLE);
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (PaperDetail.FilesBean file : item.getFiles()) {
                        String imgUrl;
                        if (TextUtils.isEmpty(file.getMarkedFileUrl())) {
                            imgUrl = file.getSourceFileUrl();
                        } else {
                            imgUrl = file.getMarkedFileUrl();
                        }
                        imageUrls.add(imgUrl);
                    }
                    ((PictureGridAdapter) holder.llPicContainer.getAdapter()).setData(imageUrls);
                } else {
                    holder.llPicContainer.setVisibility(View.GONE);
                }
            } else if (type == 2) {
                // Short-answer rows keep one trailing child, and the text answer or 未作答 label is
                // inserted before it on each bind.
                while (holder.llUbbContainer.getChildCount() > 1) {
                    holder.llUbbContainer.removeViewAt(0);
                }
                ArrayList<String> answer = item.getStudentAnswer();
                if ((answer != null && !answer.isEmpty()) || (item.getFiles() != null && !item.getFiles().isEmpty())) {
                    if (answer != null && !answer.isEmpty()) {
                        TextView tvAnswer = new TextView(mContext);
                        tvAnswer.setText(answer.get(0));
                        tvAnswer.setTextColor(Color.parseColor("#333333"));
                        tvAnswer.setTextSize(DisplayUtil.sp2px(mContext, 10));
                        tvAnswer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        holder.llUbbContainer.addView(tvAnswer, 0);
                    }
                    if (item.getFiles() != null && !item.getFiles().isEmpty()) {
                        holder.llPicContainer.setVisibility(View.VISIBLE);
                        ArrayList<String> imageUrls = new ArrayList<>();
                        for (PaperDetail.FilesBean file : item.getFiles()) {
                            imageUrls.add(TextUtils.isEmpty(file.getMarkedFileUrl()) ? file.getSourceFileUrl() : file.getMarkedFileUrl());
                        }
                        ((PictureGridAdapter) holder.llPicContainer.getAdapter()).setData(imageUrls);
                    } else {
                        holder.llPicContainer.setVisibility(View.GONE);
                    }

                } else {
                    TextView tvAnswer = new TextView(mContext);
                    tvAnswer.setText("未作答");
                    tvAnswer.setTextColor(Color.parseColor("#999999"));
                    tvAnswer.setTextSize(DisplayUtil.sp2px(mContext, 10));
                    tvAnswer.setBackgroundResource(R.drawable.shape_round_bg_c3d7e5);
                    int padding = DisplayUtil.dip2px(mContext, 5);
                    tvAnswer.setPadding(padding, padding, padding, padding);
                    tvAnswer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    holder.llUbbContainer.addView(tvAnswer, 0);
                    holder.llPicContainer.setVisibility(View.GONE);
                }

            }
            // Checked rows get the highlighted background. This is why the list is redrawn after
            // every selection change.
            if (listQuestions.isItemChecked(position)) {
                convertView.setBackgroundResource(R.drawable.shape_round_bg_d9efff);
            } else {
                convertView.setBackgroundResource(R.drawable.shape_round_bg_f5f5f5);
            }

            return convertView;
        }

        /**
         * Which fields are set depends on the view type: type 0 has only tvMyAnswer besides the
         * common fields, while types 1 and 2 have the answer container and image grid, and only
         * type 1 has the flow layout.
         */
        private class Holder {
            CheckBox checkBox;
            ImageView userHead;
            TextView userName;
            TextView tvScore;
            TextView tvMyAnswer;
            LinearLayout llUbbContainer;
            NoScrollGridView llPicContainer;
            FlowLayout fl;

            Holder(View view, int type) {
                checkBox = (CheckBox) view.findViewById(R.id.item_cb);
                userHead = (ImageView) view.findViewById(R.id.item_img_head);
                userName = (TextView) view.findViewById(R.id.item_name);
                tvScore = (TextView) view.findViewById(R.id.item_score);
                if (type == 0) {
                    tvMyAnswer = (TextView) view.findViewById(R.id.item_my_answer);
                } else if (type == 1) {
                    llUbbContainer = (LinearLayout) view.findViewById(R.id.item_ll_my_answer_container);
                    fl = (FlowLayout) view.findViewById(R.id.item_fl);
                    llPicContainer = (NoScrollGridView) view.findViewById(R.id.item_ll_pic_container);
                    // The image grid is disabled and not clickable, so taps reach the list row and
                    // select the student.
                    llPicContainer.setAdapter(new PictureGridAdapter(mContext));
                    llPicContainer.setFocusable(false);
                    llPicContainer.setClickable(false);
                    llPicContainer.setPressed(false);
                    llPicContainer.setEnabled(false);
                } else if (type == 2) {
                    llUbbContainer = (LinearLayout) view.findViewById(R.id.item_ll_my_answer_container);
                    llPicContainer = (NoScrollGridView) view.findViewById(R.id.item_ll_pic_container);
                    llPicContainer.setAdapter(new PictureGridAdapter(mContext));
                    llPicContainer.setFocusable(false);
                    llPicContainer.setClickable(false);
                    llPicContainer.setPressed(false);
                    llPicContainer.setEnabled(false);
                }
            }
        }
    }

    /**
     * The popup is created once with the unit list. Choosing a unit prompts when there are unsaved
     * scores, or, in picture mode, unsaved drawing. Otherwise it resets to the first question and
     * page 1 and reloads.
     */
    private void initUnitPopup() {
        if (unitPopupWindow == null) {
            unitPopupWindow = new UnitPopupWindow(this, unitsAndQuestions.getUnits());
            unitPopupWindow.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (examMode == 0) {
                        if (isScoreChanged) {
                            showChangeUnitDlg();
                        } else {
                            curUnitIndex = unitPopupWindow.getItemSelected();
                            curQuestionIndex = 0;
                            curPage = 1;
                            isLastPage = false;
                            isScoreChanged = false;
                            String strUnit = unitsAndQuestions.getUnits().get(curUnitIndex).getUnitName() + "";
                            if (strUnit.length() > 12) {
                                strUnit = strUnit.substring(0, 12) + "...";
                            }
                            ((TextView) findViewById(R.id.tv_paper_unit)).setText(strUnit);
                            initQuestionCard();
                            getQuestions();
                        }
                    } else if (examMode == 1) {
                        // In picture mode unsaved drawing counts as a change, and the result is
                        // stored back into isScoreChanged so later checks see it.
                        isScoreChanged = isScoreChanged || mGraffitiView.isModified();
                        if (isScoreChanged) {
                            showChangeUnitDlg();
                        } else {
                            examMode = 0;
                            findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                            findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                            curUnitIndex = unitPopupWindow.getItemSelected();
                            curQuestionIndex = 0;
                            curPage = 1;
                            isLastPage = false;
                            isScoreChanged = false;
                            String strUnit = unitsAndQuestions.getUnits().get(curUnitIndex).getUnitName() + "";
                            if (strUnit.length() > 12) {
                                strUnit = strUnit.substring(0, 12) + "...";
                            }
                            ((TextView) findViewById(R.id.tv_paper_unit)).setText(strUnit);
                            initQuestionCard();
                            getQuestions();
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化题目卡片
     */
    private void initQuestionCard() {
        final LinearLayout llQuestionCardContainer = (LinearLayout) findViewById(R.id.ll_card_container);
        llQuestionCardContainer.removeAllViews();
        if (unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions() == null) {
            return;
        }
        for (UnitsAndQuestions.Unit.Question question : unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions()) {
            TextView tv = new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 30), DisplayUtil.dip2px(mContext, 30));
            lp.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), 0);
            tv.setLayoutParams(lp);
            tv.setTextSize(12);
            tv.setTextColor(ResourceUtil.getColorStateList(mContext, R.drawable.selector_text_color_paper_detail_card));
            tv.setBackgroundResource(R.drawable.selector_circle_blue_bg);
            tv.setGravity(Gravity.CENTER);
            tv.setText(question.getPos() + "");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = llQuestionCardContainer.indexOfChild(v);
                    if (index != curQuestionIndex) {
                        if (examMode == 0) {
                            if (isScoreChanged) {
                                nextDo = 0;
                                nextQuestionIndex = index;
                                submit();
                            } else {
                                llQuestionCardContainer.getChildAt(curQuestionIndex).setSelected(false);
                                v.setSelected(true);
                                curQuestionIndex = index;
                                cbBatchToggle.setChecked(false);
                                curPage = 1;
                                isLastPage = false;
                                getQuestions();
                            }
                        } else if(examMode == 1){
                            isScoreChanged = isScoreChanged || mGraffitiView.isModified();
                            if (isScoreChanged) {
                                nextQuestionIndex = index;
                                nextDo = 0;
                                savePic();
                            } else {
                                llQuestionCardContainer.getChildAt(curQuestionIndex).setSelected(false);
                                v.setSelected(true);
                                curQuestionIndex = index;
                                examMode = 0;
                                findViewById(R.id.questions_card_no_pic).setVisibility(View.VISIBLE);
                                findViewById(R.id.questions_card_pic).setVisibility(View.GONE);
                                cbBatchToggle.setChecked(false);
                                curPage = 1;
                                isLastPage = false;
                                getQuestions();
                            }
                        }
                    }
                }
            });
            llQuestionCardContainer.addView(tv);
            // The first card is selected, matching curQuestionIndex, which every unit change
            // resets to 0.
            if (llQuestionCardContainer.indexOfChild(tv) == 0) {
                tv.setSelected(true);
            }
        }
    }

    /**
     * Shows the current question's type label, full score and correct answer. It also makes the
     * answer panel visible again when getQuestions hid it for a unit without questions.
     */
    private void initStandardAnswer() {
        if (findViewById(R.id.rl_right_answer_and_exam).getVisibility() == View.INVISIBLE) {
            findViewById(R.id.rl_right_answer_and_exam).setVisibility(View.VISIBLE);
        }
        TextView tvQuestionType = (TextView) findViewById(R.id.tv_question_type);
        UnitsAndQuestions.Unit.Question question = unitsAndQuestions.getUnits().get(curUnitIndex).getQuestions().get(curQuestionIndex);
        tvQuestionType.setText(question.getQuestionType() + question.getPos());
        if ("单选题".equals(question.getQuestionType())) {
            tvQuestionType.setTextColor(Color.parseColor("#ffbb33"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_ffbb33_hollow);
        } else if ("多选题".equals(question.getQuestionType())) {
            tvQuestionType.setTextColor(Color.parseColor("#ffbb33"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_ffbb33_hollow);
        } else if ("判断题".equals(question.getQuestionType())) {
            tvQuestionType.setTextColor(Color.parseColor("#ffbb33"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_ffbb33_hollow);
        } else if ("填空题".equals(question.getQuestionType())) {
            tvQuestionType.setTextColor(Color.parseColor("#8e80e2"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_8e80e2_hollow);
        } else if ("简答题".equals(question.getQuestionType())) {
            tvQuestionType.setTextColor(Color.parseColor("#8bc34a"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_8bc34a_hollow);
        } else {
            tvQuestionType.setTextColor(Color.parseColor("#ffbb33"));
            tvQuestionType.setBackgroundResource(R.drawable.shape_round_bg_ffbb33_hollow);
        }
        TextView tvRightScore = (TextView) findViewById(R.id.tv_question_right_score);
        String rightScore = String.valueOf(listByQuestion.getCorrectScore());
        SpannableString spText = new SpannableString(rightScore + "分项");
        // Only the number is coloured. For a full score of 5.0 the text is "5.0分项", with the span
        // covering the three characters "5.0".
        spText.setSpan(new ForegroundColorSpan(0xFF2299EE), 0, rightScore.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRightScore.setText(spText);

        ListView rightAnswerList = (ListView) findViewById(R.id.list_right_answer);
        TextView tvRightAnswer = (TextView) findViewById(R.id.tv_right_answer);
        // Choice and 判断题 questions show the correct answers as one line with the list brackets
        // removed. 填空题 and 简答题 use a list adapter, one row per correct answer.
        if ("单选题".equals(question.getQuestionType())) {
            rightAnswerList.setVisibility(View.GONE);
            tvRightAnswer.setVisibility(View.VISIBLE);
            ArrayList<String> answers = listByQuestion.getCorrectAnswer();
            tvRightAnswer.setText(answers.toString().substring(1, answers.toString().length() - 1));
        } else if ("多选题".equals(question.getQuestionType())) {
            rightAnswerList.setVisibility(View.GONE);
            tvRightAnswer.setVisibility(View.VISIBLE);
            ArrayList<String> answers = listByQuestion.getCorrectAnswer();
            tvRightAnswer.setText(answers.toString().substring(1, answers.toString().length() - 1));
        } else if ("判断题".equals(question.getQuestionType())) {
            rightAnswerList.setVisibility(View.GONE);
            tvRightAnswer.setVisibility(View.VISIBLE);
            ArrayList<String> answers = listByQuestion.getCorrectAnswer();
            tvRightAnswer.setText(answers.toString().substring(1, answers.toString().length() - 1));
        } else if ("填空题".equals(question.getQuestionType()) || "简答题".equals(question.getQuestionType())) {
            rightAnswerList.setVisibility(View.VISIBLE);
            tvRightAnswer.setVisibility(View.GONE);
            rightAnswerList.setAdapter(new BatchRightAnswerAdapter(listByQuestion.getCorrectAnswer(), mContext));
        }
    }

}
