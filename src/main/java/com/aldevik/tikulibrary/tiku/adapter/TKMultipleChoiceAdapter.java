/*
 * Shows the options of a multiple choice question while it is being answered. Each row gets a
 * selected or unselected checkbox background, and the option's markup is rendered into a UbbView
 * at the set font size. Selection is read from a list of position strings held by reference, so
 * rows show whatever that list contains when they are next bound.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbHtml;
import com.aldevik.tikulibrary.example.UbbTool.Util.UbbImageGetter;
import com.aldevik.tikulibrary.example.UbbTool.View.UbbView;
import com.aldevik.tikulibrary.tiku.util.TKCommonUtil;

import java.util.ArrayList;

public class TKMultipleChoiceAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ArrayList<String> mAnswerList;
	
	/**
	 * Selected positions stored as strings: row 2 is drawn selected when the list contains "2".
	 */
	private ArrayList<String> mCacheAnswerList;
	
	private String imageCachePath;
	
	private float mFontSize;
	
	public TKMultipleChoiceAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<String> cacheAnswers, 
			boolean isResolution,  String imgCachePath){
		mContext = context;
		mFontSize = fontSize;
		mAnswerList = answers;
		mCacheAnswerList = cacheAnswers;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCachePath = imgCachePath;
	}
	
	@Override
	public int getCount() {
		return mAnswerList != null ? mAnswerList.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.tk_item_multiplechoice_answer_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.choiceValueView = (UbbView)convertView.findViewById(R.id.choice_value_ubbview);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// When this list is null no background is set at all, so the row keeps the layout's own
		// background or the one its recycled view last had.
		if(mCacheAnswerList != null){
			if(mCacheAnswerList.contains(String.valueOf(position))){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_selected);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_unselected);
			}
		}
		
		// A null entry leaves the row's previous text. Otherwise the option's markup is rendered
		// with an image getter bound to this row's view and the cache path.
		String answerString = mAnswerList.get(position);
		if(answerString != null){
			UbbImageGetter mUbbImageGetter = new UbbImageGetter(mContext, answerString, viewHolder.choiceValueView, imageCachePath);
			viewHolder.choiceValueView.setFontSize(mFontSize);
			viewHolder.choiceValueView.setText(UbbHtml.fromHtml(answerString, mUbbImageGetter, null));
		}
		return convertView;
	}
	
	private class ViewHolder{
		public UbbView choiceValueView;
	}

}
