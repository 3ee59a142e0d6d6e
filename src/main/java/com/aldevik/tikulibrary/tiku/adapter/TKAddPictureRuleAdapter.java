/*
 * Backs a list with one TextView per rule string. add() appends rules, getView() reuses or builds
 * a padded TextView and sets its text, and release() empties the list and drops the Context.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.tikulibrary.tiku.util.TKDensityUtils;

import java.util.ArrayList;

/**
 * 添加图片规则列表，每条一行
 */
public class TKAddPictureRuleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<String> rules = new ArrayList<>();

	public TKAddPictureRuleAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Does not call notifyDataSetChanged, so a list already showing this adapter needs a refresh
	 * from the caller before new rules appear.
	 */
	public void add(String rule) {
		rules.add(rule);
	}

	public void release() {
		rules.clear();
		// mContext is null after this, so getView must not be asked to build new rows once release
		// has run.
		mContext = null;
	}

	@Override
	public int getCount() {
		return rules.size();
	}

	@Override
	public Object getItem(int position) {
		return rules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			// The 15 dp padding is converted to pixels and set once, when the row is created;
			// recycled rows keep it.
			int padding = TKDensityUtils.dip2px(mContext, 15);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(0xff333333);
		}
		textView.setText(rules.get(position));
		return textView;
	}
}
