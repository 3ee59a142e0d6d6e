/*
 * Represents one question of a single fixed type and builds the Android views that show it: an
 * exam view and a resolution view (the latter adding correct answer, difficulty, exam points,
 * explanation and comment). Each view is inflated lazily by its getter, filled once, and then
 * returned from cache, guarded by the isExamSetContent and isResolutionSetContent flags. Font size
 * and day/night state live in the shared fields mFontSize and mState, which recursive walkers push
 * down to every text child. A draft popup is built lazily and restyled only when its state
 * changes. Collection calls forward the stored fields to TKDBUtil, and an attached-picture list
 * decides whether the question counts as answered.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.util.ArrayList;

/**
 * Question type that returns no typed user answer; whether it counts as answered depends only on
 * pictures added through addPicture.
 */
public class TKLetter implements TKQuestionInterface {

    /**
     * Created on the first getExamView call and reused afterwards; setExamState and
     * setExamTextSize do nothing to it while it is still null.
     */
    private ViewGroup examView;
    /**
     * Set only for complex questions; for the common layout these stay null, which is why the
     * style code checks examDragView before using it.
     */
    private MeasureLinearLayout examComplexContentView, examDragView;
    private View examChangeView;
    private View draftToolbar;
    private View examIndexBarDividelineView;
    private View examDivideLineView;
    /**
     * Root of the draft popup's content, inflated once together with draftWindow.
     */
    private View draftWindowView;

    private UbbView commentUbbView, commentHiniUbbView, examPointsHiniUbbView, examPointsUbbView, difficultyHiniUbbView, difficultyUbbView;
    private UbbView examTopicView, examComplexTopicView, examAnswerView, examHiniTextView;
    private ViewGroup resolutionView;
    private MeasureLinearLayout resolutionComplexContentView, resolutionDragView;

    private View resolutionChangeView;
    private View resolutionIndexBarDividelineView;
    private View resolutionDivider1;
    private View resolutionDivider2;
    private View resolutionDivider3;

    private UbbView resolutionUbbView, resolutionHiniUbbView;
    private UbbView resolutionAnswerView, resolutionTopicView, resolutionComplexTopicView, resolutionCorrectAnswerHiniView, resolutionCorrectAnswerView, resolutionUserAnswerStateView;

    private PopupWindow draftWindow;

    /**
     * Zero means no size has been chosen yet; the init methods then load the low-font dimension,
     * while a size set earlier through a setter is kept.
     */
    private float mFontSize;
    private String paperName; // 试卷名称
    private String topic;//题目
    private String paperId;//试卷id
    private String questionId;
    private int questionIndex;
    private String answer; // 答案
    /**
     * Raw list kept for TKDBUtil; the views show the joined form in answer instead.
     */
    private ArrayList<String> answers; // 答案列表
    private String explanation; // 解析
    private String difficulty; // 难度
    private String comment; // 点评
    private ArrayList<String> examPoints; // 考点
    private boolean isComplex = false;
    private String complexTopic;
    private ArrayList<String> correctAnswers;
    /**
     * Joined form of correctAnswers; stays null when that list is null or empty, and the
     * resolution view then shows a "no correct answer" string.
     */
    private String correctAnswer;
    private int num = 0;
    private int sum = 0;
    /**
     * Constant type code returned by getType and passed with each TKDBUtil insert.
     */
    private final int type = 5;
    /**
     * Null until addPicture or removePicture first runs; isUserAnswered treats null and empty
     * alike.
     */
    private ArrayList<TKPictureInQuestionModel> pictures;
    /**
     * Set once getExamView has filled the exam view, so later calls skip the lookups and text
     * parsing.
     */
    private boolean isExamSetContent = false;
    private boolean isResolutionSetContent = false;
    /**
     * Shared by the exam and resolution views; value 1 selects the night colours and drawables,
     * any other value the day ones.
     */
    private int mState = 0; // 默认模式

    private TKDraftView draftView;

    /**
     * Last state the draft toolbar was styled for; -1 means it has not been styled yet, which
     * forces styling on the first show.
     */
    private int draftState = -1;

    private String imageFolderPath;

    private Button draftWindowCloseButton, draftWindowCleanButton, draftWindowUndoButton, draftWindowRedoButton;


    /**
     * Stores the question data and derives the display strings answer and correctAnswer by joining
     * each list with newlines and no trailing newline; for example ["A","B","C"] becomes
     * "A\nB\nC", while a one-element list yields that element unchanged.
     */
    public TKLetter(Context context, String paperName, String pId, String questionId, int questionIndex, int qNum, int qSum,
                    String topic, ArrayList<String> answers, ArrayList<String> correctAnswers,
                    String explanation, String difficulty, String comment,
                    ArrayList<String> examPoints, boolean isComplex, String complexTopic, String imagePath) {
        super();
        this.paperName = paperName;
        this.paperId = pId;
        this.questionId = questionId;
        this.num = qNum;
        this.sum = qSum;
        this.questionIndex = questionIndex;
        this.topic = topic;
        this.answers = answers;
        this.correctAnswers = correctAnswers;
        this.explanation = explanation;
        this.difficulty = difficulty;
        this.comment = comment;
        this.examPoints = examPoints;
        this.isComplex = isComplex;
        this.complexTopic = complexTopic;
        this.imageFolderPath = imagePath;

        // A null or empty answers list leaves answer null, which hides the answer view in both
        // layouts.
        if (answers != null && answers.size() > 0) {
            if (answers.size() == 1) {
                this.answer = answers.get(0);
            } else {
                this.answer = "";
                for (int i = 0; i < answers.size(); i++) {
                    if (i == (answers.size() - 1)) {
                        this.answer += answers.get(i);
                    } else {
                        this.answer += answers.get(i) + "\n";
                    }
                }
            }
        } else {
            answer = null;
        }

        // Same joining as for answers; there is no else branch here, so correctAnswer keeps its
        // default of null.
        if (correctAnswers != null && correctAnswers.size() > 0) {
            if (correctAnswers.size() == 1) {
                this.correctAnswer = correctAnswers.get(0);
            } else {
                this.correctAnswer = "";
                for (int i = 0; i < correctAnswers.size(); i++) {
                    if (i == (correctAnswers.size() - 1)) {
                        this.correctAnswer += correctAnswers.get(i);
                    } else {
                        this.correctAnswer += correctAnswers.get(i) + "\n";
                    }
                }
            }
        }
    }

    /**
     * Inflates either the common or the complex exam layout with no parent, so the caller is
     * responsible for attaching the returned view.
     */
    private void initExamView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only fills in a default when no size was set, so a size passed to setExamTextSize before
        // the view existed is not overwritten.
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_latter_common_layout, null);
        } else {
            // The complex layout has a content area with a drag bar; the touch listener resizes
            // examChangeView so the split between the shared topic and the question moves with the
            // finger.
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_latter_complex_layout, null);
            examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            examChangeView = examView.findViewById(R.id.tk_change_view);
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView, examDragView, examChangeView));
        }
    }

    /**
     * Mirrors initExamView for the resolution layouts, sharing mFontSize, so whichever view is
     * built first fixes the default size for both.
     */
    private void initResolutionView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_latter_resolution_common_layout, null);
        } else {
            // The complex resolution layout gets its own listener instance, so its drag offset is
            // tracked separately from the exam view's.
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_latter_resolution_complex_layout, null);
            resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_content_view);
            resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_drag_view);
            resolutionChangeView = resolutionView.findViewById(R.id.tk_resolution_change_view);
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView, resolutionDragView, resolutionChangeView));
        }
    }

    /**
     * Builds the exam view on demand, then fills it exactly once: header texts, hint, optional
     * complex topic, topic and answer, each parsed by UbbHtml with an image getter rooted at
     * imageFolderPath. Later calls return the cached view unchanged, so changes to num or sum
     * after the first call are not shown.
     */
    @Override
    public View getExamView(Context context) {
        if (examView == null) {
            initExamView(context);
        }
        if (!isExamSetContent) {
            // These lookups are stored in fields because setExamState recolours them later; the
            // exam hint view must be found here before the style call below uses it.
            examIndexBarDividelineView = examView.findViewById(R.id.tk_index_bar_dividerline_view);
            TextView titleTextView = (TextView) examView.findViewById(R.id.tk_paper_name_textview);
            TextView indexTextView = (TextView) examView.findViewById(R.id.tk_index_textview);
            TextView sumTextView = (TextView) examView.findViewById(R.id.tk_sum_textview);
            examDivideLineView = examView.findViewById(R.id.tk_divideline_view);

            examHiniTextView = (UbbView) examView.findViewById(R.id.tk_latter_hini_textview);
            examHiniTextView.setFontSize(mFontSize);
            examHiniTextView.setText(context.getResources().getString(R.string.tk_blank_hini));
            if (paperName != null) {
                titleTextView.setText(paperName);
            }
            // The index and total are shown separately, e.g. num 3 and sum 10 give "3" and "/10".
            indexTextView.setText(num + "");
            sumTextView.setText("/" + sum);
            // A complex question has a shared stem shown above its own topic; a null stem hides
            // that view.
            if (isComplex) {
                examComplexTopicView = (UbbView) examView.findViewById(R.id.tk_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                            complexTopic, examComplexTopicView,
                            imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, topicImageGetter, null));
                } else {
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }
            examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                        topic, examTopicView,
                        imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }
            examAnswerView = (UbbView) examView.findViewById(R.id.tk_answer_view);
            // A null or empty joined answer hides the answer view rather than showing an empty
            // block.
            if (answer != null && !TextUtils.isEmpty(answer)) {
                UbbImageGetter answerImageGetter = new UbbImageGetter(context,
                        answer, examAnswerView,
                        imageFolderPath);
                examAnswerView.setFontSize(mFontSize);
                examAnswerView.setText(UbbHtml.fromHtml(answer, answerImageGetter, null));
            } else {
                examAnswerView.setVisibility(View.GONE);
            }
            // Applies the current mState once the views it touches have been looked up; the flag
            // is set only afterwards so the whole fill happens in one pass.
            setExamState(context, examView, mState);
            isExamSetContent = true;
        }
        return examView;
    }

    @Override
    public void releaseExamView() {
    }

    /**
     * Builds and fills the resolution view once, like getExamView, adding sections that fall back
     * to resource hint strings when their data is null or empty, and returns the cached view on
     * later calls.
     */
    @Override
    public View getResolutionView(Context context) {
        if (resolutionView == null) {
            initResolutionView(context);
        }
        if (!isResolutionSetContent) {
            resolutionIndexBarDividelineView = resolutionView.findViewById(R.id.tk_index_bar_dividerline_view);
            TextView titleTextView = (TextView) resolutionView.findViewById(R.id.tk_paper_name_textview);
            TextView indexTextView = (TextView) resolutionView.findViewById(R.id.tk_index_textview);
            TextView sumTextView = (TextView) resolutionView.findViewById(R.id.tk_sum_textview);
            if (paperName != null) {
                titleTextView.setText(paperName);
            }
            indexTextView.setText(num + "");
            sumTextView.setText("/" + sum);
            if (isComplex) {
                resolutionComplexTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                            complexTopic, resolutionComplexTopicView,
                            imageFolderPath);
                    resolutionComplexTopicView.setFontSize(mFontSize);
                    resolutionComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, topicImageGetter, null));
                } else {
                    resolutionComplexTopicView.setVisibility(View.GONE);
                }
            }
            // The three divider lines are kept in fields so setResolutionStateStyle can recolour
            // them on every state change.
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);
            resolutionTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_topic_view);
            if (topic != null) {
                UbbImageGetter topicImageGetter = new UbbImageGetter(context,
                        topic, resolutionTopicView,
                        imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }
            resolutionAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_answer_view);
            if (answer != null && !TextUtils.isEmpty(answer)) {
                UbbImageGetter answerImageGetter = new UbbImageGetter(context,
                        answer, resolutionAnswerView,
                        imageFolderPath);
                resolutionAnswerView.setFontSize(mFontSize);
                resolutionAnswerView.setText(UbbHtml.fromHtml(answer, answerImageGetter, null));
            } else {
                resolutionAnswerView.setVisibility(View.GONE);
            }

            // Both the label and the value get the font size even when no correct answer exists,
            // so the fallback string matches the rest of the text.
            resolutionCorrectAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_hini_view);
            resolutionCorrectAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            if (correctAnswer != null && !TextUtils.isEmpty(correctAnswer)) {
                UbbImageGetter correctAnswerImageGetter = new UbbImageGetter(context,
                        correctAnswer, resolutionCorrectAnswerView,
                        imageFolderPath);
                resolutionCorrectAnswerView.setText(UbbHtml.fromHtml(correctAnswer, correctAnswerImageGetter, null));
            } else {
                resolutionCorrectAnswerView.setText(context.getResources().getString(R.string.tk_have_not_correct_answer_hini));
            }

            resolutionUserAnswerStateView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_state_view);
            // This question type has no typed answer to judge, so the answer-state line is always
            // hidden.
            resolutionUserAnswerStateView.setVisibility(View.GONE);

            difficultyHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_hini_view);
            difficultyHiniUbbView.setFontSize(mFontSize);
            difficultyUbbView = (UbbView) resolutionView.findViewById(R.id.tk_difficulty_view);
            difficultyUbbView.setFontSize(mFontSize);
            if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(context,
                        difficulty, difficultyUbbView,
                        imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
            } else {
                difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
            }

            examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            // Exam points are joined with single spaces and no trailing space, e.g. ["x","y","z"]
            // becomes "x y z"; the size-one branch just appends the single element and stops.
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder sb1 = new StringBuilder();
                for (int i = 0; i < examPoints.size(); i++) {
                    if (examPoints.size() == 1) {
                        sb1.append(examPoints.get(i));
                        break;
                    } else if (i == (examPoints.size() - 1)) {
                        sb1.append(examPoints.get(i));
                    } else {
                        sb1.append(examPoints.get(i) + " ");
                    }
                }
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context,
                        sb1.toString(), examPointsUbbView,
                        imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(sb1.toString(), examPointsImageGetter, null));
            } else {
                examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
            }

            resolutionUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_view);
            resolutionHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_hini_view);
            resolutionUbbView.setFontSize(mFontSize);
            resolutionHiniUbbView.setFontSize(mFontSize);
            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(context,
                        explanation, resolutionUbbView,
                        imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
            } else {
                resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
            }

            commentHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            commentUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            if (comment != null && !TextUtils.isEmpty(comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context,
                        comment, commentUbbView,
                        imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
            } else {
                commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
            }
            // Styles with the current mState after every field it touches has been looked up, then
            // marks the view as filled.
            setResolutionStateStyle(context, resolutionView, mState);
            isResolutionSetContent = true;
        }
        return resolutionView;
    }

    @Override
    public void releaseResolutionView() {
    }

    @Override
    public String getCacheAnswer(Context context) {
        return null;
    }

    @Override
    public boolean isCacheAnswer(Context context) {
        return false;
    }

    @Override
    public void cacheAnswer(Context context) {

    }

    @Override
    public String getUserAnswer() {
        return null;
    }

    /**
     * True as soon as at least one picture is stored; removing every picture makes it false again.
     */
    @Override
    public boolean isUserAnswered() {
        if (pictures != null && pictures.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setWatchMode(boolean isDayMode) {

    }

    /**
     * Shows a full-size draft popup over parent at the given gravity and offset, doing nothing
     * when parent is null. The window, its buttons and their listener are created on the first
     * call only, sized to parent's measured size at that time, and reused on later calls; the
     * toolbar is restyled only when state differs from the last styled state.
     */
    @Override
    public void showDraftWindow(Context context, final int state, View parent, int gravity, final int x, final int y) {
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

                // Width and height come from the parent's current measurement, so parent must
                // already be laid out or the popup gets a zero size.
                draftWindow = new PopupWindow(context);
                draftWindow.setContentView(draftWindowView);
                draftWindow.setWidth(parent.getMeasuredWidth());
                draftWindow.setHeight(parent.getMeasuredHeight());
                // 设置弹窗动画
                draftWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
                // A background drawable is set so the popup is drawn with a transparent backing
                // rather than none.
                draftWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 透明背景

                // One listener serves all four toolbar buttons and branches on the clicked view's
                // id.
                View.OnClickListener mOnClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == R.id.tk_draftbar_close_btn) {
                            if (draftWindow.isShowing()) {
                                draftWindow.dismiss();
                            }
                        } else if (id == R.id.tk_draftbar_clean_btn) {
                            draftView.cleanContent();
                        } else if (id == R.id.tk_draftbar_undo_btn) {
                            draftView.undo();
                        } else if (id == R.id.tk_draftbar_redo_btn) {
                            draftView.redo();
                        }
                    }
                };

                draftWindowCloseButton.setOnClickListener(mOnClickListener);
                draftWindowCleanButton.setOnClickListener(mOnClickListener);
                draftWindowUndoButton.setOnClickListener(mOnClickListener);
                draftWindowRedoButton.setOnClickListener(mOnClickListener);
            }
            // Comparing with the last styled state avoids reloading drawables on every show; -1
            // never equals a real state, so the first show always styles.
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
            // Runs on every call, including repeated ones, after any restyling.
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
        // Reports false when the window has never been created.
        return draftWindow != null ? draftWindow.isShowing() : false;
    }

    @Override
    public int getType() {
        return type;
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
     * Stores the new size and pushes it to every UbbView under the exam view; if the view does not
     * exist yet only the field changes, and initExamView later keeps that value.
     */
    @Override
    public void setExamTextSize(float textsize) {
        if (mFontSize != textsize) {
            mFontSize = textsize;
            setFontSize(examView, mFontSize);
        }
    }

    /**
     * Restyles the exam view only when the shared mState actually changes; because mState is
     * shared, a prior setResolutionState with the same value makes this call skip the restyle.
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
        // Runs whenever the resolution view exists, even if mFontSize already equals textsize
        // because setExamTextSize updated the shared field first.
        if (mFontSize != textsize || resolutionView != null) {
            mFontSize = textsize;
            setFontSize(resolutionView, mFontSize);
        }
    }

    @Override
    public void setResolutionState(Context context, int state) {
        // Runs whenever the resolution view exists, so it still restyles after setExamState has
        // already moved the shared mState to this value.
        if (mState != state || resolutionView != null) {
            mState = state;
            setResolutionStateStyle(context, resolutionView, mState);
        }
    }

    @Override
    public int getAnswerState() {
        return 3;
    }

    @Override
    public boolean isCollectExam(Context context) {
        return TKDBUtil.isExamCollect(context, questionId);
    }

    @Override
    public void collectExam(Context context) {
        // Passes the raw lists rather than the joined strings, together with the type constant and
        // current numbering.
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic,
                explanation, difficulty, comment, isComplex, complexTopic, answers, correctAnswers, examPoints,
                imageFolderPath);
    }

    @Override
    public boolean cancelCollectExam(Context context) {
        return TKDBUtil.deleteExamCollect(context, questionId);
    }

    @Override
    public boolean isCollectResolution(Context context) {
        return TKDBUtil.isResolutionCollect(context, questionId);
    }

    @Override
    public void collectResolution(Context context) {
        TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic,
                explanation, difficulty, comment, isComplex, complexTopic, answers, correctAnswers, examPoints,
                imageFolderPath);
    }

    @Override
    public boolean cancelCollectResolution(Context context) {
        return TKDBUtil.deleteResolutionCollect(context, questionId);
    }

    @Override
    public boolean isCollectError(Context context) {
        return TKDBUtil.isErrorCollect(context, questionId);
    }

    @Override
    public void collectError(Context context) {
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic,
                explanation, difficulty, comment, isComplex, complexTopic, answers, correctAnswers, examPoints,
                imageFolderPath);
    }

    @Override
    public boolean cancelCollectError(Context context) {
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    /**
     * Depth-first walk that sets textsize on every UbbView at any depth and recurses into nested
     * groups. After each group's loop it also resets the exam hint to mFontSize, so the hint
     * follows even when the walk is over the resolution view; callers pass mFontSize, so both
     * values match.
     */
    private void setFontSize(ViewGroup view, float textsize) {
        if (view != null) {
            int count = view.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = view.getChildAt(i);
                if (child instanceof UbbView) {
                    ((UbbView) child).setFontSize(textsize);
                } else if (child instanceof ViewGroup) {
                    setFontSize((ViewGroup) child, textsize);
                }
            }
            if (examHiniTextView != null) {
                examHiniTextView.setFontSize(mFontSize);
            }

        }
    }

    /**
     * Recolours every text leaf under view, then sets backgrounds, divider colours, hint colour
     * and, for complex layouts, the drag bar drawable. It dereferences examHiniTextView, which
     * getExamView looks up before its first call to this method, and examView only exists through
     * that getter.
     */
    private void setExamState(Context context, ViewGroup view, int state) {
        if (view != null) {
            setColorByState(context, view, state);
            if (state == 1) {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(examDivideLineView, context.getResources().getColor(R.color.tk_blank_night_divideline_color));
                examHiniTextView.setFontColor(context.getResources().getColor(R.color.tk_night_font_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(examDivideLineView, context.getResources().getColor(R.color.tk_blank_divideline_color));
                examHiniTextView.setFontColor(context.getResources().getColor(R.color.tk_day_font_color));
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * Same scheme as setExamState for the resolution view; all three dividers use the index bar
     * divider colours, and only complex layouts have a drag bar to restyle.
     */
    private void setResolutionStateStyle(Context context, ViewGroup view, int state) {
        if (view != null) {
            setColorByState(context, view, state);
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
     * UbbView leaves get setFontColor, plain TextViews get setTextColor, and any other view is
     * left unchanged.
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

    /**
     * Leaf case of the colour walk; the index text view is skipped so it keeps the colour its
     * layout gives it.
     */
    private void setColorByState(Context context, View view, int state) {
        if (view.getId() != R.id.tk_index_textview) {
            if (state == 1) {
                setFontColor(view, context.getResources().getColor(R.color.tk_night_font_color));
            } else {
                setFontColor(view, context.getResources().getColor(R.color.tk_day_font_color));
            }
        }
    }

    /**
     * Group case: recurses into nested groups and passes each non-group child to the leaf
     * overload, chosen by the cast at compile time, so only leaves are recoloured, never the
     * groups themselves.
     */
    private void setColorByState(Context context, ViewGroup view, int state) {
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                setColorByState(context, (ViewGroup) child, state);
            } else {
                setColorByState(context, child, state);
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
     * Adds a copy of picture built from its path and uuid, returning true only when both are
     * non-empty and no stored entry has the same pair. For example adding ("a.jpg","u1") twice
     * returns true then false, while ("a.jpg","u2") is accepted as a different entry.
     */
    @Override
    public boolean addPicture(TKPictureInQuestionModel picture) {
        // The list is created even when the argument is rejected, so later calls can iterate
        // without a null check.
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        if (picture != null && picture.getPath() != null && !TextUtils.isEmpty(picture.getPath())
                && picture.getUuid() != null && !TextUtils.isEmpty(picture.getUuid())) {
            boolean isExist = false;
            for (TKPictureInQuestionModel model : pictures) {
                // Entries with a null path or uuid are never matched, so they do not block an add.
                if (model != null && model.getPath() != null && model.getUuid() != null) {
                    if (model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                // A new model is stored rather than the caller's object, so later changes to the
                // argument do not affect the stored pair.
                pictures.add(new TKPictureInQuestionModel(picture.getPath(), picture.getUuid()));
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Removes at most one stored entry whose path and uuid both equal the argument's, returning
     * true when one was removed; invalid arguments and no match both return false.
     */
    @Override
    public boolean removePicture(TKPictureInQuestionModel picture) {
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        if (picture != null && picture.getPath() != null && !TextUtils.isEmpty(picture.getPath())
                && picture.getUuid() != null && !TextUtils.isEmpty(picture.getUuid())) {
            if (pictures.size() != 0) {
                // Scans from the end, so the most recently added matching entry is removed, and
                // removing while indexing backwards leaves earlier indices valid.
                for (int i = pictures.size() - 1; i >= 0; i--) {
                    TKPictureInQuestionModel model = pictures.get(i);
                    if (model != null && model.getPath() != null && !TextUtils.isEmpty(model.getPath())
                            && model.getUuid() != null && !TextUtils.isEmpty(model.getUuid())) {
                        if (model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                            pictures.remove(i);
                            return true;
                        }
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Drag handler for complex layouts: the touched content area resizes mChangeView's height to
     * follow the finger, clamped so the drag bar stays inside the container.
     */
    private class ComplexTouchListener implements View.OnTouchListener {
        private MeasureLinearLayout mainContrain;
        private MeasureLinearLayout moveBar;
        /**
         * Offset between the touch point and the pane height at touch down, so the pane edge keeps
         * its distance from the finger instead of jumping to it.
         */
        private int deviation = -1;
        private View mChangeView;

        public ComplexTouchListener(MeasureLinearLayout layout, MeasureLinearLayout bar, View changeView) {
            mainContrain = layout;
            moveBar = bar;
            mChangeView = changeView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Y is relative to the touched content view, the same frame that mChangeView's height
            // is measured in.
            int moveY = (int) motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Switches the pane from weighted to fixed sizing at its current height, so
                    // later moves can set exact pixel heights. E.g. a 300px pane touched at y 320
                    // gives deviation 20.
                    int mChangeViewHeight = mChangeView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    params.weight = 0;
                    deviation = moveY - mChangeViewHeight;
                    mChangeView.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    // Largest pane height that still leaves room for the bar; e.g. a 1000px
                    // container with a 60px bar allows 940.
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;

                    // Continuing the example, a move to y 400 with deviation 20 gives 380, inside
                    // the range and applied as is.
                    int moveLength = moveY - deviation;

                    // Below zero clamps to 0; at or above the maximum clamps to it, so a move to y
                    // 1000 (980) gives 940.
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
            }
            // Consumes every event so the move events of the same gesture keep arriving here; up
            // and other actions leave the last height in place.
            return true;
        }
    }
}
