/*
 * Shows the options of a multiple choice question in the resolution view. Each row is coloured
 * from the answer state, the Integer list of correct positions and the String list of the user's
 * positions, and the option text is then rendered into a UbbView. Rows use the layout named for
 * single choice answers and the same UbbView id as the judge resolution rows. Every value is fixed
 * at construction.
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

/**
 * 多选题解析界面
 * */
public class TKMultipleChoiceResolutionAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ArrayList<String> mAnswerList;
	
	/**
	 * The user's choices are position strings while correct answers are Integers, so getView tests
	 * them differently. Row 3 matches "3" here but 3 in the correct list.
	 */
	private ArrayList<String> mUserAnswerList;
	
	private int mAnswerState;
	
	private ArrayList<Integer> mCorrectAnswerList;
	
	private float mFontSize;
	
	private String imageCachePath;
	
	public TKMultipleChoiceResolutionAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<String> userAnswers, 
			ArrayList<Integer> correctAnswers, int answerState,  String imgCachePath){
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFontSize = fontSize;
		mAnswerList = answers;
		mUserAnswerList = userAnswers;
		mCorrectAnswerList = correctAnswers;
		mAnswerState = answerState;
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
			convertView = mInflater.inflate(R.layout.tk_item_sinplechoice_answer_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.choiceValueView = (UbbView)convertView.findViewById(R.id.tk_choice_value_ubbview);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// State 0 marks correct options as right and the user's other picks as wrong. For example,
		// correct [0,2] with user "1","2" gives right on rows 0 and 2, wrong on row 1 and
		// unselected on row 3.
		switch (mAnswerState) {
		case 0:
			if(mCorrectAnswerList != null && mCorrectAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_right);
			}else if(mUserAnswerList != null && mUserAnswerList.contains(String.valueOf(position))){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_wrong);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_unselected);
			}
			break;
		// States 1 and 2 fall through into 3, so all three mark only the correct options and never
		// show the user's picks.
		case 1:
			
		case 2:
			
		case 3:
			if(mCorrectAnswerList != null && mCorrectAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_right);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_unselected);
			}
			break;
		default:
			// Unknown states draw every option unselected.
			TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_checkbox_unselected);
			break;
		}
	
		
		// A null entry keeps the row's previous text. Otherwise a fresh image getter for this
		// row's view and cache path is passed to UbbHtml.fromHtml.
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
