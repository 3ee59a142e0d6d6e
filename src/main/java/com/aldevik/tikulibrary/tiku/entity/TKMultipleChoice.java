/*
 * Models one multiple-answer choice question and builds two lazily inflated screens for it: an
 * answering view, where tapping an option toggles it, and a resolution view that compares the
 * picks with the correct indexes. userAnswerList is the state every part shares. Click handling,
 * the option backgrounds, getAnswerState, JSON caching through TKDBUtil and the resolution answer
 * text all read it. Each view is inflated on its first request and filled only once, so later font
 * size and day/night changes go through setters that walk the existing view tree. A popup drawing
 * pad and a list of attached pictures sit alongside, and the collect methods copy the question's
 * fields into TKDBUtil records.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.adapter.TKMultipleChoiceAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKMultipleChoiceResolutionAdapter;
import com.aldevik.tikulibrary.tiku.constant.TKConstant;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.ListLinearlayout;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TKMultipleChoice implements TKQuestionInterface {
    /**
     * Created on the first getExamView call with that call's context, which it keeps and later
     * uses to send its broadcast.
     */
    private MultipleItemClickListener mMultipleItemClickListener;
    /**
     * Type code returned by getType and written into every collected record; nothing in this class
     * changes it.
     */
    private final int type = 2;
    private String paperName;
    private String paperId;
    private String questionId;
    /**
     * Position value returned by getQuestionIndex and getIndex and passed to the collect records;
     * set by the constructor or setIndex.
     */
    private int questionIndex = 0;
    /**
     * setNum and setSum only change these fields; header text that getExamView or
     * getResolutionView has already filled is not rewritten.
     */
    private int num = 0;
    private int sum = 0;
    private String topic;
    private ArrayList<String> answerList;
    /**
     * Selects the complex layouts, which add a draggable split pane and a separate complexTopic
     * block; fixed at construction.
     */
    private boolean isComplex = false;
    private String complexTopic;
    /**
     * Becomes true once getExamView has filled the exam view, so the content binding runs at most
     * once per instance.
     */
    private boolean isExamSetContent = false;


    /**
     * 考卷头
     */
    private TextView examTitleTextView;
    private TextView examIndexTextView;
    private TextView examSumTextView;

    /**
     * 画草稿
     */
    private TKDraftView draftView;
    /**
     * Theme last applied to the draft toolbar; -1 means none yet, which forces the first
     * showDraftWindow call to style it.
     */
    private int draftState = -1;
    private View draftToolbar;
    private Button draftWindowCloseButton;
    private Button draftWindowCleanButton;
    private Button draftWindowUndoButton;
    private Button draftWindowRedoButton;
    private PopupWindow draftWindow;
    private View draftWindowView;


    /**
     * 考卷综合题区域
     */
    private UbbView examComplexTopicView;
    private MeasureLinearLayout examComplexContentView;
    private MeasureLinearLayout examDragView;
    private View examChangeView;

    /**
     * 考卷题干和答案区域
     */
    private UbbView examTopicView;
    private ListLinearlayout examListLayout;

    /**
     * 答案解析头
     */
    private TextView resolutionTitleTextView;
    private TextView resolutionIndexTextView;
    private TextView resolutionSumTextView;


    /**
     * 答案解析综合题区域
     */
    private UbbView resolutionComplexTopicView;
    private MeasureLinearLayout resolutionComplexContentView;
    private MeasureLinearLayout resolutionDragView;
    private View resolutionChangeView;

    /**
     * 答案解析题干和答案区域
     */
    private UbbView resolutionTopicView;
    private ListLinearlayout resolutionListLayout;

    /**
     * 答案解析正确答案
     */
    private UbbView resolutionCorrectAnswerHiniView;
    private UbbView resolutionCorrectAnswerView;

    /**
     * 答案解析我的答案
     */
    private UbbView resolutionUserAnswerView;
    private UbbView resolutionUserAnswerHiniView;

    /**
     * 答案解析我的答案状态
     */
    private UbbView resolutionUserAnswerStateView;

    /**
     * 难度、解析、考点和点评
     */
    private UbbView difficultyHiniUbbView;
    private UbbView difficultyUbbView;
    private UbbView resolutionHiniUbbView;
    private UbbView resolutionUbbView;
    private UbbView examPointsHiniUbbView;
    private UbbView examPointsUbbView;
    private UbbView commentHiniUbbView;
    private UbbView commentUbbView;

    /**
     * 分隔线
     */
    private View examIndexBarDividelineView;
    private View resolutionIndexBarDividelineView;
    private View resolutionDivider1;
    private View resolutionDivider2;
    private View resolutionDivider3;

    /**
     * Shared by the exam and resolution views; 0 means unset, and whichever view is initialised
     * first loads tk_low_font_size into it.
     */
    private float mFontSize;
    private boolean isResolutionSetContent = false;
    /**
     * Display theme for both views: 1 picks the night colors and drawables, 0 the day ones.
     */
    private int mState = 0;

    /**
     * When true the constructor merges cached answers and the resolution view shows the user's
     * answer and its verdict; when false those rows are hidden.
     */
    private boolean isLoadUserData;
    private String imageFolderPath;

    private ViewGroup examView;
    private ViewGroup resolutionView;


    private String difficulty;
    private String comment;

    /**
     * 本题考察知识点
     */
    private ArrayList<String> examPoints;
    private String explanation;
    /**
     * Zero-based indexes of the right options; null or empty makes getAnswerState return 3.
     */
    private ArrayList<Integer> correctAnswerList;
    /**
     * Selected option indexes stored as decimal strings, e.g. ["0", "2"]; filled by the
     * constructor, the cache load and item clicks, and read by most other methods.
     */
    private ArrayList<String> userAnswerList = new ArrayList<String>();

    /**
     * @param paperName       考卷名称
     * @param paperId         考卷ID
     * @param questionId      本题ID
     * @param questionIndex   本题位置索引值
     * @param topic           本题题干
     * @param answers         选项答案集合
     * @param correctAnswers  本题正确答案
     * @param explanation     解析内容
     * @param difficulty      本题难度
     * @param comment         点评
     * @param examPoints      本题考察知识点
     * @param isComplex       是否为综合题【true为综合题】
     * @param complexTopic    综合题题干
     * @param imageFolderPath 题目内容对应的图片文件夹
     * @param isLoadUserData  是否加载用户数据【缓存答案，我的答案及答题状态】
     */
    public TKMultipleChoice(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionNum, int questionSum, String topic,
                            ArrayList<String> answers, ArrayList<Integer> userAnswers, ArrayList<Integer> correctAnswers, String explanation,
                            String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex,
                            String complexTopic, String imageFolderPath, boolean isLoadUserData) {
        // Only stores the given values; the views are built later by getExamView and
        // getResolutionView.
        this.paperName = paperName;
        this.paperId = paperId;
        this.questionId = questionId;
        this.num = questionNum;
        this.sum = questionSum;
        this.questionIndex = questionIndex;
        this.topic = topic;
        this.answerList = answers;
        this.correctAnswerList = correctAnswers;
        this.explanation = explanation;
        this.difficulty = difficulty;
        this.comment = comment;
        this.examPoints = examPoints;
        this.isComplex = isComplex;
        this.complexTopic = complexTopic;
        this.imageFolderPath = imageFolderPath;
        this.isLoadUserData = isLoadUserData;
        // Filters the given picks: an index is kept only if it is non-negative, below both the
        // option count and the label list size, and not already present. With four options, [1, 1,
        // 5, -1] becomes ["1"].
        if (userAnswers != null && userAnswers.size() > 0) {
            userAnswerList.clear();
            for (int uIndex = 0; uIndex < userAnswers.size(); uIndex++) {
                int ui = userAnswers.get(uIndex);
                if (ui >= 0 && answers != null && ui < answers.size() && ui < TKConstant.Letter.RADIO_OPTIONS_LIST.size() && !userAnswerList.contains(ui + "")) {
                    userAnswerList.add(ui + "");
                }
            }
        }
        // Runs after the filtered picks are stored, and getCacheAnswer only fills userAnswerList
        // while it is still empty, so explicit userAnswers take precedence over cached ones.
        if (isLoadUserData) {
            getCacheAnswer(context);
        }
    }


    /**
     * Toggles a tapped option in userAnswerList and repaints that row's background; the lint
     * suppression covers the new Integer(...) calls, whose toString gives the same decimal form as
     * position + "" used elsewhere.
     */
    @SuppressLint("UseValueOf")
    private class MultipleItemClickListener implements ListLinearlayout.OnItemClickListener {
        private Context mContext;

        public MultipleItemClickListener(Context context) {
            this.mContext = context;
        }

        /**
         * Adds the position if absent or removes it if present, using the day drawable when mState
         * is 0 and the night one otherwise; tapping option 1 twice leaves "1" out of the list.
         */
        @Override
        public void onclick(ViewGroup parentview, View clickView, int position) {
            View itemView = parentview.getChildAt(position);
            if (itemView != null) {
                if (!userAnswerList.contains(new Integer(position).toString())) {
                    if (mState == 0) {
                        TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_selected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_selected_night);
                    }
                    userAnswerList.add(new Integer(position).toString());
                } else {
                    if (mState == 0) {
                        TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected_night);
                    }
                    userAnswerList.remove(new Integer(position).toString());
                }
            }
            // Broadcast after every tap, including when no child exists at the given position.
            mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
        }
    }

    /**
     * Resizes the top pane of a complex layout by dragging. On touch down the change view switches
     * from weight sizing to a fixed height, and each move sets that height to the finger's y minus
     * the offset captured at the press. The result is clamped between 0 and the container height
     * minus the drag bar height.
     */
    private class ComplexTouchListener implements View.OnTouchListener {
        private MeasureLinearLayout mainContrain;
        private MeasureLinearLayout moveBar;
        private View mChangeView;

        /**
         * Finger y minus pane height at ACTION_DOWN, so the pane edge keeps its distance from the
         * finger instead of jumping to it.
         */
        private int deviation = -1;

        public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
            this.mainContrain = contrain;
            this.moveBar = bar;
            this.mChangeView = changeView;
        }


        @Override
        public boolean onTouch(View touchView, MotionEvent event) {
            int moveY = (int) event.getY();
            switch (event.getAction()) {
                // Freezes the current height into the params and clears the weight, so that the
                // heights set on later moves take effect directly.
                case MotionEvent.ACTION_DOWN:
                    int mChangeViewHeight = mChangeView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    params.weight = 0;
                    // Example: a pane 300 px tall pressed at y 320 gives a deviation of 20.
                    deviation = moveY - mChangeViewHeight;
                    mChangeView.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Bounds come from MeasureLinearLayout's reported heights; a container of 800
                    // with a bar of 100 lets the pane grow to 700.
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;
                    // Continuing the example, y 500 gives 480 and is applied as is, y 900 gives
                    // 880 and is clamped to 700, and y 10 gives -10 and is clamped to 0.
                    int moveLength = moveY - deviation;
                    if (moveLength < minMoveHeight) {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = minMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else if (moveLength >= maxMoveHeight) {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = maxMoveHeight;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    } else {
                        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                        mParams.height = moveLength;
                        mParams.weight = 0;
                        mChangeView.setLayoutParams(mParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Consumes every event, so the container keeps receiving the MOVE stream that follows
            // its DOWN.
            return true;
        }
    }

    /**
     * Inflates the exam layout without a parent; the complex variant also attaches
     * ComplexTouchListener to its content container. The font size is defaulted here only if no
     * setter supplied one earlier.
     */
    private void initExamView(Context context){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            // 不是综合大题
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_multiplechoice_common_layout, null);
        } else {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_multiplechoice_complex_layout, null);
            examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            examChangeView = examView.findViewById(R.id.tk_change_view);
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView, examDragView, examChangeView));
        }
    }

    /**
     * Resolution counterpart of initExamView, using the resolution layouts and view ids; both
     * methods default the same shared mFontSize.
     */
    private void initResolutionView(Context context){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            // 不是综合大题
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_multiplechoice_resolution_common_layout, null);
        } else {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_multiplechoice_resolution_complex_layout, null);
            resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_content_view);
            resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_drag_view);
            resolutionChangeView = resolutionView.findViewById(R.id.tk_resolution_change_view);
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView, resolutionDragView, resolutionChangeView));
        }
    }

    /**
     * Inflates on the first call and fills the views only while isExamSetContent is false, so
     * repeated calls return the same tree unchanged. Topic and complex topic are rendered through
     * UbbHtml.fromHtml with an image getter bound to imageFolderPath, and a null text hides its
     * view. The option list is bound only when answerList has entries; otherwise examListLayout
     * stays null and later restyling skips it.
     */
    @Override
    public View getExamView(Context context) {
        if(examView==null){
            initExamView(context);
        }
        if (!isExamSetContent) {
            mMultipleItemClickListener = new MultipleItemClickListener(context);
            examIndexBarDividelineView = examView.findViewById(R.id.tk_index_bar_dividerline_view);
            examTitleTextView = (TextView) examView.findViewById(R.id.tk_paper_name_textview);
            examIndexTextView = (TextView) examView.findViewById(R.id.tk_index_textview);
            examSumTextView = (TextView) examView.findViewById(R.id.tk_sum_textview);
            if (paperName != null) {
                examTitleTextView.setText(paperName);
            }
            // Header shows num and a slash-prefixed sum, e.g. 3 and "/20".
            examIndexTextView.setText("" + num);
            examSumTextView.setText("/" + sum);
            if (isComplex) {
                examComplexTopicView = (UbbView) examView.findViewById(R.id.tk_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, examComplexTopicView, imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }
            examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, examTopicView, imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }
            if (answerList != null && answerList.size() > 0) {
                examListLayout = (ListLinearlayout) examView.findViewById(R.id.tk_answer_contrain);
                // The adapter is handed the same userAnswerList object that the click listener
                // edits.
                examListLayout.setAdapter(new TKMultipleChoiceAdapter(
                        context, mFontSize, answerList, userAnswerList, false, imageFolderPath));
                examListLayout.setOnItemClickListener(mMultipleItemClickListener);
            }
            // Applies the current mState before marking the content as set, so a theme chosen
            // before the view existed is still used; the private setExamState does nothing while
            // examView is null.
            setExamState(context, examView, mState);
            isExamSetContent = true;
        }
        return examView;
    }

    /**
     * Does nothing; examView and its filled content stay cached for later getExamView calls.
     */
    @Override
    public void releaseExamView() {

    }

    /**
     * Builds the resolution view once, like getExamView. Beyond the shared header and topic, it
     * fills the option list with the verdict, the correct answer labels, optionally the user's
     * colored picks and verdict text, then difficulty, exam points, explanation and comment. Each
     * of the last four falls back to a fixed text when empty.
     */
    @Override
    public View getResolutionView(Context context) {
        if (resolutionView == null) {
            initResolutionView(context);
        }
        if (!isResolutionSetContent) {
            resolutionIndexBarDividelineView = resolutionView.findViewById(R.id.tk_index_bar_dividerline_view);
            resolutionTitleTextView = (TextView) resolutionView.findViewById(R.id.tk_paper_name_textview);
            resolutionIndexTextView = (TextView) resolutionView.findViewById(R.id.tk_index_textview);
            resolutionSumTextView = (TextView) resolutionView.findViewById(R.id.tk_sum_textview);
            if (paperName != null) {
                resolutionTitleTextView.setText(paperName);
            }
            resolutionIndexTextView.setText("" + num);
            resolutionSumTextView.setText("/" + sum);
            if (isComplex) {
                resolutionComplexTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, resolutionComplexTopicView, imageFolderPath);
                    resolutionComplexTopicView.setFontSize(mFontSize);
                    resolutionComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    resolutionComplexTopicView.setVisibility(View.GONE);
                }
            }
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);
            resolutionTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, resolutionTopicView, imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }
            if (answerList != null && answerList.size() > 0) {
                resolutionListLayout = (ListLinearlayout) resolutionView.findViewById(R.id.tk_resolution_answer_contrain);
                // getAnswerState is evaluated at this point, so the adapter receives the verdict
                // for the picks held now.
                resolutionListLayout.setAdapter(new TKMultipleChoiceResolutionAdapter(context, mFontSize, answerList, userAnswerList, correctAnswerList, getAnswerState(), imageFolderPath));
            }

            resolutionCorrectAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_hini_view);
            resolutionCorrectAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            // Builds the correct answer as labels joined by a full-width comma, skipping indexes
            // outside the label list; [0, 2] gives the entries at positions 0 and 2 with "，"
            // between them.
            if (correctAnswerList != null && correctAnswerList.size() > 0) {
                StringBuilder answerSb = new StringBuilder();
                for (int i = 0; i < correctAnswerList.size(); i++) {
                    int letterIndex = correctAnswerList.get(i).intValue();
                    if (letterIndex < 0 || letterIndex >= TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                        continue;
                    }
                    if (i == correctAnswerList.size() - 1) {
                        answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex));
                    } else {
                        answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex) + "，");
                    }
                }
                resolutionCorrectAnswerView.setText(answerSb.toString());
            } else {
                resolutionCorrectAnswerView.setText(context.getResources().getString(R.string.tk_have_not_correct_answer_hini));
            }

            resolutionUserAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_view);
            resolutionUserAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_hini_view);
            resolutionUserAnswerView.setFontSize(mFontSize);
            resolutionUserAnswerHiniView.setFontSize(mFontSize);
            // Each pick is colored green if it is among the correct indexes and red otherwise. A
            // pick that does not parse is dropped, and one outside the label list shows the
            // tk_answer_useless text in red. With correct [0] and picks ["0", "3"], label 0 is
            // green and label 3 is red.
            if (isLoadUserData) {
                resolutionUserAnswerView.setVisibility(View.VISIBLE);
                resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                if (userAnswerList != null && userAnswerList.size() > 0) {
                    for (int i = 0; i < userAnswerList.size(); i++) {
                        int letterIndex = -1;
                        try {
                            letterIndex = Integer.parseInt(userAnswerList.get(i));
                        } catch (Exception e) {
                            continue;
                        }
                        boolean isRight = false;
                        if (correctAnswerList != null && correctAnswerList.contains(letterIndex)) {
                            isRight = true;
                        }
                        String ic = null;
                        if (letterIndex >= 0 && letterIndex < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                            ic = TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex);
                        }
                        if (ic != null) {
                            int start = ssb.length();
                            ssb.append(ic);
                            int end = ssb.length();
                            if (isRight) {
                                ssb.setSpan(new ForegroundColorSpan(Color.GREEN), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            int start = ssb.length();
                            ssb.append(context.getResources().getString(R.string.tk_answer_useless));
                            int end = ssb.length();
                            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        if (i != userAnswerList.size() - 1) {
                            ssb.append("，");
                        }
                    }
                } else {
                    // With no picks the row shows the tk_user_no_answer_hini text in red.
                    int start = ssb.length();
                    ssb.append(context.getResources().getString(R.string.tk_user_no_answer_hini));
                    int end = ssb.length();
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                resolutionUserAnswerView.setText(ssb);
            } else {
                resolutionUserAnswerView.setVisibility(View.GONE);
                resolutionUserAnswerHiniView.setVisibility(View.GONE);
            }

            resolutionUserAnswerStateView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_state_view);
            resolutionUserAnswerStateView.setFontSize(mFontSize);

            if (isLoadUserData) {
                resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
                // States 0 and 2 both show the wrong-answer text, 1 shows the right-answer text,
                // and 3 or any other value shows the not-needed text.
                switch (getAnswerState()) {
                    case 0:
                    case 2:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_wrong_hini));
                        break;
                    case 1:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_right_hini));
                        break;
                    case 3:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                    default:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                }
            } else {
                resolutionUserAnswerStateView.setVisibility(View.GONE);
            }
            difficultyHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_hini_view);
            difficultyHiniUbbView.setFontSize(mFontSize);
            difficultyUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_view);
            difficultyUbbView.setFontSize(mFontSize);
            // Null or empty difficulty, explanation and comment each fall back to a fixed
            // tk_have_not_* string rather than hiding the row.
            if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(context, difficulty, difficultyUbbView, imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
            } else {
                difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
            }
            examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            // Points are joined with single spaces and rendered through UbbHtml like the other
            // texts, so ["a", "b"] becomes "a b"; the size-1 branch just appends the only entry.
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder pointsSb = new StringBuilder();
                for (int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
                    if (examPoints.size() == 1) {
                        pointsSb.append(examPoints.get(pointIndex));
                        break;
                    }
                    if (pointIndex == examPoints.size() - 1) {
                        pointsSb.append(examPoints.get(pointIndex));
                    } else {
                        pointsSb.append(examPoints.get(pointIndex) + " ");
                    }
                }
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), examPointsUbbView, imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
            } else {
                examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
            }
            resolutionUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_view);
            resolutionHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_hini_view);
            resolutionUbbView.setFontSize(mFontSize);
            resolutionHiniUbbView.setFontSize(mFontSize);
            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(context, explanation, resolutionUbbView, imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
            } else {
                resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
            }
            commentHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            commentUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            if (comment != null && !TextUtils.isEmpty(comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context, comment, commentUbbView, imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
            } else {
                commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
            }
            // Styling runs last, so every view looked up above, including the three dividers, is
            // assigned before colors are applied.
            setResolutionStateStyle(context, resolutionView, mState);
            isResolutionSetContent = true;
        }
        return resolutionView;
    }

    /**
     * Does nothing; the resolution view stays cached.
     */
    @Override
    public void releaseResolutionView() {

    }


    /**
     * Reads the stored JSON for this paper and question, a list of option labels, and maps each
     * label back to its position in RADIO_OPTIONS_LIST. The list is filled only when
     * userAnswerList is still empty. Labels not found and empty entries are dropped, and any parse
     * failure clears userAnswerList. The raw stored string is returned, or null when nothing is
     * cached.
     */
    @Override
    public String getCacheAnswer(Context context) {
        String userAnswers = TKDBUtil.getUserAnswers(context, paperId, questionId);
        if (userAnswers != null) {
            try {
                Gson gosn = new Gson();
                TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
                };
                Type type = typeToken.getType();
                List<String> cacheAnswer = gosn.fromJson(userAnswers, type);

                //侦查缓存答案是否可用
                if (userAnswerList != null && userAnswerList.size() == 0 && cacheAnswer != null && cacheAnswer.size() > 0) {
                    userAnswerList.clear();
                    for (String answer : cacheAnswer) {
                        if (answer == null || TextUtils.isEmpty(answer)) {
                            continue;
                        }
                        //检查该答案是否有效
                        int index = TKConstant.Letter.RADIO_OPTIONS_LIST.indexOf(answer);
                        if (index >= 0) {
                            // Stores the index in the same decimal-string form the click listener
                            // uses; a label found at position 3 becomes "3".
                            userAnswerList.add(index + "");
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                if (userAnswerList != null) {
                    userAnswerList.clear();
                }
            }
        }
        return userAnswers;
    }

    @Override
    public boolean isCacheAnswer(Context context) {
        // Only checks that a row exists; its content is not parsed.
        return TKDBUtil.getUserAnswers(context, paperId, questionId) != null;
    }

    /**
     * Persists the picks as a JSON array of option labels, the inverse of getCacheAnswer's
     * mapping. An empty selection deletes the stored row instead, so isCacheAnswer then returns
     * false. Unparsable or out-of-range entries are left out; with a label list of fewer than ten
     * entries, ["2", "9"] stores only the label at position 2.
     */
    @Override
    public void cacheAnswer(Context context) {
        if (userAnswerList != null && userAnswerList.size() > 0) {
            ArrayList<String> answerList = new ArrayList<String>();
            if (userAnswerList != null && userAnswerList.size() > 0) {
                for (String indexString : userAnswerList) {
                    if (indexString == null || TextUtils.isEmpty(indexString)) {
                        continue;
                    }
                    try {
                        int index = Integer.parseInt(indexString);
                        if (index < 0 || index >= TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                            continue;
                        }
                        String item = TKConstant.Letter.RADIO_OPTIONS_LIST.get(index);
                        answerList.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String userAnswerString = "";

            Gson gson = new Gson();

            try {
                userAnswerString = gson.toJson(answerList);
                if (userAnswerString == null) {
                    userAnswerString = "[]";
                }
            } catch (Exception e) {
                e.printStackTrace();
                userAnswerString = "[]";
            }

            answerList.clear();


            TKDBUtil.pushUserAnswer(context, paperId, questionId, userAnswerString);
        } else {
            TKDBUtil.deleteUserAnswers(context, paperId, questionId);
        }

    }

    /**
     * Builds the same JSON label array that cacheAnswer stores but only returns it, without
     * touching the database; no picks gives "[]".
     */
    @Override
    public String getUserAnswer() {
        ArrayList<String> answerList = new ArrayList<String>();
        if (userAnswerList != null && userAnswerList.size() > 0) {
            for (String indexString : userAnswerList) {
                if (indexString == null || TextUtils.isEmpty(indexString)) {
                    continue;
                }
                try {
                    int index = Integer.parseInt(indexString);
                    if (index < 0 || index >= TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
                        continue;
                    }
                    String item = TKConstant.Letter.RADIO_OPTIONS_LIST.get(index);
                    answerList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        String userAnswerString = "";

        Gson gson = new Gson();

        try {
            userAnswerString = gson.toJson(answerList);
            if (userAnswerString == null) {
                userAnswerString = "[]";
            }
        } catch (Exception e) {
            e.printStackTrace();
            userAnswerString = "[]";
        }

        answerList.clear();

        return userAnswerString;
    }

    @Override
    public boolean isUserAnswered() {
        // Attached pictures count as an answer even when no option is chosen.
        return (userAnswerList != null && userAnswerList.size() > 0) || (pictures != null && pictures.size() > 0);
    }


    @Override
    public void setWatchMode(boolean isDayMode) {

    }

    /**
     * Builds the popup on the first call with a non-null parent, sized from that parent's measured
     * width and height at that moment; later calls reuse it at that size. A null parent makes the
     * whole call do nothing.
     */
    @Override
    public void showDraftWindow(Context context, int state, View parent, int gravity, int x, int y) {
        if (parent != null) {
            if (draftWindow == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                draftWindowView = mInflater.inflate(R.layout.tk_draft_layout, null);
                draftToolbar = draftWindowView.findViewById(R.id.tk_draft_toolbar);
                draftWindowCloseButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_close_btn);
                draftWindowCleanButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_clean_btn);
                draftWindowUndoButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_undo_btn);
                draftWindowRedoButton = (Button) draftWindowView.findViewById(R.id.tk_draftbar_redo_btn);
                draftView = (TKDraftView) draftWindowView.findViewById(R.id.tk_draft_view);
                draftWindow = new PopupWindow(context);
                draftWindow.setContentView(draftWindowView);
                draftWindow.setWidth(parent.getMeasuredWidth());
                draftWindow.setHeight(parent.getMeasuredHeight());
                draftWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
                // Uses a fully transparent color as the popup background.
                draftWindow.setBackgroundDrawable(new ColorDrawable(0));

                // One listener serves all four toolbar buttons and dispatches on the clicked
                // view's id.
                View.OnClickListener draftClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View clickView) {
                        int clickId = clickView.getId();
                        if (clickId == R.id.tk_draftbar_close_btn) {
                            if (draftWindow.isShowing()) {
                                draftWindow.dismiss();
                            }
                        } else if (clickId == R.id.tk_draftbar_clean_btn) {
                            draftView.cleanContent();
                        } else if (clickId == R.id.tk_draftbar_undo_btn) {
                            draftView.undo();
                        } else if (clickId == R.id.tk_draftbar_redo_btn) {
                            draftView.redo();
                        }
                    }
                };

                draftWindowCloseButton.setOnClickListener(draftClickListener);
                draftWindowCleanButton.setOnClickListener(draftClickListener);
                draftWindowUndoButton.setOnClickListener(draftClickListener);
                draftWindowRedoButton.setOnClickListener(draftClickListener);


            }
            // Restyles the toolbar only when the requested theme differs from the last one
            // applied; 1 selects the night icons and color, and any other value selects the day
            // set.
            if (draftState == -1 || draftState != state) {
                draftState = state;
                if (draftState == 1) {
                    TKCommonUtil.resetBackgroundColor(draftToolbar, context.getResources().getColor(R.color.tk_toolbar_night_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, R.drawable.tk_toolbar_close_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, R.drawable.tk_clean_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, R.drawable.tk_undo_icon_night);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, R.drawable.tk_redo_icon_night);
                } else {
                    TKCommonUtil.resetBackgroundColor(draftToolbar, context.getResources().getColor(R.color.tk_toolbar_day_bg_color));
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, R.drawable.tk_toolbar_close_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, R.drawable.tk_clean_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, R.drawable.tk_undo_icon);
                    TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, R.drawable.tk_redo_icon);
                }
            }
            // Shown on every call, at the caller's gravity and x/y offsets within the parent's
            // window.
            draftWindow.showAtLocation(parent, gravity, x, y);
        }
    }

    @Override
    public void dismissDraftWindow() {
        if (draftWindow != null && draftWindow.isShowing()) {
            draftWindow.dismiss();
        }
    }

    @Override
    public boolean isDraftShowing() {
        return draftWindow != null ? draftWindow.isShowing() : false;
    }


    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String getPaperName() {
        return paperName;
    }

    @Override
    public String getPaperId() {
        return paperId;
    }

    @Override
    public String getQuestionId() {
        return questionId;
    }

    @Override
    public int getQuestionIndex() {
        return questionIndex;
    }


    /**
     * Skips the walk when the size is unchanged. When examView is still null, only the stored size
     * changes, and getExamView uses it later.
     */
    @Override
    public void setExamTextSize(float textsize) {
        if (mFontSize != textsize) {
            this.mFontSize = textsize;
            setFontSize(examView, mFontSize);
        }
    }

    /**
     * Stores and applies a different theme only; mState is shared with the resolution setters, so
     * the comparison is against whichever setter ran last.
     */
    @Override
    public void setExamState(Context context, int state) {
        if (mState != state) {
            mState = state;
            setExamState(context, examView, state);
        }
    }

    @Override
    public void setResolutionTextSize(float textsize) {
        // Shares mFontSize with the exam view, so an existing resolution view is resized even when
        // the size is already stored.
        if (mFontSize != textsize || resolutionView != null) {
            this.mFontSize = textsize;
            setFontSize(resolutionView, mFontSize);
        }
    }

    /**
     * Re-applies styling whenever the resolution view exists, even if the theme is unchanged;
     * without a view it only stores a changed state.
     */
    @Override
    public void setResolutionState(Context context, int state) {
        if (mState != state || resolutionView != null) {
            mState = state;
            setResolutionStateStyle(context, resolutionView, mState);
        }
    }

    /**
     * Returns 3 when there are no correct indexes and 2 when nothing is picked. It returns 1 when
     * the picks match the correct list in count and every pick is in it, and 0 otherwise. With
     * correct [0, 2], picks ["2", "0"] give 1, ["0"] gives 0 by count, and ["0", "1"] gives 0
     * because 1 is not correct.
     */
    @Override
    public int getAnswerState() {
        if (correctAnswerList == null || correctAnswerList.size() <= 0) {
            return 3;
        } else {
            if (userAnswerList != null && userAnswerList.size() > 0) {
                if (userAnswerList.size() == correctAnswerList.size()) {
                    boolean isAnswerRight = true;
                    for (int i = 0; i < userAnswerList.size(); i++) {
                        // Parses each pick back to an int, so contains compares Integer with
                        // Integer; the string form would never match.
                        if (!correctAnswerList.contains(Integer.parseInt(userAnswerList.get(i)))) {
                            isAnswerRight = false;
                            break;
                        }
                    }
                    return isAnswerRight ? 1 : 0;
                } else {
                    return 0;
                }

            } else {
                return 2;
            }
        }
    }

    @Override
    public boolean isCollectExam(Context context) {
        return TKDBUtil.isExamCollect(context, questionId);
    }

    /**
     * Copies the correct indexes to decimal strings and writes the question's fields, without the
     * user's picks, into the exam collection; lookup and removal use questionId alone.
     */
    @Override
    public void collectExam(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId, type, questionIndex,
                num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);
    }

    /**
     * Removal uses only questionId, not paperId.
     */
    @Override
    public boolean cancelCollectExam(Context context) {
        return TKDBUtil.deleteExamCollect(context, questionId);

    }

    @Override
    public boolean isCollectResolution(Context context) {
        return TKDBUtil.isResolutionCollect(context, questionId);
    }

    @Override
    public boolean isCollectError(Context context) {
        return TKDBUtil.isErrorCollect(context, questionId);
    }

    /**
     * Writes the same record as collectExam, into the error collection instead.
     */
    @Override
    public void collectError(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId, type, questionIndex,
                num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);
    }

    @Override
    public boolean cancelCollectError(Context context) {
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    /**
     * Writes the same record as collectExam, into the resolution collection instead.
     */
    @Override
    public void collectResolution(Context context) {
        ArrayList<String> iCorrectAnswers = new ArrayList<String>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId, type, questionIndex,
                num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints, imageFolderPath);

    }

    @Override
    public boolean cancelCollectResolution(Context context) {
        return TKDBUtil.deleteResolutionCollect(context, questionId);
    }


    /**
     * 设置控件内所有UbbView的字体大小
     *
     * @param contentView
     * @param textsize
     */
    private void setFontSize(ViewGroup contentView, float textsize) {
        // Depth-first walk: UbbView children get the new size, other ViewGroups are descended
        // into, and plain views are left alone; a null root does nothing.
        if (contentView != null) {
            int childCount = contentView.getChildCount();
            for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
                View itemView = contentView.getChildAt(viweIndex);
                if (itemView instanceof UbbView) {
                    ((UbbView) itemView).setFontSize(textsize);
                } else if (itemView instanceof ViewGroup) {
                    setFontSize((ViewGroup) itemView, textsize);
                }
            }
        }
    }


    /**
     * Recolors the text of every leaf view and restyles the option backgrounds. It then sets the
     * page background, the index divider and, for complex layouts, the drag bar. A null content
     * view makes it a no-op.
     */
    private void setExamState(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            // Passes examListLayout, which is null when no options were bound; the callee then
            // skips it.
            changeExamAnswerStyleByState(examListLayout, state);
            if (state == 1) {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                // examDragView exists only for the complex layout, hence the null check.
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg_night);
                }

            } else {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }


    /**
     * Resolution counterpart of setExamState, which also colors the three section dividers.
     */
    private void setResolutionStateStyle(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeResolutionAnswerStyleByState(resolutionListLayout, state);
            if (state == 1) {
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * 答题界面更新答案状态
     *
     * @param answerContrain
     * @param state
     */
    private void changeExamAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        // Marks each row whose index is in userAnswerList with a selected background and the rest
        // with unselected ones; with no picks every row is unselected.
        if (answerContrain != null) {
            if (userAnswerList.size() > 0) {
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (userAnswerList.contains(i + "")) {
                        if (mState == 0) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_selected_night);
                        }
                    } else {
                        if (state == 0) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected_night);
                        }
                    }
                }
            } else {
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (state == 0) {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_checkbox_unselected_night);
                    }
                }
            }
        }
    }

    /**
     * 结果界面更新答案状态
     *
     * @param answerContrain
     * @param state
     */
    private void changeResolutionAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        // For verdicts 1, 2 and 3, only correct rows get the right drawable and all others look
        // unselected. For verdict 0, the user's incorrect picks also get the wrong drawable. With
        // correct [1] and picks ["3"], row 1 shows right, row 3 shows wrong and the rest are
        // unselected.
        if (answerContrain != null) {
            int answerState = getAnswerState();
            for (int i = 0; i < answerContrain.getChildCount(); i++) {
                View itemView = answerContrain.getChildAt(i);
                switch (answerState) {
                    case 1:
                    case 3:
                    case 2:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_right_night);
                            }
                        } else {
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected_night);
                            }
                        }
                        break;
                    case 0:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_right_night);
                            }
                        } else {
                            if (userAnswerList != null && userAnswerList.contains(String.valueOf(i))) {
                                if (state == 0) {
                                    TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_wrong);
                                } else {
                                    TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_wrong_night);
                                }
                            } else {
                                if (state == 0) {
                                    TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected);
                                } else {
                                    TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected_night);
                                }
                            }
                        }
                        break;
                    default:
                        if (state == 0) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_checkbox_unselected_night);
                        }
                        break;
                }
            }
        }
    }

    /**
     * UbbView is tested before TextView so it gets its own setFontColor; other view types are
     * ignored.
     */
    private void setFontColor(View view, int Color) {
        if (view != null) {
            if (view instanceof UbbView) {
                ((UbbView) view).setFontColor(Color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color);
            }
        }
    }

    private void setColorByState(Context context, View view, int state) {
        // The index text view is skipped, so it keeps its current color in both themes.
        if (view.getId() != R.id.tk_index_textview) {
            if (state == 1) {
                setFontColor(view, context.getResources().getColor(R.color.tk_night_font_color));
            } else {
                setFontColor(view, context.getResources().getColor(R.color.tk_day_font_color));
            }
        }
    }

    /**
     * 设置控件内所有字体颜色
     *
     * @param viewGroup
     * @param state
     */
    private void setColorByState(Context context, ViewGroup viewGroup, int state) {
        // Recurses into every child group, so only leaf views reach the View overload; the
        // containers themselves are not recolored.
        int childCount = viewGroup.getChildCount();
        for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
            View itemView = viewGroup.getChildAt(viweIndex);
            if (itemView instanceof ViewGroup) {
                setColorByState(context, (ViewGroup) itemView, state);
            } else {
                setColorByState(context, itemView, state);
            }
        }
    }

    @Override
    public int getIndex() {
        return questionIndex;
    }

    @Override
    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public int getNum() {
        return num;
    }

    @Override
    public int getSum() {
        return sum;
    }

    @Override
    public void setIndex(int index) {
        this.questionIndex = index;
    }

    @Override
    public void setSum(int sum) {
        this.sum = sum;
    }


    /**
     * Pictures attached to this question, created lazily by addPicture or removePicture; an entry
     * is identified by its path together with its uuid.
     */
    private ArrayList<TKPictureInQuestionModel> pictures;

    /**
     * Rejects a null picture or one with an empty path or uuid, and returns false when an entry
     * with the same path and uuid is already present. Otherwise it stores a new model built from
     * those two values and returns true.
     */
    @Override
    public boolean addPicture(TKPictureInQuestionModel picture) {
        if (pictures == null) {
            pictures = new ArrayList<TKPictureInQuestionModel>();
        }
        // 如果没有图片和本地图片数据不可用，则返回false
        if (picture == null || picture.getPath() == null || TextUtils.isEmpty(picture.getPath()) || picture.getUuid() == null
                || TextUtils.isEmpty(picture.getUuid())) {
            return false;
        }
        // 假设不存在同样路径的图片
        boolean isExist = false;
        for (TKPictureInQuestionModel model : pictures) {
            // 跳过不可用的模块
            if (model == null || model.getPath() == null || model.getUuid() == null) {
                continue;
            }
            // 判断存在同样路径的图片
            if (model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                isExist = true;
                break;
            }
        }
        // 不存在相同路径的图片，则添加到图片集合
        if (!isExist) {
            // A fresh model is stored instead of the caller's object, carrying only the path and
            // uuid.
            pictures.add(new TKPictureInQuestionModel(picture.getPath(), picture.getUuid()));
            return true;
        }
        // False is returned when the picture was already in the list.
        return false;
    }

    /**
     * Returns false for invalid input, an empty list or no match; otherwise removes one matching
     * entry and returns true.
     */
    @Override
    public boolean removePicture(TKPictureInQuestionModel picture) {
        if (pictures == null) {
            pictures = new ArrayList<TKPictureInQuestionModel>();
        }
        // 如果没有图片和本地图片数据不可用，则返回false
        if (picture == null || picture.getPath() == null || TextUtils.isEmpty(picture.getPath()) || picture.getUuid() == null
                || TextUtils.isEmpty(picture.getUuid()) || pictures.size() == 0) {
            return false;
        }
        // Scans from the end, so when duplicates exist the last matching entry is removed; entries
        // with a missing or empty path or uuid are skipped.
        for (int lastIndex = pictures.size() - 1; lastIndex >= 0; lastIndex--) {
            TKPictureInQuestionModel model = pictures.get(lastIndex);
            if (model == null || model.getPath() == null || TextUtils.isEmpty(model.getPath()) || model.getUuid() == null
                    || TextUtils.isEmpty(model.getUuid())) {
                continue;
            }
            if (model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                pictures.remove(lastIndex);
                return true;
            }
        }
        return false;
    }

}
