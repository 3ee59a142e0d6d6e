/*
 * Drives an expandable list of test papers grouped by date. Each group row shows a day label. Each
 * child row shows one paper's subject badge, exam time window, status, publisher, class and the
 * download state of its attached file. Rows read from testPaperGroups, which setData replaces and
 * deleteTestPaper edits in place, while dltInfos holds the downloads started through addTask.
 * Download events reach DLStateListener, which posts them to DLMsgHandler; the handler updates the
 * matching dltInfos entry, drops it once the task ends, and refreshes the list so getChildView
 * redraws the status text. Button taps on a child row are forwarded to the ITestPaperCallBack with
 * the bound paper and, for delete, its positions.
 */
package com.melvalix.qyteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.interfaces.ITestPaperCallBack;
import com.melvalix.qyteacher.model.TestPaperChild;
import com.melvalix.qyteacher.model.TestPaperGroup;
import com.melvalix.qyteacher.util.Tool;

import download.TikuDownloadService;
import download.TikuWeakHandler;
import download.listener.TikuDownloadStateListener;
import download.model.TikuDownloadTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class TestPaperManagementAdapter extends BaseExpandableListAdapter {

    /**
     * Used on every bind to read strings, colours and drawables, and cast to Activity in the
     * constructor to build the download handler.
     */
    private Context                            context;                                          // 上下文对象
    private LayoutInflater                     inflater;                                         // LayoutInflater对象
    /**
     * Shared by the listeners of every child row; when it is null each listener's onClick does
     * nothing.
     */
    private ITestPaperCallBack                 callBack;                                         // 各种接口回调
    /**
     * Downloads this adapter started and has not yet seen end. Entries are matched by the triple
     * of URL, folder and file name, both in getChildView and in DLMsgHandler, so all three must
     * equal the values passed to the controller.
     */
    private ArrayList<TikuDownloadTaskInfo>            dltInfos         = null;             // 下载任务信息列表
    /**
     * Receives every download event message as a Message whose what code names the event; created
     * once in the constructor.
     */
    private DLMsgHandler                       mDLMsgHandler    = null;                           // 下载监听Handler

    /**
     * Folder where getChildView looks for a paper's file. It is compared by string equality with
     * each task's local path, so addTask callers must pass this same value for a row to show
     * progress.
     */
    private String                             dlPath           = null;                            // 下载文件保存目录

    /**
     * Starts empty so the count methods work before setData is called; after setData it is the
     * caller's own list object, and deleteTestPaper removes items from it directly.
     */
    private ArrayList<TestPaperGroup>          testPaperGroups  = new ArrayList<TestPaperGroup>(); // 试卷分组数据

    /******************************************************************************
     *                                  构造方法
     ******************************************************************************/
    public TestPaperManagementAdapter(Context context, // 上下文对象
                                      ITestPaperCallBack callBack) { // 各种接口回调

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callBack = callBack;

        dltInfos = new ArrayList<TikuDownloadTaskInfo>();
        // The cast requires the context to be an Activity; any other Context type throws
        // ClassCastException here.
        mDLMsgHandler = new DLMsgHandler((Activity) context);
        // Built once from the external storage root plus a fixed folder name, so changing the
        // download folder needs a new adapter.
        dlPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LDBTEACHERDownload";
    }

    /******************************************************************************
     *                                   数据接口
     ******************************************************************************/
    // 赋值
    public void setData(ArrayList<TestPaperGroup> testPaperGroups) {
        // Keeps the passed reference rather than a copy, so later edits by the caller or by
        // deleteTestPaper act on the same list.
        this.testPaperGroups = testPaperGroups;

        // Makes the list ask again for counts and views using the new data.
        notifyDataSetChanged();
    }


    /******************************************************************************
     *                               组和子项操作方法
     ******************************************************************************/
    @Override
    public int getGroupCount() {
        return testPaperGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose question list is null or empty reports zero children, so it appears as a
        // header with nothing to expand.
        return (testPaperGroups.get(groupPosition).getQuestion() != null && !testPaperGroups.get(groupPosition).getQuestion().isEmpty()) ? testPaperGroups.get(groupPosition).getQuestion().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return testPaperGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a group without questions; otherwise childPosition must lie inside the
        // list, as the list's get enforces.
        return (testPaperGroups.get(groupPosition).getQuestion() != null && !testPaperGroups.get(groupPosition).getQuestion().isEmpty()) ? testPaperGroups.get(groupPosition).getQuestion().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so hasStableIds returns false. After deleteTestPaper removes an
        // item, the ids shift to other items.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at zero in every group, so a child id is unique only together with its
        // group position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports selectable, so the list may deliver row clicks in addition to the
        // per-button listeners set in getChildView.
        return true;
    }

    /******************************************************************************
     *                                   显示逻辑
     ******************************************************************************/
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Uses the holder pattern: find the label once when inflating, then reuse it from the tag
        // on recycled views.
        GroupHolder holder;
        // 判断
        if (view == null) {
            holder = new GroupHolder();
            // Inflated with a null parent, so layout attributes on the layout's root that need a
            // parent are not applied.
            view = inflater.inflate(R.layout.item_test_paper_management_list_group, null);

            // 取得显示日期的控件
            holder.tvDate = (TextView) view.findViewById(R.id.tvDate);

            // View设置Holder
            view.setTag(holder);
        } else {
            // 直接获取Holder
            holder = (GroupHolder) view.getTag();
        }

        // 获取数据项
        TestPaperGroup group = testPaperGroups.get(groupPosition);
        // The group's time must be a yyyy-MM-dd string to match the relative labels; other text is
        // shown as given, and an empty or null time keeps the no-data text.
        String time = group.getTime();
        // All three comparison strings are rebuilt on every bind, so the relative labels follow
        // the current day whenever rows redraw.
        String yesterdayTime = Tool.getYestoryDateString("yyyy-MM-dd");
        String todayTime = Tool.getTodayString("yyyy-MM-dd");
        String tomorrowTime = Tool.getTomorrowDateString("yyyy-MM-dd");
        String timeString = "暂无数据";

        // 判断
        if (!TextUtils.isEmpty(time)) {
            // 昨天
            if (time.equals(yesterdayTime)) {
                timeString = "昨天";
            }
            // 今天
            else if (time.equals(todayTime)) {
                timeString = "今天";
            }
            // 明天
            else if (time.equals(tomorrowTime)) {
                timeString = "明天";
            } else {
                timeString = time;
            }
        }

        // 日期
        holder.tvDate.setText(timeString);
        // 返回组项视图
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ChildHolder holder;
        // 判断
        if (view == null) {
            // Each inflated child view gets its own five listener objects once. On reuse they are
            // re-pointed at the current child below, so a recycled row never acts on the paper it
            // showed before.
            holder = new ChildHolder();
            view = inflater.inflate(R.layout.item_test_paper_management_list_child, null);

            // 取得相关的视图控件
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvSubject = (TextView) view.findViewById(R.id.tvSubject);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvSender = (TextView) view.findViewById(R.id.tvSender);
            holder.tvClassName = (TextView) view.findViewById(R.id.tvClassName);
            holder.llState = (LinearLayout) view.findViewById(R.id.llState);
            holder.tvState = (TextView) view.findViewById(R.id.tvState);
            holder.llLookOver = (LinearLayout) view.findViewById(R.id.llLookOver);
            holder.llCorrectTestPaper = (LinearLayout) view.findViewById(R.id.llCorrectTestPaper);
            holder.llWrongNotes = (LinearLayout) view.findViewById(R.id.llWrongNotes);
            holder.llTestPaperStatistics = (LinearLayout) view.findViewById(R.id.llTestPaperStatistics);
            holder.llDelete = (LinearLayout) view.findViewById(R.id.llDelete);
            // The download status line, filled at the end of this method from dltInfos or from the
            // file on disk.
            holder.tv_download_state_textview = (TextView) view.findViewById(R.id.tv_download_state_textview);

            // 初始化各种点击事件
            holder.lookOverClickListener = new LookOverClickListener();
            holder.correctTestPaperClickListener = new CorrectTestPaperClickListener();
            holder.wrongNotesClickListener = new WrongNotesClickListener();
            holder.testPaperStatisticsClickListener = new TestPaperStatisticsClickListener();
            holder.deleteTestPaperClickListener = new DeleteTestPaperClickListener();

            // View设置Holder
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }

        // 获取数据项
        if (testPaperGroups.get(groupPosition).getQuestion().get(childPosition) != null) {
            // This lookup assumes the group's question list is non-null, which holds whenever
            // getChildrenCount reported children for this group.
            TestPaperChild child = testPaperGroups.get(groupPosition).getQuestion().get(childPosition);
            Resources res = context.getResources();

            // 为各种点击事件赋值
            holder.lookOverClickListener.setChild(child);
            // Child and callback are reset on every bind, because the listener objects belong to
            // the view and not to the data.
            holder.lookOverClickListener.setCallBack(callBack);
            holder.correctTestPaperClickListener.setChild(child);
            holder.correctTestPaperClickListener.setCallBack(callBack);
            holder.wrongNotesClickListener.setChild(child);
            holder.wrongNotesClickListener.setCallBack(callBack);
            holder.testPaperStatisticsClickListener.setChild(child);
            holder.testPaperStatisticsClickListener.setCallBack(callBack);
            holder.deleteTestPaperClickListener.setChild(child);
            holder.deleteTestPaperClickListener.setCallBack(callBack);
            // Positions are captured at bind time. deleteTestPaper calls notifyDataSetChanged,
            // which rebinds the visible rows and refreshes these indices after items shift.
            holder.deleteTestPaperClickListener.setGroupIndex(groupPosition);
            holder.deleteTestPaperClickListener.setChildIndex(childPosition);

            // 为控件赋值
            holder.llLookOver.setOnClickListener(holder.lookOverClickListener);// 查看试卷
            // Listeners and texts are set only when the child is non-null; a null child leaves a
            // reused view with its previous listeners and texts.
            holder.llCorrectTestPaper.setOnClickListener(holder.correctTestPaperClickListener);// 批卷相关
            holder.llWrongNotes.setOnClickListener(holder.wrongNotesClickListener);// 错题本
            holder.llTestPaperStatistics.setOnClickListener(holder.testPaperStatisticsClickListener);// 查看试卷统计
            holder.llDelete.setOnClickListener(holder.deleteTestPaperClickListener);// 删除试卷

            // 标题
            holder.tvTitle.setText(TextUtils.isEmpty(child.getTitle()) ? res.getString(R.string.no_data) : child.getTitle());
            // 科目
            setTitleColor(holder.tvSubject, child.getSubjectName());

            // 考试时间
            String startTimeString = "";
            String finishTimeString = "";
            String startDateTimeString = "";
            String finishDateTimeString = "";
            // Both the start and finish strings are parsed with this pattern; a value Tool cannot
            // parse yields null, which leaves that part of the text empty.
            String from = "yyyy/MM/dd HH:mm";
            String toDate = "yyyy-MM-dd";
            String toTime = "HH:mm";

            // 判断开考日期
            if (!TextUtils.isEmpty(child.getStartTime())) {
                // Each time is parsed twice, once for the date and once for the clock part. The
                // two parts go into separate strings so that the same-day case below can drop the
                // repeated date.
                Date dateTime = Tool.stringToDate(child.getStartTime(), from);
                if (dateTime != null) {
                    startDateTimeString = Tool.dateToString(dateTime, toDate);
                }
            }

            // 判断开考时间段
            if (!TextUtils.isEmpty(child.getStartTime())) {
                Date startTime = Tool.stringToDate(child.getStartTime(), from);
                if (startTime != null) {
                    startTimeString = Tool.dateToString(startTime, toTime);
                }
            }

            // 判断截止日期
            if (!TextUtils.isEmpty(child.getFinishTime())) {
                Date finishTime = Tool.stringToDate(child.getFinishTime(), from);
                if (finishTime != null) {
                    finishDateTimeString = Tool.dateToString(finishTime, toDate);
                }
            }

            // 判断截止时间段
            if (!TextUtils.isEmpty(child.getFinishTime())) {
                Date finishTime = Tool.stringToDate(child.getFinishTime(), from);
                if (finishTime != null) {
                    finishTimeString = Tool.dateToString(finishTime, toTime);
                }
            }

            // 最终显示的考试时间
            String timeString = "暂无数据";     //没有数据
            // 判断
            if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(finishTimeString)) {
                // 相同日期
                if (startDateTimeString.equals(finishDateTimeString)) {
                    // Same day: with both times on one date at 08:00 and 09:30 the text is the
                    // date followed by "08:00 - 09:30".
                    timeString = startDateTimeString + " " + startTimeString + " - " + finishTimeString;
                }
                // 不同日期
                else {
                    // Different days repeat the date before the finish clock. If either clock
                    // string is empty the no-data text is kept, because the date strings come from
                    // the same parses.
                    timeString = startDateTimeString + " " + startTimeString + " - " + finishDateTimeString + " " + finishTimeString;
                }
            }

            // 设置考试时间,已结束，颜色为#cccccc,进行中，未开始为#ff544b

            setTestTime(holder.tvTime, holder.tvState, holder.llState, child.getStatus(), timeString);
            // 发件人
            holder.tvSender.setText(TextUtils.isEmpty(child.getPublisherName()) ? res.getString(R.string.no_data) : child.getPublisherName());
            // Team name falls back to the no-data string when empty or null, the same rule the
            // publisher line uses.
            String team = res.getString(R.string.no_data);
            if (!TextUtils.isEmpty(child.getTeamName())) {
                team = child.getTeamName();
            }
            holder.tvClassName.setText(team);   //班级名称

            // 下载相关变量
            String dlUrl = child.getUrl();
            // The row looks for the paper's file in dlPath, named after the last path segment of
            // the paper's URL.
            String localPath = dlPath;
            String localFileName = null;

            // 判断和赋值
            int fileIndex = dlUrl != null ? dlUrl.lastIndexOf("/") + 1 : -1;
            // Example: "a/b/x.doc" gives index 4 and name "x.doc". A URL without "/" gives index 0
            // and the whole URL as the name. A URL ending in "/" gives an index equal to its
            // length, so no name is set.
            if (fileIndex >= 0 && fileIndex < dlUrl.length()) {
                localFileName = dlUrl.substring(fileIndex);
            }

            // 判断参数
            if (dlUrl == null ||
                    localPath == null ||
                    localFileName == null) {
                // Without a URL or file name the row shows the not-downloaded text and returns
                // early, skipping both the task lookup and the disk check.
                holder.tv_download_state_textview.setText(res.getString(R.string.dl_not_exists_hini));
                return view;
            }

            // 查看是否正在下载中
            boolean isInDowning = false;
            TikuDownloadTaskInfo handleInfo = null;
            // Scans from the end and stops at the first match, so if the same triple was added
            // twice the newest entry decides the text.
            for (int index = dltInfos.size() - 1; index >= 0; index--) {
                TikuDownloadTaskInfo itemInfo = dltInfos.get(index);
                if (itemInfo != null &&
                        dlUrl != null &&
                        itemInfo.getUrl() != null &&
                        dlUrl.equals(itemInfo.getUrl()) &&
                        localPath != null &&
                        itemInfo.getLocalFilePath() != null &&
                        localPath.equals(itemInfo.getLocalFilePath()) &&
                        localFileName != null &&
                        itemInfo.getLocalFileName() != null &&
                        localFileName.equals(itemInfo.getLocalFileName())) {
                    isInDowning = true;
                    handleInfo = itemInfo;
                    break;
                }
            }

            // 根据不同情况显示文字
            if (isInDowning) {
                // 判断
                if (handleInfo != null) {
                    // 根据不同状态
                    switch (handleInfo.getState()) {
                        // State values are the msg.what codes DLMsgHandler stores: 0 started, 1
                        // progress, 2 stopped, 3 error, 4 success. A state outside 0 to 4 sets no
                        // text, so the view keeps whatever it last showed.
                        case 0:
                            holder.tv_download_state_textview.setText(res.getString(R.string.dl_ready_hini));
                            break;
                        case 1:
                            // Shows the raw sizes as reported, for example the progress label
                            // followed by "512 / 2048".
                            holder.tv_download_state_textview.setText(res.getString(R.string.dl_progerss_hini) + " " + handleInfo.getDownloadSize() + " / " + handleInfo.getTotalSize());
                            break;
                        // Cases 2 to 4 show only while such an entry is still listed. DLMsgHandler
                        // removes those entries before refreshing, so finished rows normally reach
                        // the file check below instead.
                        case 2:
                            holder.tv_download_state_textview.setText(res.getString(R.string.dl_not_exists_hini) );
                            break;
                        case 3:
                            holder.tv_download_state_textview.setText(res.getString(R.string.dl_not_exists_hini));
                            break;
                        case 4:
                            holder.tv_download_state_textview.setText(res.getString(R.string.dl_exists_hini));
                            break;
                    }
                } else {
                    holder.tv_download_state_textview.setText(res.getString(R.string.dl_not_exists_hini));
                }
            } else {
                // With no listed task, a regular file at dlPath plus the name counts as
                // downloaded, no matter how it got there.
                File itemFile = new File(localPath + File.separator + localFileName);
                if (itemFile.isFile() && itemFile.exists()) {
                    holder.tv_download_state_textview.setText(res.getString(R.string.dl_exists_hini));
                } else {
                    holder.tv_download_state_textview.setText(res.getString(R.string.dl_not_exists_hini));
                }
            }
        }

        // Reached for both null and non-null children; the early return above covers only rows
        // whose download path could not be built.
        return view;
    }
    /**
     * Styles the time text, status label, status background and the icon above the label for
     * status codes 2, 1 and 0. Any other code changes nothing, so a reused row keeps its previous
     * styling.
     */
    private void setTestTime(TextView time, TextView tvstate, LinearLayout ll_exam_state, Integer state,String timeString) {
        if(state==2) {
            time.setText(timeString);
            time.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            tvstate.setText("已结束");
            ll_exam_state.setBackgroundResource(R.drawable.shape_finished);
            // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
            // minimum size first; without bounds the icon would have zero size.
            Drawable topDrawable = context.getResources().getDrawable(R.drawable.ic_finished);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            tvstate.setCompoundDrawables(null, topDrawable, null, null);
        } else if(state==1) {
            time.setText(timeString);
            time.setTextColor(context.getResources().getColor(R.color.color_ff544b));
            tvstate.setText("进行中");
            ll_exam_state.setBackgroundResource(R.drawable.shape_ongoing);
            Drawable topDrawable = context.getResources().getDrawable(R.drawable.ic_ongoing);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            tvstate.setCompoundDrawables(null, topDrawable, null, null);
        } else if(state==0) {
            time.setText(timeString);
            // Not started and ongoing share the same time colour; only the label, background and
            // icon tell them apart.
            time.setTextColor(context.getResources().getColor(R.color.color_ff544b));
            tvstate.setText("未开始");
            ll_exam_state.setBackgroundResource(R.drawable.shape_not_start);
            Drawable topDrawable = context.getResources().getDrawable(R.drawable.ic_not_start);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            tvstate.setCompoundDrawables(null, topDrawable, null, null);
        }

    }
    /**
     * Derives the subject label from names that may carry prefixes joined by "&" and an edition in
     * parentheses, then picks the badge background and text colour by exact name match.
     */
    private void setTitleColor(TextView titleText, String subjectName) {
        Resources res = context.getResources();
        // 判断
        if (!TextUtils.isEmpty(subjectName) && subjectName.contains("&")) {
            // Example: "初中&数学（人教版）" splits into two parts, keeps "数学（人教版）", then cuts at the
            // full-width parenthesis to give "数学". Names without "&" are used unchanged,
            // parentheses included.
            String[] strings = subjectName.split("&");
            int lastIndex = strings.length - 1;
            subjectName = strings[lastIndex];
            int index = 0;
            // The full-width parenthesis is checked first, and the ASCII one only if it is absent.
            // A kept part that starts with a parenthesis becomes empty and falls to the final else
            // branch.
            if (subjectName.contains("（")) {
                index = subjectName.indexOf("（");
                subjectName = subjectName.substring(0, index);
            } else if (subjectName.contains("(")) {
                index = subjectName.indexOf("(");
                subjectName = subjectName.substring(0, index);
            }
        }

        // 赋值
        titleText.setText(subjectName);
        // 判断
        if (titleText != null &&
                subjectName != null &&
                !TextUtils.isEmpty(subjectName)) {
            // 语文
            if (subjectName.equals("语文")) {
                // Each known subject has its own background drawable and colour pair; adding a
                // subject means adding both resources and a branch here.
                titleText.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yuwen));// 语文
            }
            // 数学
            else if (subjectName.equals("数学")) {
                titleText.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shuxue));// 数学
            }
            // 英语
            else if (subjectName.equals("英语")) {
                titleText.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yingyu));// 英语
            }
            // 政治
            else if (subjectName.equals("政治")) {
                titleText.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zhengzhi));// 政治
            }
            // 体育
            else if (subjectName.equals("体育")) {
                titleText.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_tiyu));// 体育
            }
            // 物理
            else if (subjectName.equals("物理")) {
                titleText.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_wuli));// 物理
            }
            // 生物
            else if (subjectName.equals("生物")) {
                titleText.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shengwu));// 生物
            }
            // 思想品德
            else if (subjectName.equals("思想品德")) {
                titleText.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_sixiangpinde));// 思想品德
            }
            // 化学
            else if (subjectName.equals("化学")) {
                titleText.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_huaxue));// 化学
            }
            // 科学
            else if (subjectName.equals("科学")) {
                titleText.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_kexue));// 科学
            }
            // 地理
            else if (subjectName.equals("地理")) {
                titleText.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_dili));// 地理
            }
            // 音乐
            else if (subjectName.equals("音乐")) {
                titleText.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yinyue));// 音乐
            }
            // 美术
            else if (subjectName.equals("美术")) {
                titleText.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_meishu));// 美术
            }
            // 信息技术
            else if (subjectName.equals("信息技术")) {
                titleText.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_xinxijishu));// 信息技术
            }
            // 历史
            else if (subjectName.equals("历史")) {
                titleText.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_lishi));// 历史
            }
            // 综合实践
            else if (subjectName.equals("综合实践")) {
                titleText.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zongheshijian));// 综合实践
            }
            // 其他
            else {
                // Any non-empty name not listed above keeps its text but takes the shared "others"
                // styling.
                titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_other));// 其他
            }
        }
        // 其他
        else {
            // Null or empty names are replaced by a fixed label, so the badge never shows blank.
            titleText.setText("其它");
            titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
            titleText.setTextColor(res.getColor(R.color.color_other));// 其他
        }
    }

    /******************************************************************************
     *                                   下载调用
     ******************************************************************************/
    public boolean addTask(String dlUrl,            // 下载地址
                           String localFilePath,    // 保存路径
                           String locaFileName) {   // 文件名称

        // 定义返回
        boolean result = false;

        // 判断
        if (TikuDownloadService.getController() != null) {
            // The controller is reached statically and may be null while the download service is
            // not running; then nothing is added and false is returned.
            int dlState = TikuDownloadService.getController().getState(dlUrl, localFilePath, locaFileName);

            // A new task is registered only when the controller's state for the triple is 1; any
            // other value is logged as an existing task and result stays false.
            if (dlState != 1) {
                Log.e("添加下载任务状态", "已存在相同任务，无需添加!!");
            } else {
                // 创建下载任务对象信息
                TikuDownloadTaskInfo cacheInfo = new TikuDownloadTaskInfo();
                // The local entry is listed before the controller calls so that getChildView and
                // DLMsgHandler can match it by URL, folder and file name; its sizes and state are
                // filled in only as events arrive.
                cacheInfo.setUrl(dlUrl);
                cacheInfo.setLocalFilePath(localFilePath);
                cacheInfo.setLocalFileName(locaFileName);
                dltInfos.add(cacheInfo);

                // 下载代码
                int addState = TikuDownloadService.getController().addTask(dlUrl, localFilePath, locaFileName);
                // The add, listener and start results are only logged; result becomes true once
                // this branch runs, whatever those calls returned.
                Log.e("下载服务添加任务", "状态 : " + addState);

                // 监听代码
                boolean addListenerState = TikuDownloadService.getController().addStateListener("key", dlUrl, localFilePath, locaFileName, new DLStateListener());
                // Every task registers a new DLStateListener under the same key string, attached
                // before startTask, so all events for this adapter's tasks come back through
                // mDLMsgHandler.
                Log.e("下载服务添加状态监听", "状态 : " + addListenerState);

                // 启动代码
                boolean startTaskState = TikuDownloadService.getController().startTask(dlUrl, localFilePath, locaFileName);
                Log.e("下载服务启动下载任务", "状态 : " + startTaskState);

                Log.e("启动下载", "done!");
                result = true;
            }
        } else {
            Log.e("没开启下载服务", "fuck you!");
        }

        // 返回
        return result;
    }

    // 获取某文件的下载状态
    public int getDLState(String dlUrl,             // 下载地址
                          String localFilePath,     // 保存路径
                          String locaFileName) {    // 文件名称

        // 定义返回
        int result = -2;

        // 判断
        if (TikuDownloadService.getController() != null) {
            // -2 means no controller is available; any other value is the controller's own state
            // code, passed on unchanged.
            result = TikuDownloadService.getController().getState(dlUrl, localFilePath, locaFileName);
        }

        // 返回
        return result;
    }

    // 删除文件
    private boolean deleteFile(String filePath, String fileName) {
        // 定义返回
        boolean result = false;

        // 判断和赋值
        if (filePath != null &&
                fileName != null &&
                filePath.trim().length() != 0 &&
                fileName.trim().length() != 0) {
            // Requires a non-blank path and name; only an existing regular file is deleted.
            // Returns the result of File.delete, and false in every other case.
            File file = new File(filePath + File.separator + fileName);
            if (file.isFile() && file.exists()) {
                result = file.delete();
            }
        }

        // 返回
        return result;
    }

    // 下载监听类
    private class DLStateListener implements TikuDownloadStateListener {
        /**
         * Each callback wraps the task info in a Message whose what code names the event and sends
         * it to mDLMsgHandler. dltInfos and the views are changed only in its handleMessage, never
         * here.
         */
        @Override
        public void onStart(TikuDownloadTaskInfo downloadTaskInfo) {
            // 打印变量
            Log.e("onStart", "onStart");

            // 发送消息
            Message message = new Message();
            message.what = 0;
            message.obj = downloadTaskInfo;
            mDLMsgHandler.sendMessage(message);
        }

        /**
         * Progress events arrive repeatedly; each one posts a separate message, and every one
         * triggers a full list refresh in the handler.
         */
        @Override
        public void onProgress(TikuDownloadTaskInfo downloadTaskInfo) {
            // 打印变量
            Log.e("onProgress", downloadTaskInfo.getDownloadSize() + " / " + downloadTaskInfo.getTotalSize());

            // 发送消息
            Message message = new Message();
            message.what = 1;
            message.obj = downloadTaskInfo;
            mDLMsgHandler.sendMessage(message);
        }

        @Override
        public void onStop(TikuDownloadTaskInfo downloadTaskInfo) {
            // 打印变量
            Log.e("onStop", "onStop");

            // 删除文件
            if (downloadTaskInfo != null) {
                // Stop deletes the partly written local file before reporting, so the later disk
                // check in getChildView finds no file and shows the not-downloaded text.
                deleteFile(downloadTaskInfo.getLocalFilePath(), downloadTaskInfo.getLocalFileName());
            }

            // 发送消息
            Message message = new Message();
            message.what = 2;
            message.obj = downloadTaskInfo;
            mDLMsgHandler.sendMessage(message);
        }

        @Override
        public void onError(TikuDownloadTaskInfo downloadTaskInfo) {
            // 打印变量
            Log.e("onError", "onError");

            // 删除文件
            if (downloadTaskInfo != null) {
                // Error handling mirrors onStop: the partial file is removed first, then code 3 is
                // posted.
                deleteFile(downloadTaskInfo.getLocalFilePath(), downloadTaskInfo.getLocalFileName());
            }

            // 发送消息
            Message message = new Message();
            message.what = 3;
            message.obj = downloadTaskInfo;
            mDLMsgHandler.sendMessage(message);
        }

        /**
         * Success keeps the file, so once the handler removes the entry the disk check shows the
         * downloaded text.
         */
        @Override
        public void onSuccess(TikuDownloadTaskInfo downloadTaskInfo) {
            // 打印变量
            Log.e("onSuccess", "onSuccess");

            // 发送消息
            Message message = new Message();
            message.what = 4;
            message.obj = downloadTaskInfo;
            mDLMsgHandler.sendMessage(message);
        }
    }

    // 下载监听UIhandler
    private class DLMsgHandler extends TikuWeakHandler {
        public DLMsgHandler(Activity activity) {
            super(activity);
        }

        /**
         * Finds the listed entry with the same URL, folder and file name as the reported info,
         * searching from the end, and updates only that one. Reports for tasks not in dltInfos, or
         * with a null info, change nothing and do not refresh.
         */
        @Override
        public void handleMessage(Message msg) {
            // 执行父类的handleMessage函数
            super.handleMessage(msg);

            // 获取下载对象
            final TikuDownloadTaskInfo dlInfo = (TikuDownloadTaskInfo) msg.obj;
            // 判断
            if (dlInfo != null) {
                // 遍历下载列表
                for (int index = dltInfos.size() - 1; index >= 0; index--) {
                    // 定义临时变量
                    TikuDownloadTaskInfo itemInfo = dltInfos.get(index);
                    // 判断
                    if (itemInfo != null &&
                            dlInfo.getUrl() != null &&
                            itemInfo.getUrl() != null &&
                            dlInfo.getUrl().equals(itemInfo.getUrl()) &&
                            dlInfo.getLocalFilePath() != null &&
                            itemInfo.getLocalFilePath() != null &&
                            dlInfo.getLocalFilePath().equals(itemInfo.getLocalFilePath()) &&
                            dlInfo.getLocalFileName() != null &&
                            itemInfo.getLocalFileName() != null &&
                            dlInfo.getLocalFileName().equals(itemInfo.getLocalFileName())) {
                        // 设置相关数据
                        itemInfo.setDownloadSize(dlInfo.getDownloadSize());
                        itemInfo.setTotalSize(dlInfo.getTotalSize());
                        // The stored state is the event code itself, which getChildView's switch
                        // reads to choose the status text.
                        itemInfo.setState(msg.what);

                        // 从下载列表中删除结束的，取消的和失败的
                        switch (msg.what) {
                            // Stop, error and success end tracking: after removal the row falls
                            // back to checking the file on disk. Removing by index is valid here
                            // because the loop breaks right after.
                            case 2:
                            case 3:
                            case 4:
                                dltInfos.remove(index);
                                break;
                        }

                        // 刷新适配器
                        notifyDataSetChanged();
                        // 跳出循环
                        break;
                    }
                }
            }
        }
    }

    // 删除某条试卷数据
    public boolean deleteTestPaper(int groupIndex, int childIndex) {
        // 定义返回
        boolean result = false;

        // 判断和赋值
        if (testPaperGroups != null &&
                groupIndex >= 0 &&
                groupIndex < testPaperGroups.size()) {
            // 获取对应的分组
            TestPaperGroup group = testPaperGroups.get(groupIndex);

            // Both indices are range checked, so stale or negative positions return false without
            // touching the data.
            if (group != null &&
                    group.getQuestion() != null &&
                    childIndex >= 0 &&
                    childIndex < group.getQuestion().size()) {
                // 从对应的item中删除指定数据
                group.getQuestion().remove(childIndex);
                // 判断
                if (group.getQuestion().size() == 0) {
                    // 删除该分组数据
                    testPaperGroups.remove(groupIndex);
                }

                // 刷新适配器
                notifyDataSetChanged();
                // Example: deleting child 0 of a group holding one paper also removes that group,
                // so every later group moves down one position; the refresh rebinds rows so the
                // delete listeners get the new indices.
                result = true;
            }
        }

        // 返回
        return result;
    }

    /******************************************************************************
     *                                 各种视图类
     ******************************************************************************/
    // 组项视图Holder
    class GroupHolder {
        /**
         * Only the date label; the group layout has no other bound views.
         */
        private TextView tvDate;// 考试日期
    }

    // 子项视图Holder
    class ChildHolder {
        /**
         * Views are looked up once per inflated child layout and reused from the view's tag on
         * every later bind.
         */
        private TextView tvTitle;// 标题
        private TextView tvSubject;// 科目
        private TextView tvTime;// 考试时间
        private TextView tvSender;// 发件人
        private TextView tvClassName;// 班级或者分组名称
        private LinearLayout llState;// 状态
        private TextView tvState;// 状态
        private LinearLayout llLookOver;// 查看试卷
        private LinearLayout llCorrectTestPaper;// 批卷相关
        private LinearLayout llWrongNotes;// 错题本
        private LinearLayout llTestPaperStatistics;// 查看试卷统计
        private LinearLayout llDelete;// 删除试卷
        /**
         * Receives the not-downloaded, ready, progress or downloaded text at the end of
         * getChildView.
         */
        private TextView tv_download_state_textview;
        // 各种点击事件
        private LookOverClickListener lookOverClickListener;// 查看试卷
        private CorrectTestPaperClickListener correctTestPaperClickListener;// 批卷相关
        private WrongNotesClickListener wrongNotesClickListener;// 错题本
        private TestPaperStatisticsClickListener testPaperStatisticsClickListener;// 查看试卷统计
        private DeleteTestPaperClickListener deleteTestPaperClickListener;// 删除试卷
    }

    /******************************************************************************
     *                                   各种点击事件
     ******************************************************************************/
    // 基本点击事件
    private class BasicClickListener {
        /**
         * Child and callback are set on every bind; both stay null until the first bind of the
         * owning view.
         */
        private TestPaperChild        child;
        private ITestPaperCallBack callBack;

        public TestPaperChild getChild() {
            return child;
        }

        public void setChild(TestPaperChild child) {
            this.child = child;
        }

        public ITestPaperCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(ITestPaperCallBack callBack) {
            this.callBack = callBack;
        }
    }

    // 查看试卷
    private class LookOverClickListener extends BasicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A tap with no callback does nothing; otherwise the paper bound at the last
            // getChildView is passed on.
            if (getCallBack() != null) {
                getCallBack().lookOverTestPaper(getChild());
            }
        }
    }

    // 批改试卷
    private class CorrectTestPaperClickListener extends BasicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getCallBack() != null) {
                // Forwards the bound paper only; what correcting means is left to the callback.
                getCallBack().correctTestPaper(getChild());
            }
        }
    }

    // 查看错题本
    private class WrongNotesClickListener extends BasicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getCallBack() != null) {
                // Same pattern as the other buttons: no callback, no action.
                getCallBack().wrongNotes(getChild());
            }
        }
    }

    // 查看试卷统计
    private class TestPaperStatisticsClickListener extends BasicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getCallBack() != null) {
                // Passes the bound paper to the callback's statistics handler.
                getCallBack().testPaperStatistics(getChild());
            }
        }
    }

    // 删除试卷
    private class DeleteTestPaperClickListener extends BasicClickListener implements View.OnClickListener {
        // 数据项下标
        private int groupIndex;
        /**
         * Group and child positions written by getChildView on every bind through the setters
         * below.
         */
        private int childIndex;

        public int getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        public int getChildIndex() {
            return childIndex;
        }

        public void setChildIndex(int childIndex) {
            this.childIndex = childIndex;
        }

        @Override
        public void onClick(View v) {
            if (getCallBack() != null) {
                // Sends the paper and the positions stored at the last bind. This listener does
                // not change the adapter's data itself; removing the row is up to the callback.
                getCallBack().deleteTestPaper(getChild(), getGroupIndex(), getChildIndex());
            }
        }
    }
}
