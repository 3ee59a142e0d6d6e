/*
 * Feeds a ViewPager with one page per question. After those come the picture-pick page, when
 * pickView is not null, and then the census page, when censusView is not null. Question pages come
 * from each question's getExamView; the two extra pages are fixed views handed in. Each page's
 * view is also its key object.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;

import java.util.ArrayList;

/**
 * 答题页面：每道题一页，之后是图片选择页（开启时）和答题卡页
 */
public class TKExamPagerAdapter extends PagerAdapter {
	private Context mContext;
	private ArrayList<TKQuestionInterface> mDataList;
	private View pickView;
	private View censusView;

	/**
	 * The pager argument is not kept.
	 */
	public TKExamPagerAdapter(Context context, ArrayList<TKQuestionInterface> dataList, View pickView, View censusView, ViewPager pager) {
		this.mContext = context;
		this.mDataList = dataList;
		this.pickView = pickView;
		this.censusView = censusView;
	}

	private int questionCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public int getCount() {
		return questionCount() + (pickView == null ? 0 : 1) + (censusView == null ? 0 : 1);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		if (position < questionCount()) {
			view = mDataList.get(position).getExamView(mContext);
		} else if (position == questionCount() && pickView != null) {
			view = pickView;
		} else {
			view = censusView;
		}
		// A view that is still attached to an earlier parent is detached first, because addView
		// rejects a child that already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
