/*
 * Shows the resolution answer sheet for a fixed list passed in. Each cell shows its question
 * number, coloured by getAnswerState() and by the day/night state. A click reports the pager page
 * to open. setState switches between day resources (mState 0) and night resources and redraws only
 * on a change.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.interfaces.TKQuestionInterface;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.util.ArrayList;

/**
 * 解析答题卡：题号按对/错/未答着色，点击回传解析页面的页码（从 0 开始）
 */
public class TKResolutionCensusAdapter extends BaseAdapter {

	public interface ResolutionCensusClickListener {
		void onItemClick(int pagerIndex);
	}

	private LayoutInflater mInflater;
	private Resources mResources;
	/**
	 * When true, the pager shows every question in TKUtil.getDataList(), so clicks are mapped into
	 * that list instead of using the position in datas.
	 */
	private boolean isAll;
	private int mState;
	private ArrayList<TKQuestionInterface> datas;
	private ResolutionCensusClickListener mListener;

	public TKResolutionCensusAdapter(Context context, boolean isAll, int state, ArrayList<TKQuestionInterface> datas) {
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		this.isAll = isAll;
		this.mState = state;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tk_mark_census_item_layout, null);
		}
		TextView indexView = (TextView) convertView.findViewById(R.id.btn_num);
		final TKQuestionInterface item = datas.get(position);
		int answerState = item.getAnswerState();
		int background;
		// State 1 picks the right background, 0 and 2 the wrong one, and every other value,
		// negatives included, the unanswered one.
		if (answerState == 1) {
			background = mState == 0 ? R.drawable.tk_census_right : R.drawable.tk_census_right_night;
		} else if (answerState == 0 || answerState == 2) {
			background = mState == 0 ? R.drawable.tk_census_wrong : R.drawable.tk_census_wrong_night;
		} else {
			background = mState == 0 ? R.drawable.tk_census_noanswered : R.drawable.tk_census_noanswered_night;
		}
		TKCommonUtil.resetBackgroundDrawable(indexView, background);
		indexView.setTextColor(mResources.getColor(mState == 0 ? R.color.tk_mark_font_day_color : R.color.tk_mark_font_night_color));
		indexView.setText(String.valueOf(item.getNum()));
		indexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// 全部解析时页面是全部题目（含类型 6），卡片只列出其余题目，所以按题目在全部题目中的位置换算
					mListener.onItemClick(isAll ? TKUtil.getDataList().indexOf(item) : position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Only one listener is kept; a later call replaces the earlier one, and null stops click
	 * reports.
	 */
	public void setResolutionCensusClickListener(ResolutionCensusClickListener listener) {
		mListener = listener;
	}

	public void setState(int state) {
		if (mState != state) {
			mState = state;
			notifyDataSetChanged();
		}
	}
}
