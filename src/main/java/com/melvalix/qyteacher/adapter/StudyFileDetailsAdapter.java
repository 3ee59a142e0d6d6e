/*
 * Backs an expandable list of study material in which each group shows a title and each child unit
 * is drawn with one of four layouts, chosen from its unit type string: rich text in a WebView, a
 * self-test summary with download status, a grid of videos, or a grid of documents. Tapping a
 * video starts the player activity. Tapping a document asks the download service controller for
 * that file's state, then either queues a download or opens the saved file with a view intent.
 * Downloads queued through addTask are kept in a local list of task infos. A listener registered
 * with the controller turns each state change into a Message for a handler, which updates the
 * matching entry, drops finished entries and redraws the list. Self-test rows read that list, or
 * check the file on disk, to pick their status text.
 */
package com.melvalix.qyteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.activity.VideoActivity;
import com.melvalix.qyteacher.model.StudyFileDetailsChild;
import com.melvalix.qyteacher.model.StudyFileDetailsGroup;
import com.melvalix.qyteacher.view.NoScrollGridView;

import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * setData must be called before anything is shown, because the group list starts empty and every
 * count is zero until then.
 */
public class StudyFileDetailsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so the counts work before setData; setData then stores the caller's
     * list reference in its place.
     */
    private ArrayList<StudyFileDetailsGroup> detailsGroups = new ArrayList<>();

    /**
     * View type ids returned by getChildType. They must stay within 0 to getChildTypeCount() minus
     * one, because the list uses them to keep a separate pool of recycled views for each row kind.
     */
    private static final int ITEM_KNOWLEDGE_COMB = 0;
    private static final int ITEM_PREVIEW_SELF_TEST = 1;
    private static final int ITEM_WEIKE = 2;
    private static final int ITEM_DOCUMENT = 3;

    /******************************下载任务******************************/
    private ArrayList<TikuDownloadTaskInfo> dltInfos = null;
    /**
     * Receives the messages built by DLStateListener and applies them to the tracked task list; it
     * is created in the constructor from the context cast to Activity.
     */
    private DLMsgHandler mDLMsgHandler = null;
    /**
     * Folder on external storage that self-test rows compare against each tracked task's local
     * path; the document click listener builds the same string again, so the two must stay equal.
     */
    private String dlPath = null;
    /**
     * Listener key passed to the controller with every addStateListener call made in addTask.
     */
    private final String KEY = "dlAdapter";

    /**
     * The context must be an Activity, because the cast done for the handler throws
     * ClassCastException for any other Context.
     */
    public StudyFileDetailsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.dltInfos = new ArrayList<>();
        this.mDLMsgHandler = new DLMsgHandler((Activity) context);
        this.dlPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERDownload";
    }

    /**
     * Stores the given list as is and redraws; the list must not be null, because getGroupCount
     * calls size on it.
     */
    public void setData(ArrayList<StudyFileDetailsGroup> detailsGroups){
        this.detailsGroups = detailsGroups;
        notifyDataSetChanged();
    }

    /**
     * Must equal the number of ITEM_ constants, so that every value getChildType can return has
     * its own recycle pool.
     */
    @Override
    public int getChildTypeCount() {
        //条目类型数
        return 4;
    }

    /**
     * Maps the unit type string to a view type: "1" gives the knowledge layout, "2" the self-test,
     * "3" the video grid and "4" the document grid. A missing, empty or unknown type falls back to
     * 0, so a unit of type "7" is drawn with the knowledge layout.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Default value, returned unchanged by every early exit below and by any unmatched type
        // string.
        int position = 0;
        // The three guards return the default when the group has no units to look at, so a null
        // unit list never reaches a get call.
        if(detailsGroups.isEmpty())
            return position;
        if(detailsGroups.get(groupPosition).getUnits() == null)
            return position;
        if(detailsGroups.get(groupPosition).getUnits().isEmpty())
            return position;
        if(TextUtils.isEmpty(detailsGroups.get(groupPosition).getUnits().get(childPosition).getUnitType()))
            return position;

        // The TextUtils check above ensures the string is non-null, so equals can be called on it
        // directly.
        if(detailsGroups.get(groupPosition).getUnits().get(childPosition).getUnitType().equals("1")){
            position = ITEM_KNOWLEDGE_COMB;
        }else  if(detailsGroups.get(groupPosition).getUnits().get(childPosition).getUnitType().equals("2")){
            position = ITEM_PREVIEW_SELF_TEST;
        }else  if(detailsGroups.get(groupPosition).getUnits().get(childPosition).getUnitType().equals("3")){
            position = ITEM_WEIKE;
        }else  if(detailsGroups.get(groupPosition).getUnits().get(childPosition).getUnitType().equals("4")){
            position = ITEM_DOCUMENT;
        }
        return position;
    }

    @Override
    public int getGroupCount() {
        return detailsGroups.size();
    }

    /**
     * A group whose units are null reports zero children, so the list never asks getChild or
     * getChildView for that group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return detailsGroups.get(groupPosition).getUnits() == null ? 0 : detailsGroups.get(groupPosition).getUnits().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return detailsGroups.get(groupPosition);
    }

    /**
     * Assumes the group's units are non-null; getChildrenCount returns zero for null units, so
     * such positions are not requested.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return detailsGroups.get(groupPosition).getUnits().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are positions only, so the same child id repeats in every group.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Holder pattern: a new row is inflated once and its TextView is cached in the tag, and
     * recycled rows reuse that cached view.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder();
            // Inflating with a null parent means the layout's root layout params are not applied.
            convertView = inflater.inflate(R.layout.item_study_file_details_list_group, null);
            groupHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(groupHolder);
        }else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        StudyFileDetailsGroup group = detailsGroups.get(groupPosition);
        groupHolder.tvTitle.setText(group.getTitle());
        return convertView;
    }

    /**
     * Picks the layout with getChildType, reuses the holder stored on convertView for that type,
     * then binds the child's fields. Each layout stores its holder under its own tag id, so a
     * holder is always read back with the key it was stored under.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int size = getChildType(groupPosition, childPosition);
        // The cast requires the group's units to hold StudyFileDetailsChild objects.
        StudyFileDetailsChild child = (StudyFileDetailsChild) detailsGroups.get(groupPosition).getUnits().get(childPosition);
        ExpandableListView ep = (ExpandableListView) parent;
        if (child==null){
            return convertView;
        }
        switch (size){
            case ITEM_KNOWLEDGE_COMB:
                ChildHolder1 childHolder1;
                if (convertView == null) {
                    childHolder1 = new ChildHolder1();
                    convertView = inflater.inflate(R.layout.item_study_file_details_list_child_knowledge_comb, null);
                    childHolder1.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    childHolder1.webView = (WebView) convertView.findViewById(R.id.webView);
                    // Keyed by a type-specific tag id; because the list passes back only views of
                    // the same type, the getTag below finds this holder.
                    convertView.setTag(R.id.tag_knowledge_comb, childHolder1);
                }else {
                    childHolder1 = (ChildHolder1) convertView.getTag(R.id.tag_knowledge_comb);
                }
                childHolder1.tvTitle.setText(child.getTitle());
                WebSettings webSettings = childHolder1.webView.getSettings();
                // These settings are reapplied on every bind, recycled or not: file access is
                // switched off while JavaScript is switched on for the content.
                webSettings.setAllowFileAccess(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setJavaScriptEnabled(true);
                // 自适应屏幕
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setSupportZoom(false);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setDisplayZoomControls(false);
                // 加载需要显示的网页
                String content = (child.getData() == null || child.getData().isEmpty()) ? "" : child.getData().get(0).getContent();
                String html = getHtmlData(content);
                // The HTML is loaded from a string as UTF-8 text/html, with no base URL and no
                // history URL.
                childHolder1.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                break;
            case ITEM_PREVIEW_SELF_TEST:
                ChildHolder2 childHolder2;
                // Used for the no-data and download status strings of this row.
                Resources res2 = context.getResources();
                if (convertView == null) {
                    childHolder2 = new ChildHolder2();
                    convertView = inflater.inflate(R.layout.item_study_file_details_list_child_preview_self_test, null);
                    childHolder2.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    childHolder2.tvTestTitle = (TextView) convertView.findViewById(R.id.tvTestTitle);
                    childHolder2.tvUploadTime = (TextView) convertView.findViewById(R.id.tvUploadTime);
                    childHolder2.tvTestScore = (TextView) convertView.findViewById(R.id.tvTestScore);
                    childHolder2.tvDownloadStateText = (TextView) convertView.findViewById(R.id.tv_download_state_textview);
                    convertView.setTag(R.id.tag_preview_self_test, childHolder2);
                }else {
                    childHolder2 = (ChildHolder2) convertView.getTag(R.id.tag_preview_self_test);
                }
                childHolder2.tvTitle.setText(child.getTitle());
                //学案名称
                if(child.getData() == null || child.getData().isEmpty()){
                    // Without data, all three fields show the no-data string instead of keeping
                    // text left over from a recycled row.
                    childHolder2.tvTestTitle.setText(res2.getString(R.string.no_data));
                    childHolder2.tvUploadTime.setText(res2.getString(R.string.no_data));
                    childHolder2.tvTestScore.setText(res2.getString(R.string.no_data));
                }else {
                    //学案名
                    childHolder2.tvTestTitle.setText(TextUtils.isEmpty(child.getData().get(0).getTitle()) ? res2.getString(R.string.no_data) : child.getData().get(0).getTitle());
                    //上传时间
                    childHolder2.tvUploadTime.setText(TextUtils.isEmpty(child.getData().get(0).getCreateDate()) ? res2.getString(R.string.no_data) : child.getData().get(0).getCreateDate());
                    //学案分数
                    childHolder2.tvTestScore.setText(TextUtils.isEmpty(child.getData().get(0).getScore()) ? res2.getString(R.string.no_data) : child.getData().get(0).getScore());
                }
                /**
                 * 学案下载状态
                 */
                String dlUrl = "";
                // With no data the status text is hidden and dlUrl stays at its initial value;
                // otherwise it is shown and takes the first entry's URL.
                if(child.getData()==null || child.getData().isEmpty()){
                    // Visibility is changed only when it differs, because a recycled row may carry
                    // either state.
                    if (childHolder2.tvDownloadStateText.getVisibility() == View.VISIBLE) {
                        childHolder2.tvDownloadStateText.setVisibility(View.GONE);
                    }
                }else {
                    if (childHolder2.tvDownloadStateText.getVisibility() != View.VISIBLE) {
                        childHolder2.tvDownloadStateText.setVisibility(View.VISIBLE);
                    }
                    // getUrl may return null, which the checks below treat as nothing to download.
                    dlUrl = child.getData().get(0).getUrl();
                }

                // Self-test files are looked for in dlPath, using the last URL segment as the file
                // name.
                String localPath = dlPath;
                String localFileName = null;
                if(dlUrl != null){
                    // Takes the text after the last slash: for ".../files/a.pdf" the name is
                    // "a.pdf". A URL ending in a slash gives no name, and a string with no slash
                    // is used whole, because dlPos + 1 is then 0.
                    int dlPos = dlUrl.lastIndexOf("/");
                    if(dlPos + 1 >=0 && dlPos + 1 <dlUrl.length()){
                        localFileName = dlUrl.substring(dlPos + 1);
                    }
                }
                //获得下载状态结果
                if(dlUrl == null || localPath == null || localFileName == null){
                    // With no URL or file name there is nothing to look up, so the row shows the
                    // not-downloaded text.
                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_not_exists_hini));
                }else {
                    // A tracked task's reported state takes precedence over checking the disk for
                    // the file.
                    boolean dlInBackground = false;
                    TikuDownloadTaskInfo tempCacheInfo = null;
                    // Scans from the newest entry down and stops at the first one whose URL,
                    // folder and file name all equal this row's. addTask appends to the end, so
                    // the most recently queued match wins.
                    for (int i = dltInfos.size() - 1; i >= 0; i--) {
                        TikuDownloadTaskInfo ti = dltInfos.get(i);
                        if (ti == null || dlUrl == null || ti.getUrl() == null || !dlUrl.equals(ti.getUrl())) {
                            continue;
                        }
                        if (localPath == null || ti.getLocalFilePath() == null || !localPath.equals(ti.getLocalFilePath())) {
                            continue;
                        }
                        if (localFileName == null || ti.getLocalFileName() == null || !localFileName.equals(ti.getLocalFileName())) {
                            continue;
                        }
                        tempCacheInfo = ti;
                        dlInBackground = true;
                        break;
                    }
                    if (dlInBackground) {
                        //由下载服务端获取状态
                        if (tempCacheInfo != null) {
                            // Codes are the msg.what values set by DLStateListener: 0 start, 1
                            // progress, 2 stop, 3 error, 4 success.
                            int state = tempCacheInfo.getState();
                            // Progress shows the status text followed by the downloaded and total
                            // sizes, such as "… 512 / 2048". Stop and error show not downloaded,
                            // because their listener methods delete the local file.
                            switch (state) {
                                //开始下载
                                case 0:
                                    //准备下载
                                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_ready_hini));
                                    break;
                                //下载进度
                                case 1:
                                    //下载中
                                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_progerss_hini) + " " + tempCacheInfo.getDownloadSize() + " / " + tempCacheInfo.getTotalSize());
                                    break;
                                //下载停止
                                case 2:
                                    //未下载
                                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_not_exists_hini));
                                    break;
                                //下载出错
                                case 3:
                                    //未下载
                                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_not_exists_hini));
                                    break;
                                //下载成功
                                case 4:
                                    //已下载
                                    childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_exists_hini));
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_not_exists_hini));
                        }
                    } else {
                        //由本地判断
                        //read local file
                        File f2Check = new File(localPath + File.separator + localFileName);
                        //exist
                        if (f2Check.isFile() && f2Check.exists()) {
                            // No tracked task matches but a regular file exists at the path, so
                            // the row shows downloaded.
                            childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_exists_hini));
                        } else {
                            //not exist
                            childHolder2.tvDownloadStateText.setText(res2.getString(R.string.dl_not_exists_hini));
                        }
                    }
                }
                break;
            case ITEM_WEIKE:
                ChildHolder3 childHolder3;
                if (convertView == null) {
                    childHolder3 = new ChildHolder3();
                    convertView = inflater.inflate(R.layout.item_study_file_details_list_child_wk, null);
                    childHolder3.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    childHolder3.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
                    childHolder3.gvVideo = (NoScrollGridView) convertView.findViewById(R.id.gvVideo);
                    convertView.setTag(R.id.tag_wk, childHolder3);
                }else {
                    childHolder3 = (ChildHolder3) convertView.getTag(R.id.tag_wk);
                }
                childHolder3.tvTitle.setText(child.getTitle());
                // Assumes getData is non-null for this unit type; three entries show "[3个]".
                childHolder3.tvNum.setText("["+child.getData().size()+"个"+"]");
                //inner adapter
                VideoGridAdapter videoGridAdapter = new VideoGridAdapter(context);
                childHolder3.gvVideo.setAdapter(videoGridAdapter);
                videoGridAdapter.setData(child.getData());
                //inner adapter listener
                childHolder3.gvVideo.setOnItemClickListener(new OnVideoClickListener(child));
                break;
            case ITEM_DOCUMENT:
                ChildHolder4 childHolder4;
                if (convertView == null) {
                    childHolder4 = new ChildHolder4();
                    convertView = inflater.inflate(R.layout.item_study_file_details_list_child_document, null);
                    childHolder4.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    childHolder4.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
                    childHolder4.gvDocument = (NoScrollGridView) convertView.findViewById(R.id.gvDocument);
                    convertView.setTag(R.id.tag_document, childHolder4);
                }else {
                    childHolder4 = (ChildHolder4) convertView.getTag(R.id.tag_document);
                }
                childHolder4.tvTitle.setText(child.getTitle());
                // Same count format as the video row, and it likewise reads getData without a null
                // check.
                childHolder4.tvNum.setText("["+child.getData().size()+"个"+"]");
                //inner adapter
                DocumentGridAdapter documentGridAdapter = new DocumentGridAdapter(context);
                childHolder4.gvDocument.setAdapter(documentGridAdapter);
                documentGridAdapter.setData(child.getData());
                //inner adapter listener
                childHolder4.gvDocument.setOnItemClickListener(new OnDocumentClickListener());
                break;
        }
        return convertView;
    }

    /**
     * Wraps a body fragment in a page whose viewport matches the device width and whose images
     * scale down to at most the page width.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }


    /**
     * Child rows report themselves as selectable; taps on grid cells are handled by the grid
     * listeners set in getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holders cache each row's looked-up views, so rebinding a recycled row skips findViewById.
     */
    class GroupHolder{
        private TextView tvTitle;
    }

    class ChildHolder1{
        private TextView tvTitle;
        private WebView webView;
    }

    /**
     * Holder for the self-test row, including the download status text that is rewritten on every
     * bind.
     */
    class ChildHolder2{
        private TextView tvTitle;
        private TextView tvTestTitle;
        private TextView tvUploadTime;
        private TextView tvTestScore;
        private TextView tvDownloadStateText;
    }

    class ChildHolder3{
        private TextView tvTitle;
        private TextView tvNum;
        private NoScrollGridView gvVideo;
    }

    class ChildHolder4{
        private TextView tvTitle;
        private TextView tvNum;
        private NoScrollGridView gvDocument;
    }

    /**
     * Opens the player with the tapped entry's URL and title. If the child, its list, the entry or
     * the URL is missing, a toast is shown instead.
     */
    public class OnVideoClickListener implements AdapterView.OnItemClickListener {
        private StudyFileDetailsChild detailsChild;

        public OnVideoClickListener(StudyFileDetailsChild detailsChild) {
            this.detailsChild = detailsChild;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(detailsChild == null || detailsChild.getData() == null || detailsChild.getData().isEmpty() || detailsChild.getData().get(position) == null || TextUtils.isEmpty(detailsChild.getData().get(position).getUrl())){
                Toast.makeText(context, context.getString(R.string.no_video_content_now), Toast.LENGTH_SHORT).show();
            }else {
                VideoActivity.intentTo(context, detailsChild.getData().get(position).getUrl(), detailsChild.getData().get(position).getTitle());
            }
        }
    }

    public class OnDocumentClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on getChildView having set a DocumentGridAdapter on this grid.
            DocumentGridAdapter adapter = (DocumentGridAdapter) parent.getAdapter();
            StudyFileDetailsChild.Data dataItem = (StudyFileDetailsChild.Data) adapter.getItem(position);
            if(dataItem == null){
                Toast.makeText(context, context.getString(R.string.document_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            if(TextUtils.isEmpty(dataItem.getUrl())){
                Toast.makeText(context, context.getString(R.string.document_invalid), Toast.LENGTH_SHORT).show();
                return;
            }
            Resources res = context.getResources();
            String dlUrl = dataItem.getUrl();
            // Rebuilds the same folder string as dlPath in the constructor, so documents land
            // where the rest of this class looks.
            String localPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERDownload";
            String localFileName = null;
            // Same last-segment rule as the self-test row: "…/doc/b.docx" gives "b.docx".
            int dlPos = dlUrl.lastIndexOf("/");
            if(dlPos + 1 >=0 && dlPos + 1 <dlUrl.length()){
                localFileName = dlUrl.substring(dlPos + 1);
            }
            // Returns without a toast when no usable file name could be taken, for example when
            // the URL ends in a slash.
            if(dlUrl == null || dlUrl.trim().length() == 0 || localFileName == null || localFileName.trim().length() == 0){
                return;
            }
            // State comes from the grid adapter's getDLState; -2 is handled below as a download
            // service that is not running, the same code this class's getDLState uses.
            int state = adapter.getDLState(dlUrl, localPath, localFileName);
            if(state == -2){
                //下载服务未开启
                return;
            }
            // Only state 1 leads to an action: the file is opened if it exists, otherwise a
            // download is queued through the grid adapter. Every other state does nothing.
            if(state == 1){
                //下载文件
                File f2Check = new File(localPath + File.separator + localFileName);
                //存在文件就打开
                if (!f2Check.exists()) {
                    //不存在就下载
                    adapter.addTask(dlUrl, localPath, localFileName);
                }else {
                    // Uses this adapter's openFile, so the content Uri rules described there
                    // apply.
                    openFile(context, f2Check);
                }
            }
        }
    }

    /***************************************下载任务******************************************/

    private class DLMsgHandler extends TikuWeakHandler {
        /**
         * Hands the Activity to TikuWeakHandler; this is why the adapter needs an Activity
         * context.
         */
        public DLMsgHandler(Activity targetActivity) {
            super(targetActivity);
        }

        /**
         * Applies one state change. It finds the tracked task with the same URL, folder and file
         * name, copies the sizes, and stores msg.what as the task's state. Stopped, failed and
         * finished tasks are removed from the list, and the list is redrawn so the self-test rows
         * update. Messages for untracked tasks change nothing.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TikuDownloadTaskInfo cacheInfo = (TikuDownloadTaskInfo) msg.obj;
            if (cacheInfo == null) {
                return;
            }
            for (int i = dltInfos.size() - 1; i >= 0; i--) {
                TikuDownloadTaskInfo ti = dltInfos.get(i);
                if (ti == null || cacheInfo.getUrl() == null || ti.getUrl() == null || !cacheInfo.getUrl().equals(ti.getUrl())) {
                    continue;
                }
                if (cacheInfo.getLocalFilePath() == null || ti.getLocalFilePath() == null || !cacheInfo.getLocalFilePath().equals(ti.getLocalFilePath())) {
                    continue;
                }
                if (cacheInfo.getLocalFileName() == null || ti.getLocalFileName() == null || !cacheInfo.getLocalFileName().equals(ti.getLocalFileName())) {
                    continue;
                }

                ti.setDownloadSize(cacheInfo.getDownloadSize());
                ti.setTotalSize(cacheInfo.getTotalSize());
                // msg.what holds the code chosen by whichever listener method sent the message.
                ti.setState(msg.what);
                //移除成功，错误，停止的任务
                switch (msg.what) {
                    case 2:
                    case 3:
                    case 4:
                        // Once a task is removed, later binds for its row fall back to the disk
                        // check; the break right after stops the loop, so no shifted index is
                        // read.
                        dltInfos.remove(i);
                        break;
                    default:
                        break;
                }
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Turns controller callbacks into handler messages coded 0 to 4, so tracked tasks and the list
     * are updated through mDLMsgHandler instead of inside the callback.
     */
    private class DLStateListener implements TikuDownloadStateListener {

        public DLStateListener(){
        }

        @Override
        public void onStart(TikuDownloadTaskInfo cacheInfo) {
            Log.e("onStart", "onStart");
            // A new Message is built for each callback; obj carries the task info that the handler
            // matches against the tracked tasks.
            Message msg = new Message();
            msg.what = 0;
            msg.obj = cacheInfo;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onProgress(TikuDownloadTaskInfo cacheInfo) {
            Log.e("onProgress", cacheInfo.getDownloadSize() + " / " + cacheInfo.getTotalSize());
            Message msg = new Message();
            msg.what = 1;
            msg.obj = cacheInfo;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onStop(TikuDownloadTaskInfo cacheInfo) {
            Log.e("onStop", "onStop");
            // Stop and error both delete the local file, so a later disk check in a self-test row
            // shows the file as not downloaded.
            if (cacheInfo != null) {
                deleteFile(cacheInfo.getLocalFilePath(), cacheInfo.getLocalFileName());
            }
            Message msg = new Message();
            msg.what = 2;
            msg.obj = cacheInfo;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onError(TikuDownloadTaskInfo cacheInfo) {
            Log.e("onError", "onError");
            if (cacheInfo != null) {
                deleteFile(cacheInfo.getLocalFilePath(), cacheInfo.getLocalFileName());
            }
            Message msg = new Message();
            msg.what = 3;
            msg.obj = cacheInfo;
            mDLMsgHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(TikuDownloadTaskInfo cacheInfo) {
            Log.e("onSuccess", "onSuccess");
            Message msg = new Message();
            msg.what = 4;
            msg.obj = cacheInfo;
            mDLMsgHandler.sendMessage(msg);
        }

    }

    /**
     * Deletes folder/name only when both parts are non-blank and the path is an existing regular
     * file, returning File.delete's result; every other case returns false.
     */
    private boolean deleteFile(String localFilePath, String localFileName) {
        if (localFilePath == null) {
            return false;
        }
        if (localFileName == null) {
            return false;
        }
        if (localFilePath.trim().length() == 0) {
            return false;
        }
        if (localFileName.trim().length() == 0) {
            return false;
        }
        File deleteFile = new File(localFilePath + File.separator + localFileName);
        if (deleteFile.isFile() && deleteFile.exists()) {
            return deleteFile.delete();
        } else {
            return false;
        }
    }

    /**
     * Queues a download only when the controller reports state 1 for this URL, folder and file
     * name, and then returns true. Any other state is logged as an existing task and returns
     * false, and so does a missing controller.
     */
    public boolean addTask(String url, String localFilePath, String localFileName) {
        boolean startDLState = false;
        if (TikuDownloadService.getController() != null) {
            if (TikuDownloadService.getController().getState(url, localFilePath, localFileName) != 1) {
                Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
            } else {
                TikuDownloadTaskInfo cacheInfo = new TikuDownloadTaskInfo();
                cacheInfo.setUrl(url);
                cacheInfo.setLocalFilePath(localFilePath);
                cacheInfo.setLocalFileName(localFileName);
                // The entry is tracked before the task starts, so that the first callback message
                // already finds a match in the handler.
                dltInfos.add(cacheInfo);

                // The add, listener and start results are only logged; startDLState becomes true
                // whatever they return.
                int addTaskState = TikuDownloadService.getController().addTask(url, localFilePath, localFileName);
                Log.e("下载服务添加任务", "状态 : " + addTaskState);
                // Registered before startTask, so callbacks from the start onward can reach this
                // adapter.
                boolean addListenerState = TikuDownloadService.getController().addStateListener(KEY, url, localFilePath,
                        localFileName,new DLStateListener());
                Log.e("下载服务添加状态监听", "状态 : " + addListenerState);
                boolean startTaskState = TikuDownloadService.getController().startTask(url, localFilePath, localFileName);
                Log.e("下载服务启动下载任务", "状态 : " + startTaskState);
                Log.e("启动下载", "done!");
                startDLState = true;
            }
        } else {
            Log.e("没开启下载服务", "fuck you!");
        }
        return startDLState;
    }

    /**
     * Returns the controller's state for the URL, folder and file name, or -2 when no service
     * controller is available.
     */
    public int getDLState(String url, String localFilePath, String localFileName) {
        int state = -2;
        if (TikuDownloadService.getController() != null) {
            state = TikuDownloadService.getController().getState(url, localFilePath, localFileName);
        }
        return state;
    }

    /**
     * Asks the system to show the file with ACTION_VIEW and a wildcard MIME type, leaving the
     * choice of viewer to the installed apps. Any failure, such as no activity able to handle it,
     * is printed and ignored.
     */
    public void openFile(Context context, File file){
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String type = "*/*";//设置intent的类型
            //判断是否是AndroidN以及更高的版本
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {
                // setFlags replaces all existing flags, so FLAG_ACTIVITY_NEW_TASK is not set in
                // this branch.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The authority must match a provider declared in the manifest, and the file must
                // lie under one of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException, which the catch below swallows.
                uri = FileProvider.getUriForFile(context, "com.aldevik.qystudent.provider", file);
            } else {
                uri = Uri.fromFile(file);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setDataAndType(uri, type);//设置Uri和type
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
