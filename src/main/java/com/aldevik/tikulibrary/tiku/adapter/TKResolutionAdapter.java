/*
 * Feeds the resolution ViewPager with each question's getResolutionView. When pickView is not
 * null, one final picture page follows. Each page's view doubles as its key object.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * 解析页面：每道题的解析视图一页，有图片选择器时最后一页为图片页
 */
public class TKResolutionAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<TKQuestionInterface> mDataList;
	private View pickView;

	public TKResolutionAdapter(Context context, ArrayList<TKQuestionInterface> dataList, View pickView) {
		this.mContext = context;
		this.mDataList = dataList;
		this.pickView = pickView;
	}

	@Override
	public int getCount() {
		return (mDataList == null ? 0 : mDataList.size()) + (pickView == null ? 0 : 1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: 10 questions plus a pick view give 11 pages, and position 10 is pickView.
		View view = position < mDataList.size() ? mDataList.get(position).getResolutionView(mContext) : pickView;
		// 题目缓存自己的视图，重新进入时先从旧的父布局移除
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the same object may be returned again and re-added by
		// instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
