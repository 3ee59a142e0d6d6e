/*
 * Runs a timed exam screen over the shared question list in TKUtil: a ViewPager shows each
 * question, then an optional picture page and an answer-card page, under a toolbar with back,
 * draft, answer card, a more menu and a clock. A timer thread moves examTime once a second and
 * posts UPDATE_TIME to TKHandler, and passing the limit calls uploadAnsers, which queues
 * UploadRunnable on a single-thread executor. UploadRunnable and CacheDataRunnable reach the main
 * thread only through TKHandler messages and always end with FINISH_TAG, so finishSelf builds the
 * caller's result last. Day/night state and text size are loaded in onStart and saved in onPause.
 * Question numbers chosen before a photo travel through selectedQNList and onActivityResult into
 * the picture grid, whose callbacks link or unlink each picture on the matching questions.
 */
package com.aldevik.tikulibrary.tiku.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKExamCensusAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPagerAdapter;
import com.aldevik.tikulibrary.tiku.adapter.TKExamPictureGridAdapter;
import com.aldevik.tikulibrary.tiku.dialog.TKAddPictureDialog;
import com.aldevik.tikulibrary.tiku.dialog.TKPromptDialog;
import com.aldevik.tikulibrary.tiku.dialog.TKUpdateQuestionNumberDialog;
import com.aldevik.tikulibrary.tiku.entity.TKBestGridColumnModel;
import com.aldevik.tikulibrary.tiku.entity.TKPictureInQuestionModel;
import com.aldevik.tikulibrary.tiku.entity.TKPictureModel;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;
import com.aldevik.tikulibrary.tiku.util.GetPathFromUri4kitkat;
import com.aldevik.tikulibrary.tiku.util.TKBestGridColumnUtil;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKDensityUtils;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 功能：题库考试界面
 *
 */
public class TKExamActivity extends Activity {

    /**
     * Static, so every instance of the screen shares it. It must be set through
     * setmUpLoadAnswerInterface before the upload runs; when it is null, UploadRunnable never
     * calls an upload and, with caching on, reports -100.
     */
    private static TKUpLoadAnswerInterface mUpLoadAnswerInterface;//上传接口
    private ViewPager examPager;
    private TKExamPagerAdapter mExamPagerAdapter;
    private ExamPagerChangeListener mExamPagerChangeListener;
    /**
     * Read from the isCacheData extra, default true. It decides whether leaving runs
     * CacheDataRunnable or finishes at once, and whether UploadRunnable saves answers and records
     * wrong ones before the upload call.
     */
    private boolean isRecordCacheData;
    private View toolbar;
    private Button backButton;
    private Button draftButton;
    private Button censusButton;
    private Button moreButton;
    private TextView timeTextView;
    private View censusView;
    private View censusPaperTitleBar;
    private TextView censusPaperTitleTextView;
    private GridView censusGridView;
    private Button censusSubmitButton;
    /**
     * Loop condition of the timer thread and gate for UPDATE_TIME handling. stopCensusTime clears
     * it, and so does the thread itself when the limit ends its loop. That lets a later
     * startCensusTime create a fresh thread.
     */
    private boolean isStartCensusTime;
    private Thread mCensusTimeThread;//计时线程
    private boolean uploadAble;//是否可上传试卷
    private TKExamCensusAdapter mExamCensusAdapter;
    private PopupWindow censusWindow;
    private View censusWindowView;
    private View censusWindowTitleBar;
    private View censusWindowPaperTitleBar;
    private TextView censusWindowTitleTextView;
    private TextView censusWindowPaperTitleTextView;
    private GridView censusWindowGridView;
    private Button censusWindowBackButton;
    private Button censusWindowSubmitButton;
    private TKExamCensusAdapter mExamCensusWindowAdapter;
    private PopupWindow moreWindow;
    private View moreView;
    private View moreDivider0;
    private View moreDivider1;
    private View moreDivider2;
    private TextView lowSizeTextView;
    private TextView mediumSizeTextView;
    private TextView heightSizeTextView;
    private View stateBtnContrain;
    private View stateSunView;
    private View stateSunIcon;
    private View stateNightView;
    private View stateNightIcon;
    private View collectButton;
    private TextView collectTextView;
    private View collectIcon;
    private ImageView proIconView;
    private Dialog proDialog;
    private View proDialogView;
    private TextView proDescriptionTextView;
    private Animation progressAnimation;
    private View mainContrain;//主界面布局
    private TKPromptDialog promptDialog;
    /**
     * 0 selects day colors; handleStateChange treats any other value as night, and the menu only
     * ever sets 1. Loaded in onStart and saved in onPause.
     */
    private int mState;
    /**
     * 0, 1 or 2 for the low, medium and height sizes. Any other value falls back to low, both in
     * handleTextSizeChange and in the menu's selected color.
     */
    private int mTextSizeTag;
    private Resources mResources;
    private LayoutInflater mInflater;
    /**
     * Counted in the same units as the timer, one per tick of about a second. -1 means no limit,
     * and initCensusTime forces -1 when uploading is off.
     */
    private long litmitTime;//限时时长
    /**
     * Counts up from 0 as elapsed seconds, or down from litmitTime as remaining seconds. The timer
     * thread writes it, and TKHandler reads it on the main thread to draw the label. It is kept
     * across pause and resume.
     */
    private long examTime;//答题时间
    private boolean isAscending;//计时方式，false为减法，其余为加法计时
    private boolean isUseResolution;//是否可以查看解析
    /**
     * Message codes handled by TKHandler. The upload result codes 1000 and -100 to -103 are sent
     * through the same what field, so any new internal code has to stay clear of those values.
     */
    private final int DATA_NULL = 0;
    private final int UPDATE_TIME = 1;
    private final int SHOW_PROGRESS_DIALOG = 2;
    private final int DISMISS_PROGRESS_DIALOG = 3;
    private final int FINISH_TAG = 4;
    private final int RESOLUTION_TAG = 5;//跳转解析界面
    private GridView pickGridView;
    private View pickView;
    private Button pickAddBtn;
    private TKExamPictureGridAdapter mExamPictureGridAdapter;
    private TextView moreHelpTextView;
    //返回结果参数
    public static final String TK_EXAM_UPLOAD_RESULT = "tk_upload_result";
    public static final String TK_EXAM_PICTURES_RESULT = "tk_pictures";
    public static final String TK_EXAM_JUDGMENT_RESULT = "tk_judgment";
    /**
     * Request codes passed to startActivityForResult by the camera and album launchers and matched
     * again in onActivityResult.
     */
    private final int REQUEST_CODE_CROP_PHOTO = 105;
    private final int REQUEST_CODE_PICK_IMAGE = 104;
    private final int REQUEST_BROWSE_CODE = 103;
    private Dialog pickDialog;
    private View pickDialogView;
    private View pickDialogCameraBtn;
    private View pickDialogAblumBtn;
    private TKAddPictureDialog addPictureDialog;
    private TKUpdateQuestionNumberDialog updateQuestionNumberDialog;
    /**
     * Holds copies of the question numbers chosen in TKAddPictureDialog while the camera or album
     * is open. onActivityResult copies them into the new picture and clears the list. onDestroy
     * sets it to null, so every user checks for null first.
     */
    private ArrayList<TKQuestionNumberModel> selectedQNList = new ArrayList<>();
    /**
     * Result of the last upload. It starts at 0, is set to -100 just before the interface call and
     * then to the call's return value. finishSelf reports success only for values above zero, so
     * 1000 gives true and 0 or any negative code gives false.
     */
    private int uploadState;
    /**
     * Upper bound on pictures in the grid, overridable through the pictureCount extra. The add
     * button shows the limit toast instead of the dialog once the adapter already holds this many.
     */
    private int defaultPictureCount = 20;
    /**
     * Filled once in onCreate; the more button uses its widthPixels to place the menu against the
     * right edge of the screen.
     */
    private DisplayMetrics mDisplay = new DisplayMetrics();
    /**
     * One worker thread, so CacheDataRunnable and UploadRunnable never overlap and run in the
     * order they were queued, each one closing the screen at its end.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();//线程执行器
    /**
     * Read from the isUsePicturePicker extra, default true. When it is false the picture grid
     * adapter, the source dialog and the add-picture dialog are never created and stay null, and
     * the pager gets no picture page.
     */
    private boolean isUsePicturePicker;//是否开启题后图片上传功能。


    @SuppressLint("HandlerLeak")
    private Handler TKHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATA_NULL:
                    finishSelf();
                    break;
                case UPDATE_TIME:
                    // Ticks that were already queued when stopCensusTime ran are dropped by this
                    // check, so the label stops with the clock.
                    if (isStartCensusTime) {
                        long showTime = examTime;
                        // Worked example with litmitTime 600: counting up, the final tick leaves
                        // examTime at 601 and the label is clamped to 600; counting down, the
                        // final tick leaves examTime at -1 and the label shows 0.
                        if (isAscending && litmitTime > 0 && examTime > litmitTime) {//如果不为降序且设定时间大于0且答题时间大于设定时间
                            showTime = litmitTime;
                        } else if (!isAscending && examTime < 0) {//如果为降序计时且答题时长小于0
                            showTime = 0;
                        }
                        timeTextView.setText(TKCommonUtil.handlerTimeFormat(showTime));
                    }
                    break;
                case SHOW_PROGRESS_DIALOG:
                    if (proDialog != null && !proDialog.isShowing()) {
                        proDialog.show();
                    }
                    break;
                case DISMISS_PROGRESS_DIALOG:
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                    }
                    break;
                case FINISH_TAG:
                    finishSelf();
                    break;
                // Only sent after a 1000 result. The solution screen receives the picker flag, and
                // it is started before FINISH_TAG closes this one because messages run in posting
                // order.
                case RESOLUTION_TAG://跳转到解析界面
                    if (isUseResolution) {
                        Intent mIntent = new Intent(TKExamActivity.this, TKMarkActivity.class);
                        mIntent.putExtra("isUsePicturePicker", isUsePicturePicker);
                        startActivity(mIntent);
                    }
                    break;
                // 1000 is the success code returned by the upload interface. The grid's picture
                // paths are copied into TKUtil, and onCreate reads TKUtil.getPictures, so the next
                // exam screen starts with these pictures already in its grid. Models with a null
                // path are left out.
                case 1000://上传成功
                    if (isUsePicturePicker) {
                        if (mExamPictureGridAdapter != null && mExamPictureGridAdapter.getPictures() != null) {
                            ArrayList<String> newPictures = new ArrayList<>();
                            for (TKPictureModel mPictureModel : mExamPictureGridAdapter.getPictures()) {
                                if (mPictureModel != null && mPictureModel.getPath() != null) {
                                    newPictures.add(new String(mPictureModel.getPath()));
                                }
                            }

                            TKUtil.setPictures(newPictures);
                        }
                    }
                    Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_upload_success), Toast.LENGTH_SHORT).show();
                    break;
                // Error codes from the upload interface. Each shows its own toast, and the screen
                // still closes afterwards because UploadRunnable always posts FINISH_TAG last.
                case -101:
                    Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_upload_server_error), Toast.LENGTH_SHORT).show();
                    break;
                case -102:
                    Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_upload_again), Toast.LENGTH_SHORT).show();
                    break;
                case -103:
                    Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_upload_timeout), Toast.LENGTH_SHORT).show();
                    break;
                case -100:
                    Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_upload_false), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output file when the activity was recreated while the camera app was
        // open, so the camera branch of onActivityResult can still find the photo. The key is the
        // same one onSaveInstanceState writes.
        if (savedInstanceState != null && savedInstanceState.getString("tk_photo_path") != null) {
            pf = new File(savedInstanceState.getString("tk_photo_path"));
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持常亮屏幕

        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tk_exam_layout);

        mResources = getResources();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(mDisplay);

        // Intent extras with their defaults: picture picker on, 20 pictures, no solution screen,
        // caching on and uploading allowed.
        isUsePicturePicker = getIntent().getBooleanExtra("isUsePicturePicker", true);
        defaultPictureCount = getIntent().getIntExtra("pictureCount", defaultPictureCount);
        isUseResolution = getIntent().getBooleanExtra("isUseResolution", false);//初始化是否可查看解析
        isRecordCacheData = getIntent().getBooleanExtra("isCacheData", true);//是否记录缓存数据
        uploadAble = getIntent().getBooleanExtra("isUploadAble", true);//是否可上传当前数据
        // On unusable data the screen stays up for three seconds with a toast, then DATA_NULL
        // calls finishSelf, which still sets a result for the caller.
        if (!TKUtil.checkData()) {//如果当前数据不可用
            Toast.makeText(TKExamActivity.this, getResources().getString(R.string.tk_data_useless), Toast.LENGTH_SHORT)
                    .show();
            TKHandler.sendEmptyMessageDelayed(DATA_NULL, 3000);
        }

        //Census View
        censusView = mInflater.inflate(R.layout.tk_exam_census_layout, null);
        censusPaperTitleBar = censusView.findViewById(R.id.tk_census_papertile_bar);
        censusPaperTitleTextView = (TextView) censusView.findViewById(R.id.tk_census_title_textview);
        censusGridView = (GridView) censusView.findViewById(R.id.tk_census_gridview);
        censusSubmitButton = (Button) censusView.findViewById(R.id.tk_census_submit_btn);

        // This button is one of three upload triggers. The answer-card window's submit button gets
        // the same check below, and initCensusTime drops the time limit, so with uploading off no
        // path reaches uploadAnsers.
        if (!uploadAble && censusSubmitButton.getVisibility() == View.VISIBLE) { //不可上传试卷
            censusSubmitButton.setVisibility(View.GONE);
        }

        // mState is still 0 here because getTkSetting only runs later in onStart.
        // handleStateChange then passes the saved state to both adapters through setState.
        mExamCensusAdapter = new TKExamCensusAdapter(TKExamActivity.this, mState);
        mExamCensusAdapter.setCensusClickListener(mExamCensusClickListener);
        censusPaperTitleTextView.setText(TKUtil.getPaperTitle() == null ? "" : TKUtil.getPaperTitle());
        censusGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置gridview点击条目背景为透明
        censusGridView.setAdapter(mExamCensusAdapter);
        censusSubmitButton.setOnClickListener(mToolBarClickListener);

        //PicturePicker View --- start
        pickView = mInflater.inflate(R.layout.tk_exam_picture_picker_layout, null);
        pickAddBtn = (Button) pickView.findViewById(R.id.tk_exam_picture_picker_add_btn);
        pickGridView = (GridView) pickView.findViewById(R.id.tk_exam_picture_picker_gridview);
        moreHelpTextView = (TextView) pickView.findViewById(R.id.tk_exam_picture_picker_more_help_textview);

        pickAddBtn.setOnClickListener(mExamPicturePickerClickListener);
        moreHelpTextView.setOnClickListener(mExamPicturePickerClickListener);

        if (isUsePicturePicker) {
            if (!uploadAble) {//不可上传图片
                pickAddBtn.setVisibility(View.GONE);
            }

            // The cast needs LinearLayout params, so the grid's parent in the picker layout must
            // be a LinearLayout or this line throws.
            LinearLayout.LayoutParams gp = (LinearLayout.LayoutParams) pickGridView.getLayoutParams();

            gp.leftMargin = TKDensityUtils.dip2px(TKExamActivity.this, 15);
            gp.topMargin = TKDensityUtils.dip2px(TKExamActivity.this, 15);
            gp.rightMargin = TKDensityUtils.dip2px(TKExamActivity.this, 15);
            gp.bottomMargin = TKDensityUtils.dip2px(TKExamActivity.this, 15);
            pickGridView.setLayoutParams(gp);

            // The column count comes from a 120dp target item width and the 15dp side margins.
            // STRETCH_COLUMN_WIDTH then spreads the leftover width across those columns.
            TKBestGridColumnModel columnModel = TKBestGridColumnUtil.getColumn(TKExamActivity.this,
                    TKDensityUtils.dip2px(TKExamActivity.this, 120), 0, gp.leftMargin, gp.rightMargin);
            pickGridView.setNumColumns(columnModel.getCount());
            pickGridView.setVerticalSpacing(0);//设置分割线高度
            pickGridView.setHorizontalSpacing(0);//设置分割线宽度
            pickGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//设置拉伸模式
            pickGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置gridview点击条目背景为透明
            mExamPictureGridAdapter = new TKExamPictureGridAdapter(TKExamActivity.this, uploadAble);

            //添加历史数据和缓存数据进入GridView中
            if (TKUtil.getPictures() != null) {//如果已有试卷默认图片列表，加到控件中
                for (String pictureLink : TKUtil.getPictures()) {
                    if (pictureLink == null || TextUtils.isEmpty(pictureLink)) {
                        continue;
                    }
                    mExamPictureGridAdapter.add(new TKPictureModel(pictureLink, null));
                }
            }

            mExamPictureGridAdapter.setPictureClickCallBack(new PictureClickCallBack());
            mExamPictureGridAdapter.setQuestionNumbersCallBack(new PictureNumbersCallBack());
            pickGridView.setAdapter(mExamPictureGridAdapter);

            // A simple two-button source dialog. Its buttons share
            // mExamPicturePickerClickListener, which decides between camera and album by the view
            // id each button carries.
            pickDialogView = LayoutInflater.from(TKExamActivity.this).inflate(R.layout.tk_picture_picker_image_source_dialog_layout, null);
            pickDialogAblumBtn = pickDialogView.findViewById(R.id.tk_picture_picker_image_source_dialog_camera_btn);
            pickDialogCameraBtn = pickDialogView.findViewById(R.id.tk_picture_picker_image_source_dialog_ablum_btn);
            pickDialog = new Dialog(TKExamActivity.this, R.style.basic_dialog_style);
            pickDialog.setContentView(pickDialogView);
            pickDialog.setCanceledOnTouchOutside(true);
            pickDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            pickDialogAblumBtn.setOnClickListener(mExamPicturePickerClickListener);
            pickDialogCameraBtn.setOnClickListener(mExamPicturePickerClickListener);

            // The dialog where the user chooses question numbers and a source; its SourceCallBack
            // copies the numbers and starts the camera or the album.
            addPictureDialog = new TKAddPictureDialog(TKExamActivity.this);
            addPictureDialog.setSourceCallBack(new TKAddPictureDialogSourceCallBack());
            addPictureDialog.setCanceledOnTouchOutside(true);
            addPictureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        //PicturePicker View --- end

        //Census Window
        censusWindow = new PopupWindow(TKExamActivity.this);
        // A second answer-card grid shown as a full-screen window over the pager. It has its own
        // adapter, so both adapters must be refreshed and given the state every time the cards
        // change.
        censusWindowView = mInflater.inflate(R.layout.tk_exam_census_window_layout, null);
        censusWindowTitleBar = censusWindowView.findViewById(R.id.tk_censuswindow_bar);
        censusWindowPaperTitleBar = censusWindowView.findViewById(R.id.tk_censuswindow_papertile_bar);
        censusWindowTitleTextView = (TextView) censusWindowView.findViewById(R.id.tk_censuswindow_title_textview);
        censusWindowPaperTitleTextView = (TextView) censusWindowView.findViewById(R.id.tk_censuswindow_censustitle_textview);
        censusWindowGridView = (GridView) censusWindowView.findViewById(R.id.tk_censuswindow_gridview);
        censusWindowBackButton = (Button) censusWindowView.findViewById(R.id.tk_censuswindow_close_btn);
        censusWindowSubmitButton = (Button) censusWindowView.findViewById(R.id.tk_censuswindow_submit_btn);

        if (!uploadAble && censusWindowSubmitButton.getVisibility() == View.VISIBLE) {//不可上传试卷
            censusWindowSubmitButton.setVisibility(View.GONE);
        }

        mExamCensusWindowAdapter = new TKExamCensusAdapter(TKExamActivity.this, mState);
        mExamCensusWindowAdapter.setCensusClickListener(mExamCensusWindowClickListener);
        censusWindowPaperTitleTextView.setText(TKUtil.getPaperTitle() == null ? "" : TKUtil.getPaperTitle());
        censusWindowGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置gridview点击条目背景为透明
        censusWindowGridView.setAdapter(mExamCensusWindowAdapter);
        censusWindowBackButton.setOnClickListener(mCensusWindowClickListener);
        censusWindowSubmitButton.setOnClickListener(mCensusWindowClickListener);

        censusWindow.setContentView(censusWindowView);
        // MATCH_PARENT is only the starting size; the answers button resizes the window to
        // mainContrain's measured size before each show.
        censusWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        censusWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        censusWindow.setAnimationStyle(R.style.tk_census_window_anim_style);
        censusWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //More Menu View
        moreView = mInflater.inflate(R.layout.tk_more_menu_layout, null);
        moreDivider0 = moreView.findViewById(R.id.tk_menu_bar_divider0);
        moreDivider1 = moreView.findViewById(R.id.tk_menu_bar_divider1);
        moreDivider2 = moreView.findViewById(R.id.tk_menu_bar_divider2);
        lowSizeTextView = (TextView) moreView.findViewById(R.id.tk_state_low_textview);
        mediumSizeTextView = (TextView) moreView.findViewById(R.id.tk_state_medium_textview);
        heightSizeTextView = (TextView) moreView.findViewById(R.id.tk_state_height_textview);
        stateBtnContrain = moreView.findViewById(R.id.tk_more_state_btn_contrain);
        stateSunView = moreView.findViewById(R.id.tk_more_state_day_button);
        stateSunIcon = (View) moreView.findViewById(R.id.tk_more_day_icon);
        stateNightView = moreView.findViewById(R.id.tk_more_state_night_button);
        stateNightIcon = moreView.findViewById(R.id.tk_more_night_icon);
        collectButton = moreView.findViewById(R.id.tk_more_collect_button);
        collectIcon = moreView.findViewById(R.id.tk_more_collect_icon);
        collectTextView = (TextView) moreView.findViewById(R.id.tk_more_collect_textview);

        //存放监听器
        lowSizeTextView.setOnClickListener(mSizeClickListener);
        mediumSizeTextView.setOnClickListener(mSizeClickListener);
        heightSizeTextView.setOnClickListener(mSizeClickListener);
        stateSunView.setOnClickListener(mStateClickListener);
        stateNightView.setOnClickListener(mStateClickListener);
        collectButton.setOnClickListener(mMoreClickListener);

        // Focusable so the menu takes input while open. It is shown as a drop-down below the
        // toolbar from the more button.
        moreWindow = new PopupWindow(TKExamActivity.this);
        moreWindow.setContentView(moreView);
        moreWindow.setFocusable(true);//设置可获取焦点
        moreWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Dialog
        proDialogView = mInflater.inflate(R.layout.tk_dialog_layout, null);
        proIconView = (ImageView) proDialogView.findViewById(R.id.tk_progress_icon_imageview);
        proDescriptionTextView = (TextView) proDialogView.findViewById(R.id.tk_progress_description_textview);
        progressAnimation = AnimationUtils.loadAnimation(TKExamActivity.this, R.anim.progress_anim);

        // Not cancelable by the back key or an outside touch, so it stays until
        // DISMISS_PROGRESS_DIALOG arrives or onPause closes it. Its show and dismiss listeners
        // start and stop the spinning icon.
        proDialog = new Dialog(TKExamActivity.this, R.style.tk_pro_dailog_style);
        proDialog.setOnShowListener(mProDialogShowlistener);
        proDialog.setOnDismissListener(mProDialogDismissListener);
        proDialog.setCancelable(false);
        proDialog.setCanceledOnTouchOutside(false);
        proDialog.setContentView(proDialogView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mainContrain = (View) findViewById(R.id.tk_exam_contrain);
        examPager = (ViewPager) findViewById(R.id.tk_content_pager);
        // Keeps one page on each side of the current one alive, so neighbouring questions keep
        // their views while swiping.
        examPager.setOffscreenPageLimit(1);
        toolbar = (View) findViewById(R.id.tk_toolbar);
        backButton = (Button) findViewById(R.id.tk_toolbar_back_btn);
        draftButton = (Button) findViewById(R.id.tk_toolbar_draft_btn);
        censusButton = (Button) findViewById(R.id.tk_toolbar_answers_btn);
        moreButton = (Button) findViewById(R.id.tk_toolbar_more_btn);
        timeTextView = (TextView) findViewById(R.id.tk_toolbar_time_textview);

        backButton.setOnClickListener(mToolBarClickListener);
        draftButton.setOnClickListener(mToolBarClickListener);
        censusButton.setOnClickListener(mToolBarClickListener);
        moreButton.setOnClickListener(mToolBarClickListener);

        // The picker (only when turned on) and census views are passed to the pager adapter as extra
        // pages. The listener's page count must include them for the last-page checks.
        mExamPagerAdapter = new TKExamPagerAdapter(TKExamActivity.this, TKUtil.getDataList(), isUsePicturePicker ? pickView : null, censusView, examPager);
        mExamPagerChangeListener = new ExamPagerChangeListener(mExamPagerAdapter.getCount());
        examPager.setAdapter(mExamPagerAdapter);
        examPager.setOnPageChangeListener(mExamPagerChangeListener);

        // With an empty question list the draft and answer-card buttons show disabled icons and
        // ignore taps. ExamPagerChangeListener switches them later as pages change.
        if (TKUtil.getDataList().size() > 0) {//设置草稿和答案可用
            TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
            TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
            draftButton.setClickable(true);
            censusButton.setClickable(true);
        } else {
            TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
            TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_answers_useless);
            draftButton.setClickable(false);
            censusButton.setClickable(false);
        }

        // Must run after timeTextView has been found, since it writes the starting time into the
        // label.
        initCensusTime();//初始化答题时长
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so answer-card refreshes are only received
        // while the screen is visible.
        IntentFilter censusFilter = new IntentFilter("CENSUS_REFLESH");
        registerReceiver(mCensusRefleshReceiver, censusFilter);

        // The settings are read before the text size and day/night state are applied, and they are
        // saved again in onPause. A change made in the menu survives leaving the screen.
        getTkSetting();
        handleTextSizeChange(mTextSizeTag);
        handleStateChange(mState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // examTime is kept across pause and resume, so the clock continues from where it stopped
        // and time spent away is not counted.
        startCensusTime();
    }

    @Override
    protected void onPause() {
        // All popup windows and dialogs are closed before the activity leaves the foreground,
        // including the progress dialog an upload or cache job may still have open.
        super.onPause();

        //隐藏答题卡窗口
        if (censusWindow != null && censusWindow.isShowing()) {
            censusWindow.dismiss();
        }

        if (moreWindow != null && moreWindow.isShowing()) {
            moreWindow.dismiss();
        }

        if (pickDialog != null && pickDialog.isShowing()) {
            pickDialog.dismiss();
        }

        if (addPictureDialog != null) {
            addPictureDialog.dismissSelf();
        }

        if (updateQuestionNumberDialog != null) {
            updateQuestionNumberDialog.dismissSelf();
        }

        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }

        if (promptDialog != null) {
            promptDialog.dismissSelf();
        }

        // Stopping here keeps time away from the screen out of examTime and keeps the countdown
        // from starting an upload while the screen is paused.
        stopCensusTime();

        // commit writes synchronously, so the chosen state and size are stored before the activity
        // can be killed.
        setTkSetting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart.
        unregisterReceiver(mCensusRefleshReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pager's page views as the activity is destroyed.
        if (examPager != null) {
            examPager.removeAllViews();
        }

        // From here on the source callbacks and onActivityResult see null and skip their copy
        // steps.
        if (selectedQNList != null) {
            selectedQNList.clear();
            selectedQNList = null;
        }

        // Both dialogs are released and dropped, so onPause's dismissSelf calls and later uses
        // find null.
        if (addPictureDialog != null) {
            addPictureDialog.release();
            addPictureDialog = null;
        }

        if (updateQuestionNumberDialog != null) {
            updateQuestionNumberDialog.release();
            updateQuestionNumberDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when a camera file exists; onCreate reads the same key back after
        // recreation.
        if (pf != null) {
            outState.putString("tk_photo_path", pf.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album result: the returned Uri is turned into a file path, and the numbers chosen before
        // the picker opened are attached to the new picture. The catch also covers a null data
        // Intent, where getData would throw.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            try {

                if (isUsePicturePicker && pickView != null && mExamPictureGridAdapter != null) {
                    String pictPath = null;
                    Uri originalUri = data.getData();        //获得图片的uri

                    if (originalUri != null) {
                        pictPath = GetPathFromUri4kitkat.getPath(TKExamActivity.this, originalUri);
                    }

                    // Copies are taken because selectedQNList is cleared right after and reused
                    // for the next picture. Entries without a question id are dropped.
                    ArrayList<TKQuestionNumberModel> numbers = new ArrayList<>();
                    if (selectedQNList != null) {
                        for (TKQuestionNumberModel number : selectedQNList) {
                            if (number == null || number.getQuestionId() == null) {
                                continue;
                            }
                            numbers.add(new TKQuestionNumberModel(number.getQuestionId(), number.getNum(), number.getIndex(), number.getSum()));
                        }
                        selectedQNList.clear();
                    }

                    mExamPictureGridAdapter.add(new TKPictureModel(pictPath, numbers));
                    mExamPictureGridAdapter.reDraw();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_CROP_PHOTO && resultCode == RESULT_OK) {
            if (isUsePicturePicker && pickView != null && mExamPictureGridAdapter != null && pf != null && pf.exists()) {
                ArrayList<TKQuestionNumberModel> numbers = new ArrayList<>();
                if (selectedQNList != null) {
                    for (TKQuestionNumberModel number : selectedQNList) {
                        if (number == null || number.getQuestionId() == null) {
                            continue;
                        }
                        numbers.add(new TKQuestionNumberModel(number.getQuestionId(), number.getNum(), number.getIndex(), number.getSum()));
                    }
                    selectedQNList.clear();
                }

                mExamPictureGridAdapter.add(new TKPictureModel(pf.getAbsolutePath(), numbers));
                mExamPictureGridAdapter.reDraw();
            }
        }
    }

    //返回上界面
    private void finishSelf() {
        //返回结果
        Intent pi = new Intent();
        // Builds the caller's result and finishes: a boolean upload flag, one answer state per
        // question and the grid's picture paths. It runs on the main thread, from TKHandler or
        // directly from the back paths when caching is off.
        pi.putExtra(TK_EXAM_UPLOAD_RESULT, uploadState > 0);

        if (TKUtil.getDataList() != null && TKUtil.getDataList().size() > 0) {
            // One slot per question in list order. A null question gets 3, any other gets its
            // getAnswerState. With three questions where the second is null and the others report
            // 1 and 0, the array is {1, 3, 0}.
            int[] judgment = new int[TKUtil.getDataList().size()];

            for (int i = 0; i < TKUtil.getDataList().size(); i++) {
                TKQuestionInterface item = TKUtil.getDataList().get(i);
                if (item == null) {
                    judgment[i] = 3;
                } else {
                    judgment[i] = TKUtil.getDataList().get(i).getAnswerState();
                }
            }

            pi.putExtra(TK_EXAM_JUDGMENT_RESULT, judgment);
        }

        // Paths follow grid order. A null model gives a null entry, so positions still match the
        // grid.
        if (isUsePicturePicker && mExamPictureGridAdapter != null && mExamPictureGridAdapter.getPictures() != null && mExamPictureGridAdapter.getPictures().size() > 0) {
            String[] links = new String[mExamPictureGridAdapter.getPictures().size()];

            for (int i = 0; i < links.length; i++) {
                TKPictureModel model = mExamPictureGridAdapter.getPictures().get(i);
                links[i] = model == null ? null : model.getPath();
            }

            pi.putExtra(TK_EXAM_PICTURES_RESULT, links);
        }

        setResult(RESULT_OK, pi);
        finish();
    }

    //设置上传接口
    public static void setmUpLoadAnswerInterface(TKUpLoadAnswerInterface mUpLoadAnswerInterface) {
        // Must be called before this activity starts if answers are to be uploaded. The value is
        // static, so it stays for later instances until replaced.
        TKExamActivity.mUpLoadAnswerInterface = mUpLoadAnswerInterface;
    }

    //获取设置
    private void getTkSetting() {
        // Uses the private tiku preferences file. Missing keys default to 0, which means day state
        // and low text size.
        SharedPreferences mSharedPreferences = TKExamActivity.this.getSharedPreferences("tiku", Context.MODE_PRIVATE);
        mState = mSharedPreferences.getInt("state", 0);
        mTextSizeTag = mSharedPreferences.getInt("sizetag", 0);
    }

    //保存设置
    private void setTkSetting() {
        // Writes back the same two keys getTkSetting reads, so a change made in the more menu is
        // kept for the next screen.
        SharedPreferences mSharedPreferences = TKExamActivity.this.getSharedPreferences("tiku", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("state", mState);
        mEditor.putInt("sizetag", mTextSizeTag);
        mEditor.commit();
    }

    //初始化限时时长
    private void initCensusTime() {
        // The extra defaults to -1, no limit. Without upload rights the limit is always dropped,
        // so the timer can never force an upload.
        litmitTime = getIntent().getLongExtra("litmitTime", -1);//获取限时时长
        if (!uploadAble) {//不可上传当前数据，不限时
            litmitTime = -1;
        }

        // A countdown needs a limit to start from, so a countdown request without one (-1) falls
        // back to counting up from 0. With litmitTime 600 and isAscending false, examTime starts
        // at 600 and the label shows that value first.
        isAscending = getIntent().getBooleanExtra("isAscending", true);//获取计时器属性，false减法，其余加法

        if (!isAscending && litmitTime == -1) {//如果为减法计时法且之前无指定限时时长
            isAscending = true;//默认正向计时器
        }

        if (isAscending) {//如果为正向计时
            examTime = 0;
        } else {
            examTime = litmitTime;
        }

        timeTextView.setText(TKCommonUtil.handlerTimeFormat(examTime));
    }

    //启动计时器
    private void startCensusTime() {
        // The flag stops a second timer thread when onResume runs again while one is still active.
        // stopCensusTime also interrupts the running thread, so it cannot keep running past a stop.
        if (!isStartCensusTime) {
            // Set before the thread starts, so a second call made before the first tick already
            // sees a running timer.
            isStartCensusTime = true;

            // Each loop sleeps one second, moves examTime by one in the chosen direction and posts
            // UPDATE_TIME, then checks the limit.
            mCensusTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (isStartCensusTime) {
                            Thread.sleep(1000);//休眠1秒
                            if (isAscending) {
                                examTime++;
                            } else {
                                examTime--;
                            }
                            TKHandler.sendEmptyMessage(UPDATE_TIME);

                            // Only -1 counts as no limit in this test. Worked example with
                            // litmitTime 600: counting up, the loop ends on the tick that makes
                            // examTime 601; counting down from 600, it ends on the tick that makes
                            // it -1.
                            if (litmitTime != -1 && ((isAscending && examTime > litmitTime) || (!isAscending && examTime < 0))) {//如果当前为设置时长，且为加法计时情况下的答题时长超过设置时长或者为减法计时情况下的答题时长用尽，跳出
                                break;
                            }
                        }
                        // Cleared so a later onResume can start a fresh thread. If that thread
                        // also passes the limit, isUploadAnswer keeps uploadAnsers from queuing a
                        // second upload.
                        isStartCensusTime = false;
                        //上传答题数据
                        if (isAscending && litmitTime > 0 && examTime >= litmitTime) {//如果不为降序且设定时间大于0且答题时间达到设定时间
                            // Runs on the timer thread. The stopCensusTime inside uploadAnsers
                            // finds the flag already cleared and does nothing, and the upload
                            // itself runs on the executor.
                            uploadAnsers();//上传答案
                        } else if (!isAscending && litmitTime > 0 && examTime <= 0) {//如果为降序且答题时长用尽
                            uploadAnsers();//上传答案
                        }
                    } catch (Exception e) {
                        Log.v("census time error", e.toString());
                    }
                }
            });
            mCensusTimeThread.start();
        }
    }

    //停止计时
    private void stopCensusTime() {
        // Clearing the flag and interrupting the worker make it exit during its current sleep.
        // Pending UPDATE_TIME messages are dropped so the label stops changing at once.
        if (isStartCensusTime) {
            // Clearing the flag first means the interrupted thread cannot post any further ticks
            // after it wakes.
            isStartCensusTime = false;
            if (mCensusTimeThread != null) {
                mCensusTimeThread.interrupt();
            }
            TKHandler.removeMessages(UPDATE_TIME);
        }
    }

    //处理字体大小改变
    private void handleTextSizeChange(int sizeTag) {
        // Maps the tag to a dimension resource and hands the same size to every non-null question.
        // onStart calls it right after the settings are loaded.
        float size = 0.0f;
        switch (sizeTag) {
            case 0://low
                size = mResources.getDimension(R.dimen.tk_low_font_size);
                break;
            case 1://medium
                size = mResources.getDimension(R.dimen.tk_medium_font_size);
                break;
            case 2://height
                size = mResources.getDimension(R.dimen.tk_height_font_size);
                break;
            default:
                size = mResources.getDimension(R.dimen.tk_low_font_size);
        }

        // The list is iterated without a null check, so TKUtil must already hold a list when
        // onStart runs.
        for (TKQuestionInterface itemQuestion : TKUtil.getDataList()) {
            if (itemQuestion != null) {
                itemQuestion.setExamTextSize(size);
            }
        }
    }

    //处理背景状态改变
    private void handleStateChange(int stateChange) {
        // 0 selects the day colors and drawables; every other value takes the night branch below.
        if (stateChange == 0) {
            TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
            TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon);
            TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
            TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
            TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon);
            timeTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));

            //more menu
            TKCommonUtil.resetBackgroundDrawable(stateSunView, R.drawable.tk_state_selected_icon);
            TKCommonUtil.resetBackgroundDrawable(stateNightView, new ColorDrawable(Color.TRANSPARENT));
            TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg);
            TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_display_sun);
            TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_display_moon);
            TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_day_bg_color));
            TKCommonUtil.resetBackgroundColor(moreDivider0, mResources.getColor(R.color.tk_menu_bar_divider_color));
            TKCommonUtil.resetBackgroundColor(moreDivider1, mResources.getColor(R.color.tk_menu_bar_divider_color));
            TKCommonUtil.resetBackgroundColor(moreDivider2, mResources.getColor(R.color.tk_menu_bar_divider_color));

            //dialog
            TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_day_bg);
            proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_day_font_color));

            // Marks the saved size as selected in the more menu. An unknown tag shows low as
            // selected, matching the fallback in handleTextSizeChange.
            switch (mTextSizeTag) {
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

            //获取当前问题，如果该问题是收集错误题，禁用草稿按钮
            int position = examPager.getCurrentItem();
            // For a type 6 question on the current page, draft is disabled again after the icon
            // reset above, and the collect icon follows isCollectExam.
            if (TKUtil.getDataList() != null && (position >= 0 && position < TKUtil.getDataList().size())) {
                TKQuestionInterface item = TKUtil.getDataList().get(position);

                if (item != null && item.getType() == 6) {//如果是收集错误题
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
                    draftButton.setClickable(false);

                    if (item.isCollectExam(TKExamActivity.this)) {
                        TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);//收集深色
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);//收集浅色
                    }
                }
            }


            collectTextView.setTextColor(mResources.getColor(R.color.tk_time_day_font_color));


            //更新答题卡背景
            TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_day_bg_color));
            TKCommonUtil.resetBackgroundColor(censusWindowTitleBar, mResources.getColor(R.color.tk_toolbar_day_bg_color));
            TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar, R.drawable.tk_index_bar_day_bg);
            TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton, R.drawable.tk_toolbar_close_icon);
            TKCommonUtil.resetBackgroundDrawable(censusWindowSubmitButton, R.drawable.tk_submit_btn_bg);
            censusWindowTitleTextView.setTextColor(Color.WHITE);
            censusWindowSubmitButton.setTextColor(Color.WHITE);
            censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));
            // Both answer-card adapters receive the new state so the page and the window stay
            // alike.
            mExamCensusWindowAdapter.setState(mState);


            TKCommonUtil.resetBackgroundColor(censusView, mResources.getColor(R.color.tk_day_bg_color));
            TKCommonUtil.resetBackgroundDrawable(censusPaperTitleBar, R.drawable.tk_index_bar_day_bg);
            TKCommonUtil.resetBackgroundDrawable(censusSubmitButton, R.drawable.tk_submit_btn_bg);
            censusSubmitButton.setTextColor(Color.WHITE);
            censusPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_day_font_color));

            mExamCensusAdapter.setState(mState);
        } else {
            TKCommonUtil.resetBackgroundColor(toolbar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
            TKCommonUtil.resetBackgroundDrawable(backButton, R.drawable.tk_toolbar_back_icon_night);
            TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon_night);
            TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon_night);
            TKCommonUtil.resetBackgroundDrawable(moreButton, R.drawable.tk_toolbar_more_icon_night);
            timeTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));

            //more menu
            TKCommonUtil.resetBackgroundDrawable(stateSunView, new ColorDrawable(Color.TRANSPARENT));
            TKCommonUtil.resetBackgroundDrawable(stateNightView, R.drawable.tk_state_selected_icon_night);
            TKCommonUtil.resetBackgroundDrawable(stateBtnContrain, R.drawable.tk_state_bar_bg_night);
            TKCommonUtil.resetBackgroundDrawable(stateSunIcon, R.drawable.tk_bar_night_display_sun);
            TKCommonUtil.resetBackgroundDrawable(stateNightIcon, R.drawable.tk_bar_night_display_moon);
            TKCommonUtil.resetBackgroundColor(moreView, mResources.getColor(R.color.tk_toolbar_night_bg_color));
            TKCommonUtil.resetBackgroundColor(moreDivider0, mResources.getColor(R.color.tk_menu_bar_night_divider_color));
            TKCommonUtil.resetBackgroundColor(moreDivider1, mResources.getColor(R.color.tk_menu_bar_night_divider_color));
            TKCommonUtil.resetBackgroundColor(moreDivider2, mResources.getColor(R.color.tk_menu_bar_night_divider_color));

            //dialog
            TKCommonUtil.resetBackgroundDrawable(proDialogView, R.drawable.tk_dialog_night_bg);
            proDescriptionTextView.setTextColor(mResources.getColor(R.color.tk_dialog_night_font_color));

            switch (mTextSizeTag) {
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

            //获取当前问题，如果该问题是收集错误题，禁用草稿按钮
            int position = examPager.getCurrentItem();
            if (TKUtil.getDataList() != null && (position >= 0 && position < TKUtil.getDataList().size())) {
                TKQuestionInterface item = TKUtil.getDataList().get(position);
                if (item != null && item.getType() == 6) {//如果是收集错误题
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_night_draft_useless);
                    draftButton.setClickable(false);

                    if (item.isCollectExam(TKExamActivity.this)) {
                        TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);//收集深色
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);//收集浅色
                    }
                }
            }

            collectTextView.setTextColor(mResources.getColor(R.color.tk_time_night_font_color));

            TKCommonUtil.resetBackgroundColor(censusWindowView, mResources.getColor(R.color.tk_night_bg_color));
            TKCommonUtil.resetBackgroundColor(censusWindowTitleBar, mResources.getColor(R.color.tk_toolbar_night_bg_color));
            TKCommonUtil.resetBackgroundDrawable(censusWindowPaperTitleBar, R.drawable.tk_index_bar_night_bg);
            TKCommonUtil.resetBackgroundDrawable(censusWindowBackButton, R.drawable.tk_toolbar_close_icon_night);
            TKCommonUtil.resetBackgroundDrawable(censusWindowSubmitButton, R.drawable.tk_submit_btn_bg_night);
            censusWindowTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
            censusWindowSubmitButton.setTextColor(mResources.getColor(R.color.tk_night_font_color));
            censusWindowPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));
            mExamCensusWindowAdapter.setState(mState);


            TKCommonUtil.resetBackgroundColor(censusView, mResources.getColor(R.color.tk_night_bg_color));
            TKCommonUtil.resetBackgroundDrawable(censusPaperTitleBar, R.drawable.tk_index_bar_night_bg);
            TKCommonUtil.resetBackgroundDrawable(censusSubmitButton, R.drawable.tk_submit_btn_bg_night);
            censusSubmitButton.setTextColor(mResources.getColor(R.color.tk_night_font_color));
            censusPaperTitleTextView.setTextColor(mResources.getColor(R.color.tk_night_font_color));

            mExamCensusAdapter.setState(mState);
        }


        // Each question is told the new state last, after toolbar, menu, dialog and answer cards
        // have been recolored.
        for (TKQuestionInterface itemQuestion : TKUtil.getDataList()) {
            if (itemQuestion != null) {
                itemQuestion.setExamState(TKExamActivity.this, mState);
            }
        }
    }

    /**
     * Set once and never cleared, so at most one upload runs for the lifetime of this screen,
     * whether it was started by a submit button or by the timer.
     */
    private boolean isUploadAnswer;//设置上传答案标志位

    //上传答案
    private void uploadAnsers() {
        if (!isUploadAnswer) {
            isUploadAnswer = true;

            // The clock stops before the upload is queued, so the label freezes at the moment of
            // submission.
            stopCensusTime();
            mExecutor.execute(mUploadRunnable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the answer-card window first, then an open draft
        // window on the current question, and only otherwise stops the clock and leaves, caching
        // the answers first when caching is on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (censusWindow.isShowing()) {//如果答题卡显示中，取消显示
                censusWindow.dismiss();
            } else {
                int position = examPager.getCurrentItem();
                //判断草稿绘画草稿窗口是否显示，给界面通知取消草稿窗口
                if (position >= 0 && position < TKUtil.getDataList().size()) {
                    // Only question pages can have a draft window; the picture and answer-card
                    // pages skip this check.
                    TKQuestionInterface itemQuestion = TKUtil.getDataList().get(position);

                    if (itemQuestion != null && itemQuestion.isDraftShowing()) {
                        itemQuestion.dismissDraftWindow();
                        return true;
                    }
                }

                stopCensusTime();

                //缓存当前答卷数据并且退出
                if (isRecordCacheData) {
                    // The job ends with FINISH_TAG, so the screen closes after caching. The clock
                    // is already stopped, so no tick can start an upload while the cache job runs.
                    mExecutor.execute(mCacheDataRunnable);
                } else {
                    finishSelf();
                }

            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //创建当前数据相关照片的保存路径
    private File pf = null;

    //拍摄相机拍摄
    public void skipToCameraPage(int requestCode) {
        // A request code of zero or below does nothing.
        if (requestCode > 0) {
            //创建调用系统摄像头
            File folder = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/tikuPhone" + "/");
            // pf is the file the camera writes into. Its name is the current time in milliseconds
            // plus .png, so each shot gets a new file, and it is replaced on every launch.
            pf = new File(folder.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png");

            try {
                //设置拍照名称
                if (!pf.exists()) {
                    //在根目录创建文件夹
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    pf.createNewFile();
                } else { //如果文件存在是删除并且新建
                    // An existing file with the same name is deleted and created again empty.
                    final boolean isDeleted = pf.delete();
                    if (isDeleted) {
                        pf.createNewFile();
                    }
                }
            } catch (Exception e) {
                // Failures while creating the folder or file are only logged; the camera is still
                // launched with the same target.
                e.printStackTrace();
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //将拍取的照片保存到指定URI
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(TKExamActivity.this, "com.aldevik.qystudent.provider", pf);
            } else {
                uri = Uri.fromFile(pf);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, requestCode);
        }
    }

    //跳转到相册选择图片
    public void skipToAlbumPage(int requestCode) {
        if (requestCode > 0) {
            Intent intent = new Intent(Intent.ACTION_PICK);      //打开相册
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Loaded from resources on first use and reused afterwards.
     */
    private String litmitPromptString = null;//张数限制提示
    private String litmitUnitString = null;
    private String pictureModelCanNotBeUse = null;

    /**
     * Answer-card items are numbered from 1, so item 3 moves the pager to page 2. Indexes outside
     * the question list are ignored, and the jump is made without animation.
     */
    private TKExamCensusAdapter.CensusClickListener mExamCensusClickListener = new TKExamCensusAdapter.CensusClickListener() {
        @Override
        public void onItemClick(int censusIndex) {
            int pageIndex = censusIndex - 1;
            if (pageIndex >= 0 && pageIndex < TKUtil.getDataList().size()) {
                examPager.setCurrentItem(pageIndex, false);
            }
        }
    };

    /**
     * Enables or disables the draft and answer-card buttons as pages change. sum is the adapter's
     * page count, so the last page and, with the picker on, the second-to-last are not questions.
     * isReset records that the enabled icons are already set, so moving between ordinary questions
     * does not redraw them each time.
     */
    private class ExamPagerChangeListener implements ViewPager.OnPageChangeListener {
        private boolean isReset = false;
        private int sum;

        public ExamPagerChangeListener(int sum) {
            this.sum = sum;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Worked example with 10 questions and the picker on: if the adapter counts 12 pages,
            // page 11 is caught here and page 10 by the next branch, and both disable the two
            // buttons.
            if (position == sum - 1) {//如果是最后一页
                if (mState == 0) {
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
                    TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_answers_useless);
                } else {
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_night_draft_useless);
                    TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_night_answers_useless);
                }
                draftButton.setClickable(false);
                censusButton.setClickable(false);
                isReset = false;
            } else if (position == sum - 2 && isUsePicturePicker) {//答题中使用拍照上传功能

                // With the picker off this branch is skipped, so page sum - 2 is handled as an
                // ordinary question.
                if (mState == 0) {
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
                    TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_answers_useless);
                } else {
                    TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_night_draft_useless);
                    TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_bar_night_answers_useless);
                }
                draftButton.setClickable(false);
                censusButton.setClickable(false);
                isReset = false;
            } else if (TKUtil.getDataList() != null && (position >= 0 && position < TKUtil.getDataList().size())) {
                // A type 6 question disables only draft; the answer-card button keeps whatever
                // state it had.
                TKQuestionInterface item = TKUtil.getDataList().get(position);
                if (item != null && item.getType() == 6) {//如果是收集错误
                    if (mState == 0) {
                        TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_draft_useless);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_bar_night_draft_useless);
                    }
                    draftButton.setClickable(false);
                    isReset = false;
                } else if (!isReset) {
                    if (mState == 0) {
                        TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon);
                        TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon);
                    } else {
                        TKCommonUtil.resetBackgroundDrawable(draftButton, R.drawable.tk_toolbar_draft_icon_night);
                        TKCommonUtil.resetBackgroundDrawable(censusButton, R.drawable.tk_toolbar_answers_icon_night);
                    }
                    draftButton.setClickable(true);
                    censusButton.setClickable(true);

                    // Cleared again by each disabling branch, so the next ordinary question
                    // restores the enabled icons.
                    isReset = true;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Same mapping as the answer-card page listener, but the window also closes after the tap,
     * even when the index is out of range.
     */
    private TKExamCensusAdapter.CensusClickListener mExamCensusWindowClickListener = new TKExamCensusAdapter.CensusClickListener() {
        @Override
        public void onItemClick(int censusIndex) {
            //答题卡序号从1开始
            int pageIndex = censusIndex - 1;
            if (pageIndex >= 0 && pageIndex < TKUtil.getDataList().size()) {
                examPager.setCurrentItem(pageIndex, false);
            }
            if (censusWindow.isShowing()) {
                censusWindow.dismiss();
            }
        }
    };

    /**
     * Handles clicks from the picture page and from the source dialog, told apart by view id.
     */
    private View.OnClickListener mExamPicturePickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tk_exam_picture_picker_add_btn) {//添加按钮
                // Adding is allowed only when TKUtil supplies question numbers; otherwise a prompt
                // says no picture can be added. With numbers present the grid count is compared to
                // defaultPictureCount: with the default 20, the 21st add shows the limit toast
                // instead of the dialog.
                ArrayList<TKQuestionNumberModel> quesetionNumbers = TKUtil.getmQuesetionNumbers();
                if (quesetionNumbers != null && quesetionNumbers.size() > 0) {
                    if (mExamPictureGridAdapter != null && (mExamPictureGridAdapter.getCount() < defaultPictureCount)) {
                        if (addPictureDialog != null) {
                            addPictureDialog.showSelf();
                        }
                    } else {
                        if (litmitPromptString == null) {
                            litmitPromptString = getResources().getString(R.string.tk_picture_count_limit_hint);
                        }

                        if (litmitUnitString == null) {
                            litmitUnitString = getResources().getString(R.string.tk_picture_unit_hint);
                        }

                        // The toast joins prompt text, the count and the unit text, so with the
                        // default the number 20 sits between the two strings.
                        Toast.makeText(TKExamActivity.this, litmitPromptString + defaultPictureCount + litmitUnitString, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Created on first need and reused for later prompts.
                    if (promptDialog == null) {
                        promptDialog = new TKPromptDialog(TKExamActivity.this);
                    }

                    if (pictureModelCanNotBeUse == null) {
                        pictureModelCanNotBeUse = getResources().getString(R.string.tk_prompt_can_not_add_picture);
                    }
                    promptDialog.setCanceledOnTouchOutside(true);
                    promptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    promptDialog.setPromptMessage(pictureModelCanNotBeUse);
                    promptDialog.showSelf();
                }
            } else if (view.getId() == R.id.tk_picture_picker_image_source_dialog_camera_btn) {//相机点击
                skipToCameraPage(REQUEST_CODE_CROP_PHOTO);
            } else if (view.getId() == R.id.tk_picture_picker_image_source_dialog_ablum_btn) {//相册点击
                skipToAlbumPage(REQUEST_CODE_PICK_IMAGE);
            } else if (view.getId() == R.id.tk_exam_picture_picker_more_help_textview) {//更多帮助
                Intent intent = new Intent(TKExamActivity.this, TKAddPictureRuleActivity.class);
                startActivity(intent);
            }
        }
    };

    private CensusRefleshReceiver mCensusRefleshReceiver = new CensusRefleshReceiver();

    /**
     * Any broadcast with the CENSUS_REFLESH action redraws both answer-card grids.
     */
    private class CensusRefleshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mExamCensusAdapter.notifyDataSetChanged();
            mExamCensusWindowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The progress icon spins only while the dialog is up; dismissing stops the animation.
     */
    private DialogInterface.OnDismissListener mProDialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            proIconView.clearAnimation();
        }
    };
    private DialogInterface.OnShowListener mProDialogShowlistener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            proIconView.startAnimation(progressAnimation);
        }
    };

    private View.OnClickListener mToolBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the back key, this button does not stop after closing a draft window: it
            // closes the window and the draft and then leaves in the same tap.
            if (view.getId() == R.id.tk_toolbar_back_btn) {//返回按钮
                if (censusWindow.isShowing()) {//如果答题卡显示中，取消显示
                    censusWindow.dismiss();
                }

                int position = examPager.getCurrentItem();
                //判断草稿绘画草稿窗口是否显示，给界面通知取消草稿窗口
                if (position >= 0 && position < TKUtil.getDataList().size()) {
                    TKQuestionInterface itemQuestion = TKUtil.getDataList().get(position);

                    if (itemQuestion != null && itemQuestion.isDraftShowing()) {
                        itemQuestion.dismissDraftWindow();
                    }
                }

                stopCensusTime();

                //缓存当前答卷数据并且退出
                if (isRecordCacheData) {
                    mExecutor.execute(mCacheDataRunnable);
                } else {
                    finishSelf();
                }
            } else if (view.getId() == R.id.tk_toolbar_draft_btn) {//草稿按钮
                int position = examPager.getCurrentItem();
                if (position >= 0 && position < TKUtil.getDataList().size()) {
                    TKQuestionInterface itemQuestion = TKUtil.getDataList().get(position);
                    // The draft window opens at the bottom of the main layout, drawn in the
                    // current day or night state.
                    itemQuestion.showDraftWindow(TKExamActivity.this, mState, mainContrain, Gravity.BOTTOM, 0, 0);
                }
            } else if (view.getId() == R.id.tk_toolbar_answers_btn) {//答题卡按钮
                // The main layout's measured size is only known after layout, so the window is
                // sized on every tap instead of in onCreate. A second tap closes it.
                censusWindow.setWidth(mainContrain.getMeasuredWidth());
                censusWindow.setHeight(mainContrain.getMeasuredHeight());

                if (!censusWindow.isShowing()) {
                    censusWindow.showAtLocation(mainContrain, Gravity.BOTTOM, 0, 0);
                } else {
                    censusWindow.dismiss();
                }

            } else if (view.getId() == R.id.tk_toolbar_more_btn) {//更多按钮
                //如果当前为收集错误题，隐藏收集按钮
                int questionIndex = examPager.getCurrentItem();

                // Pages past the question list and type 6 questions hide the collect entry and its
                // divider. For other questions the icon and label show whether the question is
                // already collected.
                if (questionIndex < TKUtil.getDataList().size()) {
                    TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
                    if (iQuestion != null && iQuestion.getType() != 6) {
                        moreDivider0.setVisibility(View.VISIBLE);
                        collectButton.setVisibility(View.VISIBLE);

                        if (iQuestion.isCollectExam(TKExamActivity.this)) {//如果已收集
                            if (mState == 0) {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);//收集深色
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);//收集深色
                            }

                            collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));//取消收藏提示
                        } else {//如果未收集
                            if (mState == 0) {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);//收集浅色
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);//收集浅色
                            }

                            collectTextView.setText(mResources.getString(R.string.tk_collect_hini));//收集提示
                        }
                    } else {
                        moreDivider0.setVisibility(View.GONE);
                        collectButton.setVisibility(View.GONE);
                    }
                } else {
                    moreDivider0.setVisibility(View.GONE);
                    collectButton.setVisibility(View.GONE);
                }


                if (!moreWindow.isShowing()) {
                    // measure(0, 0) uses unspecified specs to get the menu's natural width. The x
                    // offset is screen width minus that width, which puts the menu at the right
                    // edge: on a 1080px screen a 300px menu starts at 780.
                    moreView.measure(0, 0);
                    int viewWidth = moreView.getMeasuredWidth();
                    int windowWidth = mDisplay.widthPixels;
                    moreWindow.showAsDropDown(findViewById(R.id.tk_toolbar), windowWidth - viewWidth, 0);
                }
            } else if (view.getId() == R.id.tk_census_submit_btn) {//答题卡界面提交
                // Submit from the answer-card page; uploadAnsers ignores repeat taps after the
                // first.
                uploadAnsers();
            }
        }
    };
    /**
     * Close and submit inside the answer-card window; submit goes through the same single-upload
     * guard as the page button.
     */
    private View.OnClickListener mCensusWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tk_censuswindow_close_btn) {//返回按钮
                if (censusWindow.isShowing()) {
                    censusWindow.dismiss();
                }
            } else if (view.getId() == R.id.tk_censuswindow_submit_btn) {//提交按钮
                uploadAnsers();
            }
        }
    };

    /**
     * One shared instance handles the collect entry of the more menu.
     */
    private MoreClickListener mMoreClickListener = new MoreClickListener();

    //更多界面事件监听器
    private class MoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tk_more_collect_button) {//收集按钮
                //找当前界面对应的题目，设置其状态
                int questionIndex = examPager.getCurrentItem();
                // Pages past the question list and null questions are ignored.
                if (questionIndex >= 0 && questionIndex < TKUtil.getDataList().size() && TKUtil.getDataList().get(questionIndex) != null) {
                    TKQuestionInterface iQuestion = TKUtil.getDataList().get(questionIndex);
                    // Toggles collection and updates icon, label and toast to match the new state.
                    if (!iQuestion.isCollectExam(TKExamActivity.this)) {//如果未被收集
                        iQuestion.collectExam(TKExamActivity.this);//收集
                        collectTextView.setText(mResources.getString(R.string.tk_cancel_collect_hini));//取消收藏提示

                        if (mState == 0) {
                            TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed);//收集深色
                        } else {
                            TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_pressed_night);//收集深色
                        }
                        Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_collect_state_success), Toast.LENGTH_SHORT).show();
                    } else {//如果收集
                        // A failed cancel leaves icon and label as they were and shows the failure
                        // toast.
                        boolean delectState = iQuestion.cancelCollectExam(TKExamActivity.this);//取消收集

                        if (delectState) {
                            collectTextView.setText(mResources.getString(R.string.tk_collect_hini));//收集提示

                            if (mState == 0) {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn);//收集浅色
                            } else {
                                TKCommonUtil.resetBackgroundDrawable(collectIcon, R.drawable.tk_collect_btn_night);//收集浅色
                            }

                            Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_cancel_collect_state_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TKExamActivity.this, mResources.getString(R.string.tk_cancel_collect_state_false), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * One shared instance serves the three size buttons.
     */
    private SizeClickListener mSizeClickListener = new SizeClickListener();

    //字体大小切换监听器类
    private class SizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            float textSize;
            // The tapped view picks the tag and the size; an unknown view falls back to low.
            if (view.getId() == R.id.tk_state_low_textview) {
                mTextSizeTag = 0;
                textSize = mResources.getDimension(R.dimen.tk_low_font_size);
            } else if (view.getId() == R.id.tk_state_medium_textview) {
                mTextSizeTag = 1;
                textSize = mResources.getDimension(R.dimen.tk_medium_font_size);
            } else if (view.getId() == R.id.tk_state_height_textview) {
                mTextSizeTag = 2;
                textSize = mResources.getDimension(R.dimen.tk_height_font_size);
            } else {
                mTextSizeTag = 0;
                textSize = mResources.getDimension(R.dimen.tk_low_font_size);
            }

            // Recolors the tapped view's siblings: the tapped TextView as selected and every other
            // TextView in the same parent as unselected. Only mState 1 uses the night colors here,
            // unlike handleStateChange.
            ViewGroup viewContrain = (ViewGroup) view.getParent();
            for (int i = 0; i < viewContrain.getChildCount(); i++) {
                View subView = viewContrain.getChildAt(i);
                if (subView instanceof TextView) {
                    if (subView.getId() == view.getId()) {
                        if (mState == 1) {
                            ((TextView) subView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_selected_color));
                        } else {
                            ((TextView) subView).setTextColor(mResources.getColor(R.color.tk_fontsize_selected_color));
                        }
                    } else {
                        if (mState == 1) {
                            ((TextView) subView).setTextColor(mResources.getColor(R.color.tk_fontsize_night_unselected_color));
                        } else {
                            ((TextView) subView).setTextColor(mResources.getColor(R.color.tk_fontsize_unselected_color));
                        }
                    }
                }
            }

            // The new size reaches every question at once; the tag itself is saved in onPause.
            for (TKQuestionInterface itemQuestion : TKUtil.getDataList()) {
                if (itemQuestion != null) {
                    itemQuestion.setExamTextSize(textSize);
                }
            }
        }
    }

    //状态修改切换监听器
    private StateClickListener mStateClickListener = new StateClickListener();

    //状态修改切换监听器类
    private class StateClickListener implements View.OnClickListener {
        /**
         * Tapping the mode already active does nothing; otherwise the whole screen is redrawn in
         * the new state.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tk_more_state_day_button) {//选中白天模式
                if (mState != 0) {
                    mState = 0;
                    handleStateChange(mState);
                }
            } else if (view.getId() == R.id.tk_more_state_night_button) {//夜晚模式
                if (mState != 1) {
                    mState = 1;
                    handleStateChange(mState);
                }
            }
        }
    }

    /**
     * Opens the picture browser on a single picture: the list holds only the tapped path and
     * position is 0. Empty paths are ignored.
     */
    private class PictureClickCallBack implements TKExamPictureGridAdapter.PictureClickCallBack {

        @Override
        public void OnPictureClickCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
            if (path == null || TextUtils.isEmpty(path)) {
                return;
            }

            Intent intent = new Intent(TKExamActivity.this, TKPictureBrowserActivity.class);

            intent.putExtra("browse_mode", TKPictureBrowserActivity.BROWSE);
            intent.putExtra("position", 0);

            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(path);
            intent.putStringArrayListExtra("urls", pathList);

            TKExamActivity.this.startActivity(intent);
        }
    }

    /**
     * Keeps each question's picture links in step with the grid. A link is the pair of path and
     * uuid, attached to questions found by question id.
     */
    private class PictureNumbersCallBack implements TKExamPictureGridAdapter.QuestionNumbersCallBack {
        @Override
        public void OnAddQuestionNumbersCallBack(String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
            // Each number is matched to the first question with the same id, which gets the
            // picture added; numbers without an id are skipped. Empty input leaves all questions
            // untouched, and both answer-card grids are redrawn at the end.
            if (uuid == null || TextUtils.isEmpty(uuid)) {
                return;
            }

            if (path == null || TextUtils.isEmpty(path)) {
                return;
            }

            if (questionNumbers == null || questionNumbers.size() == 0) {
                return;
            }

            ArrayList<TKQuestionInterface> dataList = TKUtil.getDataList();
            if (dataList == null || dataList.size() == 0) {
                return;
            }

            TKQuestionInterface data;
            TKQuestionNumberModel qnModel;

            for (int i = 0; i < questionNumbers.size(); i++) {
                qnModel = questionNumbers.get(i);
                if (qnModel == null || qnModel.getQuestionId() == null || TextUtils.isEmpty(qnModel.getQuestionId())) {
                    continue;
                }

                for (int j = 0; j < dataList.size(); j++) {
                    data = dataList.get(j);
                    if (data == null || data.getQuestionId() == null || TextUtils.isEmpty(data.getQuestionId())) {
                        continue;
                    }

                    if (data.getQuestionId().equals(qnModel.getQuestionId())) {
                        data.addPicture(new TKPictureInQuestionModel(path, uuid));
                        break;
                    }
                }
            }

            mExamCensusAdapter.notifyDataSetChanged();
            mExamCensusWindowAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnStartUpdateQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
            // Created lazily and reused. The position and a new TKPictureModel built from uuid,
            // path and numbers are set before each show.
            if (updateQuestionNumberDialog == null) {
                updateQuestionNumberDialog = new TKUpdateQuestionNumberDialog(TKExamActivity.this);
                updateQuestionNumberDialog.setQNUpdateCallBack(new TKQNUpdateCallBack());
                updateQuestionNumberDialog.setCanceledOnTouchOutside(true);
                updateQuestionNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            updateQuestionNumberDialog.setPosition(position);
            updateQuestionNumberDialog.setPictureModel(new TKPictureModel(uuid, path, questionNumbers));
            updateQuestionNumberDialog.showSelf();
        }

        @Override
        public void OnFinishUpdateQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> newQNs, ArrayList<TKQuestionNumberModel> cancelQNs) {
            // newQNs are linked as in OnAddQuestionNumbersCallBack and cancelQNs unlinked
            // afterwards.
            if (uuid == null || TextUtils.isEmpty(uuid)) {
                return;
            }

            if (path == null || TextUtils.isEmpty(path)) {
                return;
            }

            // A null list counts as empty, so a caller may pass only additions or only removals.
            if (newQNs == null) {
                newQNs = new ArrayList<>();
            }

            if (cancelQNs == null) {
                cancelQNs = new ArrayList<>();
            }

            ArrayList<TKQuestionInterface> dataList = TKUtil.getDataList();
            if (dataList == null || dataList.size() == 0) {
                return;
            }

            TKQuestionInterface data;
            TKQuestionNumberModel qnModel;

            for (int i = 0; i < newQNs.size(); i++) {
                qnModel = newQNs.get(i);
                if (qnModel == null || qnModel.getQuestionId() == null || TextUtils.isEmpty(qnModel.getQuestionId())) {
                    continue;
                }

                for (int j = 0; j < dataList.size(); j++) {
                    data = dataList.get(j);
                    if (data == null || data.getQuestionId() == null || TextUtils.isEmpty(data.getQuestionId())) {
                        continue;
                    }

                    if (data.getQuestionId().equals(qnModel.getQuestionId())) {
                        data.addPicture(new TKPictureInQuestionModel(path, uuid));
                        break;
                    }
                }
            }

            for (int i = 0; i < cancelQNs.size(); i++) {
                qnModel = cancelQNs.get(i);
                if (qnModel == null || qnModel.getQuestionId() == null || TextUtils.isEmpty(qnModel.getQuestionId())) {
                    continue;
                }

                // Searches from the last question backward and stops at the first question whose
                // id matches.
                for (int j = dataList.size() - 1; j >= 0; j--) {
                    data = dataList.get(j);
                    if (data == null || data.getQuestionId() == null || TextUtils.isEmpty(data.getQuestionId())) {
                        continue;
                    }

                    if (data.getQuestionId().equals(qnModel.getQuestionId())) {
                        data.removePicture(new TKPictureInQuestionModel(path, uuid));
                        break;
                    }
                }
            }

            mExamCensusAdapter.notifyDataSetChanged();
            mExamCensusWindowAdapter.notifyDataSetChanged();
        }

        @Override
        public void OnDeleteQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers) {
            // Same guards as the add path. Each listed number loses the picture link on its
            // matching question, then both grids are redrawn.
            if (uuid == null || TextUtils.isEmpty(uuid)) {
                return;
            }

            if (path == null || TextUtils.isEmpty(path)) {
                return;
            }

            if (questionNumbers == null || questionNumbers.size() == 0) {
                return;
            }

            ArrayList<TKQuestionInterface> dataList = TKUtil.getDataList();
            if (dataList == null || dataList.size() == 0) {
                return;
            }

            TKQuestionInterface data;
            TKQuestionNumberModel qnModel;

            for (int i = 0; i < questionNumbers.size(); i++) {
                qnModel = questionNumbers.get(i);
                if (qnModel == null || qnModel.getQuestionId() == null || TextUtils.isEmpty(qnModel.getQuestionId())) {
                    continue;
                }

                for (int j = dataList.size() - 1; j >= 0; j--) {
                    data = dataList.get(j);
                    if (data == null || data.getQuestionId() == null || TextUtils.isEmpty(data.getQuestionId())) {
                        continue;
                    }

                    if (data.getQuestionId().equals(qnModel.getQuestionId())) {
                        data.removePicture(new TKPictureInQuestionModel(path, uuid));
                        break;
                    }
                }
            }

            mExamCensusAdapter.notifyDataSetChanged();
            mExamCensusWindowAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Forwards the numbers edited in the dialog, with those the user removed, to the grid adapter
     * for the picture at the given position.
     */
    private class TKQNUpdateCallBack implements TKUpdateQuestionNumberDialog.QNUpdateCallBack {

        @Override
        public void onUpdatQuestionNumbers(int position, TKPictureModel pictureModel, ArrayList<TKQuestionNumberModel> cancelQuestionNumberList) {
            if (mExamPictureGridAdapter != null) {
                if (pictureModel != null) {
                    // Nothing happens when the dialog returns no picture model.
                    mExamPictureGridAdapter.updateQuestionNumber(position, pictureModel == null ? null : pictureModel.getQuestionNumbers(), cancelQuestionNumberList);
                }
            }
        }
    }

    /**
     * Both sources copy the chosen numbers into selectedQNList and clear the dialog's list before
     * launching, so onActivityResult can attach them to the new picture. An empty or null
     * selection launches nothing.
     */
    private class TKAddPictureDialogSourceCallBack implements TKAddPictureDialog.SourceCallBack {

        @Override
        public void onCameraSourceCallBack(ArrayList<TKQuestionNumberModel> questionNumbers) {
            // Leftover numbers from an earlier launch are cleared first, so a new picture never
            // inherits them.
            if (selectedQNList != null) {
                selectedQNList.clear();
            }

            if (questionNumbers != null && questionNumbers.size() > 0) {
                for (TKQuestionNumberModel model : questionNumbers) {
                    if (selectedQNList == null || model == null) {
                        continue;
                    }

                    selectedQNList.add(new TKQuestionNumberModel(model.getQuestionId(), model.getNum(), model.getIndex(), model.getSum()));
                }

                questionNumbers.clear();
                // The camera is not launched when nothing was copied, which happens when every
                // entry was null or the list has already been set to null.
                if (selectedQNList == null || selectedQNList.size() == 0) {
                    return;
                }
                skipToCameraPage(REQUEST_CODE_CROP_PHOTO);
            }
        }

        @Override
        public void onAlbumSourceCallBack(ArrayList<TKQuestionNumberModel> questionNumbers) {
            if (selectedQNList != null) {
                selectedQNList.clear();
            }

            if (questionNumbers != null && questionNumbers.size() > 0) {
                for (TKQuestionNumberModel model : questionNumbers) {
                    if (selectedQNList == null || model == null) {
                        continue;
                    }

                    selectedQNList.add(new TKQuestionNumberModel(model.getQuestionId(), model.getNum(), model.getIndex(), model.getSum()));
                }

                questionNumbers.clear();
                // The album launches even when nothing was copied, and the picked picture then
                // gets an empty number list.
                skipToAlbumPage(REQUEST_CODE_PICK_IMAGE);
            }
        }

        @Override
        public void onHelpMsgCallBack(TKAddPictureDialog dialog) {
            // Closes the add dialog before opening the help screen, so it is not left behind it.
            if (dialog != null) {
                dialog.dismissSelf();
            }

            Intent intent = new Intent(TKExamActivity.this, TKAddPictureRuleActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on the executor thread and reaches the UI only through TKHandler.
     */
    private class UploadRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // With neither caching nor an upload interface there is nothing to do: the finally
                // block closes the screen at once and uploadState keeps its earlier value.
                if (isRecordCacheData || mUpLoadAnswerInterface != null) {
                    TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);//显示进度框
                    // Gives the progress dialog time to appear before the work starts.
                    Thread.sleep(500);//休眠500ms用于显示弹框

                    if (isRecordCacheData) {
                        for (TKQuestionInterface questionItem : TKUtil.getDataList()) {
                            if (questionItem != null) {
                                //缓存答案
                                questionItem.cacheAnswer(TKExamActivity.this);

                                if (questionItem.getAnswerState() == 0 ||
                                        questionItem.getAnswerState() == 2) {  //状态为0或2的题目添加错题数据库
                                    if (!questionItem.isCollectError(TKExamActivity.this)) {
                                        questionItem.collectError(TKExamActivity.this);
                                    }
                                }
                            }
                        }
                    }

                    // Stays -100 when no interface is set, which shows the failure toast. If the
                    // interface throws, the catch skips the dismiss and the result message, and
                    // onPause closes the dialog as FINISH_TAG finishes the activity.
                    uploadState = -100;
                    if (mUpLoadAnswerInterface != null) {//执行上传
                        uploadState = mUpLoadAnswerInterface.uploadAnswer(TKExamActivity.this, TKUtil.getDataList(), mExamPictureGridAdapter == null ? null : mExamPictureGridAdapter.getPictures());
                    }

                    // A SHOW_PROGRESS_DIALOG still queued is removed first, so it cannot reopen
                    // the dialog after the dismiss.
                    TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
                    TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);//消失进度框
                    // Messages run in posting order: dismiss, result toast, then RESOLUTION_TAG
                    // and finally FINISH_TAG, so the solution screen starts before this one
                    // finishes.
                    TKHandler.sendEmptyMessage(uploadState);
                    if (uploadState == 1000) {//提交答案成功
                        TKHandler.sendEmptyMessage(RESOLUTION_TAG);
                    }
                }
            } catch (Exception e) {
                Log.v("tiku upload error", e.toString());
            } finally {
                // Runs even after an exception, so the screen always closes once the job ends.
                TKHandler.sendEmptyMessage(FINISH_TAG);//返回上一界面
            }
        }
    }

    /**
     * Saves every answer, answered or not, behind the progress dialog and then closes the screen.
     * With caching off it only posts FINISH_TAG.
     */
    private class CacheDataRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (isRecordCacheData) {
                    TKHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);//显示进度框
                    // One second of dialog before the answers are saved, twice the upload job's
                    // pause.
                    Thread.sleep(1000);//休眠1000ms用于显示弹框

                    //缓存答案，不论是否答题
                    for (TKQuestionInterface questionItem : TKUtil.getDataList()) {
                        if (questionItem != null) {
                            questionItem.cacheAnswer(TKExamActivity.this);
                        }
                    }

                    // Removing a queued show before the dismiss keeps the dialog from reappearing
                    // just as the screen closes.
                    TKHandler.removeMessages(SHOW_PROGRESS_DIALOG);
                    TKHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);//消失进度框
                }
            } catch (Exception e) {
                Log.v("tiku cache error", e.toString());
            } finally {
                TKHandler.sendEmptyMessage(FINISH_TAG);//返回上一界面
            }
        }
    }

    /**
     * Single instances reused for every call to the executor; each run reads the current fields
     * when it starts.
     */
    private UploadRunnable mUploadRunnable = new UploadRunnable();
    private CacheDataRunnable mCacheDataRunnable = new CacheDataRunnable();

}
