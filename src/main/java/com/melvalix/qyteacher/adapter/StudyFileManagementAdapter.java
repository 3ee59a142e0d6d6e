/*
 * Feeds an expandable list of study files grouped by date: the groups come from setData, and each
 * group's task list supplies its child rows. getGroupView turns the group's date string into a
 * relative-day label when it matches yesterday, today or tomorrow. getChildView fills a reused
 * row, colours its progress ring by completion band and styles its subject tag through
 * setTitleColor. Each row owns six click listeners that are rebound to the row's current child on
 * every bind and forward clicks to the IStudyFileCallBack. deleteStudyFile edits the same list
 * that setData handed in, drops a group once its last child is gone, and then refreshes the list.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.interfaces.IStudyFileCallBack;
import com.melvalix.qyteacher.model.StudyFileChild;
import com.melvalix.qyteacher.model.StudyFileGroup;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.view.circularprogressbar.RateTextCircularProgressBar;

import java.util.ArrayList;

public class StudyFileManagementAdapter extends BaseExpandableListAdapter {
    /**
     * Starts as an empty list so the count methods work before setData is called. After setData it
     * is the caller's own list object, not a copy, so deleteStudyFile's removals also change the
     * caller's data.
     */
    private ArrayList<StudyFileGroup> studyFileGroups = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null. Every listener checks for null before forwarding, so with no callback the row
     * buttons simply do nothing.
     */
    private IStudyFileCallBack callback;

    public StudyFileManagementAdapter(Context context, IStudyFileCallBack callback) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    /**
     * Stores the reference and asks the list to redraw. Passing null would make getGroupCount
     * throw a NullPointerException on the next layout, because size() is called on the field
     * without a check.
     */
    public void setData(ArrayList<StudyFileGroup> model) {
        studyFileGroups = model;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return studyFileGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty task list counts as zero children, so such a group shows only its
        // header. getChildView relies on this: it is only asked for positions below this count, so
        // it never meets a null list.
        return studyFileGroups.get(groupPosition).getTaskList()!=null&&!studyFileGroups.get(groupPosition).getTaskList().isEmpty()?studyFileGroups.get(groupPosition).getTaskList().size():0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return studyFileGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null only when the list is null or empty. An out-of-range childPosition on a
        // non-empty list still throws from get.
        return studyFileGroups.get(groupPosition).getTaskList() != null && !studyFileGroups.get(groupPosition).getTaskList().isEmpty() ? studyFileGroups.get(groupPosition).getTaskList().get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only together with the group
        // position.
        return childPosition;
    }

    /**
     * Ids are plain positions, so after a delete a different item takes over the same id. For
     * that reason they are not reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_study_file_management_list_group, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            // The holder rides on the view's tag, so a recycled header skips the findViewById
            // lookups and goes straight to the else branch.
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        StudyFileGroup group = studyFileGroups.get(groupPosition);
        String time = group.getTime();
        // All three reference days use the same yyyy-MM-dd pattern because the match below is
        // plain string equality. A group time in any other format, for example one with a clock
        // part, never matches and is shown as it is.
        String yesterdayTime = Tool.getYestoryDateString("yyyy-MM-dd");
        String todayTime = Tool.getTodayString("yyyy-MM-dd");
        String tomorrowTime = Tool.getTomorrowDateString("yyyy-MM-dd");
        // Kept when the group's time is null or empty. Otherwise the first matching day wins, and
        // an unmatched time is shown as the raw string.
        String timeString = "暂无数据";
        if (!TextUtils.isEmpty(time)) {
            if (time.equals(yesterdayTime)) {
                timeString = "昨天";
            } else if (time.equals(todayTime)) {
                timeString = "今天";
            } else if (time.equals(tomorrowTime)) {
                timeString = "明天";
            } else {
                timeString = time;
            }
        }
        holder.tvDate.setText(timeString);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_study_file_management_list_child, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);
            holder.tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
            holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
            holder.percentProgressBar = (RateTextCircularProgressBar) convertView.findViewById(R.id.percentProgressBar);
            holder.llLookOver = (LinearLayout) convertView.findViewById(R.id.llLookOver);
            holder.llSituation = (LinearLayout) convertView.findViewById(R.id.llSituation);
            holder.llStatistics = (LinearLayout) convertView.findViewById(R.id.llStatistics);
            holder.llDelete = (LinearLayout) convertView.findViewById(R.id.llDelete);
            holder.llBatchPaper = (LinearLayout) convertView.findViewById(R.id.ll_batch_paper);
            holder.llMutualComment = (LinearLayout) convertView.findViewById(R.id.llMutualComment);

            holder.lookOverClickListener = new LookOverClickListener();
            holder.activitySituationClickListener = new ActivitySituationClickListener();
            holder.statisticsSituationClickListener = new StatisticsSituationClickListener();
            holder.deleteStudyFileClickListener = new DeleteStudyFileClickListener();
            holder.batchPaperClickListener = new BatchPaperClickListener();
            holder.mutualCommentClickListener = new MutualCommentClickListener();

            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Indexes the task list directly instead of going through getChild. The cast assumes every
        // task list entry is a StudyFileChild.
        StudyFileChild child = (StudyFileChild) studyFileGroups.get(groupPosition).getTaskList().get(childPosition);
        if (child != null) {

            Resources res = context.getResources();

            holder.tvTitle.setText(child.getTitle());
            setTitleColor(holder.tvSubject, child.getSubjectName());
            holder.tvTime.setText(child.getCreateTime());
            holder.tvSender.setText(child.getUserName());
            holder.tvClassName.setText(child.getClassName());

            // A recycled row may still show the marker from the item it held before, so both
            // branches must reset it. The visibility checks only skip calls that would not change
            // anything.
            if (child.isDataChange()) {
                if (holder.ivNew.getVisibility() != View.VISIBLE) {
                    holder.ivNew.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.ivNew.getVisibility() == View.VISIBLE) {
                    holder.ivNew.setVisibility(View.GONE);
                }
            }

            // The completion value is rounded half up to a whole percent. For example, 39.5
            // becomes 40, which puts it in the middle band below rather than the low one.
            int percent = Math.round(Float.valueOf(child.getFinishPercent()));
            // The maximum is fixed at 100 so the rounded percent can be used as the progress value
            // without scaling.
            holder.percentProgressBar.setMax(100);
            holder.percentProgressBar.setProgress(percent);
            holder.percentProgressBar.getCircularProgressBar().setCircleWidth(res.getDimensionPixelSize(R.dimen.dimen_2));
            holder.percentProgressBar.setTextSize(res.getDimensionPixelSize(R.dimen.text_size_12));
            // The bands are 0–39, 40–79 and 80 and above. Values over 100 fall into the top band,
            // and negative values reach the final else, which uses the same colour as the low
            // band.
            if (percent >= 0 && percent < 40) {
                holder.percentProgressBar.setTextColor(res.getColor(R.color.color_ff7474));
                holder.percentProgressBar.getCircularProgressBar().setPrimaryColor(res.getColor(R.color.color_ff7474));
            } else if (percent >= 40 && percent < 80) {
                holder.percentProgressBar.setTextColor(res.getColor(R.color.color_ffbb34));
                holder.percentProgressBar.getCircularProgressBar().setPrimaryColor(res.getColor(R.color.color_ffbb34));
            } else if (percent >= 80) {
                holder.percentProgressBar.setTextColor(res.getColor(R.color.color_39c983));
                holder.percentProgressBar.getCircularProgressBar().setPrimaryColor(res.getColor(R.color.color_39c983));
            } else {
                holder.percentProgressBar.setTextColor(res.getColor(R.color.color_ff7474));
                holder.percentProgressBar.getCircularProgressBar().setPrimaryColor(res.getColor(R.color.color_ff7474));
            }

            // 设置回调
            holder.lookOverClickListener.setChild(child);
            // The listener objects live as long as the row view, so they must be pointed at the
            // current child on every bind. Without this, a click on a reused row would act on
            // whatever item was shown there before.
            holder.lookOverClickListener.setCallBack(callback);
            holder.activitySituationClickListener.setChild(child);
            holder.activitySituationClickListener.setCallBack(callback);
            holder.statisticsSituationClickListener.setChild(child);
            holder.statisticsSituationClickListener.setCallBack(callback);
            holder.deleteStudyFileClickListener.setChild(child);
            holder.deleteStudyFileClickListener.setCallBack(callback);
            // Positions are captured as of this bind so the host can pass them back into
            // deleteStudyFile.
            holder.deleteStudyFileClickListener.setGroupIndex(groupPosition);
            holder.deleteStudyFileClickListener.setChildIndex(childPosition);
            holder.batchPaperClickListener.setCallBack(callback);
            holder.batchPaperClickListener.setChild(child);
            holder.mutualCommentClickListener.setCallBack(callback);
            holder.mutualCommentClickListener.setChild(child);

            // Attaches the rebound listener objects to their touch areas. Because these are the
            // same instances on each bind, only their fields change from row to row.
            holder.llLookOver.setOnClickListener(holder.lookOverClickListener);
            holder.llSituation.setOnClickListener(holder.activitySituationClickListener);
            holder.llStatistics.setOnClickListener(holder.statisticsSituationClickListener);
            holder.llDelete.setOnClickListener(holder.deleteStudyFileClickListener);
            holder.llBatchPaper.setOnClickListener(holder.batchPaperClickListener);
            holder.llMutualComment.setOnClickListener(holder.mutualCommentClickListener);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Shortens a compound subject name and styles the tag view to match. If the name contains "&",
     * only the text after the last "&" is kept, and that part is cut at the first full-width or
     * ASCII opening parenthesis. For example, "X&Y（Z）" becomes "Y". Parentheses are only trimmed
     * when "&" is present. The result is then matched against a fixed set of subject names to pick
     * a background drawable and text colour.
     */
    private void setTitleColor(TextView titleText, String subjectName) {

        Resources res = context.getResources();

        if (!TextUtils.isEmpty(subjectName)) {
            if (subjectName.contains("&")) {
                String[] strings = subjectName.split("&");
                subjectName = strings[strings.length - 1];
                if (subjectName.contains("（")) {
                    int index = subjectName.indexOf("（");
                    subjectName = subjectName.substring(0, index);
                }
                else if(subjectName.contains("(")){
                    int index = subjectName.indexOf("(");
                    subjectName = subjectName.substring(0, index);
                }
            }
        }

        // Shows the shortened name first. When the name turns out empty, for instance when the
        // last "&" segment starts with a parenthesis, the else branch below replaces it with a
        // fixed fallback label.
        titleText.setText(subjectName);

        if (titleText != null && subjectName != null && !TextUtils.isEmpty(subjectName)) {
            // The matching is exact, so any extra spaces or suffix left after trimming send the
            // name to the generic "others" style at the end of the chain.
            if (subjectName.equals("语文")) {
                titleText.setBackgroundResource(R.drawable.subject_yuwen_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yuwen));
            } else if (subjectName.equals("数学")) {
                titleText.setBackgroundResource(R.drawable.subject_shuxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shuxue));
            } else if (subjectName.equals("英语")) {
                titleText.setBackgroundResource(R.drawable.subject_yingyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yingyu));
            } else if (subjectName.equals("政治")) {
                titleText.setBackgroundResource(R.drawable.subject_zhengzhi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zhengzhi));
            } else if (subjectName.equals("体育")) {
                titleText.setBackgroundResource(R.drawable.subject_tiyu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_tiyu));
            } else if (subjectName.equals("物理")) {
                titleText.setBackgroundResource(R.drawable.subject_wuli_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_wuli));
            } else if (subjectName.equals("生物")) {
                titleText.setBackgroundResource(R.drawable.subject_shengwu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_shengwu));
            } else if (subjectName.equals("思想品德")) {
                titleText.setBackgroundResource(R.drawable.subject_sixiangpinde_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_sixiangpinde));
            } else if (subjectName.equals("化学")) {
                titleText.setBackgroundResource(R.drawable.subject_huaxue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_huaxue));
            } else if (subjectName.equals("科学")) {
                titleText.setBackgroundResource(R.drawable.subject_kexue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_kexue));
            } else if (subjectName.equals("地理")) {
                titleText.setBackgroundResource(R.drawable.subject_dili_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_dili));
            } else if (subjectName.equals("音乐")) {
                titleText.setBackgroundResource(R.drawable.subject_yinyue_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_yinyue));
            } else if (subjectName.equals("美术")) {
                titleText.setBackgroundResource(R.drawable.subject_meishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_meishu));
            } else if (subjectName.equals("信息技术")) {
                titleText.setBackgroundResource(R.drawable.subject_xinxijishu_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_xinxijishu));
            } else if (subjectName.equals("历史")) {
                titleText.setBackgroundResource(R.drawable.subject_lishi_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_lishi));
            } else if (subjectName.equals("综合实践")) {
                titleText.setBackgroundResource(R.drawable.subject_zongheshijian_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_zongheshijian));
            } else {
                titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
                titleText.setTextColor(res.getColor(R.color.color_other));
            }
        } else {
            // Reached when the subject is null or empty before or after trimming. It uses the same
            // "others" drawable and colour as an unrecognised subject, but with fixed text.
            titleText.setText("其它");
            titleText.setBackgroundResource(R.drawable.subject_others_bg_rectangle_drawable);
            titleText.setTextColor(res.getColor(R.color.color_other));
        }

    }

    /**
     * Caches the header's date view for reuse through the view tag.
     */
    class GroupHolder {
        TextView tvDate;
    }

    /**
     * Caches every child-row view along with its six listener objects. The listeners are created
     * once when the row is inflated and then reused for every item the row shows.
     */
    class ChildHolder {
        private TextView tvTitle;
        private TextView tvSubject;
        private TextView tvTime;
        private TextView tvSender;
        private TextView tvClassName;
        private ImageView ivNew;
        private RateTextCircularProgressBar percentProgressBar;

        private LinearLayout llLookOver;
        private LookOverClickListener lookOverClickListener;
        private LinearLayout llSituation;
        private ActivitySituationClickListener activitySituationClickListener;
        private LinearLayout llStatistics;
        private StatisticsSituationClickListener statisticsSituationClickListener;
        private LinearLayout llDelete;
        private DeleteStudyFileClickListener deleteStudyFileClickListener;
        private LinearLayout llBatchPaper;
        private BatchPaperClickListener batchPaperClickListener;
        private LinearLayout llMutualComment;
        private MutualCommentClickListener mutualCommentClickListener;
    }

    /**
     * Holds the child and callback shared by all row actions. Subclasses read both at click time,
     * so a click acts on whatever the last bind stored, not on what was current when the listener
     * was created.
     */
    private class BasicClickListener {
        private StudyFileChild child;
        private IStudyFileCallBack callBack;

        public StudyFileChild getChild() {
            return child;
        }

        public void setChild(StudyFileChild child) {
            this.child = child;
        }

        public IStudyFileCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(IStudyFileCallBack callBack) {
            this.callBack = callBack;
        }
    }

    /**
     * Forwards a tap on the look-over area to lookOverStudyFile with the bound child.
     */
    private class LookOverClickListener extends BasicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getCallBack() != null) {
                getCallBack().lookOverStudyFile(getChild());
            }
        }
    }

    /**
     * Forwards a tap on the batch-paper area to activityBatchPaper with the bound child.
     */
    private class BatchPaperClickListener extends BasicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getCallBack() != null) {
                getCallBack().activityBatchPaper(getChild());
            }
        }
    }

    /**
     * Forwards a tap on the situation area to activitySituation with the bound child.
     */
    private class ActivitySituationClickListener extends BasicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getCallBack() != null) {
                getCallBack().activitySituation(getChild());
            }
        }
    }

    /**
     * Forwards a tap on the statistics area to statisticsSituation with the bound child.
     */
    private class StatisticsSituationClickListener extends BasicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (getCallBack() != null) {
                getCallBack().statisticsSituation(getChild());
            }
        }
    }

    /**
     * Unlike the other listeners, this one also carries the group and child positions from the
     * last bind, so the host can find the item to remove in the adapter's lists.
     */
    private class DeleteStudyFileClickListener extends BasicClickListener implements View.OnClickListener {

        private int groupIndex;

        public int getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        private int childIndex;

        public int getChildIndex() {
            return childIndex;
        }

        public void setChildIndex(int childIndex) {
            this.childIndex = childIndex;
        }

        /**
         * Hands the child and both positions to the callback. The adapter does not delete here;
         * removal happens only if the host then calls deleteStudyFile.
         */
        @Override
        public void onClick(View view) {
            if (getCallBack() != null) {
                getCallBack().deleteStudyFile(getChild(), getGroupIndex(), getChildIndex());
            }
        }
    }

    /**
     * Forwards a tap on the mutual-comment area to mutualComment with the bound child.
     */
    private class MutualCommentClickListener extends BasicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (getCallBack() != null){
                getCallBack().mutualComment(getChild());
            }
        }
    }

    /**
     * Removes one child after bounds-checking both positions, and returns true only when something
     * was actually removed. Out-of-range positions, a null group or a null task list leave the
     * data alone and return false without a refresh. For example, if group 1 holds a single task,
     * deleteStudyFile(1, 0) removes that task and then group 1 itself.
     */
    public boolean deleteStudyFile(int groupIndex, int childIndex) {
        boolean result = false;
        if (studyFileGroups != null && groupIndex >= 0 && groupIndex < studyFileGroups.size()) {
            StudyFileGroup studyFileGroup = studyFileGroups.get(groupIndex);
            if (studyFileGroup != null && studyFileGroup.getTaskList() != null && childIndex >= 0 && childIndex < studyFileGroup.getTaskList().size()) {
                studyFileGroup.getTaskList().remove(childIndex);
                if (studyFileGroup.getTaskList().size() == 0) {
                    // Removing an emptied group keeps a bare header from showing. It also shifts
                    // every later group down by one position, which the refresh then applies to
                    // the rows and their delete listeners.
                    studyFileGroups.remove(groupIndex);
                }
                // The refresh re-binds the visible rows, so the delete listeners pick up the
                // shifted positions before the next tap.
                notifyDataSetChanged();
                result = true;
            }
        }
        return result;
    }
}
