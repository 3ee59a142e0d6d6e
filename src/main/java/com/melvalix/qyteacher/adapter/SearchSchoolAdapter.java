/*
 * Lists schools from a search, one row per SchoolBean showing its school name. setData replaces
 * the list and redraws it, and rows are reused when the ListView passes back an old view.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.serveraddress.SchoolBean;

import java.util.ArrayList;

/**
 * 学校搜索结果列表
 */
public class SearchSchoolAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<SchoolBean> schools = new ArrayList<>();

    public SearchSchoolAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<SchoolBean> schools) {
        this.schools = schools;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null guard here, so setData must be given a list, even an empty one.
        return schools.size();
    }

    @Override
    public Object getItem(int i) {
        return schools.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when there is no view to reuse. The name is set on every call, so
        // a recycled row shows the right school.
        if (view == null) {
            view = inflater.inflate(R.layout.item_search_school, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvSchoolName)).setText(schools.get(i).getSchoolName());
        return view;
    }
}
