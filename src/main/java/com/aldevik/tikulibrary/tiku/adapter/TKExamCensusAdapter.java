/*
 * Drives the exam answer sheet. Each getCount() call re-reads the question list from TKUtil.
 * getView() colours each number cell by whether the question is answered and by the day/night
 * state. A click on a cell reports that question's getQuestionIndex() to the registered listener.
 * setState switches resources and redraws.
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
 * 答题卡：题号按已答（含已附图片）/未答着色，点击回传题目序号（从 1 开始）
 */
public class TKExamCensusAdapter extends BaseAdapter {

	public interface CensusClickListener {
		void onItemClick(int censusIndex);
	}

	private LayoutInflater mInflater;
	private Resources mResources;
	private int mState;
	private CensusClickListener mCensusClickListener;
	/**
	 * Refreshed only in getCount, so getItem and getView use whatever list the last getCount
	 * fetched. They rely on the adapter framework calling getCount before binding.
	 */
	private ArrayList<TKQuestionInterface> datas;

	public TKExamCensusAdapter(Context context, int state) {
		mInflater = LayoutInflater.from(context);
		mResources = context.getResources();
		mState = state;
	}

	@Override
	public int getCount() {
		// 除类型 6 以外的题目，每次重新取得
		datas = TKUtil.getDataList() == null ? null : TKUtil.getReportList();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tk_mark_census_item_layout, null);
		}
		TextView indexView = (TextView) convertView.findViewById(R.id.btn_num);
		final TKQuestionInterface item = datas.get(position);
		// mState 0 selects the day drawables; any other value selects the night ones.
		if (item.isUserAnswered()) {
			TKCommonUtil.resetBackgroundDrawable(indexView, mState == 0 ? R.drawable.tk_census_answered : R.drawable.tk_census_answered_night);
		} else {
			TKCommonUtil.resetBackgroundDrawable(indexView, mState == 0 ? R.drawable.tk_census_noanswered : R.drawable.tk_census_noanswered_night);
		}
		indexView.setTextColor(mResources.getColor(mState == 0 ? R.color.tk_mark_font_day_color : R.color.tk_mark_font_night_color));
		indexView.setText(String.valueOf(item.getNum()));
		// The listener is set again on every bind, so a recycled cell reports the question it now
		// shows rather than the one it showed before.
		indexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCensusClickListener != null) {
					mCensusClickListener.onItemClick(item.getQuestionIndex());
				}
			}
		});
		return convertView;
	}

	public void setCensusClickListener(CensusClickListener listener) {
		mCensusClickListener = listener;
	}

	public void setState(int state) {
		// Redraws only on a real change, so setting the same state repeatedly costs nothing.
		if (mState != state) {
			mState = state;
			notifyDataSetChanged();
		}
	}
}
