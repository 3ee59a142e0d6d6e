/*
 * Models a true/false question and builds two Android views for it, created on demand: a practice
 * view where the user picks one option, and a resolution view. The resolution view shows the
 * correct answer, the user's answer coloured by correctness, and the difficulty, exam points,
 * explanation and comment. Answers are held as option indices in userAnswerList and
 * correctAnswerList. They are turned into option text for JSON storage through TKDBUtil, and text
 * loaded back is matched to indices again. Day/night mode (mState) and font size (mFontSize) are
 * shared by both views and reapplied by walking their view trees. It also manages a draft-paper
 * popup, a list of picture attachments, saving the question into three collections, and a drag
 * listener that resizes the material panel of complex questions.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.aldevik.tikulibrary.tiku.adapter.TKJudgeAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKJudgeResolutionAdapter;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.ListLinearlayout;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 判断题对象
 *
 */
public class TKJudge implements TKQuestionInterface {
    /**
     * Type code returned by getType and written into every collection record made by the collect
     * methods.
     */
    private final int type = 3;
    //答题卡名称
    private String paperName;
    //试卷Id
    private String paperId;
    //题目Id
    private String questionId;
    //当前题目所在题型标题位置
    private int questionIndex = 0;
    //当前题号
    private int num = 0;
    //当前题型题目总数
    private int sum = 0;
    //判断是否是材料题
    private boolean isComplex = false;
    //题干
    private String topic;
    //选项列表
    private ArrayList<String> answerList;
    //用户答案列表
    private ArrayList<Integer> userAnswerList = new ArrayList<Integer>();
    //正确答案列表
    private ArrayList<Integer> correctAnswerList;
    //解析
    private String explanation;
    //难度
    private String difficulty;
    //试题点评
    private String comment;
    //考点
    private ArrayList<String> examPoints;
    //材料
    private String complexTopic;
    //图片素材文件夹路径
    private String imageFolderPath;
    //是否加载用户答案，初始可选择类型，如：没做过、已做、做对、做错
    private boolean isLoadUserData;
    //练习试图
    private ViewGroup examView;
    //解析试图
    private ViewGroup resolutionView;
    //字体大小
    private float mFontSize;
    //答题Bar分割线
    private View examIndexBarDividelineView;
    //试卷名称TextView
    private TextView examTitleTextView;
    //当前题号TextView
    private TextView examIndexTextView;
    //当前题型所有题目总数TextView
    private TextView examSumTextView;
    //材料题内容试图
    private MeasureLinearLayout examComplexContentView;
    //材料题拖动bar
    private MeasureLinearLayout examDragView;
    //材料题拖动bar与题干试图中间的分隔线
    private View examChangeView;
    //材料题题干
    private UbbView examComplexTopicView;
    //题干
    private UbbView examTopicView;
    //答案列表
    private ListLinearlayout examListLayout;
    //解析界面答案列表
    private ListLinearlayout resolutionListLayout;
    //点击Item点击事件监听器
    private JudgeItemClickListener mJudgeItemClickListener;
    //解析试图标题栏分割线
    private View resolutionIndexBarDividelineView;
    //试题名称TextView
    private TextView resolutionTitleTextView;
    //当前题号TextView
    private TextView resolutionIndexTextView;
    //全部题目数量TextView
    private TextView resolutionSumTextView;
    //材料题背景试图
    private MeasureLinearLayout resolutionComplexContentView;
    //解析试图材料题拖动bar
    private MeasureLinearLayout resolutionDragView;
    //解析时材料题与题干之间的分隔线
    private View resolutionChangeView;
    //解析材料题试题材料内容试图
    private UbbView resolutionComplexTopicView;
    //解析试图题干试图
    private UbbView resolutionTopicView;
    //正确答案解析试图
    private UbbView resolutionCorrectAnswerHiniView;
    //正确答案试图
    private UbbView resolutionCorrectAnswerView;
    //用户答案解析提示
    private UbbView resolutionUserAnswerHiniView;
    //用户答案试图
    private UbbView resolutionUserAnswerView;
    //用户答案试题状态试图
    private UbbView resolutionUserAnswerStateView;
    //用户难度解析提示
    private UbbView difficultyHiniUbbView;
    //用户难度解析试图
    private UbbView difficultyUbbView;
    //考点解析提示试图
    private UbbView examPointsHiniUbbView;
    //考点解析内容试图
    private UbbView examPointsUbbView;
    //解析试图
    private UbbView resolutionUbbView;
    //解析提示试图
    private UbbView resolutionHiniUbbView;
    //试题点评提示
    private UbbView commentHiniUbbView;
    //试题点评试图
    private UbbView commentUbbView;
    //分割线试图1
    private View resolutionDivider1;
    //分割线试图2
    private View resolutionDivider2;
    //分割线试图3
    private View resolutionDivider3;
    //是否设置试图数据
    private boolean isExamSetContent = false;
    /**
     * Set once getResolutionView has bound content, like isExamSetContent for the practice view.
     * Later calls return the same view without rebinding, so data changed after that is not shown
     * there.
     */
    private boolean isResolutionSetContent = false;
    //夜间/日间模式 0、日间模式 1、夜间模式
    private int mState = 0;
    //草稿纸弹出试图
    private PopupWindow draftWindow;
    //草稿纸试图
    private TKDraftView draftView;
    //草稿纸弹出试图控制按钮试图
    private View draftWindowView;
    //草稿纸控制操作条
    private View draftToolbar;
    //草稿纸关闭、清空、撤销、重做按钮试图
    private Button draftWindowCloseButton, draftWindowCleanButton, draftWindowUndoButton, draftWindowRedoButton;
    //草稿纸试图模式，-1初始状态 0、日间模式 1、夜间模式
    private int draftState = -1;
    //图片素材管理
    private ArrayList<TKPictureInQuestionModel> pictures;

    /**
     * Stores the given lists by reference without copying them. userAnswers arrive as option text
     * and are turned into indices by matching them against answers. For answers [对, 错] and
     * userAnswers [错], userAnswerList becomes [1]. A null entry, or text that is not among the
     * options, is dropped.
     */
    public TKJudge(Context context, String paperName, String paperId, String questionId, int questionIndex, int questionNum,
                   int questionSum, String topic, ArrayList<String> answers, ArrayList<String> userAnswers,
                   ArrayList<Integer> correctAnswers, String explanation, String difficulty, String comment,
                   ArrayList<String> examPoints, boolean isComplex, String complexTopic,
                   String imageFolderPath, boolean isLoadUserData) {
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
        if (userAnswers != null && userAnswers.size() > 0) {
            userAnswerList.clear();
            for (int uIndex = 0; uIndex < userAnswers.size(); uIndex++) {
                String uas = userAnswers.get(uIndex);
                // indexOf returns the first match, so if two options have the same text a user
                // answer always maps to the lower index.
                if (uas != null && answers != null && answers.contains(uas)) {
                    userAnswerList.add(answers.indexOf(uas));
                }
            }
        }
        // Runs after the conversion above, and getCacheAnswer fills userAnswerList only while it
        // is empty, so an answer passed in here wins over the stored one.
        if (isLoadUserData) {
            getCacheAnswer(context);
        }
    }

    /**
     * 初始化练习界面
     *
     * @param context
     */
    private void initExamView(Context context) {
        // Inflates with a null parent. The caller attaches examView later, and the content is
        // bound by getExamView, not here.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // An mFontSize of 0 means no size has been set yet, so the resource default is used. A
        // size already recorded by setExamTextSize is kept.
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        // Only the complex layout has a material panel, drag bar and spacer. For common questions
        // examComplexContentView, examDragView and examChangeView stay null, and the styling code
        // checks examDragView before using it.
        if (!isComplex) {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_common_layout, null);
        } else {
            examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_complex_layout, null);
            examComplexContentView = (MeasureLinearLayout) examView.findViewById(R.id.tk_content_view);
            examDragView = (MeasureLinearLayout) examView.findViewById(R.id.tk_drag_view);
            examChangeView = examView.findViewById(R.id.tk_change_view);
            // The listener is attached to the whole content panel and resizes examChangeView by
            // changing its layout params as the finger moves.
            examComplexContentView.setOnTouchListener(new ComplexTouchListener(examComplexContentView, examDragView, examChangeView));
        }
    }

    /**
     * 初始化解析界面
     *
     * @param context
     */
    private void initResolutionView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mFontSize == 0) {
            mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
        }
        if (!isComplex) {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_resolution_commom_layout, null);
        } else {
            resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_judge_resolution_complex_layout, null);
            resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_content_view);
            resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(R.id.tk_resolution_drag_view);
            resolutionChangeView = resolutionView.findViewById(R.id.tk_resolution_change_view);
            resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(resolutionComplexContentView, resolutionDragView, resolutionChangeView));
        }
    }

    @Override
    public View getExamView(Context context) {
        // Inflation and binding are guarded separately: the view is inflated at most once and
        // filled at most once. Repeated calls, for example from a pager, return the same instance.
        if (examView == null) {
            initExamView(context);
        }
        if (!isExamSetContent) {
            // The listener keeps this context and uses it to send a broadcast after each new
            // choice.
            mJudgeItemClickListener = new JudgeItemClickListener(context);
            examIndexBarDividelineView = examView.findViewById(R.id.tk_index_bar_dividerline_view);   //标题栏分割线
            examTitleTextView = (TextView) examView.findViewById(R.id.tk_paper_name_textview);
            examIndexTextView = (TextView) examView.findViewById(R.id.tk_index_textview);
            examSumTextView = (TextView) examView.findViewById(R.id.tk_sum_textview);
            if (paperName != null)
                examTitleTextView.setText(paperName);
            // The number and total go into two separate text views, so num 5 and sum 20 appear as
            // "5" and "/20".
            examIndexTextView.setText(num + "");
            examSumTextView.setText("/" + sum);
            if (isComplex) {    //若为材料题  NOTE:判断题材料内容只初始化一次
                examComplexTopicView = (UbbView) examView.findViewById(R.id.tk_complex_topic_view);
                if (complexTopic != null) {
                    // A separate image getter is built for each text and its target view, using
                    // the same imageFolderPath for every text of this question.
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, examComplexTopicView,imageFolderPath);
                    examComplexTopicView.setFontSize(mFontSize);
                    examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    examComplexTopicView.setVisibility(View.GONE);
                }
            }
            examTopicView = (UbbView) examView.findViewById(R.id.tk_topic_view);
            if (topic != null) {   //题干
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, examTopicView,imageFolderPath);
                examTopicView.setFontSize(mFontSize);
                examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                examTopicView.setVisibility(View.GONE);
            }
            // Without options, no adapter or click listener is set and examListLayout stays null.
            // changeExamAnswerStyleByState then skips the option styling.
            if (answerList != null && answerList.size() > 0) {  //若答案不为空，则重新创建答案列表
                examListLayout = (ListLinearlayout) examView.findViewById(R.id.tk_answer_contrain);
                // The adapter is given the same userAnswerList object that JudgeItemClickListener
                // later clears and refills.
                examListLayout.setAdapter(new TKJudgeAdapter(context, mFontSize, answerList, userAnswerList,imageFolderPath));
                examListLayout.setOnItemClickListener(mJudgeItemClickListener);  //设置答案列表点击事件监听器
            }
            // Calls the private overload directly, because the public setExamState would skip the
            // styling when mState has not changed.
            setExamState(context, examView, mState);    //设置试图样式
            isExamSetContent = true;
        }
        return examView;
    }

    /**
     * Leaves examView and its bound content in place, so a later getExamView returns the same
     * filled view.
     */
    @Override
    public void releaseExamView() {
    }

    @Override
    public View getResolutionView(Context context) {
        // Same two-step scheme as getExamView: inflate once, bind once, guarded by resolutionView
        // and isResolutionSetContent.
        if (resolutionView == null) {
            initResolutionView(context);
        }
        if (!isResolutionSetContent) {
            // The title bar of the resolution layouts uses the same ids as the practice layouts.
            resolutionIndexBarDividelineView = resolutionView.findViewById(R.id.tk_index_bar_dividerline_view);
            resolutionTitleTextView = (TextView) resolutionView.findViewById(R.id.tk_paper_name_textview);
            resolutionIndexTextView = (TextView) resolutionView.findViewById(R.id.tk_index_textview);
            resolutionSumTextView = (TextView) resolutionView.findViewById(R.id.tk_sum_textview);
            if (paperName != null)
                resolutionTitleTextView.setText(paperName);
            resolutionIndexTextView.setText(num + "");
            resolutionSumTextView.setText("/" + sum);
            if (isComplex) {    //若为材料题
                resolutionComplexTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_complex_topic_view);
                if (complexTopic != null) {
                    UbbImageGetter complexTopicImageGetter = new UbbImageGetter(context, complexTopic, resolutionComplexTopicView,imageFolderPath);
                    resolutionComplexTopicView.setFontSize(mFontSize);
                    resolutionComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
                } else {
                    resolutionComplexTopicView.setVisibility(View.GONE);
                }
            }

            // The three dividers are looked up here only so that setResolutionStateStyle can
            // recolour them for day or night.
            resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
            resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
            resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);
            resolutionTopicView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_topic_view);
            if (topic != null) {   //题干
                UbbImageGetter topicImageGetter = new UbbImageGetter(context, topic, resolutionTopicView,imageFolderPath);
                resolutionTopicView.setFontSize(mFontSize);
                resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
            } else {
                resolutionTopicView.setVisibility(View.GONE);
            }
            if (answerList != null && answerList.size() > 0) {  //若答案不为空，则重新创建答案列表
                resolutionListLayout = (ListLinearlayout) resolutionView.findViewById(R.id.tk_resolution_answer_contrain);
                // The answer state is computed once at binding time and handed to the adapter. A
                // user answer changed later does not reach this view, because content is bound
                // only once.
                resolutionListLayout.setAdapter(new TKJudgeResolutionAdapter(context, mFontSize, answerList, userAnswerList, correctAnswerList, getAnswerState(),imageFolderPath));
            }
            resolutionCorrectAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_hini_view);
            resolutionCorrectAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_correct_answer_view);
            resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
            resolutionCorrectAnswerView.setFontSize(mFontSize);
            // Joins the option text of every correct index with a full-width comma. An index
            // outside answerList, or an empty option, is shown as the unknown-answer hint. With
            // options [对, 错] and correctAnswerList [0], the text is 对.
            if (correctAnswerList != null && correctAnswerList.size() > 0 && answerList != null && answerList.size() > 0) {
                StringBuilder answerSb = new StringBuilder();
                String unknowAnswerHini = context.getResources().getString(R.string.tk_unknow_answer_hini);
                for (int i = 0; i < correctAnswerList.size(); i++) {
                    int letterIndex = correctAnswerList.get(i);
                    String itemAnswer = null;
                    if (letterIndex >= 0 && letterIndex < answerList.size()) {
                        itemAnswer = answerList.get(letterIndex);
                    }
                    if(itemAnswer==null||TextUtils.isEmpty(itemAnswer)){
                        itemAnswer=unknowAnswerHini;
                    }
                    // Only the last item is appended without a trailing comma, so [0, 1] gives
                    // "对，错".
                    if(i==correctAnswerList.size()-1){
                        answerSb.append(itemAnswer);
                    }else{
                        answerSb.append(itemAnswer+"，");
                    }
                }
                resolutionCorrectAnswerView.setText(answerSb.toString());
            }else{
                resolutionCorrectAnswerView.setText(context.getResources().getString(R.string.tk_have_not_correct_answer_hini));
            }
            resolutionUserAnswerView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_view);
            resolutionUserAnswerHiniView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_hini_view);
            resolutionUserAnswerView.setFontSize(mFontSize);
            resolutionUserAnswerHiniView.setFontSize(mFontSize);
            // The user-answer rows are shown only when user data is loaded; otherwise both rows
            // are hidden.
            if (isLoadUserData) {
                resolutionUserAnswerView.setVisibility(View.VISIBLE);
                resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                // Each chosen option is appended in green if its index is in correctAnswerList and
                // in red otherwise. An index with no matching option appears as the red
                // useless-answer text. With options [对, 错], correct [0] and user [1], the result
                // is a red 错.
                if (userAnswerList != null && userAnswerList.size() > 0) {
                    for (int i = 0; i < userAnswerList.size(); i++) {
                        int letterIndex = userAnswerList.get(i);
                        String ic = null;
                        if (answerList != null && letterIndex >= 0 && letterIndex < answerList.size()) {
                            ic = answerList.get(letterIndex);
                        }
                        boolean isRight = false;
                        if (correctAnswerList != null && correctAnswerList.contains(letterIndex)) {
                            isRight = true;
                        }
                        if (ic != null) {
                            // start and end bracket only the appended option text, so the colour
                            // span never covers the comma separators. EXCLUSIVE_EXCLUSIVE keeps
                            // later appends outside the span.
                            int start = ssb.length();
                            ssb.append(ic);
                            int end = ssb.length();
                            if (isRight) {    //答案正确
                                ssb.setSpan(new ForegroundColorSpan(Color.GREEN), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {    //答案错误
                                ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            int start = ssb.length();
                            ssb.append(context.getResources().getString(R.string.tk_answer_useless));
                            int end = ssb.length();
                            ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        // A full-width comma follows every entry except the last.
                        if (i != userAnswerList.size() - 1) {
                            ssb.append("，");
                        }
                    }
                } else {    //未作答
                    // With no chosen option, a single red no-answer hint is shown instead.
                    int start = ssb.length();
                    ssb.append(context.getResources().getString(R.string.tk_user_no_answer_hini));
                    int end = ssb.length();
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                resolutionUserAnswerView.setText(ssb);
            } else {
                resolutionUserAnswerView.setVisibility(View.GONE);
                resolutionUserAnswerHiniView.setVisibility(View.GONE);
            }
            // The answer-state row follows the same isLoadUserData rule as the user-answer rows
            // above.
            resolutionUserAnswerStateView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_user_answer_state_view);
            resolutionUserAnswerStateView.setFontSize(mFontSize);
            if (isLoadUserData) {
                resolutionUserAnswerStateView.setVisibility(View.VISIBLE);    //显示答案试图
                // Maps the codes from getAnswerState to hint strings. Both 0 and 2 use the
                // wrong-answer hint, and 3 and any other value use the no-answer-needed hint.
                switch (getAnswerState()) {
                    case 0: //作错
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_wrong_hini));
                        break;
                    case 1: //作对
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_right_hini));
                        break;
                    case 2: //未作答
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_answer_wrong_hini));
                        break;
                    case 3: //无需作答
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                    default:
                        resolutionUserAnswerStateView.setText(context.getResources().getString(R.string.tk_user_neednt_answer_hini));
                        break;
                }
            } else {
                resolutionUserAnswerStateView.setVisibility(View.GONE);
            }

            // Each remaining section pairs a hint view with a content view. An empty or null text
            // shows a fixed "not available" string instead of rendered content.
            difficultyHiniUbbView = ((UbbView) resolutionView.findViewById(R.id.tk_difficulty_hini_view));
            difficultyHiniUbbView.setFontSize(mFontSize);
            difficultyUbbView = ((UbbView) resolutionView.findViewById(R.id.tk_difficulty_view));
            difficultyUbbView.setFontSize(mFontSize);
            if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
                UbbImageGetter difficultyImageGetter = new UbbImageGetter(context, difficulty, difficultyUbbView,imageFolderPath);
                difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
            } else {
                difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
            }

            examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
            examPointsHiniUbbView.setFontSize(mFontSize);
            examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
            examPointsUbbView.setFontSize(mFontSize);
            // Exam points are joined with single spaces, so [A, B, C] becomes "A B C". The joined
            // string is rendered through UbbHtml like the other texts.
            if (examPoints != null && examPoints.size() > 0) {
                StringBuilder pointsSb = new StringBuilder();
                for (int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
                    // With one point the loop appends it and stops, so [A] gives "A" with no
                    // trailing space.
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
                UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), examPointsUbbView,imageFolderPath);
                examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
            } else {
                examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
            }

            resolutionUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_view);
            resolutionHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_resolution_hini_view);
            resolutionUbbView.setFontSize(mFontSize);
            resolutionHiniUbbView.setFontSize(mFontSize);
            // The explanation is rendered with its own image getter. Only a null or empty string
            // falls back to the no-resolution hint.
            if (explanation != null && !TextUtils.isEmpty(explanation)) {
                UbbImageGetter resolutionImageGetter = new UbbImageGetter(context, explanation, resolutionUbbView,imageFolderPath);
                resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
            } else {
                resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
            }

            commentHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_hini_view);
            commentHiniUbbView.setFontSize(mFontSize);
            commentUbbView = (UbbView) resolutionView.findViewById(R.id.tk_comment_view);
            commentUbbView.setFontSize(mFontSize);
            // The comment follows the same rule: render it if it is present, otherwise show the
            // no-comment hint.
            if (comment != null && !TextUtils.isEmpty(comment)) {
                UbbImageGetter commentImageGetter = new UbbImageGetter(context, comment, commentUbbView,imageFolderPath);
                commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
            } else {
                commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
            }
            // Applies the current mState directly, for the same reason getExamView uses its
            // private overload.
            setResolutionStateStyle(context, resolutionView, mState);
            isResolutionSetContent = true;
        }
        return resolutionView;
    }

    /**
     * Leaves resolutionView and its bound content in place for the next getResolutionView call.
     */
    @Override
    public void releaseResolutionView() {
    }

    /**
     * Reads the stored JSON list of option texts for this paper and question. Only when
     * userAnswerList is still empty are the texts mapped back to option indices. It returns the
     * raw stored string, or null if nothing is stored, whether or not the list changed. If parsing
     * throws, userAnswerList is cleared, even when the constructor had filled it.
     */
    @Override
    public String getCacheAnswer(Context context) {
        String userAnswers = TKDBUtil.getUserAnswers(context, paperId,questionId);
        if (userAnswers != null) {
            try {
                Gson gosn = new Gson();
                // The anonymous TypeToken subclass captures the generic List<String> type, which
                // Gson needs in order to build a typed list.
                TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {
                };
                Type type = typeToken.getType();
                List<String> cacheAnswer = gosn.fromJson(userAnswers, type);
                if (userAnswerList != null && userAnswerList.size() == 0) {
                    if (cacheAnswer != null && cacheAnswer.size() > 0) {
                        userAnswerList.clear();
                        for (String answer : cacheAnswer) {
                            // Answers are matched by text, not by stored position. Reordered
                            // options still map correctly; a null or empty entry, or text that no
                            // option has any more, is dropped.
                            if (answerList != null && answerList.size() > 0) {
                                if (answer != null && !TextUtils.isEmpty(answer)) {
                                    if (answerList.contains(answer)) {
                                        int index = answerList.indexOf(answer);
                                        if (index >= 0) {
                                            userAnswerList.add(index);
                                        }
                                    }
                                }
                            }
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

    /**
     * Any stored record counts, including an empty JSON list.
     */
    @Override
    public boolean isCacheAnswer(Context context) {
        return TKDBUtil.getUserAnswers(context, paperId,questionId) != null;
    }

    /**
     * Stores the chosen options as a JSON list of option texts; index [1] with options [对, 错]
     * becomes ["错"]. With no answer, the stored record is deleted instead. Indices outside
     * answerList are skipped. An empty or null option is stored as an empty string, while
     * getUserAnswer leaves such options out.
     */
    @Override
    public void cacheAnswer(Context context) {
        if (userAnswerList != null && userAnswerList.size() > 0) {
            ArrayList<String> uas = new ArrayList<String>();
            if (userAnswerList != null && userAnswerList.size() > 0) {
                for (Integer index : userAnswerList) {
                    if (answerList != null) {
                        if (index >= 0 && index < answerList.size()) {
                            String item = answerList.get(index);
                            if (item == null || TextUtils.isEmpty(item)) {
                                item = "";
                            }
                            uas.add(item);
                        }
                    }
                }
            }
            Gson gson = new Gson();
            String userAnswerString;
            try {
                userAnswerString = gson.toJson(uas);
                // Falls back to an empty JSON list if Gson returns null or throws, so a string is
                // always pushed.
                if (userAnswerString == null) {
                    userAnswerString = "[]";
                }
            } catch (Exception e) {
                e.printStackTrace();
                userAnswerString = "[]";
            }
            uas.clear();
            TKDBUtil.pushUserAnswer(context, paperId,questionId, userAnswerString);
        } else {
            TKDBUtil.deleteUserAnswers(context,paperId, questionId);
        }
    }

    /**
     * Builds the same JSON list of option texts as cacheAnswer but stores nothing. With no answer
     * it returns "[]" rather than null.
     */
    @Override
    public String getUserAnswer() {
        ArrayList<String> uas = new ArrayList<String>();
        if (userAnswerList != null && userAnswerList.size() > 0) {
            for (Integer index : userAnswerList) {
                if (answerList != null) {
                    if (index >= 0 && index < answerList.size()) {
                        String item = answerList.get(index);
                        if (item != null && !TextUtils.isEmpty(item)) {
                            uas.add(item);
                        }
                    }
                }
            }
        }
        Gson gson = new Gson();
        String userAnswerString;
        try {
            userAnswerString = gson.toJson(uas);
            if (userAnswerString == null) {
                userAnswerString = "[]";
            }
        } catch (Exception e) {
            e.printStackTrace();
            userAnswerString = "[]";
        }
        uas.clear();
        return userAnswerString;
    }

    @Override
    public boolean isUserAnswered() {
        // A picture attachment counts as an answer, so a question with pictures and no chosen
        // option still reports true.
        return (userAnswerList != null && userAnswerList.size() > 0) || (pictures != null && pictures.size() > 0);
    }

    /**
     * Does nothing; day and night styling goes through setExamState and setResolutionState.
     */
    @Override
    public void setWatchMode(boolean isDayMode) {

    }

    /**
     * Does nothing when parent is null. The popup is built on the first call, sized to parent's
     * measured width and height at that moment, and reused afterwards, so later size changes of
     * parent are not applied to it.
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
                // The popup's background is a ColorDrawable of colour 0, which is fully
                // transparent.
                draftWindow.setBackgroundDrawable(new ColorDrawable(0));
                // One listener serves all four toolbar buttons and picks the action by the clicked
                // view's id.
                View.OnClickListener draftClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View clickView) {
                        int clickId = clickView.getId();
                        if (clickId == R.id.tk_draftbar_close_btn) {    //关闭
                            if (draftWindow.isShowing()) {
                                draftWindow.dismiss();
                            }
                        } else if (clickId == R.id.tk_draftbar_clean_btn) { //清空
                            draftView.cleanContent();
                        } else if (clickId == R.id.tk_draftbar_undo_btn) {  //撤销
                            draftView.undo();
                        } else if (clickId == R.id.tk_draftbar_redo_btn) {  //重做
                            draftView.redo();
                        }
                    }
                };
                draftWindowCloseButton.setOnClickListener(draftClickListener);
                draftWindowCleanButton.setOnClickListener(draftClickListener);
                draftWindowUndoButton.setOnClickListener(draftClickListener);
                draftWindowRedoButton.setOnClickListener(draftClickListener);
            }
            // Icons are restyled only when state differs from the last one applied, and draftState
            // of -1 forces the first styling. State 1 gets the night icons; any other value gets
            // the day icons. This state is separate from mState.
            if (draftState == -1 || draftState != state) {  //更改状态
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
            // Shown on every call, including when the popup already exists.
            draftWindow.showAtLocation(parent, gravity, x, y);  //显示草稿纸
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
        // Reports false before the popup has ever been created.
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
     * Resizes every UbbView under examView. If examView is not built yet, only the size is
     * recorded, and initExamView then keeps it instead of the default.
     */
    @Override
    public void setExamTextSize(float textsize) {
        if (mFontSize != textsize) {
            mFontSize = textsize;
            setFontSize(examView, mFontSize);
        }
    }

    @Override
    public void setExamState(Context context, int state) {
        // Restyles only on change. mState is shared with setResolutionState, so after that records
        // a state, this does nothing for that same state.
        if (mState != state) {
            mState = state;
            // examView may still be null here. The overload then does nothing, and the recorded
            // mState is applied when getExamView binds content.
            setExamState(context, examView, state);
        }
    }

    /**
     * When resolutionView exists the size is always applied, even if it is unchanged. Before that,
     * a new size is only recorded for later binding.
     */
    @Override
    public void setResolutionTextSize(float textsize) {
        if (mFontSize != textsize || resolutionView != null) {
            mFontSize = textsize;
            setFontSize(resolutionView, mFontSize);
        }
    }

    @Override
    public void setResolutionState(Context context, int state) {
        // Same rule as setResolutionTextSize: it restyles whenever the view exists. mState is
        // shared, so this also changes the state the practice view compares against.
        if (mState != state || resolutionView != null) {
            mState = state;
            setResolutionStateStyle(context, resolutionView, mState);
        }
    }

    /**
     * Codes: 3 means no correct answer is defined, 2 means no user answer, 1 means the first user
     * index matches the first correct index, and 0 otherwise. Only the first entry of each list is
     * compared; user [1] with correct [0] gives 0.
     */
    @Override
    public int getAnswerState() {
        if (correctAnswerList != null && correctAnswerList.size() > 0) {
            if (userAnswerList != null && userAnswerList.size() > 0) {
                if (userAnswerList.get(0) == correctAnswerList.get(0)) { //作对
                    return 1;
                } else {  //作错
                    return 0;
                }
            } else {    //未作答
                return 2;
            }
        } else {    //无需作答
            return 3;
        }
    }

    /**
     * 是否收藏练习
     *
     * @param context
     * @return
     */
    @Override
    public boolean isCollectExam(Context context) {
        // Collection lookups and deletions are keyed by questionId alone, not by paperId.
        return TKDBUtil.isExamCollect(context, questionId);
    }

    /**
     * 收藏练习
     *
     * @param context
     */
    @Override
    public void collectExam(Context context) {
        // Correct indices are stored as decimal strings next to the option texts, so [0] becomes
        // ["0"].
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertExamCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints,imageFolderPath);
    }

    /**
     * 取消收藏练习
     *
     * @param context
     * @return
     */
    @Override
    public boolean cancelCollectExam(Context context) {
        return TKDBUtil.deleteExamCollect(context, questionId);
    }

    /**
     * 判断是否收藏解析
     *
     * @param context
     * @return boolean
     */
    @Override
    public boolean isCollectResolution(Context context) {
        return TKDBUtil.isResolutionCollect(context, questionId);
    }

    /**
     * 判断试题是否被收藏为典型错题
     *
     * @param context
     * @return
     */
    @Override
    public boolean isCollectError(Context context) {
        return TKDBUtil.isErrorCollect(context, questionId);
    }

    /**
     * 收藏典型错题
     *
     * @param context
     */
    @Override
    public void collectError(Context context) {
        // Same record shape as collectExam, written to the error collection instead.
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints,imageFolderPath);
    }

    /**
     * 取消收藏典型错题
     *
     * @param context
     */
    @Override
    public boolean cancelCollectError(Context context) {
        return TKDBUtil.deleteErrorCollect(context, questionId);
    }

    /**
     * 收藏解析
     *
     * @param context
     */
    @Override
    public void collectResolution(Context context) {
        // Same record shape again, written to the resolution collection.
        ArrayList<String> iCorrectAnswers = new ArrayList<>();
        if (correctAnswerList != null) {
            for (Integer iAnswerIndex : correctAnswerList) {
                iCorrectAnswers.add(String.valueOf(iAnswerIndex));
            }
        }
        TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId, type, questionIndex, num, sum, topic, explanation, difficulty, comment, isComplex, complexTopic, answerList, iCorrectAnswers, examPoints,imageFolderPath);
    }

    /**
     * 取消收藏解析
     *
     * @param context
     * @return boolean
     */
    @Override
    public boolean cancelCollectResolution(Context context) {
        return TKDBUtil.deleteResolutionCollect(context, questionId);
    }

    //递归调用设置字体大小
    private void setFontSize(ViewGroup contentView, float textsize) {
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

    //重置样式
    private void setExamState(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeExamAnswerStyleByState(examListLayout, state);    //设置答案试图样式
            if (state == 1) {   //夜间状态
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                //装作分隔线
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(examView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                //装作分隔线
                if (examDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    //重置样式
    private void setResolutionStateStyle(Context context, ViewGroup contentView, int state) {
        if (contentView != null) {
            setColorByState(context, contentView, state);
            changeResolutionAnswerStyleByState(resolutionListLayout, state);    //设置答案试图样式
            if (state == 1) {   //夜间状态
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_night_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
                //装作分隔线
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg_night);
                }
            } else {
                TKCommonUtil.resetBackgroundColor(resolutionView, context.getResources().getColor(R.color.tk_day_bg_color));
                TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider1, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider2, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                TKCommonUtil.resetBackgroundColor(resolutionDivider3, context.getResources().getColor(R.color.tk_indexbar_divideline_color));
                //装作分隔线
                if (resolutionDragView != null) {
                    TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg);
                }
            }
        }
    }

    /**
     * 改计点击答案试图样式
     *
     * @param answerContrain
     */
    private void changeExamAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            if (userAnswerList.size() > 0) {    //选中答案
                int userAnswerIndex = userAnswerList.get(0);
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (i == userAnswerIndex) {
                        if (mState == 0) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_selected_night);
                        }
                    } else {
                        if (state == 0) {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
            } else {    //未选中答案
                for (int i = 0; i < answerContrain.getChildCount(); i++) {
                    if (state == 0) {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(answerContrain.getChildAt(i), R.drawable.tk_radio_unselected_night);
                    }
                }
            }
        }
    }

    /**
     * 改计点击答案试图样式
     *
     * @param answerContrain
     */
    private void changeResolutionAnswerStyleByState(ListLinearlayout answerContrain, int state) {
        if (answerContrain != null) {
            int answerState = getAnswerState();
            for (int i = 0; i < answerContrain.getChildCount(); i++) {
                View itemView = answerContrain.getChildAt(i);
                switch (answerState) {
                    case 0:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {   //正确答案
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right_night);
                            }
                        } else if (userAnswerList != null && userAnswerList.contains(i)) {  //错误答案
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_wrong);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_wrong_night);
                            }
                        } else {    //未选中
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        if (correctAnswerList != null && correctAnswerList.contains(i)) {   //正确答案
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_right_night);
                            }
                        } else {    //未选中
                            if (state == 0) {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                            }
                        }
                        break;
                    default:
                        if (state == 0) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                        }
                        break;
                }
            }

        }
    }

    /**
     * UbbView is checked before TextView, so a UbbView gets setFontColor even if it is also a
     * TextView. Other view types are left unchanged. The parameter named Color hides
     * android.graphics.Color inside this method.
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
     * The current-number view keeps its own colour in both modes. Every other leaf gets the night
     * colour for state 1 and the day colour otherwise.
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
     * Java picks the overload from the static type: groups recurse here and leaves go to the View
     * overload. The group itself is never coloured. viewGroup must not be null, and both callers
     * check that first.
     */
    private void setColorByState(Context context, ViewGroup viewGroup, int state) {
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

    /**
     * 获取当前题目在页面题型标题下的位置下标
     *
     * @return
     */
    @Override
    public int getIndex() {
        return questionIndex;
    }

    /**
     * Only the field changes; the number text in an already bound view stays as it was, because
     * content is bound once.
     */
    @Override
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * 获取题目在整张试卷中的索引位置
     *
     * @return
     */
    @Override
    public int getNum() {
        return num;
    }

    @Override
    public int getSum() {
        return sum;
    }

    /**
     * getIndex and getQuestionIndex both read this field.
     */
    @Override
    public void setIndex(int index) {
        this.questionIndex = index;
    }

    @Override
    public void setSum(int sum) {
        this.sum = sum;
    }

    /**
     * 添加图片素材
     *
     * @param picture
     */
    @Override
    public boolean addPicture(TKPictureInQuestionModel picture) {
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        // A picture needs a non-empty path and uuid, and one with the same pair is added only
        // once; a copy is stored, not the caller's object. Only an added picture returns true.
        if (picture != null && picture.getPath() != null && !TextUtils.isEmpty(picture.getPath()) && picture.getUuid() != null && !TextUtils.isEmpty(picture.getUuid())) {
            boolean isExist = false;
            for (TKPictureInQuestionModel model : pictures) {
                // A stored entry with a null path or uuid never counts as a match.
                if (model != null && model.getPath() != null && model.getUuid() != null && model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                pictures.add(new TKPictureInQuestionModel(picture.getPath(), picture.getUuid()));
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 移除图片素材
     *
     * @param picture
     */
    @Override
    public boolean removePicture(TKPictureInQuestionModel picture) {
        // Searches from the end and removes only the first match it finds, returning true. Since
        // addPicture never stores a duplicate path and uuid pair, at most one entry can match.
        if (pictures == null) {
            pictures = new ArrayList<>();
        }
        if (picture != null && picture.getPath() != null && !TextUtils.isEmpty(picture.getPath()) && picture.getUuid() != null && !TextUtils.isEmpty(picture.getUuid()) && pictures.size() != 0) {
            for (int lastIndex = pictures.size() - 1; lastIndex >= 0; lastIndex--) {
                TKPictureInQuestionModel model = pictures.get(lastIndex);
                if (model != null && model.getPath() != null && !TextUtils.isEmpty(model.getPath()) && model.getUuid() != null && !TextUtils.isEmpty(model.getUuid()) && model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
                    pictures.remove(lastIndex);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 判断题答案选项点击事件监听器
     */
    private class JudgeItemClickListener implements ListLinearlayout.OnItemClickListener {
        private Context mContext;

        public JudgeItemClickListener(Context context) {
            mContext = context;
        }

        @Override
        public void onclick(ViewGroup parentview, View clickView, int position) {
            // position is boxed for contains, so the check compares by value against the stored
            // indices.
            if (!userAnswerList.contains(position)) {
                int childCount = parentview.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View itemView = parentview.getChildAt(i);
                    if (position == i) {    //选中答案styles
                        if (mState == 0) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected_night);
                        }
                    } else {    //其他取消选中状态
                        if (mState == 0) {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
                        }
                    }
                }
                // Clear-then-add keeps at most one entry, the only one getAnswerState and
                // changeExamAnswerStyleByState look at.
                userAnswerList.clear();
                userAnswerList.add(position);
                mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
            }
        }
    }

    /**
     * Drags the spacer (mChangeView) between the material panel and the question. On DOWN the
     * spacer's weight is replaced by its current pixel height, and deviation records how far below
     * its bottom the finger landed. On MOVE the height follows the finger minus that offset,
     * limited to 0 up to panel height minus bar height.
     */
    private class ComplexTouchListener implements View.OnTouchListener {
        /**
         * Holds -1 until the first DOWN event sets the finger offset.
         */
        private int deviation = -1;
        private MeasureLinearLayout mainContrain, moveBar;
        private View mChangeView;

        public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
            mainContrain = contrain;
            moveBar = bar;
            mChangeView = changeView;
        }

        @Override
        public boolean onTouch(View touchView, MotionEvent event) {
            // The y value is relative to the touched view, which is the panel passed as
            // mainContrain, so it can be compared directly with the spacer height.
            int moveY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int mChangeViewHeight = mChangeView.getHeight();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView.getLayoutParams();
                    params.height = mChangeViewHeight;
                    // Setting weight to 0 makes the LinearLayout honour the fixed pixel height
                    // instead of sharing space by weight.
                    params.weight = 0;
                    deviation = moveY - mChangeViewHeight;
                    mChangeView.setLayoutParams(params);
                    break;
                case MotionEvent.ACTION_MOVE:
                    int contrainHeight = mainContrain.getViewHeight();
                    int moveBarHeight = moveBar.getViewHeight();
                    int maxMoveHeight = contrainHeight - moveBarHeight;
                    int minMoveHeight = 0;
                    // Example: spacer 300 and touch at 320 gives deviation 20. Moving to 420 gives
                    // 400, but with a panel of 500 and a bar of 150 the limit is 350, so the
                    // spacer becomes 350.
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
                default:
                    break;
            }
            // Returning true on DOWN makes the view keep sending the following MOVE events of the
            // same gesture to this listener.
            return true;
        }
    }
}
