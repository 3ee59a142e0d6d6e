/*
 * Shows question number buttons whose backgrounds report each question's answer state. The list is
 * loaded lazily from TKUtil.getReportList the first time getCount finds none. mState switches
 * between the day-named and night-named drawables and text colour, and setState redraws only when
 * that value changes. Tapping a number passes the question's zero-based index to a registered
 * MarkClickListener. getView reads the list without loading it, so it relies on getCount having
 * run first.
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

public class TKMarkAdapter extends BaseAdapter {
	
	/**
	 * Receives the question index minus one, so a question whose getQuestionIndex is 5 is reported
	 * as 4.
	 */
	public interface MarkClickListener {
		public void onItemClick(int position);
	}
	
	private MarkClickListener mMarkClickListener;
	
	private LayoutInflater mLayoutInflater;
	
	private Resources mResources;
	
	/**
	 * Stays null until getCount fetches it. Once non-null it is never fetched again, so later
	 * report lists are not picked up by this adapter.
	 */
	private ArrayList<TKQuestionInterface> datas;
	
	/**
	 * 0 picks the day drawables and colour and 1 the night ones. Other values match no branch in
	 * getView.
	 */
	private int mState;

	public TKMarkAdapter(Context context, int state) {
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResources = context.getResources();
		mState = state;
	}

	@Override
	public int getCount() {
		// Loading here rather than in the constructor means the report list is read only when the
		// view first asks for the size.
		if (datas == null) {
			datas = TKUtil.getReportList();
		}
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentView) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.tk_mark_census_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.indexView = (TextView)convertView.findViewById(R.id.btn_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final TKQuestionInterface itemQuestion = datas.get(position);
		
		
		
		if(itemQuestion != null){
			// States 0 and 2 share the wrong drawable, and 3 and 4 share the no-answer drawable.
			// Any other state, or an mState other than 0 or 1, sets neither background nor colour,
			// so a recycled view keeps the look of the row it last showed.
			int answerState = itemQuestion.getAnswerState();
			if(answerState == 1 && mState == 0){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_right);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			} else if(answerState == 1 && mState == 1){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_right_night);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			} else if(answerState == 0 && mState == 0){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_wrong);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			} else if(answerState == 0 && mState == 1){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_wrong_night);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			} else if(answerState == 3 && mState == 0){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_noanswered);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			} else if(answerState == 3 && mState == 1){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_noanswered_night);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			} else if(answerState == 2 && mState == 0){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_wrong);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			} else if(answerState == 2 && mState == 1){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_wrong_night);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			} else if(answerState == 4 && mState == 0){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_noanswered);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_day_color));
			} else if(answerState == 4 && mState == 1){
				TKCommonUtil.resetBackgroundDrawable(viewHolder.indexView, R.drawable.tk_census_noanswered_night);
				viewHolder.indexView.setTextColor(mResources.getColor(R.color.tk_mark_font_night_color));
			}

			// The label shows getNum, which is separate from the getQuestionIndex value reported
			// on click.
			viewHolder.indexView.setText(String.valueOf(itemQuestion.getNum()));
			
		}
		
		// A new listener is set on every bind so it captures this row's question. On a recycled
		// view it replaces the listener left by the previous row, so a tap never reports the old
		// question.
		viewHolder.indexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mMarkClickListener != null && itemQuestion != null){
					mMarkClickListener.onItemClick(itemQuestion.getQuestionIndex()-1);
				}
				
			}
		});
		
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView indexView;
	}
	
	public void setMarkClickListener(MarkClickListener lis) {
		this.mMarkClickListener = lis;
	}
	
	/**
	 * Comparing first means repeated calls with the same state trigger no redraw.
	 */
	public void setState(int state) {
		if (mState != state) {
			this.mState = state;
			this.notifyDataSetChanged();
		}
	}
	
	
}
