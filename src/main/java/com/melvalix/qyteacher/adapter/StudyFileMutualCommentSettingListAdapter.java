/*
 * Binds a list of mutual-comment settings, one row each, showing a unit name, uploaded and
 * commented paper counts, a mode toggle icon, and start and finish times. The owner supplies the
 * settings through setData and an IMutualCommentSettingCallBack through the constructor. getView
 * fills a recycled row from the Setting at its position and points that row's five click listeners
 * at the same Setting. Each tap hands that Setting to the matching callback method, so the adapter
 * only displays data and routes clicks while the callback decides what to change. Every listener
 * skips the call when the callback is null.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.interfaces.IMutualCommentSettingCallBack;
import com.melvalix.qyteacher.model.MutualCommentSetting;
import com.melvalix.qyteacher.util.Tool;

import java.util.ArrayList;

public class StudyFileMutualCommentSettingListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MutualCommentSetting.Setting> listData;//数据集合，由外部通过setData传入
    private IMutualCommentSettingCallBack callBack;


    /**
     * Starts with an empty list so getCount returns 0 before setData is called; callBack may be
     * null, in which case taps do nothing.
     */
    public StudyFileMutualCommentSettingListAdapter(Context c, IMutualCommentSettingCallBack callBack) {
         this.context=c;
         inflater = LayoutInflater.from(c);
         this.callBack = callBack;
        this.listData=new ArrayList<>();
    }
    /**
     * Keeps the caller's list reference as given and redraws; the argument must not be null,
     * because getCount calls size on it.
     */
    public void setData(ArrayList<MutualCommentSetting.Setting> listData){
        this.listData = listData;
        this.notifyDataSetChanged();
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
        // Positions serve as ids, so an id names a slot rather than a particular Setting and
        // shifts when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built only when there is no view to recycle; its child views and listeners are
        // cached in a ViewHolder on the tag, so recycled rows skip the findViewById lookups.
        if(convertView == null){
            holder = new ViewHolder();

            // Inflated with no parent; the list attaches the returned view itself.
            convertView = inflater.inflate(R.layout.item_study_file_mutual_comment_setting, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvHandledPaperNum = (TextView) convertView.findViewById(R.id.tvHandledPaperNum);
            holder.tvCommentedNum = (TextView) convertView.findViewById(R.id.tvCommentedNum);
            holder.tvCommentDetails = (TextView) convertView.findViewById(R.id.tvCommentDetails);
            holder.ivModeToggle = (ImageView) convertView.findViewById(R.id.ivModeToggle);

            holder.tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
            holder.tvFinishedTime = (TextView) convertView.findViewById(R.id.tvFinishedTime);

            holder.tvSure = (TextView) convertView.findViewById(R.id.tvSure);

            //每个复用的条目持有自己的监听器，绑定时再设置对应的数据
            holder.onMutualCommentDetailsListener = new OnMutualCommentDetailsListener();
            holder.onSwitchToggleListener = new OnSwitchToggleListener();
            holder.onStarTimeListener = new OnStarTimeListener();
            holder.onFinishedTimeListener = new OnFinishedTimeListener();

            holder.onSureListener = new OnSureListener();
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        MutualCommentSetting.Setting data = listData.get(position);

        if (data != null) {

            // Rebinding on every call is required: a recycled row still holds listeners that point
            // at the Setting of whatever position it showed before, and without these setters a
            // tap would report that earlier Setting.
            holder.onMutualCommentDetailsListener.setData(data);
            holder.onMutualCommentDetailsListener.setCallBack(callBack);

            holder.onSwitchToggleListener.setData(data);
            holder.onSwitchToggleListener.setCallBack(callBack);

            holder.onStarTimeListener.setData(data);
            holder.onStarTimeListener.setCallBack(callBack);

            holder.onFinishedTimeListener.setData(data);
            holder.onFinishedTimeListener.setCallBack(callBack);

            holder.onSureListener.setData(data);
            holder.onSureListener.setCallBack(callBack);

            holder.tvCommentDetails.setOnClickListener(holder.onMutualCommentDetailsListener);
            holder.ivModeToggle.setOnClickListener(holder.onSwitchToggleListener);
            //开始、截止时间
            holder.tvStartTime.setOnClickListener(holder.onStarTimeListener);
            holder.tvFinishedTime.setOnClickListener(holder.onFinishedTimeListener);

            holder.tvSure.setOnClickListener(holder.onSureListener);

            // An empty or null unit name falls back to the no_data string.
            if (TextUtils.isEmpty(data.getUnitName())) {
                holder.tvTitle.setText(context.getResources().getString(R.string.no_data));
            } else {
                holder.tvTitle.setText(data.getUnitName());
            }

            //交互方式根据数据传回的状态来显示：getIsInterscore()==1 时选中，否则不选中
            holder.ivModeToggle.setSelected(data.getIsInterscore() == 1);

            //没有时间数据时，开始时间显示今天，截止时间显示明天
            String startTime = data.getStartTime();
            String finishedTime = data.getFinishTime();
            // The fallback texts are only displayed; the Setting itself keeps its empty time until
            // the callback changes it.
            if (TextUtils.isEmpty(startTime)){
                holder.tvStartTime.setText(Tool.getTodayString("yyyy年MM月dd日 HH:mm"));
            }
            else {
                // The stored time must match "yyyy-MM-dd HH:mm" to be parsed before it is
                // reformatted. For example, "2020-03-05 08:30" becomes "2020年03月05日 08:30".
                holder.tvStartTime.setText(Tool.dateToString(Tool.stringToDate(startTime, "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
            }
            if (TextUtils.isEmpty(finishedTime)){
                holder.tvFinishedTime.setText(Tool.getTomorrowDateString("yyyy年MM月dd日 HH:mm"));
            }
            else {
                holder.tvFinishedTime.setText(Tool.dateToString(Tool.stringToDate(finishedTime, "yyyy-MM-dd HH:mm"), "yyyy年MM月dd日 HH:mm"));
            }

            // Appending an empty string turns the count into text; an int passed straight to
            // setText would be read as a string resource id.
            holder.tvHandledPaperNum.setText(data.getSubmitCount() + "");//已上传测卷数
            holder.tvCommentedNum.setText(data.getInterscoreCount() + "");//已互评测卷数
        }

        return convertView;
    }

    //各监听器保存所在条目的数据和回调，点击时传给回调

    private class BasicClickListener{
        /**
         * The Setting and callback of the row that owns this listener, overwritten on each bind.
         */
        private MutualCommentSetting.Setting data;
        private IMutualCommentSettingCallBack callBack;

        public MutualCommentSetting.Setting getData() {
            return data;
        }

        public void setData(MutualCommentSetting.Setting data) {
            this.data = data;
        }

        public IMutualCommentSettingCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(IMutualCommentSettingCallBack callBack) {
            this.callBack = callBack;
        }
    }

    private class OnMutualCommentDetailsListener extends BasicClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (getCallBack() != null) getCallBack().onMutualCommentDetails(getData());
        }
    }

    private class OnSwitchToggleListener extends BasicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Flips the icon's own selected state first, so the callback receives the new state:
            // tapping an unselected icon reports true. The Setting is not changed here, so when
            // the row is bound again the icon is set from getIsInterscore once more.
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                v.setSelected(true);
            }
            if (getCallBack() != null)
                getCallBack().onSwitchToggle(getData(), v.isSelected());
        }
    }

    //开始、截止时间
    private class OnStarTimeListener extends BasicClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (getCallBack() != null)
                getCallBack().onStarTime(getData());
        }
    }

    private class OnFinishedTimeListener extends BasicClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (getCallBack() != null)
                getCallBack().onFinishedTime(getData());
        }
    }

    private class OnSureListener extends BasicClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            if (getCallBack() != null) getCallBack().onSure(getData());
        }
    }

    /**
     * Holds one row's views and listeners; one holder is made per inflated row and stored in that
     * view's tag.
     */
    private static class ViewHolder {
        private TextView tvTitle;
        private TextView tvHandledPaperNum;
        private TextView tvCommentedNum;
        private TextView tvCommentDetails;

        private ImageView ivModeToggle;

        private TextView tvStartTime;
        private TextView tvFinishedTime;

        private TextView tvSure;

        private OnMutualCommentDetailsListener onMutualCommentDetailsListener;
        private OnSwitchToggleListener onSwitchToggleListener;
        //开始、截止时间
        private OnStarTimeListener onStarTimeListener;
        private OnFinishedTimeListener onFinishedTimeListener;

        private OnSureListener onSureListener;
    }
}
