/*
 * Shows picture paths as a read-only grid of center-cropped ImageViews, each 120 dp tall. Each
 * image loads through showPicture, which the exam picture grid also calls. Paths are only appended
 * and are never removed here.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.util.TKDensityUtils;
import com.aldevik.tikulibrary.tiku.util.TKImageLoaderUtil;

import java.util.ArrayList;

/**
 * 解析页面的图片格子（只浏览）
 */
public class TKResolutionPictureGridAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> paths = new ArrayList<>();

	public TKResolutionPictureGridAdapter(Context context) {
		mContext = context;
	}

	public void add(String path) {
		// No notifyDataSetChanged here, so the caller refreshes the grid after adding.
		paths.add(path);
	}

	public ArrayList<String> getPaths() {
		// Returns the live list; changes made through it show after the next refresh.
		return paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Layout params and scale type are set only on new views; recycled ones already carry
			// them.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TKDensityUtils.dip2px(mContext, 120)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		showPicture(mContext, paths.get(position), imageView);
		return imageView;
	}

	static void showPicture(Context context, String path, ImageView imageView) {
		String url = path == null || path.startsWith("http") ? path : "file://" + path;
		TKImageLoaderUtil.getInstance(context).ImageLoader(url, imageView, 0, R.drawable.tk_picture_loading_icon);
	}
}
