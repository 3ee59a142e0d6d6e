/*
 * Shows the resolutions of a question list as pages in a ViewPager, with a toolbar, an answer-card
 * popup that jumps to a page, a "more" popup, and an optional picture grid. The more popup
 * switches day and night mode, sets the text size and collects the current question. onCreate
 * reads the intent extras, picks the full list or the wrong-answer list from TKUtil, builds all
 * views and both popups, and hands the pages to TKResolutionAdapter. Mode and size live in mState
 * and mTextSizeTag: onStart loads and applies them, the listeners change them and restyle views
 * and questions, and onPause saves them. Each listener class dispatches on the clicked view's id.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKResolutionAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKResolutionCensusAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKResolutionPictureGridAdapter;
import com.aldevik.tikulibrary.tiku.entity.TKBestGridColumnModel;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKBestGridColumnUtil;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDensityUtils;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.util.ArrayList;

/**
 * For a question resolution, through the ViewPager page switching
 */
public class TKResolutionActivity extends Activity {

    /**
     * Inflates the main layout, the picture picker and both popup contents, all in onCreate.
     */
    private LayoutInflater mInflater;
	private Resources mResources;

    //The questions being reviewed
	private ArrayList<TKQuestionInterface> mDataList;
    //Whether the contents of the reviewing all
	private boolean isAll = false;
	//Whether to use the image picker
	private boolean isUsePicturePicker = false;
	//Mode signs  0 day Mode，1 night Mode
	private int mState = 0;
	//Resolution size 0 小号，1 中号,2 大号
	private int mTextSizeTag = 0;

	/**
	 * Root of the main layout; it becomes the content view and is the anchor and size source for
	 * the answer-card popup.
	 */
	private View mainView;

	//The main title bar
	private View toolbar;
	//The main title bar-Back
	private Button backButton;
	//The main title bar-Answer card
	private Button answersButton;
	//The main title bar-More
	private Button moreButton;

	//Display content ViewPager
	private ViewPager contentPager;
	//Of the image browser,image picker bar view
	private View pickView;
	/**
	 * Created only when isUsePicturePicker is true; otherwise it and pickView stay null.
	 */
	private GridView pickGridView;

	//More menu 1.Day night mode switch 2.Collection 3.font
	private View moreView;
	/**
	 * Dividers of the more menu, recoloured per mode; divider 0 is shown or hidden together with
	 * the collect button.
	 */
	private View moreDivider0;
	private View moreDivider1;
	private View moreDivider2;
	/**
	 * Size options for tags 0, 1 and 2; the chosen one takes the selected colour of the current
	 * mode and the others the unselected colour.
	 */
	private TextView lowSizeTextView;
	private TextView mediumSizeTextView;
	private TextView heightSizeTextView;
	private View stateSunView;
	private View stateSunIcon;
	private View stateNightView;
	private View stateNightIcon;
	private View collectButton;
	private View collectIcon;
	private TextView collectTextView;
	/**
	 * Holder behind the day and night buttons; its background drawable changes with the mode.
	 */
	private View stateBtnContrain;

	//Answer card window
	private PopupWindow censusWindow;
	/**
	 * Content of the answer-card popup; its title bars, texts and close button are restyled in
	 * handleStateChange.
	 */
	private View censusWindowView;
	private View censusWindowTitleBar;
	private View censusWindowPaperTitleBar;
	private TextView censusWindowTitleTextView;
	private TextView censusWindowPaperTitleTextView;
	private GridView censusWindowGridView;
	private Button censusWindowBackButton;

	//more menu
	private PopupWindow moreWindow;
	/**
	 * Filled with the default display's metrics in onCreate and not refreshed; only widthPixels is
	 * read, to place the more menu.
	 */
	private DisplayMetrics mDisplay = new DisplayMetrics();

	/**
	 * Each listener is a single instance registered on several views, and it tells them apart by
	 * view id.
	 */
	private ToolClickListener mToolClickListener = new ToolClickListener();
    private MoreClickListener mMoreClickListener = new MoreClickListener();
	private SizeClickListener mSizeClickListener = new SizeClickListener();
	private StateClickListener mStateClickListener = new StateClickListener();
	private CensusWindowClickListener mCensusWindowClickListener = new CensusWindowClickListener();
	private TKResolutionCensusClickListener mTKResolutionCensusClickListener = new TKResolutionCensusClickListener();
	private PicturePickerGridItemCLickListener mPicturePickerGridItemCLickListener = new PicturePickerGridItemCLickListener();
	/**
	 * Null unless the picture picker is enabled, which the picker click listener checks before
	 * use.
	 */
	private TKResolutionPictureGridAdapter mTKResolutionPictureGridAdapter;
	private TKResolutionAdapter mTkResolutionAdapter;
	private TKResolutionCensusAdapter mTKResolutionCensusAdapter;

	/**
	 * Builds everything once: data list, picture picker, more menu, answer card, then the content
	 * view and pager. Mode and size are not applied here; onStart does that after loading the
	 * saved settings, so views made here start with their layout defaults.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = getResources();

		//get screen metrics
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen metrics as they are at creation time.
		display.getMetrics(mDisplay);

		// A missing extra defaults to true, giving TKUtil.getDataList(); false gives
		// TKUtil.getWrongList(). mDataList.size() and iteration are used later without a null
		// check, so the chosen list must be non-null.
		isAll = getIntent().getBooleanExtra("isAll",true);
        if (isAll){
			mDataList = TKUtil.getDataList();
		}else{
			mDataList = TKUtil.getWrongList();
		}

		// Also defaults to true when the extra is absent.
		isUsePicturePicker = getIntent().getBooleanExtra("isUsePicturePicker",true);

        //Initialization layout
		mainView = mInflater.inflate(R.layout.tk_resolution_layout,null);
		toolbar = mainView.findViewById(R.id.tk_resolution_toolbar);
		backButton = (Button)mainView.findViewById(R.id.tk_resolution_toolbar_back_btn);
		answersButton = (Button)mainView.findViewById(R.id.tk_resolution_toolbar_answers_btn);
		moreButton = (Button)mainView.findViewById(R.id.tk_resolution_toolbar_more_btn);

		contentPager = (ViewPager)mainView.findViewById(R.id.tk_resolution_content_pager);

		if (isUsePicturePicker){
			pickView = mInflater.inflate(R.layout.tk_resolution_picture_picker_layout,null);
			pickGridView = (GridView) pickView.findViewById(R.id.tk_resolution_picture_picker_gridview);
			LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams)pickGridView.getLayoutParams();
			// 15dp on each side, converted to pixels; the left and right values also feed the
			// column calculation below.
			gp.leftMargin = TKDensityUtils.dip2px(this,15f);
			gp.topMargin = TKDensityUtils.dip2px(this,15f);
			gp.rightMargin = TKDensityUtils.dip2px(this,15f);
			gp.bottomMargin = TKDensityUtils.dip2px(this,15f);
			pickGridView.setLayoutParams(gp);
			// The column count comes from TKBestGridColumnUtil, given 120dp in pixels, 0 and the
			// two side margins. With zero spacing and stretched columns, the columns share the
			// remaining width.
			TKBestGridColumnModel columnModel =
					TKBestGridColumnUtil.getColumn
							(this,TKDensityUtils.dip2px(this,120f),0,gp.leftMargin, gp.rightMargin );
			pickGridView.setNumColumns(columnModel.getCount());
			pickGridView.setVerticalSpacing(0);
			pickGridView.setHorizontalSpacing(0);
			pickGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			pickGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//Transparent selector
			mTKResolutionPictureGridAdapter = new TKResolutionPictureGridAdapter(this);

			// A null picture list leaves the adapter empty. Null or empty links are skipped, so
			// grid positions count only the kept links.
			if (TKUtil.getPictures() != null){
				for (String pictureLink : TKUtil.getPictures()){
					if (pictureLink != null && !TextUtils.isEmpty(pictureLink)){
						mTKResolutionPictureGridAdapter.add(pictureLink);
					}
				}
			}
			pickGridView.setAdapter(mTKResolutionPictureGridAdapter);
			pickGridView.setOnItemClickListener(mPicturePickerGridItemCLickListener);
		}

		//Initialization More Menu
		moreView = mInflater.inflate(R.layout.tk_more_menu_layout,null);
		moreDivider0 = moreView.findViewById(R.id.tk_menu_bar_divider0);
		moreDivider1 = moreView.findViewById(R.id.tk_menu_bar_divider1);
		moreDivider2 = moreView.findViewById(R.id.tk_menu_bar_divider2);
		lowSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_low_textview);
		mediumSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_medium_textview);
		heightSizeTextView = (TextView)moreView.findViewById(R.id.tk_state_height_textview);
		stateBtnContrain = moreView.findViewById(R.id.tk_more_state_btn_contrain);
		stateSunView = moreView.findViewById(R.id.tk_more_state_day_button);
		stateSunIcon = moreView.findViewById(R.id.tk_more_day_icon);
		stateNightView = moreView.findViewById(R.id.tk_more_state_night_button);
		stateNightIcon = moreView.findViewById(R.id.tk_more_night_icon);
		collectButton = moreView.findViewById(R.id.tk_more_collect_button);
		collectIcon = moreView.findViewById(R.id.tk_more_collect_icon);
		collectTextView = (TextView)moreView.findViewById(R.id.tk_more_collect_textview);
		// The three size options share one listener and the two mode buttons share another; each
		// decides by the clicked id.
		lowSizeTextView.setOnClickListener(mSizeClickListener);
		mediumSizeTextView.setOnClickListener(mSizeClickListener);
		heightSizeTextView.setOnClickListener(mSizeClickListener);
		stateSunView.setOnClickListener(mStateClickListener);
		stateNightView.setOnClickListener(mStateClickListener);
		collectButton.setOnClickListener(mMoreClickListener);
		// Focusable and sized to its content; the transparent background drawable lets the
		// inflated view's own background show.
		moreWindow = new PopupWindow(TKResolutionActivity.this);
		moreWindow.setContentView(moreView);
		moreWindow.setFocusable(true);
		moreWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		moreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//Initialization question card
		censusWindow = new PopupWindow(this);
		censusWindowView = mInflater.inflate(R.layout.tk_resolution_census_window_layout,null);
		censusWindowTitleBar = censusWindowView.findViewById(R.id.tk_resolution_censuswindow_bar);
		censusWindowPaperTitleBar = censusWindowView.findViewById(R.id.tk_resolution_censuswindow_papertile_bar);
		censusWindowTitleTextView = (TextView)censusWindowView.findViewById(R.id.tk_resolution_censuswindow_title_textview);
		censusWindowPaperTitleTextView = (TextView)censusWindowView.findViewById(R.id.tk_resolution_censuswindow_censustitle_textview);
		censusWindowGridView = (GridView)censusWindowView.findViewById(R.id.tk_resolution_censuswindow_gridview);
		censusWindowBackButton = (Button)censusWindowView.findViewById(R.id.tk_resolution_censuswindow_close_btn);
		// A null paper title is shown as empty text.
		censusWindowPaperTitleTextView.setText(TKUtil.getPaperTitle()==null?"":TKUtil.getPaperTitle());
		censusWindowBackButton.setOnClickListener(mCensusWindowClickListener);
		// The full review's card lists TKUtil.getReportList(), while the wrong-answer review lists
		// mDataList itself. mState is still 0 here; handleStateChange later hands the loaded mode
		// to the adapter through setState.
		if (isAll) {
			mTKResolutionCensusAdapter = new TKResolutionCensusAdapter(this,isAll,mState,TKUtil.getReportList());
		}else{
			mTKResolutionCensusAdapter = new TKResolutionCensusAdapter(this,isAll,mState,mDataList);
		}

		// Card items report a page index to this listener, which moves the pager.
		mTKResolutionCensusAdapter.setResolutionCensusClickListener(mTKResolutionCensusClickListener);
		censusWindowGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//Transparent selector
		censusWindowGridView.setAdapter(mTKResolutionCensusAdapter);
		censusWindow.setContentView(censusWindowView);
		// These MATCH_PARENT sizes are replaced by the main view's measured size each time the
		// card opens.
		censusWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		censusWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		censusWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
		censusWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		//Always lit
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must be called before setContentView, so the title is removed here
		// and the content set just after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);

        backButton.setOnClickListener(mToolClickListener);
		answersButton.setOnClickListener(mToolClickListener);
		moreButton.setOnClickListener(mToolClickListener);
		// pickView is null when the picker is disabled.
		mTkResolutionAdapter = new TKResolutionAdapter(this,mDataList,pickView);
		contentPager.setAdapter(mTkResolutionAdapter);
        // Defaults to 0. An index outside 0 to size-1 is ignored and the pager stays on its first
        // page; for example, index 5 with 3 questions is skipped. false jumps without the scroll
        // animation.
        int currentIndex = getIntent().getIntExtra("index",0);
        if (currentIndex >=0 && currentIndex < mDataList.size()) {
			contentPager.setCurrentItem(currentIndex,false);
		}
	}

    /**
     * Runs on each return to the foreground. Size is applied first; handleStateChange then also
     * colours the size options from the mTextSizeTag that getTkSetting has just loaded.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getTkSetting();
        handleTextSizeChange(mTextSizeTag);
        handleStateChange(mState);
    }

	/**
	 * Saves mode and size on every pause, so choices made in the more menu are read back by the
	 * next onStart.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setTkSetting();
	}

	/**
	 * Dismisses any popup still showing so it does not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(contentPager != null)
			contentPager.removeAllViews();
		if (censusWindow != null && censusWindow.isShowing())
			censusWindow.dismiss();
		if (moreWindow != null && moreWindow.isShowing())
			moreWindow.dismiss();

	}

	//Get shared preferences
	private void getTkSetting(){
		// Private preferences named "tiku"; missing keys give 0, which means day mode and the
		// small size.
		SharedPreferences mSharedPreferences = getSharedPreferences("tiku",MODE_PRIVATE);
		mState = mSharedPreferences.getInt("state",0);
		mTextSizeTag = mSharedPreferences.getInt("sizetag",0);
	}

	//Save to shared preferences
	private void setTkSetting(){
		SharedPreferences mSharedPreferences = getSharedPreferences("tiku",MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("state",mState);
		mEditor.putInt("sizetag",mTextSizeTag);
		// commit writes synchronously on the calling thread.
		mEditor.commit();
	}

	//Based on the current pattern, handle the impact of the interface
	private void handleStateChange(int state){
		if (state == 0){
			TKCommonUtil.resetBackgroundColor(toolbar,mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton,R.drawable.tk_toolbar_back_icon);
			TKCommonUtil.resetBackgroundDrawable(answersButton,R.drawable.tk_toolbar_answers_icon);
			TKCommonUtil.resetBackgroundDrawable(moreButton,R.drawable.tk_toolbar_more_icon);
			TKCommonUtil.resetBackgroundDrawable(stateSunView,R.drawable.tk_state_selected_icon);
			TKCommonUtil.resetBackgroundDrawable(stateNightView,new ColorDrawable(Color.TRANSPARENT));
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain,R.drawable.tk_state_bar_bg);
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon,R.drawable.tk_bar_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon,R.drawable.tk_bar_display_moon);
			TKCommonUtil.resetBackgroundColor(moreView,mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0,mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1,mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2,mResources.getColor(R.color.tk_menu_bar_divider_color));
			TKCommonUtil.resetBackgroundColor(censusWindowView,mResources.getColor(R.color.tk_day_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar,mResources.getColor(R.color.tk_toolbar_day_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar,R.drawable.tk_index_bar_day_bg);
			TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton,R.drawable.tk_toolbar_close_icon);
			censusWindowTitleTextView.setTextColor(Color.WHITE);
			censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));
			mTKResolutionCensusAdapter.setState(mState);

			// Highlights the option for mTextSizeTag; a value outside 0 to 2 highlights the small
			// option, matching the small-size fallback in handleTextSizeChange.
			switch (mTextSizeTag){
				case 0:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				case 1:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
				case 2:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					break;
				default:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
					break;
			}

			// Only the current page's icon is refreshed here; the collect label text is set when
			// the more menu opens.
			int questionIndex = contentPager.getCurrentItem();
			if (questionIndex >=0 && questionIndex < mDataList.size()){
				TKQuestionInterface iQuestion = mDataList.get(questionIndex);
				if (iQuestion!=null){
					if (iQuestion.isCollectResolution(TKResolutionActivity.this)){
						TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed);
					}else{
						TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn);
					}
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));

		}else{
			TKCommonUtil.resetBackgroundColor(toolbar,mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(backButton,R.drawable.tk_toolbar_back_icon_night);
			TKCommonUtil.resetBackgroundDrawable(answersButton,R.drawable.tk_toolbar_answers_icon_night);
			TKCommonUtil.resetBackgroundDrawable(moreButton,R.drawable.tk_toolbar_more_icon_night);
			TKCommonUtil.resetBackgroundDrawable(stateSunView,new ColorDrawable(Color.TRANSPARENT));
			TKCommonUtil.resetBackgroundDrawable(stateNightView,R.drawable.tk_state_selected_icon_night);
			TKCommonUtil.resetBackgroundDrawable(stateBtnContrain,R.drawable.tk_state_bar_bg_night);
			TKCommonUtil.resetBackgroundDrawable(stateSunIcon,R.drawable.tk_bar_night_display_sun);
			TKCommonUtil.resetBackgroundDrawable(stateNightIcon,R.drawable.tk_bar_night_display_moon);
			TKCommonUtil.resetBackgroundColor(moreView,mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundColor(moreDivider0,mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider1,mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(moreDivider2,mResources.getColor(R.color.tk_menu_bar_night_divider_color));
			TKCommonUtil.resetBackgroundColor(censusWindowView,mResources.getColor(R.color.tk_night_bg_color));
			TKCommonUtil.resetBackgroundColor(censusWindowTitleBar,mResources.getColor(R.color.tk_toolbar_night_bg_color));
			TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar,R.drawable.tk_index_bar_night_bg);
			TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton,R.drawable.tk_toolbar_close_icon_night);
			censusWindowTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
			mTKResolutionCensusAdapter.setState(mState);

			switch (mTextSizeTag){
				case 0:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				case 1:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
				case 2:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					break;
				default:
					lowSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
					mediumSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					heightSizeTextView.setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
					break;
			}

			int questionIndex = contentPager.getCurrentItem();
			if (questionIndex >=0 && questionIndex < mDataList.size()){
				TKQuestionInterface iQuestion = mDataList.get(questionIndex);
				if (iQuestion!=null){
					if (iQuestion.isCollectResolution(TKResolutionActivity.this)){
						TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed_night);
					}else{
						TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_night);
					}
				}
			}
			collectTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));

		}

		// Passes the mode to every question so its page can restyle; null entries are skipped.
		for (TKQuestionInterface itemQuestion : mDataList){
			if (itemQuestion != null)
				itemQuestion.setResolutionState(this,mState);
		}
	}

	//Resolve the effects of the interface parse size
	private void handleTextSizeChange(int sizeTag){
		float size;
		switch (sizeTag){
			case 0:
				size = mResources.getDimension(R.dimen.tk_low_font_size);
				break;
			case 1:
				size = mResources.getDimension(R.dimen.tk_medium_font_size);
				break;
			case 2:
				size = mResources.getDimension(R.dimen.tk_height_font_size);
				break;
			default:
				size = mResources.getDimension(R.dimen.tk_low_font_size);
				break;
		}
		for (TKQuestionInterface itemQuestion : mDataList){
			if (itemQuestion != null)
				itemQuestion.setResolutionTextSize(size);
	 	}

	}

	/**
	 * Back first closes the answer card if it is open and consumes the key. Otherwise the default
	 * handling runs, which finishes the activity on back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& censusWindow != null && censusWindow.isShowing()) {
			censusWindow.dismiss();
			handled = true;
		}

		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Back finishes the activity, answers opens the card, and more sets up the collect option and
	 * then opens the more menu.
	 */
	private class ToolClickListener implements View.OnClickListener{
		@Override
		public void onClick(View clickView) {
			int clickId = clickView.getId();
			if (clickId == R.id.tk_resolution_toolbar_back_btn){
				finish();
			}else if (clickId == R.id.tk_resolution_toolbar_answers_btn){
				// Resized to the main view's current measured size on every opening and shown from
				// the bottom so it covers the main view; a tap while it is open does nothing.
				if (!censusWindow.isShowing()){
					censusWindow.setWidth(mainView.getMeasuredWidth());
					censusWindow.setHeight(mainView.getMeasuredHeight());
					censusWindow.showAtLocation(mainView, Gravity.BOTTOM,0,0);
				}
			}else if (clickId == R.id.tk_resolution_toolbar_more_btn){
				// The collect option and its divider are shown only when the current question
				// exists and its type is not 6; otherwise both are hidden.
				int questionIndex = contentPager.getCurrentItem();
				if (questionIndex < mDataList.size() ){
					TKQuestionInterface iQuestion = mDataList.get(questionIndex);
					if (iQuestion != null && iQuestion.getType() != 6){
                        moreDivider0.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.VISIBLE);
						// Before the menu appears, the icon and label are set from the current
						// collected state, using the icon of the active mode.
						if (iQuestion.isCollectResolution(TKResolutionActivity.this)){
							if (mState == 0){
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed);
							}else{
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
						}else{
							if (mState == 0){
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn);
							}else{
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_night);
							}
							collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
						}
					}else{
                        moreDivider0.setVisibility(View.GONE);
                        collectButton.setVisibility(View.GONE);
					}
				}else{
                    moreDivider0.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
				}

				if (!moreWindow.isShowing()){
					// Measured with unspecified specs to get its natural width. The x offset of
					// screen width minus menu width moves it to the right edge below the toolbar;
					// for example, a 1080 px screen and a 400 px menu give an offset of 680.
					moreView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
					int viewWidth = moreView.getMeasuredWidth();
					int windowWidth = mDisplay.widthPixels;
					moreWindow.showAsDropDown(findViewById(R.id.tk_resolution_toolbar),windowWidth - viewWidth,0);
				}
			}
		}
	}

	/**
	 * Acts only when the mode really changes, so tapping the selected mode does no restyling; the
	 * new mode is saved in onPause.
	 */
	private class StateClickListener implements View.OnClickListener{
		@Override
		public void onClick(View clickView) {
			int clickId = clickView.getId();
			if (clickId == R.id.tk_more_state_day_button){
				if (mState != 0){
					mState = 0;
					handleStateChange(mState);
				}
			}else if (clickId == R.id.tk_more_state_night_button){
				if (mState != 1){
					mState = 1;
					handleStateChange(mState);
				}
			}

		}
	}

    /**
     * Toggles the collected state of the current page's question and updates label, icon and a
     * toast to match.
     */
    private class MoreClickListener implements View.OnClickListener{
        @Override
        public void onClick(View clickView) {
            int clickId = clickView.getId();
            if (clickId == R.id.tk_more_collect_button){
				int questionIndex = contentPager.getCurrentItem();
				if (questionIndex >=0 && questionIndex < mDataList.size()){
					if (mDataList.get(questionIndex) != null){
						TKQuestionInterface iQuestion = mDataList.get(questionIndex);
						// Collecting always reports success. Cancelling checks the returned
						// boolean and leaves the icon and label unchanged when it is false.
						if (!iQuestion.isCollectResolution(TKResolutionActivity.this)){
							iQuestion.collectResolution(TKResolutionActivity.this);
							collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));
							if (mState == 0){
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed);
							}else{
								TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_pressed_night);
							}
							Toast.makeText(TKResolutionActivity.this,mResources.getString(R.string.tk_collect_state_success), Toast.LENGTH_SHORT).show();
						}else{
							boolean delectState = iQuestion.cancelCollectResolution(TKResolutionActivity.this);
							if (delectState){
								collectTextView.setText(mResources.getString(R.string.tk_collect_hini));
								if (mState == 0){
									TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn);
								}else{
									TKCommonUtil.resetBackgroundDrawable(collectIcon,R.drawable.tk_collect_btn_night);
								}
								Toast.makeText(TKResolutionActivity.this,mResources.getString(R.string.tk_cancel_collect_state_success), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(TKResolutionActivity.this,mResources.getString(R.string.tk_cancel_collect_state_false), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
        }
    }

	/**
	 * Sets mTextSizeTag from the clicked id; an unknown id falls back to tag 0 and the small size.
	 * The tag is saved only in onPause.
	 */
	private class SizeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View clickView) {
			int clickId = clickView.getId();
			float textSize;
			if (clickId == R.id.tk_state_low_textview ){
				mTextSizeTag = 0;
				textSize = mResources.getDimension(R.dimen.tk_low_font_size);
			}else if (clickId == R.id.tk_state_medium_textview ){
				mTextSizeTag = 1;
				textSize = mResources.getDimension(R.dimen.tk_medium_font_size);
			}else if (clickId == R.id.tk_state_height_textview ){
				mTextSizeTag = 2;
				textSize = mResources.getDimension(R.dimen.tk_height_font_size);
			}else{
				mTextSizeTag = 0;
				textSize = mResources.getDimension(R.dimen.tk_low_font_size);
			}

			// Recolours each TextView among the clicked view's siblings: the clicked one becomes
			// selected and the rest unselected, so the size options must share one parent. Mode 1
			// uses night colours; any other value uses day colours.
			ViewGroup viewContrain = (ViewGroup)clickView.getParent();
			for(int i = 0; i < viewContrain.getChildCount(); i++){
				View itemView = viewContrain.getChildAt(i);
				if (itemView instanceof TextView){
					if (itemView.getId() == clickId){
						if (mState == 1){
							((TextView) itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
						}else{
							((TextView) itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
						}
					}else{
						if (mState == 1){
							((TextView) itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
						}else{
							((TextView) itemView).setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
						}
					}
				}
			}

			// Applies the size to each non-null question directly, without going through
			// handleTextSizeChange.
			for (TKQuestionInterface itemQuestion : mDataList){
				if (itemQuestion != null)
					itemQuestion.setResolutionTextSize(textSize);
			}

		}
	}

    /**
     * Only the card's close button is registered here; it dismisses the card if it is showing.
     */
    private class CensusWindowClickListener implements View.OnClickListener{
        @Override
        public void onClick(View clickView) {
			int clickId = clickView.getId();
			if (clickId == R.id.tk_resolution_censuswindow_close_btn){
				if (censusWindow != null && censusWindow.isShowing()){
					censusWindow.dismiss();
				}
			}
        }
    }

    /**
     * An out-of-range index leaves the current page unchanged, but the card closes in either case.
     */
    private class TKResolutionCensusClickListener implements TKResolutionCensusAdapter.ResolutionCensusClickListener{
        @Override
        public void onItemClick(int pagerIndex) {
            if (pagerIndex >=0 && pagerIndex < mDataList.size()){
				contentPager.setCurrentItem(pagerIndex,false);
			}
			if (censusWindow != null && censusWindow.isShowing()){
				censusWindow.dismiss();
			}
        }
    }

	private class PicturePickerGridItemCLickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			//Only positions within the picture adapter open the browser
			if (mTKResolutionPictureGridAdapter != null &&
					position >=0 && position < mTKResolutionPictureGridAdapter.getCount()){
				// The browser gets browse mode, the clicked position and the adapter's full path
				// list, so it can open on the clicked picture.
				Intent intent = new Intent(TKResolutionActivity.this, TKPictureBrowserActivity.class);
				intent.putExtra("browse_mode", TKPictureBrowserActivity.BROWSE);
				intent.putExtra("position",position);
				intent.putStringArrayListExtra("urls",mTKResolutionPictureGridAdapter.getPaths());
				startActivity(intent);
			}

		}
	}
}
