/*
 * Models one fill-in-the-blank question and builds its two Android pages: an answering page whose
 * editable container records each blank's HTML into userAnswerMap, and a read-only analysis page
 * that checks those answers against correctAnswers. When isLoadUserData is set, answers come in
 * from TKDBUtil through the constructor. They go out again through cacheAnswer and getUserAnswer,
 * and every reader orders the blanks with AnswerComparator, which reads the numeric middle segment
 * of each "_"-separated blank key. mFontSize and mState are shared by both pages, so a size or
 * mode change made for one page also drives the other's next styling. A draft popup, a picture
 * list, the TKDBUtil collection calls and a drag-to-resize handle for compound questions all hang
 * off the same object. getExamView can be called again after releaseExamView, while the analysis
 * page is filled once and then reused.
 */
package com.aldevik.tikulibrary.tiku.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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
import com.aldevik.tikulibrary.common.download.UbbCommonDownloadService;
import com.aldevik.tikulibrary.common.download.model.UbbCommonDownloadTaskInfo;
import com.aldevik.tikulibrary.common.download.mould.UbbCommonDownloadStateListener;
import com.aldevik.tikulibrary.common.model.UbbEditContentRecoveryModel;
import com.aldevik.tikulibrary.common.mould.UbbMainEditListener;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.common.view.UbbCommonContainer;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml2;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDBUtil;
import com.aldevik.tikulibrary.tiku.view.MeasureLinearLayout;
import com.aldevik.tikulibrary.tiku.view.TKDraftView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 填空题类
 * */
public class TKBlank implements TKQuestionInterface{
	// 类型
	private final int type = 4;

	//试卷名称
	private String paperName;
	
	//试卷id
	private String paperId;
	
	//习题id
	private String questionId;
		
	//题目在试卷中的索引
	private int questionIndex = 0;
	
	//num
	private int num = 0;
	
	//sum
	private int sum = 0;
		
	///////////////////////考试视图//////////////////////////////////
	//考试视图
	private ViewGroup examView;
	
	//考试paper name控件
	private TextView examTitleTextView;
	
	//考试paper name与索引的divide View
	private View examIndexBarDividelineView;
	
	//考试索引控件
	private TextView examIndexTextView;
	
	//考试sum控件
	private TextView examSumTextView;
	
	//考试一,二部分的divide view
	private View examDivideLineView;
	
	//是否是复合题
	private boolean isComplex = false;
	
	//异构题目预览词条View
	private UbbView examComplexTopicView;
	
	//参与复合大题正文控件内容拖拽控件
	private MeasureLinearLayout examDragView;
	
	//参与复合大题正文控件内容时变化的View(只有高度会改变)
	private View examChangeView;
	
	//试题正文view
	private UbbCommonContainer examTopicView;
	
	//参与拖拽大题正文的view
	private MeasureLinearLayout examComplexContentView;
	
	//题目是否设置过数据
	private boolean isExamSetContent = false;
	
	//////////////////////////解析视图//////////////////////
	//题目解析页面view
	private ViewGroup resolutionView;
	
	//解析paper name与索引的divide View
	private View resolutionIndexBarDividelineView;
	
	//解析paper name控件
	private TextView resolutionTitleTextView;
	
	//解析索引控件
	private TextView resolutionIndexTextView;
	
	//解析sum控件
	private TextView resolutionSumTextView;
	
	//解析的第一条divide
	private View resolutionDivider1;
	
	//解析的第二条divide
	private View resolutionDivider2;
	
	//解析的第三条divide
	private View resolutionDivider3;
	
	//异构题目预览词条View
	private UbbView resolutionComplexTopicView;
	
	//解析页面正文内容控件
	private UbbView resolutionTopicView;
	
	//题目正文内容
	private String topic;
	
	//解析页面用户答案控件HINI
	private UbbView resolutionAnswerHiniView;
	
	//解析页面用户答案控件
	private UbbView resolutionAnswerView;
	
	//解析页面是否设置过数据
	private boolean isResolutionSetContent = false;
	
	//参与拖拽大题正文的view
	private MeasureLinearLayout resolutionDragView;

	//参与拖拽大题正文的view
	private MeasureLinearLayout resolutionComplexContentView;

	//参与复合大题正文控件内容时变化的View(只有高度会改变)
	private View resolutionChangeView;
	
	//解析中批改状态view
	private UbbView resolutionUserAnswerStateView;
	
	//当前题目使用者的答案是错误的类型
	private static final int ANSWER_TYPE_WRONG = 0;
	
	//当前题目使用者的答案是否是正确的类型
	private static final int ANSWER_TYPE_RIGHT = 1;
	
	//用户没有回答，认为错误
	private static final int ANSWER_TYPE_NOT_ANSWERED = 2;
	
	//当前的题目不需要答案，或找不到对应的正确答案
	private static final int ANSWER_TYPE_NEEDNT_USER_ANSWER = 3;
	
	//答案的状态错误，不应该比对过程中过得到这个状态
	private static final int ANSWER_TYPE_ERROR = 4;
	
	//字体大小
	private float mFontSize = 0;
	
	//当前模式
	private int mState = 0;
	
	//draftState
	private int draftState = -1;
		
	//答案集
	private ArrayList<String> answers;
		
	//正确答案集
	private ArrayList<String> correctAnswers;
		
	//正确答案
	private String correctAnswer;
	
	//解析词条
	private String explanation;
		
	//考试复合题题目标题
	private String complexTopic;
	
	//解析正确答案控件HINI
	private UbbView resolutionCorrectAnswerHiniView;
	
	//解析正确答案控件
	private UbbView resolutionCorrectAnswerView;
		
	//难度ubb词条HINI
	private UbbView difficultyHiniUbbView;
		
	//难度ubb词条
	private UbbView difficultyUbbView;
		
	//考点ubb词条HINI
	private UbbView examPointsHiniUbbView;
		
	//考点ubb词条
	private UbbView examPointsUbbView;
		
	//解析ubb词条Hini
	private UbbView resolutionHiniUbbView;
		
	//解析ubb词条
	private UbbView resolutionUbbView;
		
	//评论ubb词条Hini
	private UbbView commentHiniUbbView;
		
	//评论ubb词条
	private UbbView commentUbbView;
		
	//答案选项难度
	private String difficulty;
		
	//评论内容
	private String comment;
		
	//答案选项知识点，可能有多个
	private ArrayList<String> examPoints;
	
	//ubb词条图片文件路径
	private String imageFolderPath;
	
	//是否加载用户数据
	private boolean isLoadUserData;
	
	//用户答案，key为输入框id
	private HashMap<String, String> userAnswerMap = new HashMap<String, String>();
	
	/**构造方法*/
	public TKBlank(Context context, String paperName, String paperId, String questionId, 
			       int questionIndex, int questionNum, int questionSum, String topic, 
			       ArrayList<String> correctAnswers, String explanation, String difficulty,
			       String comment, ArrayList<String> examPoints, 
			       boolean isComplex, String complexTopic, String imageFolderPath, 
			       boolean isLoadUserData) {
		// The constructor only stores its arguments and builds no views; getExamView and
		// getResolutionView inflate them later. answers always starts empty and is handed
		// unchanged to the collect calls. correctAnswers keeps the caller's list reference, and
		// that same list drives grading, coloring and the correct-answer text.
		this.paperName = paperName;
		this.paperId = paperId;
		this.questionId = questionId;
		this.questionIndex = questionIndex;
		this.num = questionNum;
		this.sum = questionSum;
		this.topic = topic;
		this.answers = new ArrayList<String>();
		this.correctAnswers = correctAnswers;
		this.explanation = explanation;
		this.difficulty = difficulty;
		this.comment = comment;
		this.examPoints = examPoints;
		this.isComplex = isComplex;
		this.complexTopic = complexTopic;
		this.imageFolderPath = imageFolderPath;
		this.isLoadUserData = isLoadUserData;
				
		//如果是isLoadUserData，加载当前已经回答过的数据
		if(isLoadUserData) {
			//获取缓存的存储
			if(userAnswerMap==null) {
				userAnswerMap = new HashMap<String, String>();
			} else {
				userAnswerMap.clear();
			}
			
			// Reads back the JSON that cacheAnswer wrote under this paperId and questionId, so
			// blanks survive rebuilding the question object; it is a list of objects each holding
			// a blank id and its content.
			String cacheJson = getCacheAnswer(context);
			
			if( cacheJson != null && !TextUtils.isEmpty(cacheJson)) {
				Gson gosn = new Gson();
				Type type = new TypeToken<List<UbbEditContentRecoveryModel>>(){}.getType();  
				List<UbbEditContentRecoveryModel> cas = null;
				
				try {
					// Malformed JSON is only logged: cas stays null and the question opens with an
					// empty answer map instead of failing construction.
					cas = gosn.fromJson(cacheJson, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(cas!=null&& cas.size() > 0) {
					for(UbbEditContentRecoveryModel iAnswer : cas) {
						if(iAnswer != null) {
							String content = iAnswer.getContent();
							if(content == null || TextUtils.isEmpty(content)) {
								content = "";
							} 
							
							// Entries without an id are dropped because the id becomes the map key
							// that the edit container and AnswerComparator depend on; a null or
							// empty content is kept as "" so that blank still has a key in the
							// map.
							if(iAnswer.getId()!=null && !TextUtils.isEmpty(iAnswer.getId())) {
								userAnswerMap.put(iAnswer.getId(), content);
							}
						}
					}
				} 
				
				if(cas != null) {
					cas.clear();
				}
			}
		}
	}
	
	/**
	 * Inflates the answering layout. An mFontSize of 0 means no size has been chosen yet, so the
	 * dimension resource becomes the default, while a size already stored through setExamTextSize
	 * is kept.
	 */
	private void initExamView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		//设置字体大小
		if(mFontSize == 0) {
			mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
		}
		
		//初始化页面view
		if(!isComplex) {
			// Inflated without a parent, so the caller of getExamView is the one that attaches the
			// returned view.
			examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_blank_common_layout, null);
		} else {
			// Compound questions get a layout with a draggable bar between the shared stem and
			// this blank. Only this branch binds examComplexContentView, examDragView and
			// examChangeView, and the null checks in setExamState rely on that.
			examView = (ViewGroup) mInflater.inflate(R.layout.tk_item_blank_complex_layout, null);
			examComplexContentView = (MeasureLinearLayout) examView.findViewById(
					R.id.tk_content_view);
			examDragView = (MeasureLinearLayout) examView.findViewById(
					R.id.tk_drag_view);
			// The listener below is attached to the whole content view rather than just the bar,
			// so a drag anywhere in it resizes examChangeView; see ComplexTouchListener for the
			// height rules.
			examChangeView = (View) examView.findViewById(R.id.tk_change_view);
			
			//异构题需要添加拖动事件
			examComplexContentView.setOnTouchListener(new ComplexTouchListener(
					examComplexContentView, examDragView, examChangeView));
		}
	}
	
	/**
	 * Mirrors initExamView for the analysis page, with its own layouts and ids, and shares
	 * mFontSize with the answering page.
	 */
	private void initResolutionView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		//设置字体大小
		if(mFontSize == 0) {
			mFontSize = context.getResources().getDimension(R.dimen.tk_low_font_size);
		}
		
		//初始化页面view
		if(!isComplex) {
			resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_blank_resolution_common_layout, null);
		} else {
			// As on the answering page, only compound questions bind the drag and change views,
			// and setResolutionStateStyle checks resolutionDragView for null because of this.
			resolutionView = (ViewGroup) mInflater.inflate(R.layout.tk_item_blank_resolution_complex_layout, null);
			resolutionComplexContentView = (MeasureLinearLayout) resolutionView.findViewById(
					R.id.tk_resolution_content_view);
			resolutionDragView = (MeasureLinearLayout) resolutionView.findViewById(
					R.id.tk_resolution_drag_view);
			resolutionChangeView = (View) resolutionView.findViewById(R.id.tk_resolution_change_view);
			
			//异构题需要添加拖动事件
			resolutionComplexContentView.setOnTouchListener(new ComplexTouchListener(
					resolutionComplexContentView, resolutionDragView, resolutionChangeView));
		}
	}
	
	@Override
	public View getExamView(Context context) {
		Log.e("getExamView", "getExamView");
		//填充考试页面content第一开始加载的时候
		if(examView == null) {
			// Inflation happens only while examView is null, that is on first use or after
			// releaseExamView. Every call still looks the views up again and refills them, and it
			// replays the answer map, so a rebuilt page shows what the user typed.
			initExamView(context);
		}
		
		//index dividly View
		examIndexBarDividelineView = (View) examView.findViewById(
				R.id.tk_index_bar_dividerline_view);
		
		//paper name控件
		examTitleTextView = (TextView) examView.findViewById(
				R.id.tk_paper_name_textview);
		
		//索引控件
		examIndexTextView = (TextView) examView.findViewById(
				R.id.tk_index_textview);
		
		//sum控件
		examSumTextView = (TextView) examView.findViewById(
				R.id.tk_sum_textview);
		
		//复合题和普通题divide
		examDivideLineView = (View) examView.findViewById(R.id.tk_divideline_view);
		
		//文章标题
		if(paperName != null) {
			examTitleTextView.setText(paperName);
		}
				
		//question index
		examIndexTextView.setText(num+"");
		
		//sum
		examSumTextView.setText("/"+sum);
		
		// The compound stem is rendered through UbbHtml with an image getter tied to
		// imageFolderPath; a null stem hides its view instead of leaving an empty row.
		if(isComplex) {
			//考试复合题目标题控件
			examComplexTopicView = (UbbView) examView
					.findViewById(R.id.tk_complex_topic_view);
			
			//复合标题
			if(complexTopic != null) {
				UbbImageGetter ubbComplexImageGetter = new UbbImageGetter(context,
						complexTopic, examComplexTopicView, imageFolderPath);
				examComplexTopicView.setFontSize(mFontSize);
				examComplexTopicView.setText(
						UbbHtml.fromHtml(complexTopic, ubbComplexImageGetter, null));
			} else {
				examComplexTopicView.setVisibility(View.GONE);
			}
		}
		
		//考试正文控件
		examTopicView = (UbbCommonContainer) examView
				.findViewById(R.id.tk_topic_view);
		
		//处理输入并设置本地图片目录
		examTopicView.setHandleInput(true);
		// setHandleInput turns the stem's blanks into editable inputs. imageFolderPath must not be
		// null here, since new File(null) throws NullPointerException.
		examTopicView.setLocalImageFolder(new File(imageFolderPath));
		
		// Each saved answer is turned into a recovery model so the blanks come back prefilled. The
		// list follows HashMap iteration order, which has no relation to blank order, so only each
		// entry's key says which blank it belongs to.
		ArrayList<UbbEditContentRecoveryModel> cacheRecoverys = new ArrayList<UbbEditContentRecoveryModel>();
		
		for(String key : userAnswerMap.keySet()) {
			cacheRecoverys.add(new UbbEditContentRecoveryModel(key, userAnswerMap.get(key)));
		}
		
		examTopicView.setContentRecovery(cacheRecoverys);
		
		// Each edit stores one blank's HTML under its path and replaces any earlier value, so the
		// map holds at most one entry per path. A path must have the three-part "_" form for
		// AnswerComparator to sort it, and null paths or contents are ignored.
		examTopicView.setMainEditListener(new UbbMainEditListener() {

			@Override
			public void onEdit(String path, String html) {
				// 编辑事件
				if(path != null && html != null) {
					userAnswerMap.put(path, html);
				}
			}
			
		});
		
		// Only onSuccess does anything. It posts message code 4 to the main-looper handler, which
		// re-renders the stem so a newly downloaded image can be drawn; the other callbacks are
		// left empty.
		UbbCommonDownloadStateListener downloadStateListener= new UbbCommonDownloadStateListener() {

			@Override
			public void onStart(UbbCommonDownloadTaskInfo model) {
			}

			@Override
			public void onProgress(UbbCommonDownloadTaskInfo model) {
			}

			@Override
			public void onStop(UbbCommonDownloadTaskInfo model) {
			}

			@Override
			public void onError(UbbCommonDownloadTaskInfo model) {
			}

			@Override
			public void onSuccess(UbbCommonDownloadTaskInfo model) {
				Message message = new Message();
				message.what = 4;
				message.obj = model;
				handler.sendMessage(message);
			}
		};
		
		//图片没有绘制的回调(恢复的时候才用得到)
		examTopicView.setUnDrawCallBack(new UbbUnDrawCallBack() {

			@Override
			public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDraws) {
				// Receives the images the container could not draw while restoring content. Each
				// one with an image source and a local target path is considered for download.
				if(unDraws == null || unDraws.size() == 0) return;
				
				for(UbbImageBoundEntity entity : unDraws) {
					if(entity == null || entity.getImageSource() == null || TextUtils.isEmpty(entity.getImageSource()) 
							|| entity.getLocalUrl() == null || TextUtils.isEmpty(entity.getLocalUrl())) continue;
					
					String address = entity.getImageSource();
					
					// indexOf returning 0 means the source begins with "http", which also admits
					// "https"; any other source is skipped.
					if(address.indexOf("http") != 0) continue;
					
					int localPathLength = entity.getLocalUrl().length();
					// The local path is split at its last separator into a folder and a file name,
					// e.g. "/sd/img/a.png" gives folder "/sd/img" and file "a.png". An index of 0
					// or -1, as in "/a.png" or "a.png", leaves no folder, so those entries are
					// skipped.
					int lastSeparatorIndex = entity.getLocalUrl().lastIndexOf(File.separator);
					
					if(lastSeparatorIndex <= 0) {
						continue;
					}
					
					String folderPath = entity.getLocalUrl().substring(
							0, lastSeparatorIndex);
					String fileName = entity.getLocalUrl().substring(
							lastSeparatorIndex+1, localPathLength);
					
					// Without a controller nothing is queued. Otherwise the task is added, given
					// the listener under the tag "TKBlank" and started, but only when getState and
					// addTask each return 1 and addStateListener returns true. The first other
					// result returns from the whole callback, so later entries in the same batch
					// are not queued.
					if(UbbCommonDownloadService.getController() != null) {
						int state = UbbCommonDownloadService.getController()
								.getState(entity.getImageSource(), folderPath, fileName);
						if (state == 1) {
							int addState = UbbCommonDownloadService.getController()
									.addTask(entity.getImageSource(), folderPath, fileName);
							
							if(addState == 1) {
								boolean addListenerState = UbbCommonDownloadService.getController()
								.addStateListener("TKBlank", entity.getImageSource(),
										folderPath, fileName, downloadStateListener);
								if(addListenerState) {
									UbbCommonDownloadService.getController()
									.startTask(entity.getImageSource(), folderPath, fileName);
								} else {
									return;
								}
							} else {
								return;
							}
						} else {
							return;
						}
					}
				}
			}
		});	
		
		//设置正文内容
		if(topic != null) {
			// The editable stem is built with UbbHtml2 and no image getter, unlike the read-only
			// views, which use UbbHtml with an UbbImageGetter. Images here rely on the local
			// folder given above and on the download flow.
			examTopicView.setFontSize(mFontSize);
			examTopicView.setContent(UbbHtml2.fromHtml(topic, null, null));
		} else {
			// A null topic hides the container, so the page then shows only the header and, for
			// compound questions, the stem.
			examTopicView.setVisibility(View.GONE);
		}
		
		//设置样式
		setExamState(context, examView, mState);
		
		
		// By this point the private setExamState has recolored the freshly bound views with the
		// current mState, so a page rebuilt after releaseExamView matches the mode chosen earlier.
		return examView;
	}

	@Override
	public void releaseExamView() {
		Log.e("releaseExamView", "releaseExamView");
		// Releases the editable container and drops every answering-page reference so the page can
		// be collected. userAnswerMap, mFontSize and mState are kept, so the next getExamView
		// rebuilds with the same answers and styling.
		if(examTopicView != null) {
			examTopicView.release();
		}
		examTopicView = null;
		examDivideLineView = null;
		examSumTextView = null;
		examIndexTextView = null;
		examTitleTextView = null;
		examIndexBarDividelineView = null;
		examChangeView = null;
		examComplexTopicView = null;
		examDragView = null;
		examComplexContentView = null;
		examView = null;
	}

	@Override
	public View getResolutionView(Context context) {
		//填充考试reslution content第一开始加载的时候
		if(resolutionView == null) {
			initResolutionView(context);
		}
		
		// The analysis page is filled once. isResolutionSetContent is never reset and
		// releaseResolutionView keeps the view, so answers edited after this point do not change
		// what it shows.
		if(isResolutionSetContent) return resolutionView;	
		
		//index dividly View
		resolutionIndexBarDividelineView = (View) resolutionView.findViewById(
				R.id.tk_index_bar_dividerline_view);
				
		//paper name控件
		resolutionTitleTextView = (TextView) resolutionView.findViewById(
				R.id.tk_paper_name_textview);
				
		//索引控件
		resolutionIndexTextView = (TextView) resolutionView.findViewById(
				R.id.tk_index_textview);
				
		//sum控件
		resolutionSumTextView = (TextView) resolutionView.findViewById(
				R.id.tk_sum_textview);
					
		//文章标题
		if(paperName != null) {
			resolutionTitleTextView.setText(paperName);
		}
						
		//question index
		resolutionIndexTextView.setText(""+num);
				
		//sum
		resolutionSumTextView.setText("/"+sum);
		
		// The compound stem is rendered the same way as on the answering page, into the analysis
		// layout's own stem view.
		if(isComplex) {
			//考试复合题目标题控件
			resolutionComplexTopicView = (UbbView) resolutionView
					.findViewById(R.id.tk_resolution_complex_topic_view);
					
			//复合标题
			if(complexTopic != null) {
				UbbImageGetter ubbComplexImageGetter = new UbbImageGetter(context,
						complexTopic, resolutionComplexTopicView, imageFolderPath);
				resolutionComplexTopicView.setFontSize(mFontSize);
				resolutionComplexTopicView.setText(
						UbbHtml.fromHtml(complexTopic, ubbComplexImageGetter, null));
			} else {
				resolutionComplexTopicView.setVisibility(View.GONE);
			}
		}
		
		//解析页面divide1
		resolutionDivider1 = (View) resolutionView
				.findViewById(R.id.tk_resolution_divideline_view1);  
		//解析页面divide2
		resolutionDivider2 = (View) resolutionView
				.findViewById(R.id.tk_resolution_divideline_view2);
		//解析页面divide3
		resolutionDivider3 = (View) resolutionView
				.findViewById(R.id.tk_resolution_divideline_view3);
		
		//正文词条View
		resolutionTopicView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_topic_view);

		//正文词条
		if(topic != null) {
			// On this page the stem is read-only text rendered through UbbHtml, not the editable
			// container used for answering.
			UbbImageGetter ubbTopicImageGetter = new UbbImageGetter(context,
				topic, resolutionTopicView, imageFolderPath);
			// 展示词条
			resolutionTopicView.setFontSize(mFontSize);
			resolutionTopicView.setText(
				UbbHtml.fromHtml(topic, ubbTopicImageGetter, null));			
		} else {
			resolutionTopicView.setVisibility(View.GONE);
		}		
		
		//Blank 用户答案
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		
		//获取用户答案，并比对正确
		if(isLoadUserData) {
			//获取用户答案
			if(userAnswerMap != null && userAnswerMap.size() > 0) {
				// Blanks are sorted by the numeric middle segment of their keys so that the i-th
				// entry lines up with correctAnswers.get(i).
				AnswerComparator answerComparator = new AnswerComparator();
				
				List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
						userAnswerMap.entrySet());
				
				Collections.sort(list, answerComparator);
				
				//其中可能夹杂非法的key值，导致无法排序
				if(list != null && list.size() != 0 && !answerComparator.isHasError()) {
					// Each answer becomes its own line. It is green when it equals the plain text
					// of the matching correct answer and red otherwise. The correct answer goes
					// through UbbHtml.fromHtml(...).toString(), while the user's value is compared
					// as stored. Example: correctAnswers ["12","7"] and sorted answers "12","8"
					// give a green 12 and a red 8.
					ssb.clear();
					
					for(int uaIndex = 0; uaIndex < list.size(); uaIndex++) {
						Map.Entry<String, String> itemEntity = list.get(uaIndex);
						
						if(itemEntity != null && itemEntity.getValue() != null 
								&& !TextUtils.isEmpty(itemEntity.getValue())) {
							String content = itemEntity.getValue();
							
							//保持索引
							int start = ssb.length();
							
							ssb.append(content);
							
							//保持索引
							int end = ssb.length();
							
							// A blank past the end of correctAnswers, or paired with a null or
							// empty correct answer, has nothing to match and is colored red.
							if(correctAnswers != null && uaIndex >= 0 
									&& uaIndex < correctAnswers.size()) {
								String ca = correctAnswers.get(uaIndex);
								
								if(ca != null && !TextUtils.isEmpty(ca)) {
									//判断是否正确
									if(UbbHtml.fromHtml(ca).toString().equals(content)) {
										//字体颜色，正确用绿色表示
										ssb.setSpan(new ForegroundColorSpan(Color.GREEN), 
												start, end, Spannable
												.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else {
										//字体颜色，错误用红色表示
										ssb.setSpan(new ForegroundColorSpan(Color.RED), 
												start, end, Spannable
												.SPAN_EXCLUSIVE_EXCLUSIVE);
									}
								}  else {
									//字体颜色，错误用红色表示
									ssb.setSpan(new ForegroundColorSpan(Color.RED), 
											start, end, Spannable
											.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
							} else {
								//字体颜色，错误用红色表示
								ssb.setSpan(new ForegroundColorSpan(Color.RED), 
										start, end, Spannable
										.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} else {
							// A blank with a null or empty value shows the no-answer hint in red.
							// It keeps its own line, so later answers stay aligned with their
							// correct answers.
							String content = context.getResources()
									.getString(R.string.tk_user_no_answer_hini);
							
							int start = ssb.length();
							
							ssb.append(content);
							
							int end = ssb.length();
							
							//字体颜色，错误用红色表示
							ssb.setSpan(new ForegroundColorSpan(Color.RED), 
									start, end, Spannable
									.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						// Lines are separated by newlines, with none after the last entry.
						if(uaIndex != list.size()-1) {
							ssb.append("\n");
						}
					}
				} else {
					// If any key cannot be parsed, the sorted order cannot be trusted. The page
					// then shows one red no-answer hint per expected blank, or a single hint when
					// there are no correct answers, instead of guessing the pairing.
					ssb.clear();
					
					if(correctAnswers != null && correctAnswers.size() > 0) {
						for(int correctIndex = 0; correctIndex < correctAnswers.size()
								; correctIndex++) {
							int start = ssb.length();
							
							ssb.append(context.getResources().getString(R.string
									.tk_user_no_answer_hini));
							
							int end = ssb.length();
							
							//字体颜色，错误用红色表示
							ssb.setSpan(new ForegroundColorSpan(Color.RED)
									, start, end, Spannable
									.SPAN_EXCLUSIVE_EXCLUSIVE);
							
							if(correctIndex != correctAnswers.size()-1) {
								ssb.append("\n");
							}
						}
					} else {
						int start = ssb.length();
						
						ssb.append(context.getResources().getString(R.string
										.tk_user_no_answer_hini));
								
						int end = ssb.length();
								
						//字体颜色，错误用红色表示
						ssb.setSpan(new ForegroundColorSpan(Color.RED)
								, start, end, Spannable
								.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				list.clear();
			} else {
				// With no saved answers at all, the placeholder text is the same as in the
				// unsortable case above.
				ssb.clear();
				
				if(correctAnswers != null && correctAnswers.size() > 0) {
					for(int correctIndex = 0; correctIndex < correctAnswers.size()
							; correctIndex++) {
						int start = ssb.length();
						
						ssb.append(context.getResources().getString(R.string
								.tk_user_no_answer_hini));
						
						int end = ssb.length();
						
						//字体颜色，错误用红色表示
						ssb.setSpan(new ForegroundColorSpan(Color.RED)
								, start, end, Spannable
								.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						if(correctIndex != correctAnswers.size()-1) {
							ssb.append("\n");
						}
					}
				} else {
					int start = ssb.length();
					
					ssb.append(context.getResources().getString(R.string
									.tk_user_no_answer_hini));
							
					int end = ssb.length();
							
					//字体颜色，错误用红色表示
					ssb.setSpan(new ForegroundColorSpan(Color.RED)
							, start, end, Spannable
							.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} 
		} else {
			// With user data off, ssb is dropped and both user-answer rows are hidden further
			// down.
			ssb = null;
		}
		
		//用户答案hini
		resolutionAnswerHiniView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_user_answer_hini_view);
		
		//用户答案
		resolutionAnswerView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_user_answer_view);
		
		//字体设置
		resolutionAnswerHiniView.setFontSize(mFontSize);
		resolutionAnswerView.setFontSize(mFontSize);
		
		// The answer text is set only when ssb exists; otherwise the rows keep whatever the layout
		// gave them.
		if(isLoadUserData) {
			resolutionAnswerView.setVisibility(View.VISIBLE);
			resolutionAnswerHiniView.setVisibility(View.VISIBLE);
			
			if(ssb != null)
				resolutionAnswerView.setText(ssb);
		} else {
			resolutionAnswerView.setVisibility(View.GONE);
			resolutionAnswerHiniView.setVisibility(View.GONE);
		}
		
		//正确答案
		correctAnswer = context.getResources().getString
				(R.string.tk_have_not_correct_answer_hini);
		
		// correctAnswer starts as the no-correct-answer hint. When the list is non-empty it
		// becomes the entries joined by newlines, with that hint standing in for any null or empty
		// entry, e.g. ["a", "", "c"] gives "a", the hint text and "c" on three lines.
		if(correctAnswers != null && correctAnswers.size() > 0) {
			correctAnswer = "";
			for(int correctIndex = 0; correctIndex < correctAnswers.size(); 
					correctIndex++) {
				String content = correctAnswers.get(correctIndex);
				
				if(content == null || TextUtils.isEmpty(content)) {
					content = context.getResources().getString(
							R.string.tk_have_not_correct_answer_hini);
				}
				correctAnswer += content;
				
				if(correctIndex != correctAnswers.size()-1) {
					correctAnswer += "\n";
				}
			}
		}
				
		//answer 正确答案控件Hini
		resolutionCorrectAnswerHiniView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_correct_answer_hini_view);
			
		//正确答案控件
		resolutionCorrectAnswerView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_correct_answer_view);
		
		//字体设置
		resolutionCorrectAnswerHiniView.setFontSize(mFontSize);
		resolutionCorrectAnswerView.setFontSize(mFontSize);
		
		// The joined correct answers are rendered through UbbHtml so images inside them can load
		// from imageFolderPath.
		if(correctAnswer != null && !TextUtils.isEmpty(correctAnswer)) {
			UbbImageGetter answerImageGetter = new UbbImageGetter(
					context, correctAnswer, resolutionCorrectAnswerView, imageFolderPath);
			
			//展示词条
			resolutionCorrectAnswerView.setText(
					UbbHtml.fromHtml(correctAnswer, answerImageGetter, null));
		} else {
			resolutionCorrectAnswerView.setText(context.getResources().getString
					(R.string.tk_have_not_correct_answer_hini));		
		}
				
		//用户答案批改状态
		resolutionUserAnswerStateView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_user_answer_state_view);			
			
		//字体设置
		resolutionUserAnswerStateView.setFontSize(mFontSize);	
		
		if(isLoadUserData) {
			resolutionUserAnswerStateView.setVisibility(View.VISIBLE);
			// getAnswerState is evaluated once here. ANSWER_TYPE_WRONG and
			// ANSWER_TYPE_NOT_ANSWERED show the same wrong-answer text, and any unexpected value
			// falls back to the tk_user_neednt_answer_hini text.
			switch (getAnswerState()) {
			case ANSWER_TYPE_RIGHT:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_answer_right_hini));
				break;
			case ANSWER_TYPE_WRONG:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_answer_wrong_hini));
				break;
			case ANSWER_TYPE_NEEDNT_USER_ANSWER:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_neednt_answer_hini));
				break;
			case ANSWER_TYPE_ERROR:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_answer_state_error));
				break;
			case ANSWER_TYPE_NOT_ANSWERED:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_answer_wrong_hini));
				break;
			default:
				resolutionUserAnswerStateView.setText(context.getResources
						().getString(R.string.tk_user_neednt_answer_hini));
				break;
			}
		} else {
			resolutionUserAnswerStateView.setVisibility(View.GONE);
		}
		
		//difficultyHiniUbbView(难度hini view)
		difficultyHiniUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_difficulty_hini_view);
		
		//字体设置
		difficultyHiniUbbView.setFontSize(mFontSize);
		
		//difficultyUbbView(difficulty contentview)
		difficultyUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_difficulty_view);
		difficultyUbbView.setFontSize(mFontSize);
					
		// Difficulty goes through UbbHtml when present; otherwise the no-difficulty hint is shown.
		if(difficulty != null && !TextUtils.isEmpty(difficulty)) {
			//正文词条
			UbbImageGetter ubbDifficultyImageGetter = new UbbImageGetter(context,
						difficulty, difficultyUbbView, imageFolderPath);			
			// 展示词条
			difficultyUbbView.setText(UbbHtml.fromHtml(difficulty, 
						ubbDifficultyImageGetter, null));			
		} else {
			difficultyUbbView.setText(context.getResources().getString
					(R.string.tk_have_not_user_difficulty_hini));
		}
					
		//答案考点hini
		//examPointsHiniUbbView
		examPointsHiniUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_exam_points_hini_view);
		
		//字体设置
		examPointsHiniUbbView.setFontSize(mFontSize);
				
		//答案考点(知识点)contentview
		//examPointsUbbView
		examPointsUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_exam_points_view);
		examPointsUbbView.setFontSize(mFontSize);
						
		//设置考点(知识点)，以空格分隔
		if(examPoints != null && examPoints.size() > 0) {
			// Points are joined with single spaces and no trailing space, e.g. ["a","b","c"] gives
			// "a b c"; a single point is appended alone and the loop stops at once.
			StringBuilder pointsSb = new StringBuilder();
				
			for(int pointIndex = 0; pointIndex < examPoints.size(); pointIndex++) {
				if(examPoints.size() == 1) {
					pointsSb.append(examPoints.get(pointIndex));
					break;
				}
					
				if(pointIndex == examPoints.size()-1) {
					pointsSb.append(examPoints.get(pointIndex));
				} else {
					pointsSb.append(examPoints.get(pointIndex)+" ");
				}
			}
				
			UbbImageGetter ubbSubPointsImageGetter = new UbbImageGetter(context,
						pointsSb.toString(), examPointsUbbView, imageFolderPath);
						
			// 展示词条
			examPointsUbbView.setText(UbbHtml.fromHtml(pointsSb.toString(), 
					ubbSubPointsImageGetter, null));
			
		} else {
			examPointsUbbView.setText(context.getResources().getString
					(R.string.tk_have_not_user_exam_points_hini));
		}
					
		//解析
		resolutionUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_view);
		resolutionHiniUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_resolution_hini_view);
		//字体设置
		resolutionUbbView.setFontSize(mFontSize);
		resolutionHiniUbbView.setFontSize(mFontSize);
					
		// Each remaining section follows the same pattern: UbbHtml with an image getter when the
		// text is non-empty, otherwise its no-content hint string.
		if(explanation != null && !TextUtils.isEmpty(explanation)) {
			UbbImageGetter ubbExplanationImageGetter = new UbbImageGetter(context,
						explanation, resolutionUbbView, imageFolderPath);			
			// 展示词条
			resolutionUbbView.setText(UbbHtml.fromHtml(explanation, 
						ubbExplanationImageGetter, null));
		} else {
			resolutionUbbView.setText(context.getResources().getString
					(R.string.tk_have_not_user_resolution_hini));
		}
					
		//评论区
		commentHiniUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_comment_hini_view);
		commentHiniUbbView.setFontSize(mFontSize);
		commentUbbView = (UbbView) resolutionView
				.findViewById(R.id.tk_comment_view);
		commentUbbView.setFontSize(mFontSize);
					
		//设置评论
		if(comment != null && !TextUtils.isEmpty(comment)) {
			// The comment text is rendered like the explanation, with images resolved from
			// imageFolderPath.
			UbbImageGetter ubbCommentImageGetter = new UbbImageGetter(context,
					comment, commentUbbView, imageFolderPath);			
			// 展示词条
			commentUbbView.setText(UbbHtml.fromHtml(comment, 
					ubbCommentImageGetter, null));
		} else {
			commentUbbView.setText(context.getResources().getString
					(R.string.tk_have_not_user_comment_hini));
		}
				
		//设置样式
		setResolutionStateStyle(context, resolutionView, mState);
		
		// Styling is applied before the flag is set. Later size and mode changes reach this
		// retained view through setResolutionTextSize and setResolutionState.
		isResolutionSetContent = true;
		
		return resolutionView;
	}

	/**
	 * Nothing is released here, so the analysis page and its filled content stay cached for the
	 * life of this object.
	 */
	@Override
	public void releaseResolutionView() {
	}

	@Override
	public String getCacheAnswer(Context context) {
		// Returns the raw string that cacheAnswer stored for this paperId and questionId; the
		// constructor treats a null and an empty string alike and restores nothing.
		return TKDBUtil.getUserAnswers(context, paperId, questionId);
	}

	//有缓存答案
	@Override
	public boolean isCacheAnswer(Context context) {
		// Checks only that a stored value exists, not whether any blank in it holds text.
		return TKDBUtil.getUserAnswers(context, paperId, questionId) != null;
	}

	@Override
	public void cacheAnswer(Context context) {
		//对用户填写的答案按输入框顺序排序
		AnswerComparator answerComparator = new AnswerComparator();
		
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
				userAnswerMap.entrySet());
		
		// Sorting first makes the saved list follow blank order. If any key fails to parse,
		// nothing is written, so the last successful save stays in the database.
		Collections.sort(list, answerComparator);
		
		if(!answerComparator.isHasError()) {
			ArrayList<UbbEditContentRecoveryModel> answerList = new ArrayList<UbbEditContentRecoveryModel>();
			
			for(Map.Entry<String, String> itemEntity : list) {
				// Entries without a key are skipped, matching the constructor, which drops id-less
				// entries on reload.
				if(itemEntity.getKey()==null || TextUtils.isEmpty(itemEntity.getKey())) continue;
				
				String content;
				
				if(itemEntity!=null && itemEntity.getValue()!=null) {
					content = itemEntity.getValue();
				} else {
					content = "";
				}
				
				answerList.add(new UbbEditContentRecoveryModel(itemEntity.getKey(), 
						content));
			}
			
			Gson gson = new Gson();
			
			//序列化失败时保存空数组
			String userAnswerString;
			
			// If serialization fails, "[]" is stored, so reloading yields an empty answer map
			// rather than a parse error.
			try {
				userAnswerString = gson.toJson(answerList);
				
				if(userAnswerString == null) {
					userAnswerString = "[]";
				}
			} catch (Exception e) {
				e.printStackTrace();
				userAnswerString = "[]";
			}
			
			list.clear();
			
			// Stored under the same paperId and questionId pair that getCacheAnswer and
			// isCacheAnswer read.
			TKDBUtil.pushUserAnswer(context, paperId, questionId, userAnswerString);
		} 
	}

	@Override
	public String getUserAnswer() {
		//对用户填写的答案按输入框顺序排序
		AnswerComparator answerComparator = new AnswerComparator();
		
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
				userAnswerMap.entrySet());
		
		Collections.sort(list, answerComparator);
		
		String userAnswerString;
		
		// Returns a JSON array of blank contents in blank order, without ids, e.g. keys "q_2_x"
		// holding "b" and "q_1_x" holding "a" give ["a","b"]. Any unparsable key yields "[]" even
		// when other blanks hold text.
		if(answerComparator.isHasError()) {
			userAnswerString = "[]";
		} else {
			ArrayList<String> answerList = new ArrayList<String>();
			
			for(Map.Entry<String, String> itemEntity : list) {
				String content;
				
				if(itemEntity!=null && itemEntity.getValue()!=null) {
					content = itemEntity.getValue();
				} else {
					content = "";
				}
				
				answerList.add(content);
			}
			
			Gson gson = new Gson();
			
			try {
				userAnswerString = gson.toJson(answerList);
				
				if(userAnswerString == null) {
					userAnswerString = "[]";
				}
			} catch (Exception e) {
				e.printStackTrace();
				userAnswerString = "[]";
			}
			
			list.clear();
		}
		
		return userAnswerString;
	}

	@Override
	public boolean isUserAnswered() {
		// True as soon as any blank holds non-empty text. Otherwise attached pictures alone also
		// count, and pictures stays null until addPicture or removePicture first runs.
		if(userAnswerMap.keySet().size() > 0) {
			for(String key : userAnswerMap.keySet()) {
				String content = userAnswerMap.get(key);
				
				if( content == null || TextUtils.isEmpty(content)) continue;
				
				return true;
			}	
		}  
		
		if( pictures!= null &&  pictures.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The mode argument is ignored; colors change only through the state setters.
	 */
	@Override
	public void setWatchMode(boolean isDayMode) {
	}

	//草稿窗口
	private PopupWindow draftWindow;
	/**
	 * The draft popup and its controls are created together on the first showDraftWindow call with
	 * a non-null parent, then reused.
	 */
	private View draftWindowView;
	private View draftToolbar;
	private Button draftWindowCloseButton;
	private Button draftWindowCleanButton;
	private Button draftWindowUndoButton;
	private Button draftWindowRedoButton;
	private TKDraftView draftView;

	@Override
	public void showDraftWindow(Context context, int state, View parent, int gravity,
			int x, int y) {
		// A null parent does nothing, since the window takes both its size and its anchor from the
		// parent.
		if (parent != null) {
			if (draftWindow == null) {
				LayoutInflater mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				draftWindowView = mInflater.inflate(R.layout.tk_draft_layout, null);
				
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

				// 设置窗口的大小
				draftWindow.setWidth(parent.getMeasuredWidth());
				// The size comes from the parent's measured size only when the window is first
				// built. Later calls reuse it even if the parent has changed, and a parent that
				// has not been measured yet gives 0.
				draftWindow.setHeight(parent.getMeasuredHeight());

				// 设置动画
				draftWindow.setAnimationStyle(R.style.tk_census_window_anim_style);

				// 设置背景颜色
				ColorDrawable dw = new ColorDrawable(0);
				// ColorDrawable(0) is fully transparent, so the draft layout's own colors show
				// through.
				draftWindow.setBackgroundDrawable(dw);

				// One listener serves all four buttons and dispatches on the clicked view's id;
				// clean, undo and redo act directly on draftView.
				View.OnClickListener draftClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View V) {
						int clickId = V.getId();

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
			
			// draftState holds the styling last applied to the toolbar and starts at -1, so the
			// first show always styles it. It is separate from mState and changes only through the
			// state passed here. State 1 picks the night-named color and icons, and any other
			// value picks the day set.
			if (draftState == -1 || draftState != state) {
				draftState = state;

				if (draftState == 1) {
					TKCommonUtil.resetBackgroundColor(draftToolbar, context
							.getResources().getColor(R.color
									.tk_toolbar_night_bg_color));

					TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, 
							R.drawable.tk_toolbar_close_icon_night);
					TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, 
							R.drawable.tk_clean_icon_night);
					TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, 
							R.drawable.tk_undo_icon_night);
					TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, 
							R.drawable.tk_redo_icon_night);
				} else {
					TKCommonUtil.resetBackgroundColor(draftToolbar, context
							.getResources().getColor(R.color
									.tk_toolbar_day_bg_color));

					TKCommonUtil.resetBackgroundDrawable(draftWindowCloseButton, 
							R.drawable.tk_toolbar_close_icon);
					TKCommonUtil.resetBackgroundDrawable(draftWindowCleanButton, 
							R.drawable.tk_clean_icon);
					TKCommonUtil.resetBackgroundDrawable(draftWindowUndoButton, 
							R.drawable.tk_undo_icon);
					TKCommonUtil.resetBackgroundDrawable(draftWindowRedoButton, 
							R.drawable.tk_redo_icon);
				}
			}

			// The window is shown on every call, at the given gravity and offsets relative to
			// parent.
			draftWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	@Override
	public void dismissDraftWindow() {
		// Safe to call before the window exists or while it is hidden; it only dismisses a showing
		// window.
		if (draftWindow != null && draftWindow.isShowing()) {
			draftWindow.dismiss();
		}
	}

	@Override
	public boolean isDraftShowing() {
		// Reports false until the window has been built at least once.
		return draftWindow!=null?draftWindow.isShowing():false;
	}

	@Override
	public int getType() {
		// Fixed at 4 and passed as the type argument to every TKDBUtil insert below.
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
	 * The size is shared between exam and resolution pages; changing it here skips resolution
	 * re-sizing, which setResolutionTextSize applies on its next call.
	 */
	@Override
	public void setExamTextSize(float textsize) {
		// Uses exact float equality. Before the first getExamView, examView is null, so only the
		// stored size changes, and initExamView keeps it.
		if(mFontSize != textsize) {
			mFontSize = textsize;
			setFontSize(examView, mFontSize);
		}
	}

	/**
	 * mState is shared with setResolutionState, so a later call here with the state already set
	 * by the resolution page is ignored.
	 */
	@Override
	public void setExamState(Context context, int state) {
		if(mState != state) {
			mState = state;
			
			// Only the answering page is restyled; while examView is null the state is just stored
			// for the next getExamView.
			setExamState(context, examView, state);
		}
	}

	@Override
	public void setResolutionTextSize(float textsize) {
		// Unlike the exam setter, this runs whenever the analysis view exists, even with an
		// unchanged size. While that view is null and the size differs, only mFontSize is updated.
		if(mFontSize != textsize || resolutionView != null) {
			mFontSize = textsize;
			setFontSize(resolutionView, mFontSize);
		}
	}

	@Override
	public void setResolutionState(Context context, int state) {
		// Same rule as setResolutionTextSize: an existing analysis view is always restyled, and
		// otherwise only a changed state is stored.
		if(mState != state || resolutionView != null) {
			mState = state;
			
			setResolutionStateStyle(context, resolutionView, mState);
		}
	}

	@Override
	public int getAnswerState() {
		// Checks run in a fixed order and the first match wins. No correct answers, or any null
		// one, gives NEEDNT; no filled blank and no picture gives NOT_ANSWERED; a key count
		// different from the correct-answer count gives NEEDNT; an unparsable key gives ERROR;
		// otherwise each sorted blank is compared.
		if(correctAnswers == null || correctAnswers.size() == 0) {
			return ANSWER_TYPE_NEEDNT_USER_ANSWER;
		}
		
		for(String iCorrect : correctAnswers) {
			if(iCorrect == null) {
				return ANSWER_TYPE_NEEDNT_USER_ANSWER;
			}
		}
		
		// isUserAnswered also accepts pictures alone. With an empty map the size check below then
		// returns NEEDNT, e.g. pictures only and two correct answers.
		if(!isUserAnswered()) {
			return ANSWER_TYPE_NOT_ANSWERED;
		}
		
		//用户答案数量与正确答案数量不一致
		if(userAnswerMap.keySet().size() != correctAnswers.size()) {
			// Every blank needs a key, even an empty one: two correct answers with only one edited
			// blank return NEEDNT here rather than WRONG.
			return ANSWER_TYPE_NEEDNT_USER_ANSWER;
		}
		
		//排序规定为从小到大，即从1，2，3
		AnswerComparator answerComparator = new AnswerComparator();
		
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
				userAnswerMap.entrySet());
		
		Collections.sort(list, answerComparator);
		
		//其中可能夹杂非法的key值，导致无法排序
		if(list == null || list.size() == 0 || answerComparator.isHasError()) {
			return ANSWER_TYPE_ERROR;
		}
		
		// Example: correctAnswers ["4","9"] with "b_1_x" holding "4" and "b_2_x" holding "9"
		// returns RIGHT; changing the second to "8" returns WRONG at index 1. An empty stored
		// value is compared as "" and so counts as wrong.
		for(int uaIndex = 0; uaIndex < list.size(); uaIndex++) {
			if(uaIndex < 0 || uaIndex >= correctAnswers.size()) {
				return ANSWER_TYPE_NEEDNT_USER_ANSWER;
			}
			
			String cAnswer = correctAnswers.get(uaIndex);
			
			// One empty correct answer makes the whole question ungradable and ends the check with
			// NEEDNT, even if earlier blanks matched.
			if(cAnswer == null || TextUtils.isEmpty(cAnswer)) {
				return ANSWER_TYPE_NEEDNT_USER_ANSWER;
			} 
			
			//判断是否正确
			cAnswer = UbbHtml.fromHtml(cAnswer).toString();
			
			Map.Entry<String, String> itemEntity = list.get(uaIndex);
			
			if(itemEntity==null || itemEntity.getValue()==null) {
				return ANSWER_TYPE_ERROR;
			}
			
			String uAnswer = itemEntity.getValue();
			
			// Comparison is exact and case-sensitive, between the stored value and the plain text
			// of the correct answer, with no trimming.
			if(uAnswer == null || cAnswer == null ||!uAnswer.equals(cAnswer)) {
				return ANSWER_TYPE_WRONG;
			}
		}
		
		return ANSWER_TYPE_RIGHT;
	}

	@Override
	public boolean isCollectExam(Context context) {
		return TKDBUtil.isExamCollect(context, questionId);
	}

	@Override
	public void collectExam(Context context) {
		// Saves a snapshot of all question data keyed by questionId. The three collect methods
		// pass identical arguments and differ only in which TKDBUtil call they make.
		TKDBUtil.insertExamCollect(context, paperName, paperId, questionId,
				type, questionIndex, num, sum, topic, explanation, difficulty, 
				comment, isComplex, complexTopic, answers, correctAnswers, 
				examPoints, imageFolderPath);
	}

	@Override
	public boolean cancelCollectExam(Context context) {
		// Removal and the is-collected checks use only questionId, not paperId.
		return TKDBUtil.deleteExamCollect(context, questionId);
	}

	@Override
	public boolean isCollectResolution(Context context) {
		return TKDBUtil.isResolutionCollect(context, questionId);
	}

	@Override
	public void collectResolution(Context context) {
		TKDBUtil.insertResolutionCollect(context, paperName, paperId, questionId,
				type, questionIndex, num, sum, topic, explanation, difficulty,
				comment, isComplex, complexTopic, answers, correctAnswers, 
				examPoints, imageFolderPath);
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
		TKDBUtil.insertErrorCollect(context, paperName, paperId, questionId,
				type, questionIndex, num, sum, topic, explanation, difficulty,
				comment, isComplex, complexTopic, answers, correctAnswers, 
				examPoints, imageFolderPath);
	}

	@Override
	public boolean cancelCollectError(Context context) {
		return TKDBUtil.deleteErrorCollect(context, questionId);
	}
	
	
	/**
	 * Resizes the view above the drag bar while a finger moves. mainContrain supplies the total
	 * height, moveBar's height is reserved, and mChangeView is the view whose height changes.
	 */
	private class ComplexTouchListener implements View.OnTouchListener {

		private MeasureLinearLayout mainContrain;
		private MeasureLinearLayout moveBar;
		private View mChangeView;

		/**
		 * deviation is the offset between the touch y and the change view's height at ACTION_DOWN,
		 * so the edge follows the finger without jumping; -1 only marks that no press has been
		 * recorded.
		 */
		private int deviation = -1;

		public ComplexTouchListener(MeasureLinearLayout contrain, MeasureLinearLayout bar, View changeView) {
			mainContrain = contrain;
			moveBar = bar;
			mChangeView = changeView;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// getY is relative to the view the listener is attached to, which is the content view
			// passed as mainContrain.
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Freezing the current height and setting weight to 0 stops the layout from
				// sharing out space by weight while dragging; e.g. a height of 300 and a touch at
				// y 320 give a deviation of 20.
				int mainContentHeight = mChangeView.getHeight();

				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mChangeView
						.getLayoutParams();
				params.height = mainContentHeight;
				params.weight = 0;

				deviation = y - mainContentHeight;

				mChangeView.setLayoutParams(params);

				break;
			case MotionEvent.ACTION_MOVE:

				// The new height is y minus deviation, clamped to the range from 0 to content
				// height minus bar height. With deviation 20, content 600 and bar 40: y 500 gives
				// 480, y 700 gives 680 clamped to 560, and y 10 gives -10 clamped to 0.
				int contentHeight = mainContrain.getViewHeight();
				int barHeight = moveBar.getViewHeight();

				int maxiHeight = contentHeight - barHeight;
				int miniHeight = 0;

				int forcastHeight = y - deviation;

				if (forcastHeight < miniHeight) {
					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					layoutParams.height = miniHeight;
					layoutParams.weight = 0;
					mChangeView.setLayoutParams(layoutParams);
				} else if (forcastHeight >= maxiHeight) {
					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					layoutParams.height = maxiHeight;
					layoutParams.weight = 0;
					mChangeView.setLayoutParams(layoutParams);
				} else {

					LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) mChangeView
							.getLayoutParams();
					layoutParams.height = forcastHeight;
					layoutParams.weight = 0;

					mChangeView.setLayoutParams(layoutParams);

				}
				break;
			}
			// Returning true claims the whole gesture, including ACTION_UP and other unhandled
			// actions, so the content view's own onTouchEvent is not called.
			return true;
		}

	}
	
	//图片下载成功后重新设置正文内容
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Code 4 is the value posted by the download listener in getExamView. The handler runs
			// on the main looper, so this re-render happens on the main thread. If the page has
			// been released, examTopicView is null and the message is ignored.
			if (msg.what == 4) {
				if (examTopicView!= null) {
					examTopicView.setContent(UbbHtml2.fromHtml(topic, null, null));
				}
			}
		}
	};
	
	/**
	 * Walks the tree depth-first. UbbView and UbbCommonContainer are tested before ViewGroup, so
	 * they are sized as a unit and their insides are not visited. Other views, including plain
	 * TextViews such as the index and sum labels, keep their size.
	 */
	private void setFontSize(ViewGroup contentView, float textsize) {
		if (contentView != null) {
			int childCount = contentView.getChildCount();

			for (int viweIndex = 0; viweIndex < childCount; viweIndex++) {
				View itemView = contentView.getChildAt(viweIndex);
				
				if (itemView instanceof UbbView) {
					((UbbView) itemView).setFontSize(textsize);
				} else if (itemView instanceof UbbCommonContainer) {
					((UbbCommonContainer) itemView).setFontSize(textsize);
				} else if (itemView instanceof ViewGroup) {
					setFontSize((ViewGroup) itemView, textsize);
				}
			}
		}
	}
	
	/**
	 * Recolors the text first, then sets the backgrounds that differ by mode. examDragView is
	 * non-null only for compound questions, and the divider views are the ones bound by
	 * getExamView just before this call.
	 */
	private void setExamState(Context context, ViewGroup contentView, int state) {
		if(contentView != null) {
			setColorByState(context, contentView, state);
			
			//UI变化这部分是特有的，个例的
			//只需要设置Background
			if(state == 1) {
				// State 1 selects the night-named resources and any other value the day-named
				// ones, matching the rule used for the draft toolbar.
				TKCommonUtil.resetBackgroundColor(examView, context
						.getResources().getColor(R.color.tk_night_bg_color));
				
				TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView,
						context.getResources().getColor(R.color.
								tk_indexbar_night_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(examDivideLineView,
						context.getResources().getColor(R.color.
								tk_blank_night_divideline_color));
				
				if(examDragView != null) {
					TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable
							.tk_tap_btn_bg_night);
				}
			} else {
				TKCommonUtil.resetBackgroundColor(examView, context
						.getResources().getColor(R.color.tk_day_bg_color));
				
				TKCommonUtil.resetBackgroundColor(examIndexBarDividelineView,
						context.getResources().getColor(R.color.
								tk_indexbar_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(examDivideLineView,
						context.getResources().getColor(R.color.
								tk_blank_divideline_color));
				
				if(examDragView != null) {
					TKCommonUtil.resetBackgroundDrawable(examDragView, R.drawable
							.tk_tap_btn_bg);
				}
			}
		}
	}
	
	/**
	 * Same pattern for the analysis page; the index bar line and all three dividers share the
	 * index bar divider color.
	 */
	private void setResolutionStateStyle(Context context, ViewGroup contentView, int state) {
		if(contentView != null) {
			setColorByState(context, contentView, state);
			
			//UI变化这部分是特有的，个例的
			//只需要设置Background
			if(state == 1) {
				TKCommonUtil.resetBackgroundColor(resolutionView, context
						.getResources().getColor(R.color.tk_night_bg_color));
				
				//索引栏分割线与三根分割线
				TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView,
						context.getResources().getColor(R.color.
								tk_indexbar_night_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(resolutionDivider1,
						context.getResources().getColor(R.color.
								tk_indexbar_night_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(resolutionDivider2,
						context.getResources().getColor(R.color.
								tk_indexbar_night_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(resolutionDivider3,
						context.getResources().getColor(R.color.
								tk_indexbar_night_divideline_color));
				
				if(resolutionDragView != null) {
					TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable
							.tk_tap_btn_bg_night);
				}
			} else {
				TKCommonUtil.resetBackgroundColor(resolutionView, context
						.getResources().getColor(R.color.tk_day_bg_color));
								
				TKCommonUtil.resetBackgroundColor(resolutionIndexBarDividelineView,
						context.getResources().getColor(R.color.
								tk_indexbar_divideline_color));
				
				TKCommonUtil.resetBackgroundColor(resolutionDivider1,
						context.getResources().getColor(R.color.
								tk_indexbar_divideline_color));
								
				TKCommonUtil.resetBackgroundColor(resolutionDivider2,
						context.getResources().getColor(R.color.
								tk_indexbar_divideline_color));
								
				TKCommonUtil.resetBackgroundColor(resolutionDivider3,
						context.getResources().getColor(R.color.
								tk_indexbar_divideline_color));
				if(resolutionDragView != null) {
					TKCommonUtil.resetBackgroundDrawable(resolutionDragView, R.drawable
							.tk_tap_btn_bg);
				}
			}
		}
	}
	
	/**
	 * Only the three view kinds that carry text get a color; any other view is left unchanged.
	 */
	private void setFontColor(View view, int Color) {
		if(view != null) {
			if(view instanceof UbbView) {
				((UbbView)view).setFontColor(Color);
			} else if(view instanceof UbbCommonContainer) {
				((UbbCommonContainer)view).setFontColor(Color);
			} else if(view instanceof TextView) {
				((TextView)view).setTextColor(Color);
			}
		}
	}
	
	/**
	 * Leaf overload: every view except the one with id tk_index_textview is recolored, so the
	 * question number keeps its layout color. Both page layouts use that id, so both index labels
	 * are excluded.
	 */
	private void setColorByState(Context context, View view, int state) {
		if (view.getId() != R.id.tk_index_textview) {
			if (state == 1) {
				setFontColor(view, context.getResources().getColor(R.color
						.tk_night_font_color));
			} else {
				setFontColor(view, context.getResources().getColor(R.color
						.tk_day_font_color));
			}
		}
	}
	
	/**
	 * Group overload, chosen for any ViewGroup argument: it recurses into child groups and passes
	 * leaves to the single-view overload, so the group passed in is not recolored itself.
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

	@Override
	public int getIndex() {
		return questionIndex;
	}

	@Override
	public void setNum(int num) {
		// A new number reaches the answering page on the next getExamView. It reaches the analysis
		// page only if that page has not been filled yet.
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
		questionIndex = index;
	}

	@Override
	public void setSum(int sum) {
		this.sum = sum;
	}

	//图片列表
	private ArrayList<TKPictureInQuestionModel> pictures;
	
	/**
	 * Rejects a picture with an empty path or uuid, and any duplicate of an existing path and uuid
	 * pair. A new model is built from those two values, so later changes to the caller's object do
	 * not affect the list.
	 */
	@Override
	public boolean addPicture(TKPictureInQuestionModel picture) {
		if(pictures == null) {
			pictures = new ArrayList<TKPictureInQuestionModel>();
		}
		
		if(picture == null || picture.getPath() == null || TextUtils.isEmpty(picture.getPath())
				|| picture.getUuid() == null || TextUtils.isEmpty(picture.getUuid())) return false;

		boolean isExist = false;
		
		for(TKPictureInQuestionModel model : pictures) {
			if(model != null && model.getPath() != null && model.getUuid() != null) {
				if(model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
					isExist = true;
					break;
				}
			}
		}
		
		if(!isExist) {
			pictures.add(new TKPictureInQuestionModel(picture.getPath(), picture.getUuid()));
			return true;
		}
		
		return false;
	}

	/**
	 * Scans from the end and removes only the last entry matching both path and uuid. Returns
	 * false for invalid input, an empty list or no match.
	 */
	@Override
	public boolean removePicture(TKPictureInQuestionModel picture) {
		if(pictures == null) {
			pictures = new ArrayList<TKPictureInQuestionModel>();
		}
		
		if(picture == null || picture.getPath() == null || TextUtils.isEmpty(picture.getPath())
				|| picture.getUuid() == null || TextUtils.isEmpty(picture.getUuid())
				|| pictures.size() == 0) return false;
		
		for(int lastIndex = pictures.size()-1; lastIndex >= 0; lastIndex--) {
			TKPictureInQuestionModel model = pictures.get(lastIndex);
			
			if(model != null && model.getPath() != null && !TextUtils.isEmpty(model.getPath())
					&& model.getUuid() != null && !TextUtils.isEmpty(model.getUuid())) {
				if(model.getPath().equals(picture.getPath()) && model.getUuid().equals(picture.getUuid())) {
					pictures.remove(lastIndex);
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	//按key中"_"分隔的第二段序号排序，key格式非法时标记错误
	private class AnswerComparator implements Comparator<Map.Entry<String, String>> {
		/**
		 * hasError stays set for the life of one instance once any key fails to parse during a
		 * sort, so each caller creates a fresh comparator and reads isHasError afterwards. With
		 * zero or one entry, compare is never called and no error is reported.
		 */
		private boolean hasError = false;
		
		public AnswerComparator() {
			hasError = false;
		}
		
		public boolean isHasError() {
			return hasError;
		}

		@Override
		public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
			String o1Id = o1.getKey();
			String o2Id = o2.getKey();
			
			if(o1Id == null || TextUtils.isEmpty(o1Id) || o2Id == null || TextUtils.isEmpty(o2Id)) {
				hasError = true;
				// On error compare returns 1 only so the sort can continue; the resulting order is
				// meaningless, which is why every caller checks isHasError.
				return 1;
			}
			
			// A key must split into exactly three parts on "_", and the middle part must be an
			// integer: "q_3_x" gives 3, while "q_3" or "q_3_x_y" is an error. String.split drops
			// trailing empty parts, so "q_3_" also fails.
			String[] indexArray = o1Id.split("_");
			
			if(indexArray == null || indexArray.length != 3) {
				hasError = true;
				return 1;
			}
			
			int o1Index;
			
			try {
				o1Index = Integer.parseInt(indexArray[1]);
			}catch(Exception e) {
				e.printStackTrace();
				hasError = true;
				return 1;
			}
			
			String[] index2Array = o2Id.split("_");
			
			if(index2Array == null || index2Array.length != 3) {
				hasError = true;
				return 1;
			}

			try {
				int o2Index = Integer.parseInt(index2Array[1]);
				
				// Equal middle numbers compare as 0. Collections.sort is stable, so such keys keep
				// their HashMap iteration order.
				if(o1Index == o2Index) {
					return 0;
				} else if(o1Index > o2Index) {
					return 1;
				} else {
					return -1;
				}
			}catch(Exception e) {
				e.printStackTrace();
				hasError = true;
				return 1;
			}
		}	
	}
}
