/*
 * Models one single-choice exam question and builds two Android views for it: an answering view
 * where the user taps one option, and a resolution view that shows the correct answer, the user's
 * answer coloured by correctness, difficulty, exam points, explanation and comment. The user's
 * choice is kept as indices into the option list in userAnswerList, which is filled by the
 * constructor, by getCacheAnswer from TKDBUtil, and by the option tap listener. cacheAnswer and
 * getUserAnswer turn those indices into letters from TKConstant.Letter.RADIO_OPTIONS_LIST and
 * serialize them with Gson as a JSON string array. Each view is inflated on its first get call and
 * filled once behind a flag; later font-size and day/night changes walk the view tree again. A
 * draft popup, collect/cancel calls into TKDBUtil and a picture list complete the
 * TKQuestionInterface contract.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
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
import com.aldevik.tikulibrary.tiku.adapter.TKSinpleChoiceAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKSinpleChoiceResolutionAdapter;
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

public class TKSinpleChoice implements TKQuestionInterface {
	
	/**
	 * Question-kind code returned by getType and passed to every TKDBUtil collect insert.
	 */
	private final int type = 1;
	
	private String paperName = null;
	private String paperId = null;
	private String questionId = null;
	/**
	 * Returned by both getQuestionIndex and getIndex; num, not this field, is what the index text
	 * view shows.
	 */
	private int questionIndex = 0;
	private int num = 0;
	private int sum = 0;
	private boolean isComplex = false;
	private String topic = null;
	/**
	 * Option texts; a position in this list is the option index used by userAnswerList,
	 * correctAnswerList and the adapters' child positions.
	 */
	private ArrayList<String> answerList = null;
	private ArrayList<Integer> correctAnswerList = null;
	/**
	 * Created here and never replaced, so the adapters and the tap listener can share this one
	 * list. An empty list means no answer has been chosen.
	 */
	private ArrayList<Integer> userAnswerList = new ArrayList<Integer>();
	private String explanation = null;
	private String difficulty = null;
	private String comment = null;
	private ArrayList<String> examPoints = null;
	private String complexTopic = null;
	private String imageFolderPath = null;
	/**
	 * Controls two things: whether the constructor loads a stored answer, and whether the
	 * resolution view shows the user-answer and answer-state rows.
	 */
	private boolean isLoadUserData = false;
	
	/**
	 * Set once getExamView has filled the exam view, so later calls return the same view without
	 * rebinding.
	 */
	private boolean isExamSetContent = false;
	private ViewGroup examView = null;
	private TextView examTitleTextView = null;
	private TextView examIndexTextView = null;
	private TextView examSumTextView = null;
	private View examIndexBarDividelineView = null;
	private UbbView examComplexTopicView = null;
	private UbbView examTopicView = null;
	private ListLinearlayout examListLayout = null;
	private UbbView examPointsHiniUbbView = null;
	private UbbView examPointsUbbView = null;
	
	private MeasureLinearLayout examComplexContentView = null;
	private MeasureLinearLayout examDragView = null;
	private View examChangeView = null;
	
	/**
	 * Shared day/night state for both views and the tap listener: 1 selects night resources, any
	 * other value selects day resources.
	 */
	private int mState = 0;
	/**
	 * Shared by both views; 0 means unset, and the init methods replace it with the
	 * tk_low_font_size dimension only in that case.
	 */
	private float mFontSize = 0;
	
	private boolean isResolutionSetContent = false;
	private ViewGroup resolutionView = null;
	private TextView resolutionTitleTextView = null;
	private TextView resolutionIndexTextView = null;
	private TextView resolutionSumTextView = null;
	private View resolutionIndexBarDividelineView = null;
	private View resolutionDivider1 = null;
	private View resolutionDivider2 = null;
	private View resolutionDivider3 = null;
	private UbbView resolutionComplexTopicView = null;
	private UbbView resolutionTopicView = null;
	private ListLinearlayout resolutionListLayout = null;
	private UbbView resolutionCorrectAnswerHiniView = null;
	private UbbView resolutionCorrectAnswerView = null;
	private UbbView resolutionUserAnswerHiniView = null;
	private UbbView resolutionUserAnswerView = null;
	private UbbView resolutionUserAnswerStateView = null;
	private UbbView difficultyHiniUbbView = null;
	private UbbView difficultyUbbView = null;
	private UbbView resolutionHiniUbbView = null;
	private UbbView resolutionUbbView = null;
	private UbbView commentHiniUbbView = null;
	private UbbView commentUbbView = null;
	
	private MeasureLinearLayout resolutionComplexContentView = null;
	private MeasureLinearLayout resolutionDragView = null;
	private View resolutionChangeView = null;
	
	private View draftWindowView = null;
	private View draftToolbar = null;
	private Button draftWindowCloseButton = null;
	private Button draftWindowCleanButton = null;
	private Button draftWindowUndoButton = null;
	private Button draftWindowRedoButton = null;
	private TKDraftView draftView = null;
	private PopupWindow draftWindow = null;
	/**
	 * -1 means the draft toolbar has never been styled, which forces the first showDraftWindow
	 * call to apply colours.
	 */
	private int draftState = -1;
	
	/**
	 * Created lazily by addPicture/removePicture; a non-empty list alone makes isUserAnswered
	 * return true.
	 */
	private ArrayList<TKPictureInQuestionModel> pictures = null;
	
	private SinpleItemClickListener mSinpleItemClickListener = null;
	
	/**
	 * Stores the question data and copies only the usable entries of userAnswers into the internal
	 * list, then may merge in a stored answer.
	 */
	public TKSinpleChoice(Context context, String paperName,
			String paperId, String questionId, int questionIndex, int questionNum, int questionSum,
			String topic, ArrayList<String> answers,
			ArrayList<Integer> userAnswers,
			ArrayList<Integer> correctAnswers, String explanation,
			String difficulty, String comment, ArrayList<String> examPoints, boolean isComplex,
			String complexTopic, String imageFolderPath, boolean isLoadUserData) {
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
		// Filters the given answers: negatives are skipped, indices at or past the option count or
		// the letter table size are dropped, and duplicates are kept once. Example: with four
		// options, [1, -1, 1, 7] becomes [1].
		if (userAnswers != null && userAnswers.size() > 0) {
			userAnswerList.clear();
			for (int uIndex = 0; uIndex < userAnswers.size(); uIndex++) {
				int ui = userAnswers.get(uIndex);
				if (ui < 0)
					continue;
				boolean haveUserAnswer = false;
				if (answers != null && ui < answers.size()) {
					haveUserAnswer = true;
				}
				if (haveUserAnswer && ui < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
					if (!userAnswerList.contains(ui)) {
						userAnswerList.add(ui);
					}
				}
			}
		}
		// getCacheAnswer only fills userAnswerList when it is still empty after the filtering
		// above, so answers passed in win over the stored ones.
		if (isLoadUserData) {
			getCacheAnswer(context);
		}
	}
	
	/**
	 * Inflates the exam layout; the complex variant also wires a drag handle that resizes the area
	 * showing the shared complex topic.
	 */
	private void initExamView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The font size comes from resources only if setExamTextSize has not already set a value
		// before the first inflate.
		if (mFontSize == 0) {
			mFontSize = context.getResources().getDimension(
					R.dimen.tk_low_font_size);
		}
		if (!isComplex) {
			examView = (ViewGroup) mInflater.inflate(
					R.layout.tk_item_sinplechoice_common_layout,
					null);
		}else{
			examView = (ViewGroup) mInflater.inflate(
					R.layout.tk_item_sinplechoice_complex_layout,
					null);
			examComplexContentView = (MeasureLinearLayout) examView
					.findViewById(R.id.tk_content_view);
			examDragView = (MeasureLinearLayout) examView
					.findViewById(R.id.tk_drag_view);
			examChangeView = examView
					.findViewById(R.id.tk_change_view);
			// The listener receives touches on the content container and changes the height of the
			// change view inside it (see ComplexTouchListener).
			examComplexContentView
					.setOnTouchListener(new ComplexTouchListener(
							examComplexContentView, examDragView, examChangeView));
		}
	}
	
	/**
	 * Same as initExamView but for the resolution layouts, using their own container, drag and
	 * change view ids.
	 */
	private void initResolutionView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mFontSize == 0) {
			mFontSize = context.getResources().getDimension(
					R.dimen.tk_low_font_size);
		}
		if (!isComplex) {
			resolutionView = (ViewGroup) mInflater.inflate(
					R.layout.tk_item_sinplechoice_resolution_commom_layout,
					null);
		}else{
			resolutionView = (ViewGroup) mInflater.inflate(
					R.layout.tk_item_sinplechoice_resolution_complex_layout,
					null);
			resolutionComplexContentView = (MeasureLinearLayout) resolutionView
					.findViewById(R.id.tk_resolution_content_view);
			resolutionDragView = (MeasureLinearLayout) resolutionView
					.findViewById(R.id.tk_resolution_drag_view);
			resolutionChangeView = resolutionView
					.findViewById(R.id.tk_resolution_change_view);
			resolutionComplexContentView
					.setOnTouchListener(new ComplexTouchListener(
							resolutionComplexContentView, resolutionDragView, resolutionChangeView));
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public View getExamView(Context context) {
		// The view is inflated lazily, so the isComplex value fixed at construction decides which
		// layout is used.
		if (examView == null) {
			initExamView(context);
		}
		// Content is bound only once; later calls return the already filled view, so data changes
		// after the first call are not redrawn here.
		if (!isExamSetContent) {
			// The listener is created before the adapter is bound because the option list uses it
			// for taps.
			mSinpleItemClickListener = new SinpleItemClickListener(context);
			
			examIndexBarDividelineView = examView
					.findViewById(R.id.tk_index_bar_dividerline_view);
			examTitleTextView = (TextView) examView
					.findViewById(R.id.tk_paper_name_textview);
			examIndexTextView = (TextView) examView
					.findViewById(R.id.tk_index_textview);
			examSumTextView = (TextView) examView
					.findViewById(R.id.tk_sum_textview);
			
			if (paperName != null)
				examTitleTextView.setText(paperName);
			// num and sum are written only now; setNum or setSum called after this point do not
			// update the shown text.
			examIndexTextView.setText(num + "");
			examSumTextView.setText("/" + sum);
			
			if(isComplex){
				examComplexTopicView = (UbbView) examView
						.findViewById(R.id.tk_complex_topic_view);
				if (complexTopic != null) {
					UbbImageGetter complexTopicImageGetter = new UbbImageGetter(
							context, complexTopic, examComplexTopicView, imageFolderPath);
					examComplexTopicView.setFontSize(mFontSize);
					examComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
				}else{
					examComplexTopicView.setVisibility(View.GONE);
				}
			}
			
			examTopicView = (UbbView) examView
					.findViewById(R.id.tk_topic_view);
			
			if (topic != null) {
				UbbImageGetter topicImageGetter = new UbbImageGetter(context,
						topic, examTopicView, imageFolderPath);
				examTopicView.setFontSize(mFontSize);
				examTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
			}else{
				examTopicView.setVisibility(View.GONE);
			}
			// With no options the list layout is never looked up, so examListLayout stays null and
			// changeExamAnswerStyleByState then does nothing.
			if (answerList != null && answerList.size() > 0) {
				examListLayout = (ListLinearlayout) examView
						.findViewById(R.id.tk_answer_contrain);
				
				examListLayout.setAdapter(new TKSinpleChoiceAdapter(context,
						mFontSize, answerList, userAnswerList, imageFolderPath));
				examListLayout.setOnItemClickListener(mSinpleItemClickListener);
			}
			
			// Font size and state styling run after every view is bound, because both walk the
			// whole view tree.
			setFontSize(examView, mFontSize);
			setExamStateStyle(context, examView, mState);
			
			isExamSetContent = true;
		}
		
		return examView;
	}

	@Override
	public void releaseExamView() {
	}

	@Override
	@SuppressLint("NewApi")
	public View getResolutionView(Context context) {
		// Mirrors getExamView: inflate on first use, then bind content once behind
		// isResolutionSetContent.
		if (resolutionView == null) {
			initResolutionView(context);
		}
		if (!isResolutionSetContent) {
			resolutionIndexBarDividelineView = resolutionView
					.findViewById(R.id.tk_index_bar_dividerline_view);
			resolutionTitleTextView = (TextView) resolutionView
					.findViewById(R.id.tk_paper_name_textview);
			resolutionIndexTextView = (TextView) resolutionView
					.findViewById(R.id.tk_index_textview);
			resolutionSumTextView = (TextView) resolutionView
					.findViewById(R.id.tk_sum_textview);
			if (paperName != null)
				resolutionTitleTextView.setText(paperName);
			resolutionIndexTextView.setText(num + "");
			resolutionSumTextView.setText("/" + sum);
			
			if(isComplex){
				resolutionComplexTopicView = (UbbView) resolutionView
						.findViewById(R.id.tk_resolution_complex_topic_view);
				if (complexTopic != null) {
					UbbImageGetter complexTopicImageGetter = new UbbImageGetter(
							context, complexTopic, resolutionComplexTopicView, imageFolderPath);
					resolutionComplexTopicView.setFontSize(mFontSize);
					resolutionComplexTopicView.setText(UbbHtml.fromHtml(complexTopic, complexTopicImageGetter, null));
				}else{
					resolutionComplexTopicView.setVisibility(View.GONE);
				}
			}
			
			resolutionDivider1 = resolutionView.findViewById(R.id.tk_resolution_divideline_view1);
			resolutionDivider2 = resolutionView.findViewById(R.id.tk_resolution_divideline_view2);
			resolutionDivider3 = resolutionView.findViewById(R.id.tk_resolution_divideline_view3);
			
			resolutionTopicView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_topic_view);
			
			if (topic != null) {
				UbbImageGetter topicImageGetter = new UbbImageGetter(context,
						topic, resolutionTopicView, imageFolderPath);
				resolutionTopicView.setFontSize(mFontSize);
				resolutionTopicView.setText(UbbHtml.fromHtml(topic, topicImageGetter, null));
			}else{
				resolutionTopicView.setVisibility(View.GONE);
			}
			
			if (answerList != null && answerList.size() > 0) {
				resolutionListLayout = (ListLinearlayout) resolutionView
						.findViewById(R.id.tk_resolution_answer_contrain);
				
				// The adapter receives the answer state computed at bind time, together with the
				// same userAnswerList instance.
				resolutionListLayout.setAdapter(new TKSinpleChoiceResolutionAdapter(
						context, mFontSize, answerList, userAnswerList, correctAnswerList, getAnswerState(), imageFolderPath));
			}
			
			resolutionCorrectAnswerHiniView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_correct_answer_hini_view);
			resolutionCorrectAnswerView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_correct_answer_view);
			resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
			resolutionCorrectAnswerView.setFontSize(mFontSize);
			
			// Builds the correct-answer letters joined by a full-width comma, skipping indices
			// outside the letter table. Example: [0, 2] gives the first and third letters with "，"
			// between them.
			if (correctAnswerList != null && correctAnswerList.size() > 0) {
				StringBuilder answerSb = new StringBuilder();
				for (int i = 0; i < correctAnswerList.size(); i++) {
					int letterIndex = correctAnswerList.get(i);
					if(letterIndex < 0 || letterIndex >= TKConstant.Letter.RADIO_OPTIONS_LIST.size())
						continue;
					if(i == correctAnswerList.size() - 1){
						answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex));
					}else{
						answerSb.append(TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex) + "，");
					}
				}
				resolutionCorrectAnswerView.setText(answerSb.toString());
			}else{
				resolutionCorrectAnswerView.setText(context.getResources().getString(
						R.string.tk_have_not_correct_answer_hini));
			}
			
			resolutionUserAnswerView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_user_answer_view);
			resolutionUserAnswerHiniView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_user_answer_hini_view);
			resolutionUserAnswerView.setFontSize(mFontSize);
			resolutionUserAnswerHiniView.setFontSize(mFontSize);
			// The user-answer row is shown only when user data was loaded; otherwise both it and
			// its label are hidden.
			if (isLoadUserData) {
				resolutionUserAnswerView.setVisibility(View.VISIBLE);
				resolutionUserAnswerHiniView.setVisibility(View.VISIBLE);
				
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				if(userAnswerList != null && userAnswerList.size() > 0){
					// Each chosen letter gets its own colour span: green when correctAnswerList
					// contains the index, red otherwise. An index with no letter shows the
					// tk_answer_useless string in red.
					for (int i = 0; i < userAnswerList.size(); i++) {
						int letterIndex = userAnswerList.get(i);
						boolean isRight = false;
						if(correctAnswerList != null && correctAnswerList.contains(letterIndex)){
							isRight = true;
						}
						String ic = null;
						if (letterIndex >= 0 && letterIndex < TKConstant.Letter.RADIO_OPTIONS_LIST.size()) {
							ic = TKConstant.Letter.RADIO_OPTIONS_LIST.get(letterIndex);
						}
						if(ic == null || TextUtils.isEmpty(ic)){
							int start = ssb.length();
							ssb.append(context.getResources().getString(
									R.string.tk_answer_useless));
							int end = ssb.length();
							ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
							ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}else{
							int start = ssb.length();
							ssb.append(ic);
							int end = ssb.length();
							ForegroundColorSpan fcs = null;
							if(isRight){
								fcs = new ForegroundColorSpan(Color.GREEN);
							}else{
								fcs = new ForegroundColorSpan(Color.RED);
							}
							ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// The separator is appended after the span ends, so because the span is
						// exclusive at both ends, it keeps the default text colour.
						if(i != userAnswerList.size() - 1){
							ssb.append("，");
						}
					}
				}else{
					// With no chosen option, the tk_user_no_answer_hini string is shown in red.
					int start = ssb.length();
					ssb.append(context.getResources().getString(
							R.string.tk_user_no_answer_hini));
					int end = ssb.length();
					ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
					ssb.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				resolutionUserAnswerView.setText(ssb);
			}else{
				resolutionUserAnswerView.setVisibility(View.GONE);
				resolutionUserAnswerHiniView.setVisibility(View.GONE);
			}
			
			resolutionUserAnswerStateView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_user_answer_state_view);
			resolutionUserAnswerStateView.setFontSize(mFontSize);
			if (isLoadUserData) {
				resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
				// States 0 (wrong) and 2 (not answered) both show the wrong-answer text; 3 and any
				// other value show the no-answer-needed text.
				switch (getAnswerState()) {
				case 0:
					resolutionUserAnswerStateView.setText(context.getResources().getString(
							R.string.tk_user_answer_wrong_hini));
					break;
				case 1:
					resolutionUserAnswerStateView.setText(context.getResources().getString(
							R.string.tk_user_answer_right_hini));
					break;
				case 2:
					resolutionUserAnswerStateView.setText(context.getResources().getString(
							R.string.tk_user_answer_wrong_hini));
					break;
				case 3:
					resolutionUserAnswerStateView.setText(context.getResources().getString(
							R.string.tk_user_neednt_answer_hini));
					break;
				default:
					resolutionUserAnswerStateView.setText(context.getResources().getString(
							R.string.tk_user_neednt_answer_hini));
					break;
				}
			}else{
				resolutionUserAnswerStateView.setVisibility(View.GONE);
			}
			
			difficultyHiniUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_difficulty_hini_view);
			difficultyHiniUbbView.setFontSize(mFontSize);
			difficultyUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_difficulty_view);
			
			difficultyUbbView.setFontSize(mFontSize);
			// Difficulty, exam points, explanation and comment each show their own placeholder
			// string when missing or empty.
			if (difficulty != null && !TextUtils.isEmpty(difficulty)) {
				UbbImageGetter difficultyImageGetter = new UbbImageGetter(
						context, difficulty, difficultyUbbView, imageFolderPath);
				difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, difficultyImageGetter, null));
			}else{
				difficultyUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_difficulty_hini));
			}
			
			examPointsHiniUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_hini_view);
			examPointsHiniUbbView.setFontSize(mFontSize);
			examPointsUbbView = (UbbView) resolutionView.findViewById(R.id.tk_exam_points_view);
			examPointsUbbView.setFontSize(mFontSize);
			// Joins the exam points with a single space before rendering them as UBB, e.g. ["a",
			// "b"] becomes "a b".
			if (examPoints != null && examPoints.size() > 0) {
				StringBuilder pointsSb = new StringBuilder();
				for (int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
					if(examPoints.size() == 1){
						pointsSb.append(examPoints.get(pointIndex));
						break;
					}else if(pointIndex == examPoints.size() - 1){
						pointsSb.append(examPoints.get(pointIndex));
					}else{
						pointsSb.append(examPoints.get(pointIndex) + " ");
					}
				}
				UbbImageGetter examPointsImageGetter = new UbbImageGetter(context, pointsSb.toString(), 
						examPointsUbbView, imageFolderPath);
				examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), examPointsImageGetter, null));
			}else{
				examPointsUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_exam_points_hini));
			}
			
			resolutionHiniUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_hini_view);
			resolutionHiniUbbView.setFontSize(mFontSize);
			resolutionUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_view);
			resolutionUbbView.setFontSize(mFontSize);
			
			if (explanation != null && !TextUtils.isEmpty(explanation)) {
				UbbImageGetter resolutionImageGetter = new UbbImageGetter(
						context, explanation, resolutionUbbView, imageFolderPath);
				resolutionUbbView.setText(UbbHtml.fromHtml(explanation, resolutionImageGetter, null));
			}else{
				resolutionUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_resolution_hini));
			}
			
			commentHiniUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_comment_hini_view);
			commentHiniUbbView.setFontSize(mFontSize);
			commentUbbView = (UbbView) resolutionView
					.findViewById(R.id.tk_comment_view);
			commentUbbView.setFontSize(mFontSize);
			
			if (comment != null && !TextUtils.isEmpty(comment)) {
				UbbImageGetter commentImageGetter = new UbbImageGetter(context,
						comment, commentUbbView, imageFolderPath);
				commentUbbView.setText(UbbHtml.fromHtml(comment, commentImageGetter, null));
			}else{
				commentUbbView.setText(context.getResources().getString(R.string.tk_have_not_user_comment_hini));
			}
			
			// Styling runs last so that it reaches the option backgrounds and the divider views
			// found above.
			setResolutionStateStyle(context, resolutionView, mState);
			
			isResolutionSetContent = true;
		}
		
		return resolutionView;
	}

	@Override
	public void releaseResolutionView() {
	}
	
	/**
	 * Reads the stored JSON letter array for this paper and question, turns the letters back into
	 * option indices with indexOf, and returns the raw stored string.
	 */
	@Override
	public String getCacheAnswer(Context context) {
		String userAnswers = TKDBUtil.getUserAnswers(context, paperId, questionId);
		if(userAnswers != null){
			try{
				Gson gosn = new Gson();
				TypeToken<List<String>> typeToken = new TypeToken<List<String>>() {};
				Type type = typeToken.getType();
				List<String> cacheAnswer = gosn.fromJson(userAnswers, type);
				
				// A stored answer is only adopted when no answer came from the constructor.
				// Letters not found in the letter table are dropped; e.g. ["B"] becomes the index
				// of "B" in that table.
				if(userAnswerList != null && userAnswerList.size() == 0 && cacheAnswer != null && cacheAnswer.size() > 0){
					userAnswerList.clear();
					for(String answer : cacheAnswer){
						if(answer == null || TextUtils.isEmpty(answer))
							continue;
						int index = TKConstant.Letter.RADIO_OPTIONS_LIST.indexOf(answer);
						if(index >= 0){
							userAnswerList.add(index);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				if(userAnswerList != null)
					userAnswerList.clear();
			}
		}
		return userAnswers;
	}

	@Override
	public boolean isCacheAnswer(Context context) {
		// True for any stored row, including one holding "[]".
		String userAnswers = TKDBUtil.getUserAnswers(context, paperId, questionId);
		return userAnswers != null;
	}

	@Override
	public void cacheAnswer(Context context) {
		// An empty selection deletes the stored row instead of saving an empty array, so
		// isCacheAnswer then returns false.
		if(userAnswerList != null && userAnswerList.size() > 0){
			ArrayList<String> answerList = new ArrayList<String>();
			if(userAnswerList != null && userAnswerList.size() > 0){
				for (Integer index : userAnswerList) {
					if(index < 0 || index >= TKConstant.Letter.RADIO_OPTIONS_LIST.size()){
						continue;
					}
					String item = TKConstant.Letter.RADIO_OPTIONS_LIST.get(index);
					answerList.add(item);
				}
			}
			
			Gson gson = new Gson();
			String userAnswerString;
			try{
				// Gson output is stored as letters, e.g. index 2 becomes the third entry of the
				// letter table, inside a JSON array; "[]" is used if serialization fails.
				userAnswerString = gson.toJson(answerList);
				if(userAnswerString == null){
					userAnswerString = "[]";
				}
			}catch(Exception e){
				e.printStackTrace();
				userAnswerString = "[]";
			}
			answerList.clear();
			
			TKDBUtil.pushUserAnswer(context, paperId, questionId, userAnswerString);
		}else{
			TKDBUtil.deleteUserAnswers(context, paperId, questionId);
		}
	}
	
	@Override
	public String getUserAnswer() {
		ArrayList<String> answerList = new ArrayList<String>();
		if (userAnswerList != null && userAnswerList.size() > 0) {
			for (Integer index : userAnswerList) {
				if(index < 0 || index >= TKConstant.Letter.RADIO_OPTIONS_LIST.size()){
					continue;
				}
				String item = TKConstant.Letter.RADIO_OPTIONS_LIST.get(index);
				answerList.add(item);
			}
		}
		
		Gson gson = new Gson();
		String userAnswerString;
		try {
			userAnswerString = gson.toJson(answerList);
			if(userAnswerString == null){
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
		// An attached picture counts as answered even when no option is selected.
		if((userAnswerList != null && userAnswerList.size() > 0) || (pictures != null && pictures.size() > 0))
			return true;
		return false;
	}

	@Override
	public void setWatchMode(boolean isDayMode){}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void showDraftWindow(final Context context, int state,
			View parent, int gravity, int x, int y){
		// Nothing happens without a parent, because the popup is sized from it and anchored to it.
		if (parent != null) {
			// The popup and its buttons are built once and reused. Width and height come from the
			// parent's measured size at that first show and are not updated on later calls.
			if (draftWindow == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				draftWindowView = mInflater
						.inflate(R.layout.tk_draft_layout,
								null);
				draftToolbar = draftWindowView.findViewById(R.id.tk_draft_toolbar);
				draftWindowCloseButton = (Button) draftWindowView
						.findViewById(R.id.tk_draftbar_close_btn);
				draftWindowCleanButton = (Button) draftWindowView
						.findViewById(R.id.tk_draftbar_clean_btn);
				draftWindowUndoButton = (Button) draftWindowView
						.findViewById(R.id.tk_draftbar_undo_btn);
				draftWindowRedoButton = (Button) draftWindowView
						.findViewById(R.id.tk_draftbar_redo_btn);
				draftView = (TKDraftView) draftWindowView
						.findViewById(R.id.tk_draft_view);
				draftWindow = new PopupWindow(context);
				draftWindow.setContentView(draftWindowView);
				draftWindow.setWidth(parent.getMeasuredWidth());
				draftWindow.setHeight(parent.getMeasuredHeight());
				draftWindow
						.setAnimationStyle(R.style.tk_census_window_anim_style);
				// A colour drawable with value 0 makes the popup background fully transparent.
				draftWindow.setBackgroundDrawable(new ColorDrawable(0));
				
				// One listener serves all four toolbar buttons by switching on the clicked view's
				// id: close dismisses the popup, and the others call the matching TKDraftView
				// operation.
				View.OnClickListener draftClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View clickView) {
						int clickId = clickView.getId();
						if(clickId == R.id.tk_draftbar_close_btn){
							if(draftWindow.isShowing()){
								draftWindow.dismiss();
							}
						}else if(clickId == R.id.tk_draftbar_clean_btn){
							draftView.cleanContent();
						}else if(clickId == R.id.tk_draftbar_undo_btn){
							draftView.undo();
						}else if(clickId == R.id.tk_draftbar_redo_btn){
							draftView.redo();
						}
					}
				};
				
				draftWindowCloseButton.setOnClickListener(draftClickListener);
				draftWindowCleanButton.setOnClickListener(draftClickListener);
				draftWindowUndoButton.setOnClickListener(draftClickListener);
				draftWindowRedoButton.setOnClickListener(draftClickListener);
			}
			
			// Toolbar colours and icons are reapplied only when the requested state differs from
			// the last one applied; 1 selects the night resources.
			if (draftState == -1 || draftState != state) {
				draftState = state;
				if (draftState == 1) {
					TKCommonUtil.resetBackgroundColor(draftToolbar, 
							context.getResources().getColor(R.color.tk_toolbar_night_bg_color));
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowCloseButton,
									R.drawable.tk_toolbar_close_icon_night);
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowCleanButton,
									R.drawable.tk_clean_icon_night);
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowUndoButton,
									R.drawable.tk_undo_icon_night);
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowRedoButton,
									R.drawable.tk_redo_icon_night);
				} else {
					TKCommonUtil.resetBackgroundColor(draftToolbar, 
							context.getResources().getColor(R.color.tk_toolbar_day_bg_color));
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowCloseButton,
									R.drawable.tk_toolbar_close_icon);
					TKCommonUtil.resetBackgroundDrawable(
							draftWindowCleanButton,
							R.drawable.tk_clean_icon);
					TKCommonUtil.resetBackgroundDrawable(
							draftWindowUndoButton,
							R.drawable.tk_undo_icon);
					TKCommonUtil
							.resetBackgroundDrawable(
									draftWindowRedoButton,
									R.drawable.tk_redo_icon);
				}
			}
			// Shown on every call, at the given gravity and offsets relative to the parent's
			// window.
			draftWindow.showAtLocation(parent, gravity, x, y);
		}
	}
	
	@Override
	public void dismissDraftWindow() {
		if(draftWindow != null && draftWindow.isShowing()){
			draftWindow.dismiss();
		}
	}
	
	@Override
	public boolean isDraftShowing(){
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

	@Override
	public void setExamTextSize(float textsize) {
		// Restyles only on a change. examView may still be null here, and setFontSize then does
		// nothing. A non-zero value also stops initExamView from loading the default later.
		if(mFontSize != textsize){
			mFontSize = textsize;
			setFontSize(examView, mFontSize);
		}
	}
	@Override
	public void setExamState(Context context, int state) {
		// Restyles only on a change; setExamStateStyle ignores a null examView.
		if(mState != state){
			mState = state;
			setExamStateStyle(context, examView, mState);
		}
	}
	
	@Override
	public void setResolutionTextSize(float textsize) {
		// Because mFontSize is shared with the exam view, setExamTextSize may already have stored
		// this size. The extra resolutionView check still restyles the resolution view in that
		// case.
		if(mFontSize != textsize || resolutionView != null){
			mFontSize = textsize;
			setFontSize(resolutionView, mFontSize);
		}
	}
	@Override
	public void setResolutionState(Context context, int state) {
		// Uses the same shared-field reasoning as setResolutionTextSize, with mState in place of
		// mFontSize.
		if(mState != state || resolutionView != null){
			mState = state;
			setResolutionStateStyle(context, resolutionView, mState);
		}
	}
	
	// 0: wrong, 1: right, 2: not answered, 3: no correct answer given
	@Override
	public int getAnswerState() {
		// Only the first entry of each list is compared. Example: user [1] and correct [1] give 1,
		// user [] with correct [2] gives 2, and a null or empty correct list gives 3 whatever the
		// user chose.
		if(correctAnswerList != null && correctAnswerList.size() > 0){
			if(userAnswerList != null && userAnswerList.size() > 0){
				if(userAnswerList.get(0) == correctAnswerList.get(0)){
					return 1;
				}else{
					return 0;
				}
			}else{
				return 2;
			}
		}else {
			return 3;
		}
	}
	
	@Override
	public boolean isCollectExam(Context context){
		// Collection checks and deletions are keyed by question id alone, while inserts also store
		// the paper data.
		return TKDBUtil.isExamCollect(context, questionId);
	}
	
	@Override
	public void collectExam(Context context){
		// Correct answers are stored as decimal index strings, e.g. [0, 3] becomes ["0", "3"], not
		// as the letters used by cacheAnswer.
		ArrayList<String> iCorrectAnswers = new ArrayList<String>();
		if(correctAnswerList != null){
			for (Integer iAnswerIndex : correctAnswerList) {
				iCorrectAnswers.add(String.valueOf(iAnswerIndex));
			}
		}
		
		TKDBUtil.insertExamCollect(context, paperName, paperId,
				questionId, type, questionIndex, num, sum, topic,
				explanation, difficulty, comment, isComplex, complexTopic,
				answerList, iCorrectAnswers, examPoints, imageFolderPath);
	}
	
	@Override
	public boolean cancelCollectExam(Context context){
		return TKDBUtil.deleteExamCollect(context, questionId);
	}
	
	@Override
	public boolean isCollectResolution(Context context){
		return TKDBUtil.isResolutionCollect(context, questionId);
	}
	
	@Override
	public void collectResolution(Context context){
		// Builds the same index strings as collectExam, but writes them to the resolution
		// collection.
		ArrayList<String> iCorrectAnswers = new ArrayList<String>();
		if(correctAnswerList != null){
			for (Integer iAnswerIndex : correctAnswerList) {
				iCorrectAnswers.add(String.valueOf(iAnswerIndex));
			}
		}
		
		TKDBUtil.insertResolutionCollect(context, paperName, paperId,
				questionId, type, questionIndex, num, sum, topic,
				explanation, difficulty, comment, isComplex, complexTopic,
				answerList, iCorrectAnswers, examPoints, imageFolderPath);
	}
	
	@Override
	public boolean cancelCollectResolution(Context context){
		return TKDBUtil.deleteResolutionCollect(context, questionId);
	}
	
	@Override
	public boolean isCollectError(Context context){
		return TKDBUtil.isErrorCollect(context, questionId);
	}
	
	@Override
	public void collectError(Context context){
		// Builds the same index strings as collectExam, but writes them to the error collection.
		ArrayList<String> iCorrectAnswers = new ArrayList<String>();
		if(correctAnswerList != null){
			for (Integer iAnswerIndex : correctAnswerList) {
				iCorrectAnswers.add(String.valueOf(iAnswerIndex));
			}
		}
		
		TKDBUtil.insertErrorCollect(context, paperName, paperId,
				questionId, type, questionIndex, num, sum, topic,
				explanation, difficulty, comment, isComplex, complexTopic,
				answerList, iCorrectAnswers, examPoints, imageFolderPath);
	}
	
	@Override
	public boolean cancelCollectError(Context context){
		return TKDBUtil.deleteErrorCollect(context, questionId);
	}
	
	/**
	 * Recursively sets the size on every UbbView in the tree. A UbbView's own children are not
	 * searched, and plain TextViews keep their size.
	 */
	private void setFontSize(ViewGroup contentView, float textsize) {
		if (contentView != null) {
			int childCount = contentView.getChildCount();
			for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
				View itemView = contentView.getChildAt(viweIndex);
				if (itemView instanceof UbbView) {
					UbbView itemTagView = (UbbView) itemView;
					itemTagView.setFontSize(textsize);
				} else if (itemView instanceof ViewGroup) {
					setFontSize((ViewGroup) itemView, textsize);
				}
			}
		}
	}
	
	/**
	 * Applies text colours to all leaf views first, then the option backgrounds, then the page and
	 * divider backgrounds for the chosen state.
	 */
	private void setExamStateStyle(Context context, ViewGroup contentView, int state){
		if(contentView != null){
			setColorByState(context, contentView, state);
			changeExamAnswerStyleByState(examListLayout, state);
			if (state == 1) {
				TKCommonUtil.resetBackgroundColor(examView, 
						context.getResources().getColor(R.color.tk_night_bg_color));
				TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, 
						context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
				// The drag handle exists only in the complex layout, so it is null for common
				// questions.
				if(examDragView != null){
					TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg_night);
				}
				
			} else {
				TKCommonUtil.resetBackgroundColor(examView, 
						context.getResources().getColor(R.color.tk_day_bg_color));
				TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView, 
						context.getResources().getColor(R.color.tk_indexbar_divideline_color));
				if(examDragView != null){
					TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable.tk_tap_btn_bg);
				}
			}
		}
	}
	
	/**
	 * Applies the same three styling steps as setExamStateStyle, plus the three resolution
	 * dividers.
	 */
	private void setResolutionStateStyle(Context context, ViewGroup contentView, int state){
		if(contentView != null){
			setColorByState(context, contentView, state);
			changeResolutionAnswerStyleByState(resolutionListLayout, state);
			if (state == 1) {
				TKCommonUtil.resetBackgroundColor(resolutionView, 
						context.getResources().getColor(R.color.tk_night_bg_color));
				TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, 
						context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider1, 
						context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider2, 
						context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider3, 
						context.getResources().getColor(R.color.tk_indexbar_night_divideline_color));
				if(resolutionDragView != null){
					TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg_night);
				}
			} else {
				TKCommonUtil.resetBackgroundColor(resolutionView, 
						context.getResources().getColor(R.color.tk_day_bg_color));
				TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView, 
						context.getResources().getColor(R.color.tk_indexbar_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider1, 
						context.getResources().getColor(R.color.tk_indexbar_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider2, 
						context.getResources().getColor(R.color.tk_indexbar_divideline_color));
				TKCommonUtil.resetBackgroundColor(resolutionDivider3, 
						context.getResources().getColor(R.color.tk_indexbar_divideline_color));
				if(resolutionDragView != null){
					TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable.tk_tap_btn_bg);
				}
			}
		}
	}
	
	private void changeExamAnswerStyleByState(ListLinearlayout answerContrain, int state){
		if(answerContrain != null){
			// Only the first chosen index is drawn as selected; every other child position gets
			// the unselected drawable.
			if (userAnswerList.size() > 0) {
				int userAnswerIndex = userAnswerList.get(0);
				for (int i = 0; i < answerContrain.getChildCount(); i++) {
					if (i == userAnswerIndex) {
						if (mState == 0) {
							TKCommonUtil.resetBackgroundDrawable(answerContrain
									.getChildAt(i),
									R.drawable.tk_radio_selected);
						} else {
							TKCommonUtil.resetBackgroundDrawable(answerContrain
									.getChildAt(i),
									R.drawable.tk_radio_selected_night);
						}
					} else {
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(answerContrain
									.getChildAt(i),
									R.drawable.tk_radio_unselected);
						} else {
							TKCommonUtil.resetBackgroundDrawable(answerContrain
									.getChildAt(i),
									R.drawable.tk_radio_unselected_night);
						}
					}
				}
			} else {
				for (int i = 0; i < answerContrain.getChildCount(); i++) {
					if (state == 0) {
						TKCommonUtil.resetBackgroundDrawable(answerContrain
								.getChildAt(i),
								R.drawable.tk_radio_unselected);
					} else {
						TKCommonUtil.resetBackgroundDrawable(answerContrain
								.getChildAt(i),
								R.drawable.tk_radio_unselected_night);
					}
				}
			}
		}
	}
	
	

	private void changeResolutionAnswerStyleByState(
			ListLinearlayout answerContrain, int state) {
		if (answerContrain != null) {
			// The answer state is computed once per call, and each child's position is matched
			// against the option indices.
			int answerState = getAnswerState();
			for (int i = 0; i < answerContrain.getChildCount(); i++) {
				View itemView = answerContrain.getChildAt(i);
				switch (answerState) {
				// When the answer is right, unanswered or has no key, only the correct options are
				// marked and every other option looks unselected.
				case 1:
				case 3:
				case 2:
					if(correctAnswerList != null && correctAnswerList.contains(i)){
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_right);
						} else {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_right_night);
						}
					}else{
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_unselected);
						} else {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_unselected_night);
						}
					}
					break;
				// For a wrong answer, the correct options are marked right and the user's chosen
				// option is marked wrong, so both show at once.
				case 0:
					if(correctAnswerList != null && correctAnswerList.contains(i)){
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_right);
						} else {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_right_night);
						}
					}else if(userAnswerList != null && userAnswerList.contains(i)){
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_wrong);
						} else {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_wrong_night);
						}
					}else{
						if (state == 0) {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_unselected);
						} else {
							TKCommonUtil.resetBackgroundDrawable(itemView,
									R.drawable.tk_radio_unselected_night);
						}
					}
					break;
				default:
					if (state == 0) {
						TKCommonUtil.resetBackgroundDrawable(itemView,
								R.drawable.tk_radio_unselected);
					} else {
						TKCommonUtil.resetBackgroundDrawable(itemView,
								R.drawable.tk_radio_unselected_night);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * The parameter named Color hides android.graphics.Color inside this method. UbbView is tested
	 * before TextView, so UbbViews get their own setFontColor.
	 */
	private void setFontColor(View view, int Color){
		if (view != null) {
			if (view instanceof UbbView) {
				UbbView itemTagView = (UbbView) view;
				itemTagView.setFontColor(Color);
			}else if(view instanceof TextView){
				TextView itemTagView = (TextView) view;
				itemTagView.setTextColor(Color);
			}
		}
	}
	
	private void setColorByState(Context context,View view, int state){
		// The index text view is skipped, so the question number keeps its own colour in both
		// states.
		if (view.getId() != R.id.tk_index_textview) {
			if(state == 1){
				setFontColor(view, context.getResources().getColor(R.color.tk_night_font_color));
			}else{
				setFontColor(view, context.getResources().getColor(R.color.tk_day_font_color));
			}
		}
	}
	
	/**
	 * Only leaf views are coloured, because every ViewGroup child recurses into this overload; the
	 * root passed in is never coloured itself.
	 */
	private void setColorByState(Context context,ViewGroup viewGroup, int state){
		int childCount = viewGroup.getChildCount();
		for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
			View itemView = viewGroup.getChildAt(viweIndex);
			if(itemView instanceof ViewGroup){
				setColorByState(context, (ViewGroup)itemView, state);
			}else{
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
		return this.num;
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
	 * Handles option taps in the exam view and keeps the single-choice rule: selecting an option
	 * replaces any earlier choice.
	 */
	private class SinpleItemClickListener implements ListLinearlayout.OnItemClickListener{
		
		private Context mContext = null;
		
		public SinpleItemClickListener(Context context) {
			mContext = context;
		}
		
		@Override
		public void onclick(ViewGroup parentview, View clickView, int position) {
			// Tapping the option that is already selected does nothing, so the selection and the
			// broadcast are not repeated.
			if(!userAnswerList.contains(position)){
				int childCount = parentview.getChildCount();
				for (int i=0; i<childCount; i++) {
					View itemView = parentview.getChildAt(i);
					if(position == i){
						if(mState == 0){
							TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected);
						}else{
							TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_selected_night);
						}
					}else{
						if(mState == 0){
							TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected);
						}else{
							TKCommonUtil.resetBackgroundDrawable(itemView, R.drawable.tk_radio_unselected_night);
						}
					}
				}
				// The selection is replaced, not appended, so userAnswerList holds at most one
				// entry after any tap.
				userAnswerList.clear();
				userAnswerList.add(position);
				// Broadcasts an intent with this action so that registered receivers can react to
				// the new answer.
				mContext.sendBroadcast(new Intent("CENSUS_REFLESH"));
			}
		}
	}
	
	private class ComplexTouchListener implements View.OnTouchListener {

		/**
		 * Offset between the finger's y and the change view's height at touch down, so the height
		 * follows the finger without jumping.
		 */
		private int deviation = -1;

		private MeasureLinearLayout mainContrain = null;
		private MeasureLinearLayout moveBar = null;
		private View mChangeView = null;

		public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
			mainContrain = contrain;
			moveBar = bar;
			mChangeView = changeView;
		}

		@Override
		public boolean onTouch(View touchView, MotionEvent event) {
			int moveY = (int) event.getY();
			switch (event.getAction()) {
			// Replaces the weight-based height with a fixed one equal to the current height, so
			// later moves can set heights in pixels. Example: touching at y=300 over a 250-pixel
			// view gives a deviation of 50.
			case MotionEvent.ACTION_DOWN:
				int mChangeViewHeight = mChangeView.getHeight();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mChangeView
						.getLayoutParams();
				params.height = mChangeViewHeight;
				params.weight = 0;
				deviation = moveY - mChangeViewHeight;

				mChangeView.setLayoutParams(params);
				break;
			case MotionEvent.ACTION_MOVE:
				int contrainHeight = mainContrain.getViewHeight();
				int moveBarHeight = moveBar.getViewHeight();
				// The height is clamped to the range from 0 up to the container height minus the
				// drag bar height. With deviation 50, moving to y=400 asks for 350, which is cut
				// down to that maximum when larger.
				int maxMoveHeight = contrainHeight - moveBarHeight;
				int minMoveHeight = 0;
				int moveLength = moveY - deviation;
				if (moveLength < minMoveHeight) {
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					mParams.height = minMoveHeight;
					mParams.weight = 0;

					mChangeView.setLayoutParams(mParams);
				} else if (moveLength >= maxMoveHeight) {
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					mParams.height = maxMoveHeight;
					mParams.weight = 0;

					mChangeView.setLayoutParams(mParams);
				} else {
					LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					mParams.height = moveLength;
					mParams.weight = 0;

					mChangeView.setLayoutParams(mParams);
				}
				break;
			default:
				break;
			}

			// Consuming every event, including ACTION_DOWN, is what keeps the ACTION_MOVE events
			// coming to this listener.
			return true;
		}

	}
	
	@Override
	public boolean addPicture(TKPictureInQuestionModel picture) {
		if (pictures == null) {
			pictures = new ArrayList<TKPictureInQuestionModel>();
		}
		// Pictures without both a non-empty path and a non-empty uuid are rejected.
		if (picture == null || picture.getPath() == null
				|| TextUtils.isEmpty(picture.getPath())
				|| picture.getUuid() == null
				|| TextUtils.isEmpty(picture.getUuid())) {
			return false;
		}
		// A picture already present with the same path and uuid is not added again, so the method
		// returns true only when the list grows.
		boolean isExist = false;
		for (TKPictureInQuestionModel model : pictures) {
			if (model != null && model.getPath() != null
					&& model.getUuid() != null
					&& model.getPath().equals(picture.getPath())
					&& model.getUuid().equals(picture.getUuid())) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			// A new model is stored instead of the caller's object.
			pictures.add(new TKPictureInQuestionModel(picture.getPath(), 
					picture.getUuid()));
			return true;
		}
		return false;
	}

	@Override
	public boolean removePicture(TKPictureInQuestionModel picture) {
		if (pictures == null) {
			pictures = new ArrayList<TKPictureInQuestionModel>();
		}
		if (picture == null || picture.getPath() == null
				|| TextUtils.isEmpty(picture.getPath())
				|| picture.getUuid() == null
				|| TextUtils.isEmpty(picture.getUuid())) {
			return false;
		}
		// An empty list has nothing to remove; the method returns false.
		if(pictures.size() == 0){
			return false;
		}
		// Scans from the end and removes only the last entry whose path and uuid both match, then
		// stops.
		for(int lastIndex = pictures.size() - 1;lastIndex >= 0;lastIndex--){
			TKPictureInQuestionModel model = pictures.get(lastIndex);
			if(model != null && model.getPath() != null
					&& !TextUtils.isEmpty(model.getPath())
					&& model.getUuid() != null
					&& !TextUtils.isEmpty(model.getUuid())
					&& model.getPath().equals(picture.getPath())
					&& model.getUuid().equals(picture.getUuid())){
				pictures.remove(lastIndex);
				return true;
			}
		}
		return false;
	}

}
