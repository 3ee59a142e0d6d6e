/*
 * Hands a question paper from the caller to the exam and resolution activities through static
 * state instead of through the intent. Each skipToExam or skipToResolution call validates its
 * input, then copies the questions, pictures, paper id and title into the static fields. It then
 * starts the activity with only flags in the intent, and the getters expose the stored state
 * afterwards. The wrong-answer, report and question-number lists are rebuilt from mDataList on
 * every getter call. cleanData nulls the question lists and paper fields. The skip methods and
 * getWrongList recreate those lists, but getReportList and getmQuesetionNumbers iterate mDataList
 * directly, so they need a skip call to have run first.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.aldevik.tikulibrary.tiku.activity.TKExamActivity;
import com.aldevik.tikulibrary.tiku.activity.TKResolutionActivity;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.interfaces.TKUpLoadAnswerInterface;

import java.util.ArrayList;

/**
 * 提供 题目的跳转 解析 以及整个题库的题目序列
 * 方便整个题目的传值 以及 相应的处理
 *
 */
public class TKUtil {

    /**
     * Used when the caller passes a pictureCount of 0 or less.
     */
    private static final int DEFAULT_PICTURE_COUNT = 9;

    // 所有问题的集合
    private static ArrayList<TKQuestionInterface> mDataList = new ArrayList<>();
    // 除类型 6 以外的题目集合
    private static ArrayList<TKQuestionInterface> mReportList = new ArrayList<>();
    /**
     * getWrongList clears and refills this same list on each call, so a list returned earlier
     * changes when the method is called again.
     */
    private static ArrayList<TKQuestionInterface> mWrongList = new ArrayList<>();
    /**
     * setPictures can replace this with the caller's own list object, which the next skip call
     * then clears and refills.
     */
    private static ArrayList<String> mPictures = new ArrayList<>();

    // 类型为 4 或 5 的题目序号
    private static ArrayList<TKQuestionNumberModel> mQuesetionNumbers = new ArrayList<>();

    /**
     * Set by every skip call that passes its checks and nulled by cleanData. checkData tests it.
     */
    private static String mPaperId;

    private static String mPaperTitle;

    /**
     * 跳转 答题页面
     * 数据的初始化工作 以及 相关参数的传递 数据的有效性检测 活动的启动
     * @param context                       上下文
     * @param requestCode                   请求code 用于在activity中接收返回结果
     * @param dataList                      传递过来的所有问题
     * @param isUserImagePicker             是否使用已有的图片选择器
     * @param pictureCount                  set Picture Picker Number
     * @param pictures                      图片选择数据源
     * @param paperTitle                    试卷的标题
     * @param paperId                       试卷的 ID
     * @param upLoadAnswerInterface         上传答案的回调接口
     * @param isUseResolution               是否使用答案解析页面
     * @param isCache                       是否使用缓存数据
     * @param limitTime                     答题的限定时间
     * @param isReCover                     以 isAscending 传给答题页面
     * @param isUpLoadAble                  是否使用上传功能
     */
    public static boolean skipToExam(Context context, int requestCode,
                                     ArrayList<TKQuestionInterface> dataList,
                                     boolean isUserImagePicker,
                                     int pictureCount,
                                     ArrayList<String> pictures,
                                     String paperTitle,
                                     String paperId,
                                     TKUpLoadAnswerInterface upLoadAnswerInterface,
                                     boolean isUseResolution,
                                     boolean isCache,
                                     long limitTime,
                                     boolean isReCover,
                                     boolean isUpLoadAble) {

        // True means the activity was started. False means the call returned before any static
        // state was changed.
        boolean isSkipToExam = true;

        // Only null input is rejected; an empty list is accepted and copied as empty.
        if (dataList == null || paperId == null) {
            isSkipToExam = false;
            return isSkipToExam;
        }

        // The list may be null after cleanData, so it is recreated here.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // Clearing and then copying the elements makes the stored list separate from the caller's
        // list. Later adds or removes on dataList do not change it, though the question objects
        // are shared.
        mDataList.clear();

        mDataList.addAll(dataList);

        mPaperTitle = paperTitle;

        mPaperId = paperId;

        // A null or empty pictures argument leaves an empty picture list rather than the previous
        // paper's pictures.
        if (mPictures == null) {
            mPictures = new ArrayList<>();
        }
        mPictures.clear();
        if (pictures != null && pictures.size() > 0) {
            mPictures.addAll(pictures);
        }

        // The upload callback reaches the activity through a static setter, not through the
        // intent.
        TKExamActivity.setmUpLoadAnswerInterface(upLoadAnswerInterface);

        // The context is cast to Activity to call startActivityForResult, so a non-Activity
        // context throws ClassCastException. The result comes back with requestCode.
        Intent intent = new Intent(context, TKExamActivity.class);

        // Extras are read back by key, so the key strings, including "litmitTime", must stay
        // exactly as written for the receiving activity to find them.
        intent.putExtra("isUseResolution", isUseResolution);
        intent.putExtra("isCacheData", isCache);
        intent.putExtra("litmitTime", limitTime);
        intent.putExtra("isAscending", isReCover);
        intent.putExtra("isUploadAble", isUpLoadAble);
        intent.putExtra("isUsePicturePicker", isUserImagePicker);
        // For example, 0 or -3 becomes 9, while 4 is passed as 4.
        intent.putExtra("pictureCount", pictureCount <= 0 ? DEFAULT_PICTURE_COUNT : pictureCount);
        ((Activity)context).startActivityForResult(intent, requestCode);

        return isSkipToExam;
    }

    /**
     * 跳转 答题页面
     * 数据的初始化工作 以及 相关参数的传递 数据的有效性检测 活动的启动
     * @param context                       上下文
     * @param requestCode                   请求code 用于在activity中接收返回结果
     * @param question                      传递过来的单个问题
     * @param isUserImagePicker             是否使用已有的图片选择器
     * @param pictureCount                  set Picture Picker Number
     * @param pictures                      图片选择数据源
     * @param paperTitle                    试卷的标题
     * @param paperId                       试卷的 ID
     * @param upLoadAnswerInterface         上传答案的回调接口
     * @param isUseResolution               是否使用答案解析页面
     * @param isCache                       是否使用缓存数据
     * @param limitTime                     答题的限定时间
     * @param isReCover                     以 isAscending 传给答题页面
     * @param isUpLoadAble                  是否使用上传功能
     */
    public static boolean skipToExam(Context context, int requestCode,
                                     TKQuestionInterface question,
                                     boolean isUserImagePicker,
                                     int pictureCount,
                                     ArrayList<String> pictures,
                                     String paperTitle,
                                     String paperId,
                                     TKUpLoadAnswerInterface upLoadAnswerInterface,
                                     boolean isUseResolution,
                                     boolean isCache,
                                     long limitTime,
                                     boolean isReCover,
                                     boolean isUpLoadAble) {

        // Works like the list version, but the stored question list holds only this one question.
        boolean isSkipToExam = true;

        if (question == null || paperId == null) {
            isSkipToExam = false;
            return isSkipToExam;
        }

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        mDataList.clear();

        // mDataList now holds exactly one element.
        mDataList.add(question);

        mPaperTitle = paperTitle;

        mPaperId = paperId;

        if (mPictures == null) {
            mPictures = new ArrayList<>();
        }
        mPictures.clear();
        if (pictures != null && pictures.size() > 0) {
            mPictures.addAll(pictures);
        }

        TKExamActivity.setmUpLoadAnswerInterface(upLoadAnswerInterface);

        Intent intent = new Intent(context, TKExamActivity.class);

        intent.putExtra("isUseResolution", isUseResolution);
        intent.putExtra("isCacheData", isCache);
        intent.putExtra("litmitTime", limitTime);
        intent.putExtra("isAscending", isReCover);
        intent.putExtra("isUploadAble", isUpLoadAble);
        intent.putExtra("isUsePicturePicker", isUserImagePicker);
        intent.putExtra("pictureCount", pictureCount <= 0 ? DEFAULT_PICTURE_COUNT : pictureCount);
        ((Activity)context).startActivityForResult(intent, requestCode);

        return isSkipToExam;
    }


    /**
     * 跳转 答案解析页面
     * @param context                   上下文
     * @param dataList                  所有问题的集合
     * @param isUserImagePicker         是否使用自己的图片选择器
     * @param pictures                  图片数据源
     * @param paperTitle                试卷的标题
     * @param paperId                   试卷的id
     */
    public static boolean skipToResolution(Context context,
                                        ArrayList<TKQuestionInterface> dataList,
                                        boolean isUserImagePicker,
                                        ArrayList<String> pictures,
                                        String paperTitle,
                                        String paperId) {

        // Same validation and copying as the exam launch, but there is no request code or
        // callback. The activity is started with startActivity, so no result is returned and only
        // the picture-picker flag travels in the intent.
        boolean isSkipToResolution = true;
        if (dataList == null || paperId == null) {
            isSkipToResolution = false;
            return isSkipToResolution;
        }

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        mDataList.addAll(dataList);

        mPaperTitle = paperTitle;

        mPaperId = paperId;

        if (mPictures == null) {
            mPictures = new ArrayList<>();
        }
        mPictures.clear();
        if (pictures != null && pictures.size() > 0) {
            mPictures.addAll(pictures);
        }
        Intent intent = new Intent(context, TKResolutionActivity.class);
        intent.putExtra("isUsePicturePicker", isUserImagePicker);
        // Unlike the exam launch, this works with any Context, since startActivity needs no
        // Activity cast.
        context.startActivity(intent);
        return isSkipToResolution;

    }

    /**
     * 跳转 答案解析页面
     * @param context                   上下文
     * @param question                  问题对象
     * @param isUserImagePicker         是否使用自己的图片选择器
     * @param pictures                  图片数据源
     * @param paperTitle                试卷的标题
     * @param paperId                   试卷的id
     */
    public static boolean skipToResolution(Context context,
                                        TKQuestionInterface question,
                                        boolean isUserImagePicker,
                                        ArrayList<String> pictures,
                                        String paperTitle,
                                        String paperId) {

        boolean isSkipToResolution = true;
        // Only the question is checked here; paperId is stored as given, even when null.
        if (question == null) {
            isSkipToResolution = false;
            return isSkipToResolution;
        }

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        mDataList.add(question);

        mPaperTitle = paperTitle;

        mPaperId = paperId;

        if (mPictures == null) {
            mPictures = new ArrayList<>();
        }
        mPictures.clear();
        if (pictures != null && pictures.size() > 0) {
            mPictures.addAll(pictures);
        }
        Intent intent = new Intent(context, TKResolutionActivity.class);
        intent.putExtra("isUsePicturePicker", isUserImagePicker);
        context.startActivity(intent);
        return isSkipToResolution;
    }

    /**
     * 产生错题队列（答题状态为 0 或 2 的题目）
     *
     * @return 所有错题的集合
     */
    public static ArrayList<TKQuestionInterface> getWrongList() {
        // cleanData() 会把集合置空
        if (mWrongList == null) {
            mWrongList = new ArrayList<>();
        }
        mWrongList.clear();
        // Null entries are skipped; a null or empty data list yields an empty result.
        if (mDataList != null && mDataList.size() > 0) {
            for (TKQuestionInterface itemQuestion : mDataList) {
                if (itemQuestion != null) {
                    // For example, questions with answer states 0, 1 and 2 give a two-element list
                    // holding the first and third questions.
                    if (itemQuestion.getAnswerState() == 0
                            || itemQuestion.getAnswerState() == 2) {
                        mWrongList.add(itemQuestion);
                    }
                }
            }
        }
        return mWrongList;
    }

    /**
     * 获取数据的集合
     * @return 所有数据的集合
     */
    public static ArrayList<TKQuestionInterface> getDataList() {
        // Returns the shared list itself, not a copy, and it is null after cleanData.
        return mDataList;
    }

    /**
     * @return 除类型 6 以外的所有题目
     */
    public static ArrayList<TKQuestionInterface> getReportList() {
        // Rebuilt from mDataList on each call; for example, types 1, 6 and 4 give a list with the
        // type 1 and type 4 questions. It expects a non-null mDataList with no null items.
        mReportList.clear();
        for (TKQuestionInterface item : mDataList) {
            if (item.getType() != 6) {
                mReportList.add(item);
            }
        }
        return mReportList;
    }

    public static ArrayList<String> getPictures() {
        return mPictures;
    }

    public static void setPictures(ArrayList<String> mPictures) {
        // Keeps the given reference, so later skip calls clear and fill the caller's list object.
        TKUtil.mPictures = mPictures;
    }

    public static ArrayList<TKQuestionNumberModel> getmQuesetionNumbers() {

        // 每次调用时重新生成题目序列
        mQuesetionNumbers.clear();
        for (TKQuestionInterface item : mDataList) {
            // Items that are null or have a null or empty question id are skipped. For example, a
            // type 4 item with id "" is left out, while a type 5 item with a non-empty id is added
            // with its num, index and sum.
            if (item != null && item.getQuestionId() != null && !TextUtils.isEmpty(item.getQuestionId())) {
                if (item.getType() == 4 || item.getType() == 5) {
                    mQuesetionNumbers.add(new TKQuestionNumberModel(item.getQuestionId(),
                            item.getNum(),
                            item.getQuestionIndex(),
                            item.getSum()));
                }
            }
        }
        return mQuesetionNumbers;
    }

    public static void setmQuesetionNumbers(ArrayList<TKQuestionNumberModel> mQuesetionNumbers) {
        // A list set here is cleared and refilled the next time getmQuesetionNumbers runs.
        TKUtil.mQuesetionNumbers = mQuesetionNumbers;
    }

    public static String getPaperId() {
        return mPaperId;
    }

    public static String getPaperTitle() {
        return mPaperTitle;
    }

    /**
     * True after a skip call has stored data and before cleanData. A single-question resolution
     * launch with a null paperId still leaves this false.
     */
    public static boolean checkData() {

        return mDataList != null && mPaperId != null;
    }

    /**
     * Leaves mPictures, mReportList and mQuesetionNumbers as they are; only the data list, the
     * wrong list and the paper fields are reset.
     */
    public static void cleanData() {
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
        if (mWrongList != null) {
            mWrongList.clear();
            mWrongList = null;
        }
        mPaperId = null;
        mPaperTitle = null;
    }
}
