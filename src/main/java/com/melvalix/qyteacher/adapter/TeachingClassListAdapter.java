/*
 * Lists the teacher's classes, one row per Team showing its team name. setData swaps the list and
 * redraws it.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.Team;

import java.util.ArrayList;

/**
 * 主界面任教班级列表
 */
public class TeachingClassListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Team> teams = new ArrayList<>();

    public TeachingClassListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<Team> teams) {
        this.teams = teams;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list starts empty but is not null-checked, so setData needs a non-null list.
        return teams.size();
    }

    @Override
    public Object getItem(int i) {
        return teams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not team ids.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A row is inflated only when none is offered for reuse; the text is bound on every
            // call.
            view = inflater.inflate(R.layout.item_teaching_class, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tvClassName)).setText(teams.get(i).getTeamName());
        return view;
    }
}
