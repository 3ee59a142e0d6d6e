/*
 * Feeds an expandable list where each group is one date and each child is one activity entry.
 * setData swaps in the group list and refreshes the list. A group row shows its date as yesterday,
 * today or tomorrow when it matches one of those, and otherwise shows the raw string. A child row
 * shows a head image, a name, text, a time and an optional picture grid. Each child row keeps its
 * own picture adapter and click listener, which are pointed at the bound child on every bind, and
 * tapping a picture opens EditPictureActivity in browse mode at that picture.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.activity.EditPictureActivity;
import com.melvalix.qyteacher.model.ActivityChild;
import com.melvalix.qyteacher.model.ActivityGroup;
import com.melvalix.qyteacher.util.ImageLoaderUtil;
import com.melvalix.qyteacher.util.Tool;
import com.melvalix.qyteacher.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * 活动列表
 */
public class ActivityItemListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so the count methods work before setData is called; setData stores the given
     * list reference itself, not a copy.
     */
    private ArrayList<ActivityGroup> activityGroups = new ArrayList<>();

    public ActivityItemListAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list passed in must not be null, since getGroupCount calls size on it directly.
     */
    public void setData(ArrayList<ActivityGroup> activityGroups){
        this.activityGroups = activityGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return activityGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose activity list is null counts as having zero children, so only its date row
        // is shown.
        return activityGroups.get(groupPosition).getActivityList() == null ? 0 : activityGroups.get(groupPosition).getActivityList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return activityGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return activityGroups.get(groupPosition).getActivityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions: a group's id is its index, and a child's id is its index within
        // its own group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // The holder is built only when a row is inflated fresh; recycled rows take the holder
        // stored in their tag and skip the findViewById lookups.
        if(convertView == null){
            groupHolder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_activity_list_group,null);
            groupHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(groupHolder);
        }else{
            groupHolder = (GroupHolder) convertView.getTag();
        }
        ActivityGroup activityGroup = activityGroups.get(groupPosition);
        String remoteTimeString = activityGroup.getTime();
        // All three reference dates use the yyyy-MM-dd pattern, so a group time gets a relative
        // label only when it is in exactly that form. For example, a time equal to today's
        // formatted date shows 今天, while the same day with a time of day appended falls through
        // and is shown as is.
        String yestoryTimeString = Tool.getYestoryDateString("yyyy-MM-dd");
        String todayTimeString = Tool.getTodayString("yyyy-MM-dd");
        String tomorrowTimeString = Tool.getTomorrowDateString("yyyy-MM-dd");
        // Shown when the group has a null or empty time.
        String timeString = "暂无数据";
        if(!TextUtils.isEmpty(remoteTimeString)){
            if(remoteTimeString.equals(yestoryTimeString)){
                timeString = "昨天";
            }else if(remoteTimeString.equals(todayTimeString)){
                timeString = "今天";
            }else if(remoteTimeString.equals(tomorrowTimeString)){
                timeString = "明天";
            }else{
                timeString = remoteTimeString;
            }
        }
        groupHolder.tvDate.setText(timeString);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if(convertView == null){
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_activity_list_child,null);
            childHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            childHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            childHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            childHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            childHolder.gvPicture = (NoScrollGridView) convertView.findViewById(R.id.gvPicture);
            // Each child row keeps one listener and one picture adapter for its whole life; below
            // they are pointed at the current child instead of being created on each bind.
            childHolder.itemClickListener = new GridItemClickListener();
            childHolder.pictureGridAdapter = new PictureGridAdapter(context);
            convertView.setTag(childHolder);
        }else{
            childHolder = (ChildHolder) convertView.getTag();
        }
        // The cast assumes every entry in the group's activity list is an ActivityChild.
        ActivityChild activityChild = (ActivityChild) activityGroups.get(groupPosition).getActivityList().get(childPosition);
        if(activityChild != null){
            Resources resources = context.getResources();
            int defaultHeadId;
            // A child with no sex value gets the neutral head; "1" and "2" pick the two gendered
            // placeholder heads, anything else the neutral one.
            if("1".equals(activityChild.getSex())){
                defaultHeadId = R.drawable.ic_boy_head_default;
            }else if("2".equals(activityChild.getSex())){
                defaultHeadId = R.drawable.ic_girl_head_default;
            }else{
                defaultHeadId = R.drawable.head_image_default;
            }
            // Loads the head image at size 150 and falls back to the placeholder chosen above.
            ImageLoaderUtil.getInstance(context).ImageLoader(activityChild.getIconUrl(), childHolder.ivHead, 150 ,defaultHeadId);
            String nameString = activityChild.getStudentName();
            nameString = TextUtils.isEmpty(nameString) ? resources.getString(R.string.no_data) : nameString;
            childHolder.tvName.setText(nameString);

            String contentString = activityChild.getContent();
            contentString = TextUtils.isEmpty(contentString) ? "" : contentString;
            childHolder.tvContent.setText(contentString);
            // Only a child with at least one file shows the grid. The listener is given this child
            // before the grid is attached, so on a recycled row a tap opens this child's files,
            // not those of the row's previous child.
            if(activityChild.getFiles() != null&& !activityChild.getFiles().isEmpty()){
                // Visibility is changed only when it differs, both when showing and when hiding
                // the grid.
                if(childHolder.gvPicture.getVisibility() != View.VISIBLE){
                    childHolder.gvPicture.setVisibility(View.VISIBLE);
                }
                childHolder.itemClickListener.setChild(activityChild);
                childHolder.pictureGridAdapter.setData(activityChild.getFiles());
                childHolder.gvPicture.setAdapter(childHolder.pictureGridAdapter);
                childHolder.gvPicture.setOnItemClickListener(childHolder.itemClickListener);
            }else{
                if(childHolder.gvPicture.getVisibility() == View.VISIBLE){
                    childHolder.gvPicture.setVisibility(View.GONE);
                }
            }
            String timeString = activityChild.getCreateTime();
            if(!TextUtils.isEmpty(timeString)){
                childHolder.tvTime.setText(timeString);
            }else{
                childHolder.tvTime.setText("暂无数据");
            }
        }
        return convertView;
    }

    /**
     * One instance belongs to each child row; setChild must be called before a tap, since
     * onItemClick reads the child's files.
     */
    public class GridItemClickListener implements AdapterView.OnItemClickListener{

        private ActivityChild child;

        public void setChild(ActivityChild child){
            this.child = child;
        }

        public ActivityChild getChild(){
            return child;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the child's whole file list and the tapped index, so the viewer opens at that
            // picture; for example, tapping the third picture sends position 2.
            Intent intent = new Intent(context,EditPictureActivity.class);
            intent.putStringArrayListExtra("urls",child.getFiles());
            intent.putExtra("position",position);
            intent.putExtra("browse_mode", EditPictureActivity.BROWSE);
            context.startActivity(intent);
        }
    }

    class GroupHolder{
        TextView tvDate;
    }

    class ChildHolder{
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;
        private NoScrollGridView gvPicture;
        private GridItemClickListener itemClickListener;
        private PictureGridAdapter pictureGridAdapter;
    }
}
