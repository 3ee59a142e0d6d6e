/*
 * Shows a list of markup answer strings, each parsed by UbbHtml2 and drawn by a UbbCommonView that
 * reads images from one download folder on external storage. When a view reports images it could
 * not draw, the callback deletes each local copy and queues a fresh download through
 * TikuImageDownloadService. A finished download is passed from the listener to the handler as
 * message 4, which refreshes the list so every row binds again and redraws.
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

import com.melvalix.qyteacher.R;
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

public class BatchRightAnswerAdapter extends BaseAdapter {


    private Context context;
    private ArrayList<String> data;
    private LayoutInflater inflater;

    private DownStateHandler handler = null;
    private DLStateListener mDLStateListener  =null;

    private  MyUnDrawCallBack myUnDrawCallBack = null;

    /**
     * Folder on external storage where every row looks for downloaded images.
     */
    private File localFile = null;

    public BatchRightAnswerAdapter(ArrayList<String> _data,final Context content){

        handler = new DownStateHandler();
        mDLStateListener = new DLStateListener();
        myUnDrawCallBack = new MyUnDrawCallBack();
        localFile = new File(Environment.getExternalStorageDirectory().getPath()+ File.separator+"LDBTEACHERImageDownload");
        data = _data;
        context = content;
        inflater = LayoutInflater.from(content);
    }

    /**
     * Replaces the list without notifying, so the change shows only when the list is next
     * refreshed, for example after a finished download.
     */
    public void setData(ArrayList<String> _data){
        data = _data;
    }

    @Override
    public int getCount() {
        return data==null ? 0 : data.size();
    }


    @Override
    public Object getItem(int i) {
        return data==null ? null : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent) {



        Holder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ubb_common_view, parent, false);
            vh = new Holder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (Holder) convertView.getTag();
        }

        String htm = data.get(position);

        // Every row shares the same undraw callback and image folder, so any row that cannot draw
        // an image reports it back to this adapter.
        vh.ubbCommonView.setUnDrawCallBack(myUnDrawCallBack);
        vh.ubbCommonView.setLocalImageFolder(localFile);

        vh.ubbCommonView.setContent(UbbHtml2.fromHtml(htm,null,null));

        return convertView;
    }

    private class Holder{
        UbbCommonView ubbCommonView;

        Holder(View convertView){

            ubbCommonView = (UbbCommonView)convertView.findViewById(R.id.cvContent);

        }
    }
        /**
     * 添加任务
     * @param url
     * @param localPathDir
     * @param fileName
     */
    public void addTask(String url,String localPathDir,String fileName){
        // Only logs when the download service has no controller. Otherwise each step must succeed
        // before the next: the state check must return 1 (other values are logged as a duplicate
        // task or an existing file), the add must return 1, and the task starts only if the
        // listener registers under the tag CommonListAdapter.
        if (TikuImageDownloadService.getController()!=null) {

            //判断任务
            int ijiance = TikuImageDownloadService.getController().getState(url, localPathDir, fileName);
            if (ijiance!=1) {
                Log.e("启动下载任务", "启动情况 : 存在重复任务 或 文件已存在");
                return;
            }

            //提交任务
            int add = TikuImageDownloadService.getController().addTask(url, localPathDir, fileName);
            if (add!=1) {
                Log.e("启动下载任务", "启动情况 : 添加下载任务失败");
                return;
            }

            //设置任务监听
            boolean istate = TikuImageDownloadService.getController().addStateListener("CommonListAdapter", url, localPathDir, fileName, mDLStateListener);

            if (istate) {
                //启动任务
                boolean isstart = TikuImageDownloadService.getController().startTask(url, localPathDir, fileName);
                Log.e("启动下载任务", "启动情况 : "+(isstart?"成功":"失败"));
            }

        }else {
            Log.e("添加图片下载状态", "未启动图片下载服务器");
        }
    }

    private class MyUnDrawCallBack implements UbbUnDrawCallBack{

        @Override
        public void onUnDrawCallBack(ArrayList<UbbImageBoundEntity> unDraws) {

            // Nothing to do when the view drew every image.
            if (unDraws == null||unDraws.size()==0) {
                return;
            }

            for (UbbImageBoundEntity draw:unDraws){

                // Entries without an image source or a local path cannot be downloaded, so they
                // are skipped.
                if (draw==null||draw.getImageSource()==null||TextUtils.isEmpty(draw.getImageSource())) {
                    continue;
                }

                if (draw.getLocalUrl()==null||TextUtils.isEmpty(draw.getLocalUrl())) {
                    continue;
                }

                File file = new File(draw.getLocalUrl());

                // The existing local file is removed first, because addTask's state check refuses
                // a file that already exists.
                if (file!=null&&file.exists()) {
                    file.delete();
                }

                int size = draw.getLocalUrl().length();
                // Splits the path at its last separator: for /sdcard/x/a.png the index is 9, which
                // gives the folder /sdcard/x and the file name a.png.
                int num = draw.getLocalUrl().lastIndexOf(File.separator);

                // With no separator, or one only at index 0, the method returns, so no later
                // entries in this batch are queued either.
                if (num<=0) {
                    return;
                }

                String localPathDir = draw.getLocalUrl().substring(0,num);

                String fileName = draw.getLocalUrl().substring(num+1,size);

                addTask(draw.getImageSource(),localPathDir,fileName);
            }

        }
    }

    private class DLStateListener implements TikuDownloadStateListener{

        @Override
        public void onStart(TikuDownloadTaskInfo arg0) {

        }

        @Override
        public void onProgress(TikuDownloadTaskInfo arg0) {

        }

        @Override
        public void onStop(TikuDownloadTaskInfo arg0) {

        }

        @Override
        public void onError(TikuDownloadTaskInfo arg0) {

        }

        /**
         * Only success is acted on; it goes to the handler as what 4, with the task info attached.
         */
        @Override
        public void onSuccess(TikuDownloadTaskInfo arg0) {
            if (handler!=null) {
                Message message =Message.obtain();
                message.what = 4;
                message.obj = arg0;
                handler.sendMessage(message);
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private class DownStateHandler extends TikuWeakHandler{

        public DownStateHandler() {
            super((Activity)context);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // Codes 0 to 3 are accepted but do nothing; only 4 refreshes the list.
            switch (msg.what) {

                case 0:

                    break;
                case 1:

                    break;
                case 2:

                    break;
                case 3:

                    break;
                case 4:
                    // Rebinding every row makes each view set its content again with the same
                    // image folder, which now holds the downloaded file.
                    notifyDataSetChanged();
                    break;

                default:
                    break;

            }
        }
    }
}
