/*
 * Feeds a grid of textbook volumes, each cell labeled with the grade name followed by the volume
 * name, with at most one cell highlighted by position. setData replaces the list and setClickedId
 * moves the highlight; both redraw the grid.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.TextBookInfo;

import java.util.ArrayList;

public class VolumnGridAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<TextBookInfo> textBookInfos = new ArrayList<>();
    /**
     * Highlighted position, or -1 for none.
     */
    private  int clickedId = -1;

    public VolumnGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<TextBookInfo> textBookInfos) {
        this.textBookInfos = textBookInfos;
        this.notifyDataSetChanged();
    }

    public void setClickedId(int clickedId) {
        this.clickedId = clickedId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return textBookInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return textBookInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_select_condition_grid, null);
            holder.tvCondition = (TextView) view.findViewById(R.id.tvCondition);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        TextBookInfo textBookInfo = textBookInfos.get(i);
        String gradeStr;
        // An empty or null grade name becomes an empty prefix, so the label is only the volume
        // name. For example, grade 七年级 and volume 上册 give 七年级上册; with no grade the cell reads 上册.
        if (TextUtils.isEmpty( textBookInfo.getGradeName())){
            gradeStr = "";
        }else {
            gradeStr = textBookInfo.getGradeName();
        }
        holder.tvCondition.setText(gradeStr + textBookInfo.getVolumnName());

        // Clearing on the else branch keeps a recycled cell from carrying a highlight over from
        // another position.
        if (clickedId != -1 && clickedId == i) {
            holder.tvCondition.setSelected(true);
        } else {
            holder.tvCondition.setSelected(false);
        }

        return view;
    }

    class ViewHolder{
        private TextView tvCondition;
    }
   
}
