/*
 * Lists wrong-answer questions, showing each one's rendered content, a difficulty label and a
 * colour-coded scoring rate. Question images the content view could not draw are fed back through
 * the undraw callback into addTask, which queues downloads on TikuImageDownloadService's
 * controller. When a download succeeds, the listener posts message 4 to DownStateHandler, which
 * calls notifyDataSetChanged so the rows redraw with the image now on disk. The adapter, listener
 * and handler share the localFile folder and the one list held in listData.
 */
package com.melvalix.qyteacher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.activity.WrongNotesActivity;
import com.melvalix.qyteacher.model.WrongNotes;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.common.view.UbbCommonView;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml2;

import download.TikuImageDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;

public class WrongNotesAdapter extends BaseAdapter {

    //题目难度 0:<0.3困难、0.3=<x<0.7中等、0.7=<x<1 简单
    public final static Double DIFFICULTY_ZERO = 0d;
    /**
     * Difficulty bands are half-open: [0, 0.3) is hard, [0.3, 0.7) is medium and [0.7, 1) is
     * simple.
     */
    public final static Double DIFFICULTY_HARD = 0.3d;
    public final static Double DIFFICULTY_GENERAL = 0.7d;
    public final static Double DIFFICULTY_SIMPLE = 1d;

    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData is first called.
     */
    private ArrayList<WrongNotes.WrongData> listData = new ArrayList<>();
    private DownStateHandler handler = null;
    private DLStateListener mDLStateListener = null;
    private MyUnDrawCallBack myUnDrawCallBack = null;
    private File localFile = null;
    public WrongNotesAdapter(Context context) {
        this.context = context;
        // The constructor casts context to Activity, so it must be given an Activity or it throws
        // ClassCastException.
        handler = new DownStateHandler((Activity) context);
        mDLStateListener = new DLStateListener();
        myUnDrawCallBack = new MyUnDrawCallBack();
        // Every row's content view is pointed at this folder for its locally cached images.
        localFile = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERImageDownload");
    }

    /**
     * Keeps the caller's list by reference rather than copying it, so later changes to that list
     * show up on the next redraw.
     */
    public void setData(ArrayList<WrongNotes.WrongData> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeated findViewById calls.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_wrong_notes_list, null);
            holder.cvContent = (UbbCommonView) convertView.findViewById(R.id.cvContent);
            holder.llDifficulty = convertView.findViewById(R.id.llDifficulty);
            holder.tvDifficultyTitle = (TextView) convertView.findViewById(R.id.tvDifficultyTitle);
            holder.tvDifficulty = (TextView) convertView.findViewById(R.id.tvDifficulty);
            holder.llAccuracy = convertView.findViewById(R.id.llAccuracy);
            holder.tvAccuracyTitle = (TextView) convertView.findViewById(R.id.tvAccuracyTitle);
            holder.tvAccuracy = (TextView) convertView.findViewById(R.id.tvAccuracy);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WrongNotes.WrongData mWrongData = null;
        // Guards against an empty list, leaving mWrongData null so the defaults below are used.
        if (listData.size() > 0) {
            mWrongData = listData.get(position);
        }

        //显示题目内容
        String questionContent = context.getResources().getString(R.string.unknown_question_title);
        // Null or empty content falls back to the unknown-question string resource.
        if (mWrongData != null && mWrongData.getContent() != null && !TextUtils.isEmpty(mWrongData.getContent())) {
            questionContent = mWrongData.getContent();
        }
        // The row's content view is made non-focusable and non-clickable so that the list row
        // itself still receives item clicks.
        holder.cvContent.setFocusable(false);
        holder.cvContent.setClickable(false);
        // The callback and folder are set before setContent, so images missing at render time are
        // reported to MyUnDrawCallBack.
        holder.cvContent.setUnDrawCallBack(myUnDrawCallBack);//设置刷新回调
        holder.cvContent.setLocalImageFolder(localFile);//设置本地路径
        holder.cvContent.setContent(UbbHtml2.fromHtml(questionContent, null, null));

        //显示难度
        Double mDifficulty = DIFFICULTY_ZERO;
        if (mWrongData != null) {
            mDifficulty = mWrongData.getDifficulty();
        }
        // For example, 0.25 shows 困难, 0.5 shows 中等 and 0.8 shows 简单.
        if (mDifficulty >= DIFFICULTY_ZERO && mDifficulty < DIFFICULTY_HARD) {
            holder.tvDifficulty.setText("困难");
        } else if (mDifficulty >= DIFFICULTY_HARD && mDifficulty < DIFFICULTY_GENERAL) {
            holder.tvDifficulty.setText("中等");
        } else if (mDifficulty >= DIFFICULTY_GENERAL && mDifficulty < DIFFICULTY_SIMPLE) {
            holder.tvDifficulty.setText("简单");
        } else {
            holder.tvDifficulty.setText("");
        }

        //显示正确率
        String text = "0%";
        Double mScoringRate = 0d;
        if (mWrongData != null) {
            mScoringRate = mWrongData.getScoringRate();

            // The bands come from WrongNotesActivity's TYPE constants, each half-open like the
            // difficulty bands; a match sets both the row background and the title badge.
            if (mScoringRate >= WrongNotesActivity.TYPE_ZERO && mScoringRate < WrongNotesActivity.TYPE_A) {
                holder.llAccuracy.setBackgroundResource(R.drawable.shape_accuracy_a_bg);
                holder.tvAccuracyTitle.setBackgroundResource(R.drawable.shape_accuracy_a);
            } else if (mScoringRate >= WrongNotesActivity.TYPE_A && mScoringRate < WrongNotesActivity.TYPE_B) {
                holder.llAccuracy.setBackgroundResource(R.drawable.shape_accuracy_b_bg);
                holder.tvAccuracyTitle.setBackgroundResource(R.drawable.shape_accuracy_b);
            } else if (mScoringRate >= WrongNotesActivity.TYPE_B && mScoringRate < WrongNotesActivity.TYPE_C) {
                holder.llAccuracy.setBackgroundResource(R.drawable.shape_accuracy_c_bg);
                holder.tvAccuracyTitle.setBackgroundResource(R.drawable.shape_accuracy_c);
            } else if (mScoringRate >= WrongNotesActivity.TYPE_C && mScoringRate < WrongNotesActivity.TYPE_D) {
                holder.llAccuracy.setBackgroundResource(R.drawable.shape_accuracy_d_bg);
                holder.tvAccuracyTitle.setBackgroundResource(R.drawable.shape_accuracy_d);
            }
        }
        // Only a positive rate replaces the "0%" default; for example, 0.456 becomes
        // Math.round(45.6) = 46, giving "46%".
        if (mScoringRate > 0) {
            text = Math.round(mScoringRate * 100) + "%";
        }
        holder.tvAccuracy.setText(text);

        return convertView;
    }

    /**
     * Receives the images the content view could not draw and schedules a fresh download for each
     * one.
     */
    private class MyUnDrawCallBack implements UbbUnDrawCallBack {

        @Override
        public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDraws) {
            if (unDraws == null || unDraws.size() == 0) {
                return;
            }
            for (UbbImageBoundEntity instance : unDraws) {
                // Entries need both a remote source and a local target path; any entry missing
                // either is skipped.
                if (instance == null || instance.getImageSource() == null || TextUtils.isEmpty(instance.getImageSource())) {
                    continue;
                }
                if (instance == null || instance.getLocalUrl() == null || TextUtils.isEmpty(instance.getLocalUrl())) {
                    continue;
                }
                File mFile = new File(instance.getLocalUrl());
                // An existing file at the target is deleted first, because the view could not draw
                // it and addTask refuses work when the file already exists.
                if (mFile != null && mFile.exists()) {
                    mFile.delete();
                }
                int length = instance.getLocalUrl().length();
                // The local URL is split at its last separator; for example, "/x/a.png" gives the
                // folder "/x" and the file name "a.png".
                int separatorIndex = instance.getLocalUrl().lastIndexOf(File.separator);
                if (separatorIndex > 0) {
                    String localPath = instance.getLocalUrl().substring(0, separatorIndex);
                    String fileName = instance.getLocalUrl().substring(separatorIndex + 1, length);
                    addTask(instance.getImageSource(), localPath, fileName);
                } else {
                    return;
                }
            }
        }
    }

    class ViewHolder {
        private UbbCommonView cvContent;
        private View llDifficulty;
        private TextView tvDifficultyTitle;
        private TextView tvDifficulty;
        private View llAccuracy;
        private TextView tvAccuracyTitle;
        private TextView tvAccuracy;
    }

    /********************
     * 以下是下载图片部分
     */
    public void addTask(String key, String path, String fileName) {
        // The controller is null until TikuImageDownloadService is running, in which case nothing
        // is queued.
        if (TikuImageDownloadService.getController() != null) {
            int state = TikuImageDownloadService.getController().getState(key, path, fileName);
            // Only state 1 goes ahead; other states are logged as a duplicate task or an existing
            // file.
            if (state != 1) {
                Log.e("启动下载任务", "启动情况 : 存在重复任务 或 文件已存在");
                return;
            }
        } else {
            Log.e("添加图片下载状态", "未启动图片下载服务器");
            return;
        }

        int taskState = TikuImageDownloadService.getController().addTask(key, path, fileName);
        if (taskState != 1) {
            Log.e("启动下载任务", "启动情况 : 添加下载任务失败");
            return;
        }

        // The listener is attached after the task is added but before it starts, so the success
        // callback is not missed.
        boolean taskListenerState = TikuImageDownloadService.getController().addStateListener("CommonListAdapter", key, path, fileName, mDLStateListener);
        if (!taskListenerState) {
            return;
        }

        boolean isTrue = TikuImageDownloadService.getController().startTask(key, path, fileName);
        Log.e("启动下载任务", "启动情况 : " + (isTrue ? "成功" : "失败"));
    }

    private class DLStateListener implements TikuDownloadStateListener {

        @Override
        public void onStart(TikuDownloadTaskInfo taskInfo) {

        }

        @Override
        public void onProgress(TikuDownloadTaskInfo taskInfo) {

        }

        @Override
        public void onStop(TikuDownloadTaskInfo taskInfo) {

        }

        @Override
        public void onError(TikuDownloadTaskInfo taskInfo) {

        }

        @Override
        public void onSuccess(TikuDownloadTaskInfo taskInfo) {
            // The message is posted to the handler instead of refreshing the list here, so that
            // notifyDataSetChanged runs on the handler's thread.
            if (handler != null) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = taskInfo;
                handler.sendMessage(msg);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class DownStateHandler extends TikuWeakHandler {

        public DownStateHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 4, which onSuccess sends, does anything; it redraws all rows so that they
            // pick up the downloaded images.
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4://刷新界面
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }
}
