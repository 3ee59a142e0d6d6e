/*
 * Shows the exam report: the paper title, how many questions were answered normally out of the
 * total, an answer-card grid and buttons that open TKResolutionActivity for wrong questions only
 * or for all questions. The exam data is read once from TKUtil in initExamData, and then
 * handleDisplayContent fills the views and builds the grid adapter, so that order in onCreate
 * matters. onStart then reads the day or night mode from SharedPreferences and restyles every
 * view. Because onCreate always runs before onStart, the adapter already exists when
 * setStyleByState calls it. The picture picker flag received in the intent is passed on unchanged
 * to every resolution screen this activity starts.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKMarkAdapter;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.util.List;

/**
 * 考试报告界面
 */
public class TKMarkActivity extends Activity {

	/** Resources对象 */
	private Resources mResources;
	/** 布局加载器 */
	private LayoutInflater mInflater;
	/** 白天模式(0)||夜间模式(1) */
	private int mState = 0;
	/** 适配器 */
	private TKMarkAdapter mTKMarkAdapter;
	/** 考试题目数 */
	private int questionSum;
	/** 考试正常做答数 */
	private int normalSolutionSum;
	/** 考试标题 */
	private String examTitle;
	/** 全对标记 */
	private boolean isAllCorrect = false;
	/** 是否启用图片选择器 */
	private boolean isUserImagePicker = false;
	/** 响应图标点击事件的监听器 */
	private MarkClickListener mMarkClickListener = new MarkClickListener();
	/** 响应用下列事件的监听器 */
	private ButtonClickListener mButtonClickListener = new ButtonClickListener();
	/** 所有内容视图 */
	private View contentView;
	/** 标题栏视图 */
	private View titleBar;
	/** 返回按钮 */
	private Button backButton;
	/** 标题显示 */
	private TextView titleTextView;
	/** 试卷标题显示 */
	private TextView paperTitleTextView;
	/** 做题情况显示部分 */
	private View markMessageContrain;
	/** 显示做答正常的固定文本 */
	private TextView normalSolutionTextview;
	/** 显示做答正常数 */
	private TextView normalSolutionNumTextview;
	/** 分割线旁边部分固定文本 */
	private TextView unitAndDividerTextView;
	/** 总的题目数 */
	private TextView questionSumTextview;
	/** 单位 */
	private TextView unitTextView;
	/** 答题卡旁边文本 */
	private TextView answercardTitle;
	/** 答题卡GridView */
	private GridView censusGridView;
	/** 错题解析按钮 */
	private Button wrongResolutionButton;
	/** 全部解析按钮 */
	private Button allResolutionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Keeps the screen awake for as long as the report is shown.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// This must come before setContentView further down, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
    	// This flag is only stored here, and each TKResolutionActivity intent carries it on.
    	isUserImagePicker = getIntent().getBooleanExtra("isUsePicturePicker", false);
    	
    	mInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    	mResources = getResources();
    	// The whole tree is kept in contentView so setStyleByState can recolor its background
    	// later.
    	contentView = mInflater.inflate(R.layout.tk_mark_layout, null);
    	titleBar = contentView.findViewById(R.id.tk_mark_title_bar);
    	backButton = (Button) contentView.findViewById(R.id.tk_mark_close_btn);
    	titleTextView = (TextView) contentView.findViewById(R.id.tk_mark_title_textview);
    	paperTitleTextView = (TextView) contentView.findViewById(R.id.tk_mark_papertitle_textview);
    	markMessageContrain = contentView.findViewById(R.id.tk_mark_message_contrain);
    	normalSolutionTextview = (TextView) contentView.findViewById(R.id.tk_mark_normal_solution_textview);
    	normalSolutionNumTextview = (TextView) contentView.findViewById(R.id.tk_mark_normal_solution_num_textview);
    	unitAndDividerTextView = (TextView) contentView.findViewById(R.id.tk_mark_unit_and_divider);
    	questionSumTextview = (TextView) contentView.findViewById(R.id.tk_mark_question_sum_textview);
    	unitTextView = (TextView) contentView.findViewById(R.id.tk_mark_unit);
    	answercardTitle = (TextView) contentView.findViewById(R.id.tk_mark_answercard_title_textview);
    	censusGridView = (GridView) contentView.findViewById(R.id.tk_mard_census_gridview);
    	wrongResolutionButton = (Button) contentView.findViewById(R.id.tk_mark_wrong_resolution_button);
    	allResolutionButton = (Button) contentView.findViewById(R.id.tk_mark_all_resolution_button);
    	
    	setContentView(contentView);
    	
    	// initExamData fills examTitle and both counts, and handleDisplayContent reads them, so
    	// the two calls cannot swap.
    	initExamData();
    	handleDisplayContent();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The mode is read again on every start, so a value saved while this screen was stopped is
		// applied when it comes back.
		getTkSetting();
		setStyleByState(mState);
	}
	
	/**
	 * 处理页面内容显示
	 */
	private void handleDisplayContent() {
		// A null paper title falls back to a generic string resource.
		if (examTitle != null) {
			paperTitleTextView.setText(examTitle);
		} else {
			paperTitleTextView.setText(mResources.getString(R.string.tk_unknown_paper_title));
		}
		// Concatenating with an empty string turns the count into text, so setText treats it as
		// text rather than as a resource id, which an int would be taken as.
		normalSolutionNumTextview.setText(""+ normalSolutionSum);
		questionSumTextview.setText(""+ questionSum);
		backButton.setOnClickListener(mButtonClickListener);
		wrongResolutionButton.setOnClickListener(mButtonClickListener);
		allResolutionButton.setOnClickListener(mButtonClickListener);
		mTKMarkAdapter = new TKMarkAdapter(this, mState);
		mTKMarkAdapter.setMarkClickListener(mMarkClickListener);
		// A fully transparent selector hides the grid's default highlight when a cell is pressed.
		censusGridView.setSelector(new ColorDrawable(0x00000000));
		censusGridView.setAdapter(mTKMarkAdapter);
		// 判断是否全对
		if(TKUtil.getWrongList().size() > 0) {
			isAllCorrect = false;
			wrongResolutionButton.setClickable(true);
		} else {
			isAllCorrect = true;
			wrongResolutionButton.setClickable(false);
		}
	}
	
	/**
	 * 根据状态设置样式
	 */
	private void setStyleByState(int state) {
		// 0 selects the day colors, and any other value falls through to the night colors.
		if (state == 0) {
			TKCommonUtil.resetBackgroundColor(contentView, mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundColor(titleBar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon);
			titleTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			TKCommonUtil.resetBackgroundColor(paperTitleTextView, mResources.getColor(R.color.tk_mark_papertitle_bg_day_color));
			paperTitleTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			TKCommonUtil.resetBackgroundColor(markMessageContrain, mResources.getColor(R.color.tk_toolbar_day_bg_color));
			normalSolutionTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			normalSolutionNumTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			unitAndDividerTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			questionSumTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			unitTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			answercardTitle.setTextColor(mResources.getColor(R.color.tk_mark_answercard_font_day_color));
			// The adapter is told the mode too, so the grid cells follow the same scheme.
			mTKMarkAdapter.setState(mState);
			if(isAllCorrect) {
				TKCommonUtil.resetBackgroundDrawable(wrongResolutionButton, R.drawable.tk_mark_useless_btn_day_bg);
			} else {
				TKCommonUtil.resetBackgroundDrawable(wrongResolutionButton, R.drawable.tk_mark_btn_day_bg );
			}
			TKCommonUtil.resetBackgroundDrawable(allResolutionButton, R.drawable.tk_mark_btn_day_bg );
			wrongResolutionButton.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			allResolutionButton.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
		} else {
			TKCommonUtil.resetBackgroundColor(contentView, mResources.getColor(R.color.tk_night_bg_color));
			TKCommonUtil.resetBackgroundColor(titleBar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon_night);
			titleTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			TKCommonUtil.resetBackgroundColor(paperTitleTextView, mResources.getColor(R.color.tk_mark_papertitle_bg_night_color));
			paperTitleTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			TKCommonUtil.resetBackgroundColor(markMessageContrain, mResources.getColor(R.color.tk_toolbar_night_bg_color));
			normalSolutionTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			normalSolutionNumTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			unitAndDividerTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			questionSumTextview.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			unitTextView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			answercardTitle.setTextColor(mResources.getColor(R.color.tk_mark_answercard_font_night_color));
			mTKMarkAdapter.setState(mState);
			if(isAllCorrect) {
				TKCommonUtil.resetBackgroundDrawable(wrongResolutionButton, R.drawable.tk_mark_useless_btn_night_bg);
			} else {
				TKCommonUtil.resetBackgroundDrawable(wrongResolutionButton, R.drawable.tk_mark_btn_night_bg );
			}
			TKCommonUtil.resetBackgroundDrawable(allResolutionButton, R.drawable.tk_mark_btn_night_bg);
			wrongResolutionButton.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			allResolutionButton.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
		}
	}
	
	/**
	 * 初始化考试数据
	 */
	private void initExamData() {
		examTitle = TKUtil.getPaperTitle();
		// The total comes from the report list, while the normal count comes from the data list.
		// For example, if 7 of the 10 entries in the data list have answer state 1, the screen
		// shows 7 against the report list's size.
		questionSum = TKUtil.getReportList().size();
		normalSolutionSum = 0;
		List<TKQuestionInterface> questionsList = TKUtil.getDataList();
		for (TKQuestionInterface itemQuestion : questionsList) {
			// Null entries are skipped, and only answer state 1 is counted as a normal answer.
			if (itemQuestion != null && itemQuestion.getAnswerState() == 1) {
				normalSolutionSum++;
			}
		}
	}
	
	/**
	 * 获取配置信息
	 */
	private void getTkSetting() {
		// This reads the private "tiku" preferences file, where a missing "state" key gives 0, the
		// day mode.
		SharedPreferences mPreferences = getSharedPreferences("tiku", MODE_PRIVATE);
    	mState = mPreferences.getInt("state", 0);
	}
	
	/**
	 * 响应图标点击事件的监听器
	 */
	private class MarkClickListener implements TKMarkAdapter.MarkClickListener {
		@Override
		public void onItemClick(int questionIndex) {
			// A grid cell opens the all-questions resolution view and jumps to the tapped
			// question's index.
			Intent resolutionIntent = new Intent(TKMarkActivity.this, TKResolutionActivity.class);
			resolutionIntent.putExtra("isAll", true);
			resolutionIntent.putExtra("index", questionIndex);
			resolutionIntent.putExtra("isUsePicturePicker", isUserImagePicker);
			startActivity(resolutionIntent);
		}
	}
    
	/**
	 * 响应用下列事件的监听器
	 */
    private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickView) {
			int clickId = clickView.getId();
			if(clickId == R.id.tk_mark_wrong_resolution_button) {
				Intent resolutionIntent = new Intent(TKMarkActivity.this, TKResolutionActivity.class);
				// The wrong-only view is started without an index, and only the all-questions view
				// below and the grid cells choose one.
				resolutionIntent.putExtra("isAll", false);
				resolutionIntent.putExtra("isUsePicturePicker", isUserImagePicker);
				startActivity(resolutionIntent);
			} else if(clickId == R.id.tk_mark_all_resolution_button) {
				Intent resolutionIntent = new Intent(TKMarkActivity.this, TKResolutionActivity.class);
				resolutionIntent.putExtra("isAll", true);
				resolutionIntent.putExtra("isUsePicturePicker", isUserImagePicker);
				startActivity(resolutionIntent);
			} else if(clickId == R.id.tk_mark_close_btn){
				// The close button is handled by the same listener as the two resolution buttons,
				// told apart by view id.
				finish();
			}
		}
	}

}
