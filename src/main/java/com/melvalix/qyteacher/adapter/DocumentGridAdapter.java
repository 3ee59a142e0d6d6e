/*
 * Shows a grid of study documents, each with a file-type badge, a title and a download status
 * line, and starts downloads through the shared download service controller. `addTask` records
 * each started download in `dltInfos` and registers a `DLStateListener`. The listener turns each
 * callback into a message for `DLMsgHandler`. The handler copies progress and state into the
 * matching `dltInfos` entry and refreshes the grid. `getView` then reads that entry or, when none
 * matches, checks whether the file already sits in the download folder.
 */
package com.melvalix.qyteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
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
import com.melvalix.qyteacher.model.StudyFileDetailsChild;

import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;

public class DocumentGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<StudyFileDetailsChild.Data> data = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Downloads started from this adapter that have not yet stopped, failed or finished; `getView`
     * and the handler both match entries by the url, folder and file name triple.
     */
    private ArrayList<TikuDownloadTaskInfo> dltInfos = null;
    /**
     * Receives the listener's messages so that `dltInfos` changes and grid refreshes happen in
     * `handleMessage`, not inside the download callbacks.
     */
    private DLMsgHandler mDLMsgHandler = null;
    /**
     * Folder that `getView` expects downloaded files in; it matches it against each task's local
     * path.
     */
    private String dlPath = null;
    /**
     * Key passed with every state listener this adapter registers on the controller.
     */
    private final String KEY = "dlAdapter";

    public DocumentGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);

        dltInfos = new ArrayList<TikuDownloadTaskInfo>();
        // The constructor requires `context` to be an Activity, because this cast throws
        // otherwise.
        mDLMsgHandler = new DLMsgHandler((Activity)context);

        // A fixed folder directly under the external storage root.
        String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERDownload";
        dlPath = filePath;
    }

    /**
     * Replaces the list reference rather than copying it, so later changes by the caller show up
     * on the next redraw.
     */
    public void setData(ArrayList<StudyFileDetailsChild.Data> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's own root layout params are not applied.
            convertView = inflater.inflate(R.layout.item_document_grid_view, null);
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvDownloadStateText = (TextView) convertView.findViewById(R.id.tv_download_state_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        StudyFileDetailsChild.Data info = data.get(position);
        Resources res = mContext.getResources();
        if (TextUtils.isEmpty(info.getTitle()))
            holder.tvTitle.setText(res.getString(R.string.no_data_now));
        else
            holder.tvTitle.setText(info.getTitle());

        String fileUrl = info.getUrl();
        if (!TextUtils.isEmpty(fileUrl)) {
            // The badge text is whatever follows the last dot in the whole url, e.g.
            // "a/notes.v2.docx" gives "docx". A url without a dot gets the doc background and the
            // no-data text.
            if (fileUrl.contains(".")) {
                String[] strings = fileUrl.split("\\.");
                String suffixText = strings[strings.length - 1];
                if (suffixText.equals("ppt") || suffixText.equals("pptx"))
                    holder.tvType.setBackgroundResource(R.drawable.shape_ppt_corner_bg);
                else if (suffixText.equals("pdf"))
                    holder.tvType.setBackgroundResource(R.drawable.shape_pdf_corner_bg);
                else if (suffixText.equals("doc") || suffixText.equals("docx"))
                    holder.tvType.setBackgroundResource(R.drawable.shape_doc_corner_bg);
                else
                    holder.tvType.setBackgroundResource(R.drawable.shape_doc_corner_bg);
                // The raw suffix is shown even when it matched none of the known types, which
                // still fall back to the doc background.
                holder.tvType.setText(suffixText);
            } else {
                holder.tvType.setBackgroundResource(R.drawable.shape_doc_corner_bg);
                holder.tvType.setText(res.getString(R.string.no_data));
            }
        } else {
            holder.tvType.setBackgroundResource(R.drawable.shape_doc_corner_bg);
            holder.tvType.setText(res.getString(R.string.no_data));
        }

        /*
         * 更新显示所下类型文件的状态
         */
        String url = "";

        //如果当前数据条目无效，则隐藏下载状态文本
        if(data == null || data.isEmpty()) {
            // Only touches visibility when it must change; the same holds in the branch below.
            if(holder.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                holder.tvDownloadStateText.setVisibility(View.GONE);
            }
        } else {
            //否则，先显示下载状态文本
            if(holder.tvDownloadStateText.getVisibility() != View.VISIBLE) {
                holder.tvDownloadStateText.setVisibility(View.VISIBLE);
            }
            // The item's url drives the rest of the status lookup; a null url skips straight to
            // the not-downloaded text.
            url = data.get(position).getUrl();
        }

        String destPath = dlPath;
        String localFileName = null;
        if(url != null) {
            int fileNameIndex = url.lastIndexOf("/") + 1;
            if(fileNameIndex >= 0 && fileNameIndex < url.length()) {
                localFileName = url.substring(fileNameIndex);
            }
        }
        // Without a usable file name there is nothing to match or look up, so the item shows as
        // not downloaded.
        if(url == null || destPath == null || localFileName == null) {
            holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
            return convertView;
        }

        //  查找本文件是否在下载任务列表中
        boolean flag = false;
        TikuDownloadTaskInfo info2 = null;
        // Finds the tracked task whose url, folder and file name all equal this item's; these are
        // the same three fields the handler matches on.
        for(int i = dltInfos.size() - 1; i >= 0; i--) {
            TikuDownloadTaskInfo itemInfo = dltInfos.get(i);
            if(itemInfo != null && url != null && itemInfo.getUrl() != null && url.equals(itemInfo.getUrl()) &&
                    destPath != null && itemInfo.getLocalFilePath() != null && destPath.equals(itemInfo.getLocalFilePath()) &&
                    localFileName != null && itemInfo.getLocalFileName() != null && localFileName.equals(itemInfo.getLocalFileName())) {
                flag = true;
                info2 = itemInfo;
                break;
            }
        }

        //  如果已经进行了下载操作，则在本文件相对应的item条目中更新下载进度、下载状态信息
        if(flag) {
            // States are the message codes set by the handler: 0 start, 1 progress, 2 stop, 3
            // error, 4 success.
            if(info2 != null) {
                int state = info2.getState();
                switch (state) {
                    case 0:
                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_ready_hini));
                        break;
                    case 1:
                        // Sizes are divided by 1000 and labelled K, e.g. 153600 downloaded of
                        // 512000 reads "153K / 512K".
                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_progerss_hini)
                                + " " + info2.getDownloadSize() / 1000 + "K"
                                + " / " + info2.getTotalSize() / 1000 + "K");
                        break;
                    // Stop and error also delete the partial file in the listener, so both read as
                    // not downloaded.
                    case 2:
                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                        break;
                    case 3:
                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
                        break;
                    case 4:
                        holder.tvDownloadStateText.setText(res.getString(R.string.dl_exists_hini));
                        break;
                    default:
                        break;
                }
            } else {
                holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
            }
        } else {
            //如果没有下载操作被触发，在下载目录下查找本地文件，如果本地文件存在，则显示为下载完成状态下的信息
            // 如果没有找到本地文件，则显示为未下载状态下的信息
            File file = new File(destPath + File.separator + localFileName);
            // Reached for items never started here or already removed from `dltInfos`. A finished
            // download is found on disk and shows as downloaded, while a stopped or failed one was
            // deleted and shows as not downloaded.
            if (file.isFile() && file.exists()) {
                holder.tvDownloadStateText.setText(res.getString(R.string.dl_exists_hini));
            } else {
                //如果本地文件不存在，则表示本条资料没有进行过下载操作，显示为未下载状态下的信息
                holder.tvDownloadStateText.setText(res.getString(R.string.dl_not_exists_hini));
            }
        }

        return convertView;
    }

    /**
     * Caches the three views of a grid cell in the view's tag so recycled cells skip
     * `findViewById`.
     */
    class ViewHolder {
        private TextView tvType;
        private TextView tvTitle;

        private TextView tvDownloadStateText;
    }

    /*
     * 所下任务处理函数
     */
    public boolean addTask(String url, String localFilePath, String locaFileName) {
        // Returns true only when it registered, hooked and started a new task. It returns false
        // when the controller is absent or reports any state other than 1 for this url, folder and
        // name.
        boolean result = false;
        if (TikuDownloadService.getController() != null) {
            int state = TikuDownloadService.getController().getState(url, localFilePath, locaFileName);
            if (state != 1) {
                Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
            } else {
                TikuDownloadTaskInfo info = new TikuDownloadTaskInfo();
                info.setUrl(url);
                info.setLocalFilePath(localFilePath);
                info.setLocalFileName(locaFileName);
                // Recorded before the controller starts the task, so even the first callback finds
                // a matching entry to update.
                dltInfos.add(info);
                state = TikuDownloadService.getController().addTask(url, localFilePath, locaFileName);
                Log.e("下载服务添加任务", "状态 : " + state);
                // A new listener object is created per task, and each one reports into the same
                // handler.
                boolean addListenerState = TikuDownloadService.getController().addStateListener(KEY, url, localFilePath, locaFileName, new DLStateListener());
                Log.e("下载服务添加状态监听", "状态 : " + addListenerState);
                boolean startTaskState = TikuDownloadService.getController().startTask(url, localFilePath, locaFileName);
                Log.e("下载服务启动下载任务", "状态 : " + startTaskState);
                Log.e("启动下载", "done!");
                result = true;
            }
        } else {
            Log.e("没开启下载服务", "fuck you!");
        }
        return result;
    }

    /**
     * Deletes localFilePath/localFileName if it is an existing file.
     * @param localFilePath
     * @param localFileName
     */
    private boolean deleteFile(String localFilePath, String localFileName){
        // Blank or whitespace-only parts are refused, so this never builds a path from the folder
        // or name alone.
        if(localFilePath != null && localFileName != null && localFilePath.trim().length() != 0 && localFileName.trim().length() != 0){
            File file = new File(localFilePath + File.separator + localFileName);
            if (file.isFile() && file.exists()) {
                return file.delete();
            }
        }
        return false;
    }


    /**
     * Reports the controller's state for the url, folder and name triple.
     */
    public int getDLState(String url, String localFilePath, String localFileName) {
        if(TikuDownloadService.getController() != null) {
            return TikuDownloadService.getController().getState(url, localFilePath, localFileName);
        }
        // -2 is returned whenever the download service controller is unavailable.
        return -2;
    }


    /*
     * 用于监听下载状态变化, 并交给 Handler 处理
     */
    private class DLStateListener implements TikuDownloadStateListener {

        /**
         * Each callback sends its code as `msg.what`, and the handler stores that code as the task
         * state: 0 start, 1 progress, 4 success, 2 stop, 3 error.
         */
        @Override
        public void onStart(TikuDownloadTaskInfo info) {
            Log.e("onStart", "onStart");
            //  以下代码准备利用 Handler 来处理 onStart 消息
            Message msg = new Message();
            msg.what = 0;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(TikuDownloadTaskInfo info) {
            Log.e("onSuccess", "onSuccess");
            //  以下代码准备利用 Handler 来处理 onSuccess 消息
            Message msg = new Message();
            msg.what = 4;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(TikuDownloadTaskInfo info) {
            Log.e("onProgress", info.getDownloadSize()+" / "+info.getTotalSize());
            //  以下代码准备利用 Handler 来处理 onProgress 消息
            Message msg = new Message();
            msg.what = 1;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * The partial file is deleted before the message is sent, so by the time the grid redraws
         * the disk check finds nothing.
         */
        @Override
        public void onStop(TikuDownloadTaskInfo info) {
            Log.e("onStop", "onStop");
            //  删除对应文件
            if(info != null) {
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }
            //  以下代码准备利用 Handler 来处理 onStop 消息
            Message msg = new Message();
            msg.what = 2;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }

        /**
         * Handled like `onStop`, with code 3 instead of 2.
         */
        @Override
        public void onError(TikuDownloadTaskInfo info) {
            Log.e("onError", "onError");
            //  删除对应文件
            if(info != null) {
                deleteFile(info.getLocalFilePath(), info.getLocalFileName());
            }
            //  以下代码准备利用 Handler 来处理 onError 消息
            Message msg = new Message();
            msg.what = 3;
            msg.obj = info;
            mDLMsgHandler.sendMessage(msg);
        }
    }


    /*
     * 利用 Handler 来处理各种消息, 改变 dltInfos 中的数据, 起到良好的界面更新作用
     */
    private class DLMsgHandler extends TikuWeakHandler {

        /**
         * The Activity is handed to `TikuWeakHandler`.
         */
        public DLMsgHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A message with no task info changes nothing and triggers no refresh.
            TikuDownloadTaskInfo info1 = (TikuDownloadTaskInfo) msg.obj;
            if(info1 != null) {
                for(int i = dltInfos.size() - 1; i >= 0; i--) {
                    TikuDownloadTaskInfo info2 = dltInfos.get(i);
                    if(info2 != null && info1.getUrl() != null && info2.getUrl() != null
                            && info1.getUrl().equals(info2.getUrl()) && info1.getLocalFilePath() != null && info2.getLocalFilePath() != null
                            && info1.getLocalFilePath().equals(info2.getLocalFilePath()) && info1.getLocalFileName() != null && info2.getLocalFileName() != null
                            && info1.getLocalFileName().equals(info2.getLocalFileName())) {
                        // The state is overwritten with the message code, which is why `getView`'s
                        // switch uses the same numbers.
                        info2.setDownloadSize(info1.getDownloadSize());
                        info2.setTotalSize(info1.getTotalSize());
                        info2.setState(msg.what);
                        switch (msg.what) {
                            case 2:
                            case 3:
                            case 4:
                                // Stop, error and success end tracking. Afterwards `getView` falls
                                // back to checking the file on disk for that item.
                                dltInfos.remove(i);
                                break;
                            default:
                                break;
                        }
                        // Called only after a match, then the loop exits, so a message for an
                        // untracked task leaves the grid untouched.
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
}
