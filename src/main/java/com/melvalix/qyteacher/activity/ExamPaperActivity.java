/*
 * Runs a grading screen where a teacher scores one student's exam answers and marks up that
 * student's answer images, then submits the result and can step to the previous or next student in
 * the list. getData loads a PaperDetail, and initView builds a card strip: card 0 is the question
 * list and cards 1 to n map to files 0 to n-1. The on-screen keypad writes scores into the loaded
 * answers, and a GraffitiView edits a local copy of each image. Submission runs savePic, then
 * checkPicExist, then upLoadPics (one file at a time through curUploadIndex), then submit. The
 * previous/next buttons run the same chain and then switch students.
 */
package com.melvalix.qyteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.graffiti.GraffitiListener;
import cn.hzw.graffiti.GraffitiView;

import com.google.gson.Gson;
import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.base.BaseActivity;
import com.melvalix.qyteacher.model.ExamSummary;
import com.melvalix.qyteacher.model.FileExistBean;
import com.melvalix.qyteacher.model.PaperDetail;
import com.melvalix.qyteacher.model.SubmitPaperBean;
import com.melvalix.qyteacher.util.Constants;
import com.melvalix.qyteacher.util.FileMd5Util;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.ResourceUtil;
import com.melvalix.qyteacher.util.ServerResult;
import com.melvalix.qyteacher.util.URLManageUtil;
import com.melvalix.qyteacher.view.CMProgressDialog;
import com.melvalix.qyteacher.view.CommonPromptDialog;
import com.aldevik.common.apijson.BasicList;
import com.aldevik.common.apijson.BasicObject;
import com.aldevik.common.commhttp.AbsTextHttpListener;
import com.aldevik.common.commutil.BitmapUtil;
import com.aldevik.common.commutil.DisplayUtil;
import com.aldevik.common.commutil.FileUtil;
import com.aldevik.common.commutil.HttpUtil;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.common.view.UbbCommonView;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml2;
import com.loopj.android.http.RequestParams;

import download.TikuImageDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Shared mutable state drives the flow: curCardIndex and preCardIndex track which card is shown
 * and which image the graffiti view is holding, curQuestionIndex selects the score target, and
 * submitType and isNeedToFinish decide what happens after a successful submit.
 */
public class ExamPaperActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate. The boolean under KEY_DATA_TYPE picks the finished or
     * unfinished student list, and KEY_CURRENT_POSITION is that student's index in the chosen
     * list.
     */
    public static final String KEY_DATA_TYPE = "data_type";
    public static final String KEY_TASK_ID = "taskId";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_NAME = "studentName";
    public static final String KEY_USER_HEAD = "studentHead";
    public static final String KEY_CURRENT_POSITION = "current_position";

    /**
     * Carries a serializable ExamSummary. onCreate dereferences it without a null check, so
     * callers must always supply it.
     */
    public static final String KEY_DATA_MODEL = "data_model";

    /**
     * Values for submitType. They decide whether a successful submit closes the screen
     * (NORMAL_SUBMIT) or moves to the previous or next student, and whether failure toasts report
     * a submit failure or a student-switch failure.
     */
    private static final int PREVIOUS_SUBMIT = 0;
    private static final int NEXT_SUBMIT = 1;
    private static final int NORMAL_SUBMIT = -1;


    private ImageButton ibTitleLeft;
    private TextView tvTitle;
    private TextView tvContentName;
    private TextView tvSubjectName;
    private TextView tvTeamName;
    private TextView tvQuestionNumber;
    private TextView tvQuestionScore;
    private TextView tvScoreTotal;

    private ImageView ivPreviousItem, ivNextItem;

    private LinearLayout llCardContainer;
    private TextView tvQuestionCard;
    private RelativeLayout llEditPic;
    private LinearLayout llQuestionContainer;
    private ListView questionList;
    private QuestionAdapter questionAdapter;
    private GridView questionScoreGrid;
    private GridAdapter questionScoreAdapter;

    private View warmView;
    private TextView warmText;
    private LinearLayout reconnectBtn;

    private LayoutInflater inflater;

    //当前上传图片的索引值
    private int curUploadIndex;
    /**
     * Identify whose paper getData loads and submit reports. doPrevious and doNext overwrite
     * userId, studentName and studentHead from the chosen list entry before reloading.
     */
    private String taskId;
    private String userId;
    /**
     * True when the student came from the finished list. It only selects which ExamSummary list
     * dataList refers to.
     */
    private boolean isFinished;
    private String studentName;
    private String studentHead;
    /**
     * Index of the selected card in llCardContainer, where 0 is the question card and n is file
     * n-1. preCardIndex is the card whose image the graffiti view currently holds; it only catches
     * up with curCardIndex after initPic or a switch back to the question card, so code can tell a
     * card switch (they differ) from a plain save (they match).
     */
    private int curCardIndex = 0;
    private int preCardIndex = curCardIndex;
    //评卷结果数据
    private PaperDetail data;
    /**
     * Index into data.getAnswers() that the keypad edits and the grid highlights; -1 means no
     * question is selected and the keypad is collapsed.
     */
    private int curQuestionIndex = -1;

    /**
     * JSON snapshot of the scores and file uuids taken right after a successful load. The
     * previous/next handlers compare it with a fresh getDataJson result to detect unsaved score
     * changes. It is reset to an empty string whenever a load fails.
     */
    private String preJsonData;
    /**
     * Sent as scoreFinished in the submit JSON. It is set by the submit dialog buttons and forced
     * to true before an automatic submit on student switch.
     */
    private boolean isComplete;
    private CommonPromptDialog submitDlg;
    private CMProgressDialog waitingDialog;
    private double totalScore;
    //涂鸦View
    private GraffitiView mGraffitiView;
    // True once an image edit has been written to a local working copy for the loaded paper.
    private boolean isPicSaved;

    /**
     * currentPosition is this student's index in dataList, or -1 when the caller passed none, in
     * which case both navigation buttons only show a toast. isNeedToFinish starts true so a normal
     * submit closes the screen; the navigation handlers clear it so a submit instead switches
     * students, and submit sets it back afterwards.
     */
    private ExamSummary dataModel;
    private int currentPosition = -1;
    private List<ExamSummary.Group> dataList;
    private boolean isNeedToFinish;
    private int submitType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_paper);
        isFinished = false;
        currentPosition = -1;
        preJsonData = "";
        isNeedToFinish = true;
        submitType = NORMAL_SUBMIT;

        taskId = getIntent().getStringExtra(KEY_TASK_ID);
        userId = getIntent().getStringExtra(KEY_USER_ID);
        studentName = getIntent().getStringExtra(KEY_USER_NAME);
        studentHead = getIntent().getStringExtra(KEY_USER_HEAD);

        // Flags are read before init() because init() immediately calls getData, which needs
        // userId and taskId.
        isFinished = getIntent().getBooleanExtra(KEY_DATA_TYPE, false);
        currentPosition = getIntent().getIntExtra(KEY_CURRENT_POSITION, -1);
        dataModel = (ExamSummary) getIntent().getSerializableExtra(KEY_DATA_MODEL);
        // dataList is the same list object held by dataModel, so the removals done after a
        // navigation submit also change dataModel.
        if(isFinished){
            dataList = dataModel.getFinishedList();
        }else{
            dataList = dataModel.getUnFinishList();
        }
        init();
    }

    /**
     * Binds views and wires every click listener, then shows the waiting dialog and starts the
     * first load. All of the keypad keys share keyBoardClickListener, and the question card shares
     * cardClickListener with the image cards that initView adds later.
     */
    public void init() {
        inflater=LayoutInflater.from(this);
        ibTitleLeft = (ImageButton) findViewById(R.id.ibTitleLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContentName = (TextView) findViewById(R.id.tvContentName);
        tvSubjectName = (TextView) findViewById(R.id.tvSubjectName);
        tvTeamName = (TextView) findViewById(R.id.tvTeamName);
        tvQuestionNumber = (TextView) findViewById(R.id.tv_question_number);
        tvQuestionScore = (TextView) findViewById(R.id.tv_question_score);
        tvScoreTotal = (TextView) findViewById(R.id.tv_user_score_total);
        ivPreviousItem = (ImageView) findViewById(R.id.ivPreviousItem);
        ivNextItem = (ImageView) findViewById(R.id.ivNextItem);

        initWarmView();

        waitingDialog = new CMProgressDialog(mContext);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.setCancelable(false);

        tvTitle.setText("评卷模式");
        ibTitleLeft.setVisibility(View.VISIBLE);
        ibTitleLeft.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        findViewById(R.id.img_keyboard).setOnClickListener(this);
        findViewById(R.id.img_question_arrow_left).setOnClickListener(keyBoardClickListener);
        findViewById(R.id.img_question_arrow_right).setOnClickListener(keyBoardClickListener);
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

        ivPreviousItem.setOnClickListener(this);
        ivNextItem.setOnClickListener(this);


        llCardContainer = (LinearLayout) findViewById(R.id.card_container);
        tvQuestionCard = (TextView) findViewById(R.id.tv_question_card);
        // The question card starts selected to match curCardIndex = 0.
        tvQuestionCard.setSelected(true);
        tvQuestionCard.setOnClickListener(cardClickListener);

        llEditPic = (RelativeLayout) findViewById(R.id.edit_pic);
        llQuestionContainer = (LinearLayout) findViewById(R.id.questions_card);

        questionList = (ListView) findViewById(R.id.list_paper_detail);
        // Both adapters read the outer data field directly. Their counts are 0 until getData
        // succeeds, so setting them before the load is allowed.
        questionList.setAdapter(questionAdapter = new QuestionAdapter());

        questionScoreGrid = (GridView) findViewById(R.id.grid_question_score);
        questionScoreGrid.setAdapter(questionScoreAdapter = new GridAdapter());

        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.show();
        }
        getData();
    }

    /**
     * Error panel shown by getData when a load fails. Its reconnect button repeats getData with
     * the waiting dialog showing.
     */
    private void initWarmView() {
        warmView = findViewById(R.id.warm_view);
        warmText = (TextView) warmView.findViewById(R.id.wait_warm_textview);
        reconnectBtn = (LinearLayout) warmView.findViewById(R.id.wait_warm_reconnect_btn);
        reconnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (waitingDialog != null && !waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibTitleLeft:
                finish();
                break;
            // Opening the keypad always starts at the first question (index 0), then refreshes the
            // grid highlight and the score display.
            case R.id.img_keyboard:
                v.setVisibility(View.GONE);
                findViewById(R.id.rl_keyboard).setVisibility(View.VISIBLE);
                curQuestionIndex = 0;
                questionScoreAdapter.notifyDataSetChanged();
                setQuestionNumber();
                break;
            // The header submit button closes the screen after a successful submit, because
            // it sets isNeedToFinish back to true.
            case R.id.submit:
                submitType = NORMAL_SUBMIT;
                isNeedToFinish = true;
                showSubmitDialog();
                break;
            case R.id.ivPreviousItem:

                // Previous-student branch. It only acts when 0 < currentPosition <
                // dataList.size(). If the scores or images were changed, it submits first and
                // defers the move to submit's success handler; otherwise it switches students
                // straight away.
                if(currentPosition == -1){
                    Toast.makeText(mContext, "索引无效", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(currentPosition == 0){
                    Toast.makeText(mContext, "已经没有上一个了！", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(currentPosition > 0 && currentPosition < dataList.size()) {
                    // A change is detected when the current JSON differs from the snapshot taken
                    // at load time, when an image edit was already saved locally, or when the
                    // graffiti view reports unsaved marks.
                    boolean isChanged = false;
                    String jString = getDataJson(data);
                    if (jString.equals(preJsonData) && !isPicSaved) {
                        if (mGraffitiView == null) {
                            isChanged = false;
                        } else if (! mGraffitiView.isModified()){
                            isChanged = false;
                        }else{
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    // An automatic submit always marks the paper complete. isNeedToFinish = false
                    // makes submit call doPrevious instead of finish().
                    if(isChanged){
                        isNeedToFinish = false;
                        submitType = PREVIOUS_SUBMIT;
                        isComplete = true;
                        checkPicExist(true);
                        break;
                    }

                    doPrevious();
                }
                break;
            case R.id.ivNextItem:

                // Next-student branch. It mirrors the previous branch, but the upper bound is
                // size-1 so that currentPosition+1 stays in range.
                if(currentPosition == -1){
                    Toast.makeText(mContext, "索引无效", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(currentPosition == dataList.size() - 1){
                    Toast.makeText(mContext, "已经没有下一个了！", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(currentPosition >= 0 && currentPosition < dataList.size() - 1) {
                    boolean isChanged = false;
                    String jString = getDataJson(data);
                    if (jString.equals(preJsonData) && !isPicSaved) {
                        if (mGraffitiView == null) {
                            isChanged = false;
                        } else if (! mGraffitiView.isModified()){
                            isChanged = false;
                        }else{
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }

                    if(isChanged){
                        isNeedToFinish = false;
                        submitType = NEXT_SUBMIT;
                        isComplete = true;
                        checkPicExist(true);
                        break;
                    }

                    doNext();
                }

                break;
        }
    }

    /**
     * Moves currentPosition back by one, takes the student identity from dataList, and reloads.
     * When it is called after a submit, the caller then removes the student just graded, which
     * sits at currentPosition+1.
     */
    public void doPrevious(){
        currentPosition--;
        ExamSummary.Group group = dataList.get(currentPosition);
        studentHead = group.getIconUrl();
        studentName = group.getStudentName();
        userId = group.getUserId();
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.setPrompt("切换学生中...");
            waitingDialog.show();
        }
        getData();
    }

    /**
     * Moves currentPosition forward by one and reloads that student. After a submit, the caller
     * removes index currentPosition-1 and decrements currentPosition. For example, with [A,B,C] at
     * position 1 (B), doNext moves to position 2 (C), removing B gives [A,C], and the position is
     * set back to 1, which still points at C.
     */
    public void doNext(){
        currentPosition++;
        ExamSummary.Group group = dataList.get(currentPosition);
        studentHead = group.getIconUrl();
        studentName = group.getStudentName();
        userId = group.getUserId();
        if (waitingDialog != null && !waitingDialog.isShowing()) {
            waitingDialog.setPrompt("切换学生中...");
            waitingDialog.show();
        }
        getData();
    }

    //键盘监听
    private View.OnClickListener keyBoardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Backspace drops the last character. For example, "7.5" becomes "7.", which
                // parses to 7.0, and "7" becomes "", whose parse throws a NumberFormatException
                // and is caught to give a score of 0.
                case R.id.img_question_score_delete:
                    String currentScore = tvQuestionScore.getText().toString();
                    if (!TextUtils.isEmpty(currentScore)) {
                        currentScore = currentScore.substring(0, currentScore.length() - 1);
                        tvQuestionScore.setText(currentScore);

                        double ss = 0;
                        try {
                            ss = Double.valueOf(currentScore);
                        } catch (Exception e) {
                            ss = 0;
                        }
                        data.getAnswers().get(curQuestionIndex).setScore(ss);
                        questionScoreAdapter.notifyDataSetChanged();
                        questionAdapter.notifyDataSetChanged();
                        calculateTotal();
                    }
                    break;
                case R.id.img_question_arrow_left:
                    // The arrow keys move curQuestionIndex within 0 to answers.size()-1 and do
                    // nothing at either end.
                    if (curQuestionIndex > 0) {
                        curQuestionIndex--;
                        questionScoreAdapter.notifyDataSetChanged();
                        setQuestionNumber();
                    }
                    break;
                case R.id.img_question_arrow_right:
                    if (curQuestionIndex < data.getAnswers().size() - 1) {
                        curQuestionIndex++;
                        questionScoreAdapter.notifyDataSetChanged();
                        setQuestionNumber();
                    }
                    break;
                case R.id.number_0:
                    doNumberClick(0);
                    break;
                case R.id.number_1:
                    doNumberClick(1);
                    break;
                case R.id.number_2:
                    doNumberClick(2);
                    break;
                case R.id.number_3:
                    doNumberClick(3);
                    break;
                case R.id.number_4:
                    doNumberClick(4);
                    break;
                case R.id.number_5:
                    doNumberClick(5);
                    break;
                case R.id.number_6:
                    doNumberClick(6);
                    break;
                case R.id.number_7:
                    doNumberClick(7);
                    break;
                case R.id.number_8:
                    doNumberClick(8);
                    break;
                case R.id.number_9:
                    doNumberClick(9);
                    break;
                case R.id.number_dot:
                    // A dot is added only once and only after at least one digit, so "" never
                    // becomes ".". A trailing dot such as "7." parses as 7.0, so the stored score
                    // is unchanged until a digit follows.
                    if (!tvQuestionScore.getText().toString().contains(".") && !TextUtils.isEmpty(tvQuestionScore.getText().toString())) {
                        tvQuestionScore.setText(tvQuestionScore.getText().toString() + ".");
                        double ss = 0;
                        try {
                            ss = Double.valueOf(tvQuestionScore.getText().toString());
                        } catch (Exception e) {
                            ss = 0;
                        }
                        data.getAnswers().get(curQuestionIndex).setScore(ss);
                    }
                    break;
                // Collapsing the keypad clears the selection (-1), which removes the grid
                // highlight on its next redraw.
                case R.id.img_keyboard_collapse:
                    findViewById(R.id.rl_keyboard).setVisibility(View.GONE);
                    findViewById(R.id.img_keyboard).setVisibility(View.VISIBLE);
                    curQuestionIndex = -1;
                    calculateTotal();
                    break;
            }
        }
    };

    /**
     * Appends digit i to the score text. It allows at most one digit after the dot and at most two
     * digits before it, and never a value above the question's full score. For example, "7." plus
     * 5 gives "7.5", but a further digit is refused because the dot index 1 is at most length-2 =
     * 1. "12" refuses a third digit. A lone "0" is replaced, so 0 then 5 gives "5" rather than
     * "05".
     */
    private void doNumberClick(int i) {
        String currentScore = tvQuestionScore.getText().toString();
        if (currentScore.contains(".")) {
            if (currentScore.indexOf(".") <= currentScore.length() - 2) {
                Toast.makeText(mContext, "最多只能输入到小数点后1位，请先删除再打分", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (currentScore.length() >= 2) {
                Toast.makeText(mContext, "单题最高分已超上线，请先删除再打分", Toast.LENGTH_SHORT).show();
                return;
            } else if (currentScore.equals("0") && currentScore.length() == 1) {
                currentScore = "";
            }
        }
        currentScore += i;
        try {
            // This check runs on the would-be value before it is shown. For example, with a full
            // score of 10, "1" followed by 2 gives 12 > 10, so it is rejected and the text stays
            // "1".
            Double ss = Double.valueOf(currentScore);
            double top = data.getAnswers().get(curQuestionIndex).getCorrectScore();
            if (ss > top) {
                Toast.makeText(mContext, "评分超出此题满分：" + top + "，请重新打分", Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "未知错误", Toast.LENGTH_LONG).show();
            return;
        }
        tvQuestionScore.setText(currentScore);

        // The value is parsed again from the TextView, so the stored score matches exactly what is
        // displayed.
        double ss = 0;
        try {
            ss = Double.valueOf(tvQuestionScore.getText().toString());
        } catch (Exception e) {
            ss = 0;
        }
        data.getAnswers().get(curQuestionIndex).setScore(ss);
        questionScoreAdapter.notifyDataSetChanged();
        questionAdapter.notifyDataSetChanged();
        calculateTotal();

    }


    //卡片监听
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = llCardContainer.indexOfChild(v);
            if (curCardIndex != index) {
                llCardContainer.getChildAt(curCardIndex).setSelected(false);
                v.setSelected(true);
                curCardIndex = index;
                editPic();
            }
        }
    };


    /**
     * Switches to the card in curCardIndex. If an image card is being left, its edits are saved
     * first, and GraffitiView's onSaved callback then finishes the switch, because preCardIndex
     * still differs from curCardIndex. If the question card is being left, the image pane is shown
     * and the new image is loaded directly.
     */
    private void editPic() {
        if (preCardIndex != 0) {
            savePic();
        } else {
            llEditPic.setVisibility(View.VISIBLE);
            llQuestionContainer.setVisibility(View.GONE);
            downLoadPic();
        }

    }



    /**
     * Asks the graffiti view to save. Everything that follows a save happens in the onSaved
     * callback defined in initPic.
     */
    private void savePic() {
        if (mGraffitiView != null) {
            mGraffitiView.save();
        }
    }


    private void downLoadPic() {
        downLoadPic(false);
    }

    /**
     * Loads the image for card curCardIndex into a local working file on a background thread, then
     * calls initPic on the UI thread. If the file's marked URL is already a local path (does not
     * start with "http") and this is not a restore, the local file is reused without a network
     * fetch.
     */
    private void downLoadPic(final boolean isRestore) {

        waitingDialog.setPrompt(getString(R.string.loading));
        waitingDialog.show();

        new Thread() {
            @Override
            public void run() {
                Bitmap bmp = null;
                if (!TextUtils.isEmpty(data.getFiles().get(curCardIndex - 1).getMarkedFileUrl()) && !data.getFiles().get(curCardIndex - 1).getMarkedFileUrl().startsWith("http") && !isRestore) {
                    ExamPaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPic();
                        }
                    });
                } else {
                    HttpURLConnection conn = null;
                    InputStream in = null;
                    try {

                        // A restore always fetches the source image, which discards earlier marks.
                        // Otherwise the remote marked URL is preferred, falling back to the source
                        // URL when there is no marked URL.
                        String path = isRestore ? data.getFiles().get(curCardIndex - 1).getSourceFileUrl() : (TextUtils.isEmpty(data.getFiles().get(curCardIndex - 1).getMarkedFileUrl()) ? data.getFiles().get(curCardIndex - 1).getSourceFileUrl() : data.getFiles().get(curCardIndex - 1).getMarkedFileUrl());
                        URL url = new URL(path);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(5 * 1000);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        in = conn.getInputStream();
                        bmp = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    // On a failed download no image is shown, but preCardIndex is still set to
                    // curCardIndex so that later saves and switches treat this card as the current
                    // one.
                    if (bmp == null) {
                        ExamPaperActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "图片下载失败", Toast.LENGTH_SHORT).show();
                                waitingDialog.dismiss();
                                preCardIndex = curCardIndex;
                            }
                        });
                    } else {
                        String path = data.getFiles().get(curCardIndex - 1).getMarkedFileUrl();

                        // A local copy left from an earlier download (for example before a
                        // restore) is deleted before the new copy is written, so only one working
                        // file per image stays in the upload folder.
                        if (!TextUtils.isEmpty(data.getFiles().get(curCardIndex - 1).getMarkedFileUrl()) && !data.getFiles().get(curCardIndex - 1).getMarkedFileUrl().startsWith("http")) {
                            File oldFile = new File(path);
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        }

                        // Working copies are named by the current time in milliseconds under
                        // ROOT_DIR/uploadFiles. submit deletes that whole folder after a
                        // successful submit.
                        path = Constants.ROOT_DIR + File.separator + "uploadFiles" + File.separator + System.currentTimeMillis() + ".JPEG";
                        BitmapUtil.saveBitmap(path, bmp, Bitmap.CompressFormat.PNG, 100);

                        // From here on the file's marked URL is the local path, which tells
                        // checkPicExist and upLoadPics to send this local copy.
                        data.getFiles().get(curCardIndex - 1).setMarkedFileUrl(path);
                        if(isRestore || TextUtils.isEmpty(data.getFiles().get(curCardIndex - 1).getMarkedFileMd5())){
                            //尚无标记文件md5或还原时沿用源文件md5
                            data.getFiles().get(curCardIndex - 1).setMarkedFileMd5(data.getFiles().get(curCardIndex - 1).getSourceFileMd5());
                        }



                        ExamPaperActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initPic();
                            }
                        });

                    }
                }

            }
        }.start();
    }

    //底层图片显示跟更换
    private void initPic() {
        // Decodes the local working copy for the current card. The graffiti view is created once
        // per loaded paper and added to img_container; after that, reSet only swaps its bitmap.
        // initView sets mGraffitiView to null so that each new student gets a fresh view.
        Bitmap bmp = BitmapFactory.decodeFile(data.getFiles().get(curCardIndex - 1).getMarkedFileUrl());

        if (mGraffitiView == null) {

            mGraffitiView = new GraffitiView(this, bmp, null, true, new GraffitiListener() {
                @Override
                public void onSaved(final Bitmap bitmap, final Bitmap bitmapEraser) {

                    // An unmodified drawing is not written back, so its file and md5 stay as they
                    // were.
                    if ( ! mGraffitiView.isModified()) {
                        waitingDialog.dismiss();
                        if (curCardIndex == preCardIndex) {
                            checkPicExist(false);
                        } else {
                            if (curCardIndex == 0) {
                                llEditPic.setVisibility(View.GONE);
                                llQuestionContainer.setVisibility(View.VISIBLE);
                                preCardIndex = curCardIndex;

                            } else {
                                //切换图片
                                downLoadPic();
                            }
                        }
                        return;
                    }

                    waitingDialog.setPrompt("正在保存图片...");
                    waitingDialog.show();
                    new Thread() {
                        @Override
                        public void run() {
                            if (null != bitmapEraser) {
                                bitmapEraser.recycle();
                            }
                            // Edits are written to the file of preCardIndex, which is the image
                            // the view was holding, not to the newly selected card. The PNG is
                            // written over the local working copy.
                            File file = new File(data.getFiles().get(preCardIndex - 1).getMarkedFileUrl());

                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                                //涂鸦完成后修改文件对应的md5值
                                data.getFiles().get(preCardIndex - 1).setMarkedFileMd5(FileMd5Util.getFileMd5String(data.getFiles().get(preCardIndex - 1).getMarkedFileUrl()));
                                isPicSaved = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    if (out != null) {
                                        out.close();
                                    }
                                } catch (IOException e) {
                                }
                            }

                            ExamPaperActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted back to the UI thread after the write so that view
                                    // changes and the next network step do not run on the worker
                                    // thread.
                                    if (curCardIndex == preCardIndex) {
                                        checkPicExist(false);
                                    } else {
                                        if (curCardIndex == 0) {
                                            llEditPic.setVisibility(View.GONE);
                                            llQuestionContainer.setVisibility(View.VISIBLE);
                                            preCardIndex = curCardIndex;
                                            waitingDialog.dismiss();
                                        } else {
                                            //切换图片
                                            downLoadPic();
                                        }
                                    }
                                }
                            });

                        }
                    }.start();

                }

                @Override
                public void onReady() {
                    // The default stroke width is 10, matching the pen tool that initPic selects
                    // through performClick.
                    mGraffitiView.setPaintSize(10);
                }

                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSelectedText(boolean b) {

                }

                @Override
                public void onEditText(boolean b, String s) {

                }
            });
            mGraffitiView.setIsDrawableOutside(false);
            FrameLayout fl = (FrameLayout) findViewById(R.id.img_container);
            fl.removeAllViews();
            fl.addView(mGraffitiView);
        } else {
            mGraffitiView.reSet(bmp);
        }
        findViewById(R.id.img_pic_edit_color).setOnClickListener(graffitiClickListener);
        findViewById(R.id.img_pic_edit_pen).setOnClickListener(graffitiClickListener);
        // performClick selects the pen tool as the default, because the pen handler only acts when
        // the button is not already selected.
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

        // The view now holds this card's image, so later saves target this card.
        preCardIndex = curCardIndex;
        waitingDialog.dismiss();
    }

    /**
     * Hides the palette and applies the color either to the selected text item or to the brush,
     * depending on what the graffiti view reports as selected.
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


    //涂鸦监听
    private View.OnClickListener graffitiClickListener = new View.OnClickListener() {
        // Last selected tool button. The tool buttons act as a radio group: choosing one selects
        // it and deselects this one, and clicking an already selected tool does nothing.
        private View preClickView;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_pic_edit_color:
                    if (findViewById(R.id.ll_color_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.ll_color_container).setVisibility(View.GONE);
                        v.setSelected(false);

                    } else {
                        findViewById(R.id.ll_color_container).setVisibility(View.VISIBLE);
                        v.setSelected(true);
                    }
                    break;
                case R.id.img_pic_edit_pen:
                    if (!v.isSelected()) {

                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setPaintSize(10);

                        v.setSelected(true);
                        if (null != preClickView) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                case R.id.img_pic_edit_line:
                    if (!v.isSelected()) {

                        mGraffitiView.setShape(GraffitiView.Shape.LINE);
                        mGraffitiView.setPen(GraffitiView.Pen.HAND);
                        mGraffitiView.setPaintSize(10);

                        v.setSelected(true);
                        if (null != preClickView) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                case R.id.img_pic_edit_text:
                    if (!v.isSelected()) {

                        mGraffitiView.setPen(GraffitiView.Pen.TEXT);
                        mGraffitiView.setPaintSize(10);

                        v.setSelected(true);
                        if (null != preClickView) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                case R.id.img_pic_edit_eraser:
                    if (!v.isSelected()) {

                        // The eraser uses a 40 stroke width, and the other tools use 10.
                        mGraffitiView.setPen(GraffitiView.Pen.ERASER);
                        mGraffitiView.setShape(GraffitiView.Shape.HAND_WRITE);
                        mGraffitiView.setPaintSize(40);

                        v.setSelected(true);
                        if (null != preClickView) {
                            preClickView.setSelected(false);
                        }
                        preClickView = v;
                    }
                    break;
                case R.id.img_pic_edit_undo:
                    mGraffitiView.undo();
                    break;
                case R.id.img_pic_edit_restore:
                    // Restore downloads the source image again and replaces the local working
                    // copy, dropping all marks on this image.
                    downLoadPic(true);
                    break;
                case R.id.view_color_ff544b:
                    setColor("#ff544b");
                    break;
                case R.id.view_color_4bb1fa:
                    setColor("#4bb1fa");
                    break;
                case R.id.view_color_3ac982:
                    setColor("#3ac982");
                    break;
                case R.id.view_color_ffbb33:
                    setColor("#ffbb33");
                    break;
                case R.id.view_color_8e80e2:
                    setColor("#8e80e2");
                    break;
                case R.id.view_color_323232:
                    setColor("#323232");
                    break;

            }
        }
    };


    /**
     * Loads the paper for userId and taskId. On success it stores data, takes the preJsonData
     * snapshot and rebuilds the UI through initView. An empty response, a failed result or a
     * network failure shows the error panel with its reconnect button and clears the snapshot. The
     * waiting dialog is dismissed on every path.
     */
    public void getData() {
        String url = URLManageUtil.getInstance().getExamListByLearnerUrl();
        RequestParams params = URLManageUtil.getInstance().getExamListByLearnerParams(userId, taskId);
        final Resources res = getResources();
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                waitingDialog.dismiss();

                if (responseString == null || TextUtils.isEmpty(responseString)) {
                    preJsonData = "";
                    warmText.setText(res.getString(R.string.prompt_request_falsed));
                    warmView.setVisibility(View.VISIBLE);
                    return;
                }

                BasicObject<PaperDetail> basicObject = new BasicObject<>();
                basicObject.fromJson(responseString, PaperDetail.class);

                if (ServerResult.isRequestSuccess(basicObject.getResult())) {
                    warmView.setVisibility(View.GONE);
                    data = basicObject.getData();
                    preJsonData = getDataJson(data);
                    initView();
                } else {
                    preJsonData = "";
                    warmText.setText(res.getString(R.string.prompt_request_falsed));
                    warmView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                preJsonData = "";
                warmText.setText(res.getString(R.string.prompt_request_falsed));
                warmView.setVisibility(View.VISIBLE);
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Builds the JSON used both as the submit payload and as the change-detection snapshot: each
     * answer's question uuid and score, each file's id and marked-file uuid, and the isComplete
     * flag. It returns an empty string when paperData is null.
     */
    public String getDataJson(PaperDetail paperData) {
        String result = "";
        if (paperData != null) {
            SubmitPaperBean sbb = new SubmitPaperBean();
            List<SubmitPaperBean.FilesBean> fileBeanList = new ArrayList<>();
            List<SubmitPaperBean.QuestionsBean> questionBeanList = new ArrayList<>();
            for (PaperDetail.AnswersBean questionBean : paperData.getAnswers()) {
                SubmitPaperBean.QuestionsBean questionsBean = new SubmitPaperBean.QuestionsBean();
                questionsBean.setScore(questionBean.getScore());
                questionsBean.setQuestionUuid(questionBean.getQuestionUuid());
                questionBeanList.add(questionsBean);
            }
            for (PaperDetail.FilesBean fileBean : paperData.getFiles()) {
                SubmitPaperBean.FilesBean filesBean = new SubmitPaperBean.FilesBean();
                filesBean.setFileId(fileBean.getFileId());
                filesBean.setMarkedFileUuid(fileBean.getMarkedFileUuid());
                fileBeanList.add(filesBean);
            }
            sbb.setScoreFinished(isComplete);
            sbb.setFiles(fileBeanList);
            sbb.setQuestions(questionBeanList);

            Gson gson = new Gson();
            result = gson.toJson(sbb);
        }
        return result;
    }


    /**
     * The dialog is built once and reused. Both buttons submit, and they differ only in the
     * scoreFinished value: confirm sends true and cancel sends false.
     */
    private void showSubmitDialog() {
        if (submitDlg == null) {
            submitDlg = new CommonPromptDialog(mContext);
            submitDlg.setPromptText("提示");
            submitDlg.setPromptDescription("现有的评卷结果已全部保存，整卷是否已经评改完毕？");
            submitDlg.setConfirmBtnText("是的，已经评完整卷");
            submitDlg.setCancelBtnText("没有，只评改了部分");

            submitDlg.setConfirmListener(new CommonPromptDialog.ConfirmListener() {
                @Override
                public void onEnsure() {
                    isComplete = true;
                    checkPicExist(true);

                }
            });
            submitDlg.setCancelListener(new CommonPromptDialog.CancelListener() {
                @Override
                public void onCancel() {
                    isComplete = false;
                    checkPicExist(true);
                }
            });
        }
        submitDlg.show();
    }

    /**
     * Final step of the submit chain, called by checkPicExist when there are no files or by
     * upLoadPics once every file has a uuid. It posts the JSON from getDataJson.
     */
    private void submit() {

        waitingDialog.setPrompt("评卷提交中...");
        if (!waitingDialog.isShowing()) {
            waitingDialog.show();
        }

        String result = getDataJson(data);

        String url = URLManageUtil.getInstance().getExamFinishUrl();
        RequestParams params = URLManageUtil.getInstance().getExamFinishParams(userId, taskId, result);
        HttpUtil.post(mContext, url, params, new AbsTextHttpListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);

                waitingDialog.dismiss();
                if (responseString == null || TextUtils.isEmpty(responseString)) {
                    if(submitType == NORMAL_SUBMIT){
                        Toast.makeText(mContext, "评卷结果提交失败", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                    }
                    // curUploadIndex is reset on every failure so that the next attempt starts
                    // uploading from the first file again.
                    curUploadIndex = 0;
                    return;
                }

                BasicObject<PaperDetail> basicObject = new BasicObject<>();
                basicObject.fromJson(responseString, PaperDetail.class);

                if (ServerResult.isRequestSuccess(basicObject.getResult())) {
                    curUploadIndex = 0;
                    setResult(RESULT_OK);
                    // After a navigation submit, isNeedToFinish is set back to true so that a
                    // later header submit closes the screen again. The graded student is removed
                    // from dataList, because it no longer belongs in the list it came from.
                    if(isNeedToFinish){
                        finish();
                    }else{
                        isNeedToFinish = true;
                        if(submitType == PREVIOUS_SUBMIT){
                            doPrevious();
                            // doPrevious has already decremented currentPosition, so the graded
                            // student sits at currentPosition+1. For example, [A,B,C] at 1 becomes
                            // position 0 (A), and index 1 (B) is removed, giving [A,C].
                            dataList.remove(currentPosition + 1);
                        }else if(submitType == NEXT_SUBMIT){
                            doNext();
                            dataList.remove(currentPosition - 1);
                            currentPosition = currentPosition - 1;
                        }
                    }
                    Toast.makeText(mContext, "评卷结果提交成功", Toast.LENGTH_SHORT).show();
                    // All local working copies are deleted once their uuids have been submitted.
                    // This runs on a background thread to keep file I/O off the UI.
                    new Thread() {
                        @Override
                        public void run() {
                            //文件上传完毕后删除这些涂鸦留下的文件
                            FileUtil.deleteFile(Constants.ROOT_DIR + File.separator + "uploadFiles");
                        }
                    }.start();
                } else {
                    if(submitType == NORMAL_SUBMIT){
                        Toast.makeText(mContext, "评卷结果提交失败", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                    }
                    curUploadIndex = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if(submitType == NORMAL_SUBMIT){
                    Toast.makeText(mContext, "评卷结果提交失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                }
                curUploadIndex = 0;
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Entry point of the submit chain. With isNeedSavePic true on an image card that has a
     * graffiti view, it only saves, and onSaved calls back here with false once the file is
     * written. Otherwise it sends each
     * file's md5 and URL, in file order, to the exist-check endpoint and passes the server's list
     * on to upLoadPics.
     */
    private void checkPicExist(boolean isNeedSavePic) {
        if (curCardIndex != 0 && isNeedSavePic && mGraffitiView != null) {
            savePic();
        } else {
            waitingDialog.setPrompt("提交中...");
            if (data.getFiles().size() <= 0) {
                submit();
            } else {

                String[] md5List = new String[data.getFiles().size()];
                StringBuilder md5 = new StringBuilder();
                StringBuilder url = new StringBuilder();
                for (int i = 0; i < data.getFiles().size(); i++) {
                    PaperDetail.FilesBean filesBean = data.getFiles().get(i);
                    // A file without a local marked copy is reported by its source md5 and URL; a
                    // file with one is reported by the marked md5 and the local path. For two
                    // files the result looks like "m1,m2" and "u1,u2", with no trailing comma.
                    if (TextUtils.isEmpty(filesBean.getMarkedFileUrl())) {
                        md5List[i] = filesBean.getSourceFileMd5();
                    } else {
                        md5List[i] = filesBean.getMarkedFileMd5();
                    }
                    md5.append(md5List[i]);
                    if (i < md5List.length - 1) {
                        md5.append(",");
                    }

                    url.append(TextUtils.isEmpty(filesBean.getMarkedFileUrl()) ? filesBean.getSourceFileUrl() : filesBean.getMarkedFileUrl());
                    if (i < data.getFiles().size() - 1) {
                        url.append(",");
                    }
                }

                String httpUrl = URLManageUtil.getInstance().getExistByFilesURl();
                RequestParams params = URLManageUtil.getInstance().getExistByFilesParams(md5.toString(), url.toString());
                HttpUtil.post(mContext, httpUrl, params, new AbsTextHttpListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        if (responseString == null || TextUtils.isEmpty(responseString)) {
                            if(submitType == NORMAL_SUBMIT){
                                Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                            }
                            waitingDialog.dismiss();
                            return;
                        }

                        BasicList<FileExistBean> basicList = new BasicList<>();
                        basicList.fromJson(responseString, FileExistBean.class);

                        if (ServerResult.isRequestSuccess(basicList.getResult())) {
                            upLoadPics(basicList.getData());
                        } else {
                            if(submitType == NORMAL_SUBMIT){
                                Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                            }
                            waitingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        waitingDialog.dismiss();
                        if(submitType == NORMAL_SUBMIT){
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }


    /**
     * Walks bbs recursively, using curUploadIndex as a position shared with data.getFiles(), so
     * the server list must be in the same order as the files sent by checkPicExist. An entry that
     * already has a fileUuid is reused; an empty one means the local marked file is uploaded and
     * the returned uuid stored. When the index reaches bbs.size(), submit runs.
     */
    private void upLoadPics(final List<FileExistBean> bbs) {
        if (bbs != null && bbs.size() > 0) {
            if (curUploadIndex < bbs.size()) {
                FileExistBean bb = bbs.get(curUploadIndex);
                if (TextUtils.isEmpty(bb.getFileUuid())) {
                    // A file the server does not know about must have a local marked copy to
                    // upload; if it has none, or that copy is missing from disk, the chain stops
                    // with a failure toast.
                    if (TextUtils.isEmpty(data.getFiles().get(curUploadIndex).getMarkedFileUrl())) {
                        if(submitType == NORMAL_SUBMIT){
                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                        }
                        curUploadIndex = 0;
                        waitingDialog.dismiss();
                    } else {
                        File file = new File(data.getFiles().get(curUploadIndex).getMarkedFileUrl());
                        if (!file.exists()) {
                            if(submitType == NORMAL_SUBMIT){
                                Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                            }
                            curUploadIndex = 0;
                            waitingDialog.dismiss();
                        } else {
                            String httpUrl = URLManageUtil.getInstance().getUploadFileUrl();
                            RequestParams params = URLManageUtil.getInstance().getUploadFileParams(file);
                            // The Content-Type header is removed for the file upload and added
                            // back in both callbacks, so later form posts again send
                            // application/x-www-form-urlencoded.
                            HttpUtil.getClient().removeHeader("Content-Type");
                            HttpUtil.post(this, httpUrl, params, new AbsTextHttpListener() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                    HttpUtil.getClient().addRequireHeader("Content-Type",
                                            "application/x-www-form-urlencoded");
                                    // An empty reply leaves bb's data null, so it takes the
                                    // failure branch below.
                                    BasicObject<String> bb = new BasicObject<String>();
                                    bb.fromJson(responseString, String.class);

                                    if (bb.getData() != null && !TextUtils.isEmpty(bb.getData()) && ServerResult.isRequestSuccess(bb.getResult())) {
                                        // Each successful upload advances the index and recurses,
                                        // so uploads run one after another, each started from the
                                        // previous callback.
                                        data.getFiles().get(curUploadIndex).setMarkedFileUuid(bb.getData());
                                        curUploadIndex++;
                                        upLoadPics(bbs);
                                    } else {
                                        if(submitType == NORMAL_SUBMIT){
                                            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                        }else{
                                            Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                                        }
                                        curUploadIndex = 0;
                                        waitingDialog.dismiss();
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    HttpUtil.getClient().addRequireHeader("Content-Type",
                                            "application/x-www-form-urlencoded");
                                    if(submitType == NORMAL_SUBMIT){
                                        Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(mContext, "切换学生失败", Toast.LENGTH_SHORT).show();
                                    }
                                    curUploadIndex = 0;
                                    waitingDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    data.getFiles().get(curUploadIndex).setMarkedFileUuid(bbs.get(curUploadIndex).getFileUuid());
                    curUploadIndex++;
                    upLoadPics(bbs);
                }
            } else {
                submit();
            }
        } else {
            // An empty or null server list stops the chain, even though checkPicExist only calls
            // this method when there is at least one file.
            Toast.makeText(mContext, "上传图片失败", Toast.LENGTH_SHORT).show();
            waitingDialog.dismiss();
        }
    }


    /**
     * Resets the screen for a newly loaded paper: card 0 is selected, a fresh set of image cards
     * labelled by their 1-based number is built, and mGraffitiView is dropped so initPic creates a
     * new one. Both lists are then refreshed and the total is recalculated.
     */
    private void initView() {

        // The question card is re-added first so that it stays child 0, which the card index
        // mapping depends on.
        llCardContainer.removeAllViews();
        llCardContainer.addView(tvQuestionCard);
        if (mGraffitiView != null) {
            mGraffitiView = null;
        }
        FrameLayout flAddView = (FrameLayout) findViewById(R.id.img_container);
        flAddView.removeAllViews();
        preCardIndex = 0;
        curCardIndex = 0;
        isPicSaved = false;
        llEditPic.setVisibility(View.GONE);
        llQuestionContainer.setVisibility(View.VISIBLE);
        tvQuestionCard.setSelected(true);

        int i = 0;
        for (PaperDetail.FilesBean filesBean : data.getFiles()) {
            TextView tv = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayUtil.dip2px(mContext, 7), 0, 0, 0);
            tv.setLayoutParams(params);
            tv.setPadding(DisplayUtil.dip2px(mContext, 15), DisplayUtil.dip2px(mContext, 5), DisplayUtil.dip2px(mContext, 15), DisplayUtil.dip2px(mContext, 5));
            tv.setTextSize(12);
            tv.setTextColor(ResourceUtil.getColorStateList(mContext, R.drawable.selector_text_color_paper_detail_card));
            tv.setBackgroundResource(R.drawable.selector_paper_detail_card);
            tv.setText("图" + (i + 1));
            tv.setTag(i);
            tv.setOnClickListener(cardClickListener);
            i++;
            llCardContainer.addView(tv);
        }
        questionAdapter.notifyDataSetChanged();
        questionScoreAdapter.notifyDataSetChanged();
        // Tapping a different grid cell selects that question and opens the keypad. The grid
        // highlight is refreshed through setCurIndex.
        questionScoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != curQuestionIndex) {
                    questionScoreAdapter.setCurIndex(position);
                    findViewById(R.id.img_keyboard).setVisibility(View.GONE);
                    findViewById(R.id.rl_keyboard).setVisibility(View.VISIBLE);
                    setQuestionNumber();
                    calculateTotal();
                }
            }
        });


        ImageLoaderUtil.getInstance(mContext).ImageLoader(studentHead, (ImageView) findViewById(R.id.img_user_head), 90, 0);
        ((TextView) findViewById(R.id.tv_user_name)).setText(studentName);
        calculateTotal();
    }

    /**
     * Shows the selected question's number, full score and current score. A zero score shows as
     * "0"; any other score uses Double's string form, so 7.5 shows "7.5" and 7 shows "7.0". The
     * keypad then treats "7.0" as already having its one decimal place until a character is
     * deleted.
     */
    private void setQuestionNumber() {
        if (curQuestionIndex >= 0) {
            PaperDetail.AnswersBean ab = data.getAnswers().get(curQuestionIndex);
            tvQuestionNumber.setText("第" + ab.getPos() + "题 " + ab.getCorrectScore() + "分项");
            tvQuestionScore.setText(ab.getScore() == 0 ? "0" : ab.getScore() + "");
        }
    }

    /**
     * Sums every answer's score and shows it with one decimal. For example, 7.5 + 3 gives "10.5".
     * The style span starts at offset 3, just past the two-character label and its space, so only
     * the number is styled.
     */
    private void calculateTotal() {
        totalScore = 0;
        for (PaperDetail.AnswersBean ab : data.getAnswers()) {
            totalScore += ab.getScore();
        }
        String total1 = String.format("%.1f", totalScore);
        SpannableString spannableFrom = new SpannableString("总分 " + total1);
        spannableFrom.setSpan(new TextAppearanceSpan(mContext, R.style.Total_Score_TextView), 3, spannableFrom.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvScoreTotal.setText(spannableFrom);
    }

    /**
     * Score grid with one cell per answer. The cell at curQuestionIndex gets the highlight
     * backgrounds, so any change to curQuestionIndex must be followed by notifyDataSetChanged.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data != null && data.getAnswers() != null ? data.getAnswers().size() : 0;

        }

        @Override
        public Object getItem(int position) {
            return data != null && data.getAnswers() != null && !data.getAnswers().isEmpty() ? data.getAnswers().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_question_score_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PaperDetail.AnswersBean ab = data.getAnswers().get(position);
            holder.questionNumber.setText(String.valueOf(ab.getPos()));
            holder.questionScore.setText(String.valueOf(ab.getScore()));

            if (curQuestionIndex == position) {
                convertView.setBackgroundResource(R.drawable.shape_round_bg_fffcf0);
                holder.questionNumber.setBackgroundResource(R.drawable.shape_round_bg_ffb369);
            } else {
                convertView.setBackgroundResource(R.drawable.shape_round_bg_white);
                holder.questionNumber.setBackgroundResource(R.drawable.shape_round_bg_cccccc);
            }
            return convertView;
        }

        /**
         * Writes the outer activity's curQuestionIndex, so the keypad and the grid share one
         * selection.
         */
        void setCurIndex(int index) {
            curQuestionIndex = index;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView questionNumber;
            TextView questionScore;

            ViewHolder(View v) {
                questionNumber = (TextView) v.findViewById(R.id.item_tv_number);
                questionScore = (TextView) v.findViewById(R.id.item_et_score);
            }
        }
    }

    /**
     * Answer list that renders each question with one of two layouts. For fill-in and short-answer
     * items, the correct answer is UBB content that can reference images; images that could not be
     * drawn are downloaded again, and the list is redrawn when a download completes.
     */
    private class QuestionAdapter extends BaseAdapter {

        //下载处理器
        private DownStateHandler handler = null;
        //下载监听器
        private DLStateListener mDLStateListener = null;
        //图片未绘制回调
        private MyUnDrawCallBack myUnDrawCallBack = null;

        /**
         * Local folder that the UBB views read downloaded images from.
         */
        private File localFile = null;

        private ParameterizedType type = new ParameterizedType() {

            @Override
            public Type getRawType() {
                return ArrayList.class;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{String.class};
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

        };

        QuestionAdapter() {

            handler = new DownStateHandler();
            mDLStateListener = new DLStateListener();
            myUnDrawCallBack = new MyUnDrawCallBack();
            localFile = new File(Environment.getExternalStorageDirectory().getPath()+ File.separator + "LDBTEACHERImageDownload");

        }

        @Override
        public int getCount() {
            return data != null && data.getAnswers() != null ? data.getAnswers().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null && data.getAnswers() != null && !data.getAnswers().isEmpty() ? data.getAnswers().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Single choice, multiple choice, true/false and any unrecognised type use layout 0;
         * fill-in and short answer use layout 1. The count returned by getViewTypeCount must stay
         * at 2 to match these values.
         */
        @Override
        public int getItemViewType(int position) {

            //默认为选择题
            return "单选题".equals(data.getAnswers().get(position).getQuestionType()) ? 0 : "多选题".equals(data.getAnswers().get(position).getQuestionType()) ? 0
                    : "判断题".equals(data.getAnswers().get(position).getQuestionType()) ? 0 : "填空题".equals(data.getAnswers().get(position).getQuestionType()) ? 1
                    : "简答题".equals(data.getAnswers().get(position).getQuestionType()) ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            Holder holder;
            if (convertView == null) {
                switch (type) {
                    case 0:
                        convertView = inflater.inflate(R.layout.item_question_choice, parent, false);
                        break;
                    case 1:
                        convertView = inflater.inflate(R.layout.item_question_fill, parent, false);
                        break;
                }
                // The Holder looks up only the views that exist in its layout, so tvRightAnswer is
                // null for type 1 and cvContent is null for type 0.
                holder = new Holder(convertView, type);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            PaperDetail.AnswersBean ab = data.getAnswers().get(position);
            holder.tvType.setText(ab.getQuestionType() + ab.getPos());
            holder.tvMyAnswer.setText(getAnswerString(ab.getAnswer(), type));
            if (type == 0) {
                holder.tvRightAnswer.setText(getAnswerString(ab.getCorrectAnswer(), type));
            } else if (type == 1) {
                holder.cvContent.setUnDrawCallBack(myUnDrawCallBack);
                holder.cvContent.setLocalImageFolder(localFile);
                // The "not answered" placeholder is replaced with empty content, so the UBB view
                // shows nothing rather than that text.
                holder.cvContent.setContent(UbbHtml2.fromHtml("未作答".equals(getAnswerString(ab.getCorrectAnswer(), type)) ? "" : getAnswerString(ab.getCorrectAnswer(), type), null, null));
            }
            holder.tvScore.setText(String.valueOf(ab.getScore()));

            return convertView;
        }

        private String getAnswerString(List<String> list, int type) {
            return getAnswerString(list, type, false);
        }

        /**
         * Type 0 strips the brackets from List.toString, so ["A", "C"] becomes "A, C". Other types
         * join with ";", so ["x", "y"] becomes "x;y". A null list, an empty type-0 list, or a
         * joined result that is empty gives the "not answered" text.
         */
        private String getAnswerString(List<String> list, int type, boolean correctFlag) {
            String result = "";
            if (type == 0) {
                if (list == null || list.isEmpty()) {
                    result = "未作答";
                } else {
                    result = list.toString().substring(1, list.toString().length() - 1);
                }
            } else {
                if (list == null) {
                    result = "未作答";
                } else {
                    StringBuilder sb = new StringBuilder();
                    int i = 0;
                    for (String answer : list) {
                        sb.append(answer);
                        if (i < list.size() - 1) {
                            sb.append(";");
                        }
                        i++;
                    }
                    if (TextUtils.isEmpty(sb.toString())) {
                        result = "未作答";
                    } else {
                        result = sb.toString();
                    }

                }
            }
            return result;
        }


        /**
         * 添加任务
         */
        public void addTask(String downloadUrl, String localDirPath, String fileName) {
            //判断服务是否启动
            if (TikuImageDownloadService.getController() != null) {

                //获取文件状态信息
                int state = TikuImageDownloadService.getController().getState(
                        downloadUrl, localDirPath, fileName);
                //判断文件是否存在且存在重复任务
                if (state != 1) {
                    Log.e("启动下载任务", "启动情况 : 存在重复任务 或 文件已存在");
                } else {

                    //添加下载任务
                    state = TikuImageDownloadService.getController().addTask(
                            downloadUrl, localDirPath, fileName);
                    //判断是否添加成功
                    if (state != 1) {
                        Log.e("启动下载任务", "启动情况 : 添加下载任务失败");
                    } else {

                        //添加文件状态监听器
                        boolean isAdd = TikuImageDownloadService.getController().addStateListener("CommonListAdapter",
                                downloadUrl, localDirPath, fileName,
                                mDLStateListener);

                        //判断监听器添加是否成功
                        if (isAdd) {
                            //开始下载
                            isAdd = TikuImageDownloadService.getController().startTask(
                                    downloadUrl, localDirPath, fileName);

                            Log.e("启动下载任务", "启动情况 : " + (isAdd ? "成功" : "失败"));

                        }

                    }
                }

            } else {
                Log.e("添加图片下载状态", "未启动图片下载服务器");
            }
        }

        /**
         * UBB视图未绘制图片回调，重新下载这些图片
         */
        private class MyUnDrawCallBack implements UbbUnDrawCallBack {
            @Override
            public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> ids) {

                if (ids == null || ids.size() == 0) {
                    return;
                }
                for (UbbImageBoundEntity imageBoundEntity : ids) {
                    if (imageBoundEntity == null || imageBoundEntity.getImageSource() == null || TextUtils.isEmpty(imageBoundEntity.getImageSource()) || imageBoundEntity.getLocalUrl() == null || TextUtils.isEmpty(imageBoundEntity.getLocalUrl())) {
                        continue;
                    } else {
                        //删除掉原有图片
                        File file = new File(imageBoundEntity.getLocalUrl());
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        int total = imageBoundEntity.getLocalUrl().length();
                        int currentIndex = imageBoundEntity.getLocalUrl().lastIndexOf(
                                File.separator);
                        if (currentIndex > 0) {
                            String localPath = imageBoundEntity.getLocalUrl().substring(
                                    0, currentIndex);
                            String fileName = imageBoundEntity.getLocalUrl().substring(
                                    currentIndex + 1, total);
                            //重新添加下载任务
                            addTask(imageBoundEntity.getImageSource(), localPath, fileName);
                        } else {
                            // A local path whose last separator is at index 0 or absent ends the
                            // whole loop, so the entries after it are not queued.
                            return;
                        }
                    }
                }
            }
        }

        /**
         * 文件下载状态管理
         */
        private class DLStateListener implements TikuDownloadStateListener {

            @Override
            public void onStart(TikuDownloadTaskInfo fileInfo) {

            }

            @Override
            public void onProgress(TikuDownloadTaskInfo fileInfo) {

            }

            @Override
            public void onStop(TikuDownloadTaskInfo fileInfo) {

            }

            @Override
            public void onError(TikuDownloadTaskInfo fileInfo) {

            }

            /**
             * Only success is acted on. Message code 4 is the value DownStateHandler checks for.
             */
            @Override
            public void onSuccess(TikuDownloadTaskInfo fileInfo) {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = fileInfo;
                    handler.sendMessage(message);
                }
            }

        }

        /**
         * 接收下载状态管理
         */
        @SuppressLint("HandlerLeak")
        private class DownStateHandler extends TikuWeakHandler {

            /**
             * Built with the activity context, because the adapter is created inside the activity.
             */
            public DownStateHandler() {
                super((Activity) mContext);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //下载成功后刷新列表
                if (msg.what == 4) {
                    // Rebinding the rows makes the UBB views draw the image that just finished
                    // downloading.
                    notifyDataSetChanged();
                }
            }
        }

        private class Holder {
            TextView tvType;
            TextView tvMyAnswer;
            TextView tvRightAnswer;
            UbbCommonView cvContent;
            TextView tvScore;

            Holder(View v, int type) {
                tvType = (TextView) v.findViewById(R.id.item_question_type);
                tvMyAnswer = (TextView) v.findViewById(R.id.item_my_answer);
                if (type == 0) {
                    tvRightAnswer = (TextView) v.findViewById(R.id.item_right_answer);
                } else if (type == 1) {
                    cvContent = (UbbCommonView) v.findViewById(R.id.cvContent);
                }
                tvScore = (TextView) v.findViewById(R.id.item_score);
            }
        }
    }
}
