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
 * 单选题解析界面
 * */
public class TKSinpleChoiceResolutionAdapter extends BaseAdapter {

	/**
	 * Context handed to each UbbImageGetter so answer images can load.
	 */
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private ArrayList<String> mAnswerList;
	
	private float mFontSize;
	
	/**
	 * Drives the background rule: 0 marks correct and wrongly chosen rows, 1 to 3 mark only
	 * correct rows, any other value leaves every row unselected.
	 */
	private int mAnswerState;
	
	/**
	 * Holds row positions as Integer, so contains(position) matches by boxed value.
	 */
	private ArrayList<Integer> mUserAnswerList;
	
	private ArrayList<Integer> mCorrectAnswerList;
	
	private String imageCachePath;
	
	public TKSinpleChoiceResolutionAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<Integer> userAnswers, 
			ArrayList<Integer> correctAnswers, int answerState, String imgCachePath){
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
		// A null answer list shows no rows; getView reads the list with no null check, so it
		// relies on this count being 0.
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
		
		// Rows are recycled, so every branch below sets a background; skipping one would leave the
		// previous row's colour on a reused view.
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.tk_item_sinplechoice_answer_layout, null);
			
			viewHolder = new ViewHolder();
			viewHolder.choiceValueView = (UbbView)convertView.findViewById(R.id.tk_choice_value_ubbview);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		switch (mAnswerState) {
		case 0:
			// Correct is checked before the user's choice, so a right pick shows as right, never
			// as wrong.
			if(mCorrectAnswerList != null && mCorrectAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_right);
			}else if(mUserAnswerList != null && mUserAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_wrong);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
			}
			break;
		// Cases 1 and 2 fall through to 3 and share its rule.
		case 1:
			
		case 2:
			
		case 3:
			if(mCorrectAnswerList != null && mCorrectAnswerList.contains(position)){
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_right);
			}else{
				TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
			}
			break;
		default:
			TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
			break;
		}
	
		
		String answerString = mAnswerList.get(position);
		// A null answer text leaves the recycled view showing whatever text it held last.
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
