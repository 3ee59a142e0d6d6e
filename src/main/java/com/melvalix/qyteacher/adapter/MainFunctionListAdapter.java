/*
 * Feeds a ListView with function entries, each row showing an item's icon resource, title and
 * description. The list starts empty and is swapped whole by setData, which redraws the list. Rows
 * are recycled through a ViewHolder kept in the view's tag.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.MainFunctionItem;

import java.util.ArrayList;

/**
 * 主界面功能列表：图标、标题、描述
 */
public class MainFunctionListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount works before setData runs. getCount calls size() with no
     * null check, so setData needs a non-null list.
     */
    private ArrayList<MainFunctionItem> functions = new ArrayList<>();

    public MainFunctionListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<MainFunctionItem> functions) {
        this.functions = functions;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return functions.size();
    }

    @Override
    public Object getItem(int i) {
        return functions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever setData replaces the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh row has its child views looked up once and stored in the tag. A recycled row
        // reuses them, so only the binding below runs on each call.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_main_function, viewGroup, false);
            holder.ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvFunctionTitle);
            holder.tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MainFunctionItem item = functions.get(i);
        holder.ivIcon.setImageResource(item.getIconId());
        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());
        return view;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvDescription;
    }
}
