/*
 * Fills a grid of user cells, each with an avatar and a name, from a list of `MissExamItem`. An
 * item with neither an icon nor a name is drawn as an empty white cell. Real items get alternating
 * backgrounds by position.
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
import com.melvalix.qyteacher.model.CommentDetails;
import com.melvalix.qyteacher.util.ImageLoaderUtil;

import java.util.ArrayList;

public class EmptyGridViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CommentDetails.MissExamItem> listData;

    public EmptyGridViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        listData = new ArrayList<>();
    }

    /**
     * Stores the caller's list as given; a null list would make `getCount` throw.
     */
    public void setData(ArrayList<CommentDetails.MissExamItem> listData) {
        this.listData = listData;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout's root layout params are ignored.
            convertView = inflater.inflate(R.layout.item_empty_grid_view, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.llBackground = convertView.findViewById(R.id.llBackground);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentDetails.MissExamItem item = listData.get(position);
        // Both icon and name must be null for a blank cell. INVISIBLE keeps the cell's size so the
        // grid stays aligned.
        if (item.getUserIcon() == null && item.getUserName() == null) {
            holder.llBackground.setBackgroundResource(R.color.white);
            holder.ivHead.setVisibility(View.INVISIBLE);
            holder.tvName.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is reset here because a recycled cell may have been a blank one before.
            holder.ivHead.setVisibility(View.VISIBLE);
            holder.tvName.setVisibility(View.VISIBLE);
            // Even positions get the grey background and odd ones white, e.g. 0 and 2 grey, 1 and
            // 3 white.
            int yu = position % 2;
            if (yu == 0)
                holder.llBackground.setBackgroundResource(R.color.color_f5f5f5);
            else
                holder.llBackground.setBackgroundResource(R.color.white);
            ImageLoaderUtil.getInstance(context).ImageLoader(item.getUserIcon(), holder.ivHead, 90, 0);
            String name = item.getUserName();
            // Both null and empty names fall back to the no-data string.
            if (TextUtils.isEmpty(name))
                name = context.getResources().getString(R.string.no_data);
            holder.tvName.setText(name);
        }

        return convertView;
    }


    /**
     * Holds the cell's views in the view's tag so recycled cells skip `findViewById`.
     */
    private class ViewHolder {
        private View llBackground;
        private ImageView ivHead;
        private TextView tvName;
    }
}
