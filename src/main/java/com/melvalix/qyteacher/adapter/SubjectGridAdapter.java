/*
 * Feeds a grid of textbook subjects, one text cell each, with at most one cell shown as selected.
 * The caller passes the subjects through setData and the chosen position through setClickedId;
 * each call redraws the grid, and getView compares every cell's position with clickedId to set its
 * selected state.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.TextBookSubject;

import java.util.ArrayList;

public class SubjectGridAdapter extends BaseAdapter{
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<TextBookSubject> textBookSubjects = new ArrayList<>();
    /**
     * Position of the highlighted cell, not a subject id; -1 means none is highlighted.
     */
    private  int clickedId = -1;

    public SubjectGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<TextBookSubject> textBookSubjects) {
        this.textBookSubjects = textBookSubjects;
        this.notifyDataSetChanged();
    }

    public void setClickedId(int clickedId) {
        this.clickedId = clickedId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return textBookSubjects.size();
    }

    @Override
    public Object getItem(int i) {
        return textBookSubjects.get(i);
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

        TextBookSubject textBookSubject = textBookSubjects.get(i);
        holder.tvCondition.setText(textBookSubject.getSubjectName());

        // Selected state is set on both branches because a recycled cell keeps the state of its
        // previous position. For example, with clickedId 2 only the third cell is selected and all
        // others are cleared.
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
