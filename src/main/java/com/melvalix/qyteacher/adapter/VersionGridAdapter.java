/*
 * Feeds a grid of textbook versions, one text cell each, with at most one cell highlighted by
 * position. Names are shown with full-width parentheses changed to ASCII ones, and an empty or
 * null name is replaced by a fixed error label. setData replaces the list and setClickedId moves
 * the highlight; both redraw the grid.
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
import com.melvalix.qyteacher.model.TextBookVersion;

import java.util.ArrayList;

public class VersionGridAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<TextBookVersion> textBookVersions = new ArrayList<>();
    /**
     * Highlighted position, or -1 for none; changed only through setClickedId.
     */
    private  int clickedId = -1;

    public VersionGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<TextBookVersion> textBookVersions) {
        this.textBookVersions = textBookVersions;
        this.notifyDataSetChanged();
    }

    public void setClickedId(int clickedId) {
        this.clickedId = clickedId;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return textBookVersions.size();
    }

    @Override
    public Object getItem(int i) {
        return textBookVersions.get(i);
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

        TextBookVersion textBookVersion = textBookVersions.get(i);
        String name = textBookVersion.getPublishName();
        // replaceAll takes a regular expression, but the full-width brackets have no special
        // meaning in one, so each is replaced literally. For example, 人教版（新） is shown as 人教版(新).
        if(!TextUtils.isEmpty(name)){
            if(name.contains("（")){
                name = name.replaceAll("（", "(");
            }
            if(name.contains("）")){
                name = name.replaceAll("）",")");
            }
        }else {
            //考虑到无数据 则显示 版本错误
            name = "版本错误";
        }
        holder.tvCondition.setText(name);
        // Both branches are needed so a recycled cell drops a highlight left from its previous
        // position.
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
