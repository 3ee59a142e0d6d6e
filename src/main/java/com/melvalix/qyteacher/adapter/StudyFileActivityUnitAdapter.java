/*
 * Shows a strip of unit names, one cell per ActivityUnit, with at most one cell drawn selected:
 * the one whose position equals clickId. setData and setClickId each refresh the whole strip.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.ActivityUnit;

import java.util.ArrayList;

/**
 * 活动情况界面顶部的单元条：选中的单元高亮
 */
public class StudyFileActivityUnitAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ActivityUnit> units = new ArrayList<>();
    /**
     * -1 matches no position, so nothing is selected until setClickId is called.
     */
    private int clickId = -1;

    public StudyFileActivityUnitAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ActivityUnit> units) {
        this.units = units;
        notifyDataSetChanged();
    }

    /**
     * clickId is a list position, not a unitId, and setData does not reset it.
     */
    public void setClickId(int clickId) {
        this.clickId = clickId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return units == null ? 0 : units.size();
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_study_file_activity_unit, parent, false);
        }
        TextView tvUnitName = (TextView) convertView.findViewById(R.id.tvUnitName);
        tvUnitName.setText(units.get(position).getUnitName());
        // Every bind sets the selected state, so a recycled cell never keeps an old highlight. For
        // example, with clickId 2 only the third cell is selected.
        tvUnitName.setSelected(position == clickId);
        return convertView;
    }
}
