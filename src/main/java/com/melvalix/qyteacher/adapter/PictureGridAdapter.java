/*
 * Fills a grid with one picture cell per string, handing each string to ImageLoaderUtil to load
 * into the cell's ImageView. setData swaps the whole list and refreshes the grid.
 */
package com.melvalix.qyteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 图片网格：每格显示一张图片（网络地址或本地路径）
 */
public class PictureGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> urls = new ArrayList<>();

    public PictureGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows an empty grid instead of failing
        // here.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_grid, parent, false);
        }
        // Loading runs on every bind, recycled cells included, so a reused cell is re-pointed at
        // this position's picture.
        ImageLoaderUtil.getInstance(context).ImageLoader(urls.get(position), (ImageView) convertView.findViewById(R.id.ivPicture), 0, R.drawable.ablum__pictures_none);
        return convertView;
    }
}
