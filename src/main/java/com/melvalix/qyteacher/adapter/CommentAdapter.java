/*
 * Binds a list of comment pairs to grid cells, each showing who gave the evaluation and who
 * received it, with an icon and a name for each side. setData replaces the list and refreshes the
 * grid. getView reuses cells through a holder and fills any empty name with the shared no-data
 * string.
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

public class CommentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CommentDetails.CommentGridItem> listData;
    private LayoutInflater inflater;

    public CommentAdapter(Context c){
        context = c;
        inflater = LayoutInflater.from(context);
        // Starts empty so getCount returns 0 before setData; the list given to setData must not be
        // null, since getCount calls size on it.
        listData = new ArrayList<>();
    }

    public void setData(ArrayList<CommentDetails.CommentGridItem> data){
        listData = data;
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
        // The holder lookups run only when a cell is inflated fresh; recycled cells take the
        // holder from their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_commented_grid_view,null);
            holder.ivCommenter = (ImageView) convertView.findViewById(R.id.ivCommenter);
            holder.tvCommenter = (TextView) convertView.findViewById(R.id.tvCommenter);
            holder.ivReviewer = (ImageView) convertView.findViewById(R.id.ivReviewer);
            holder.tvReviewer = (TextView) convertView.findViewById(R.id.tvReviewer);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        CommentDetails.CommentGridItem cgi = listData.get(position);
        //评价人
        ImageLoaderUtil.getInstance(context).ImageLoader(cgi.getEvaluateingIcon(),holder.ivCommenter,90,0);
        String nameString;
        nameString = cgi.getEvaluateingName();
        // The same variable holds both names, but each is checked on its own, so a missing
        // evaluator name does not affect the evaluated name.
        if(TextUtils.isEmpty(nameString)){
            nameString = context.getResources().getString(R.string.no_data);
        }
        holder.tvCommenter.setText(nameString);
        //被评人
        ImageLoaderUtil.getInstance(context).ImageLoader(cgi.getEvaluatedIcon(),holder.ivReviewer,90,0);
        nameString = cgi.getEvaluatedName();
        if(TextUtils.isEmpty(nameString)){
            nameString = context.getResources().getString(R.string.no_data);
        }
        holder.tvReviewer.setText(nameString);
        return convertView;
    }

    private class ViewHolder{
        private ImageView ivCommenter;
        private TextView tvCommenter;
        private ImageView ivReviewer;
        private TextView tvReviewer;
    }
}
