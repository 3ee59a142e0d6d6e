/*
 * Fills a grid with a list of students, each cell holding a head image and a name. The head image
 * falls back to a placeholder picked from the student's sex value, and an empty name shows the
 * no-data string. setData replaces the list and refreshes the grid.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.ActivityStudent;
import com.melvalix.qyteacher.util.ImageLoaderUtil;

import java.util.ArrayList;

public class CommitSituationAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty so the grid shows nothing until setData; setData keeps the given list itself,
     * not a copy, and that list must not be null because getCount calls size on it.
     */
    private ArrayList<ActivityStudent> activityStudents = new ArrayList<>();

    public CommitSituationAdapter(Context context){
        this.context = context;
    }

    public void setData(ArrayList<ActivityStudent> activityStudents){
        this.activityStudents = activityStudents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return activityStudents.size();
    }

    @Override
    public Object getItem(int position) {
        return activityStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Gets a LayoutInflater from the stored context each time a cell is created, since
            // this adapter keeps no inflater field; the holder goes into the tag for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_commit_situation_grid,null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ActivityStudent student = activityStudents.get(position);
        // A null entry skips all binding and returns the cell as it is.
        if(student != null){
            Resources resources = context.getResources();
            int defaultHeadId;
            // A student with no sex value gets the neutral placeholder; "1" and "2"
            // choose the boy and girl placeholders, anything else the neutral one.
            if("1".equals(student.getSex())){
                defaultHeadId = R.drawable.ic_boy_head_default;
            }else if("2".equals(student.getSex())){
                defaultHeadId = R.drawable.ic_girl_head_default;
            }else{
                defaultHeadId = R.drawable.head_image_default;
            }
            // Uses the same image size, 150, and the same placeholder choice as the child rows of
            // the activity list.
            ImageLoaderUtil.getInstance(context).ImageLoader(student.getIconUrl(), holder.ivHead, 150 ,defaultHeadId);
            String nameString = student.getStudentName();
            nameString = TextUtils.isEmpty(nameString) ? resources.getString(R.string.no_data) : nameString;
            holder.tvName.setText(nameString);
        }
        return convertView;
    }

    class ViewHolder{
        private ImageView ivHead;
        private TextView tvName;
    }
}
