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
 * 单选题考试界面: one row per option, the picked row (a position in userAnswers) drawn selected.
 * */
public class TKSinpleChoiceAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	private ArrayList<String> mAnswerList;

	private ArrayList<Integer> mUserAnswerList;

	private String imageCachePath;

	private float mFontSize;

	public TKSinpleChoiceAdapter(Context context, float fontSize, ArrayList<String> answers, ArrayList<Integer> userAnswers,
			String imgCachePath){
		mContext = context;
		mFontSize = fontSize;
		mAnswerList = answers;
		mUserAnswerList = userAnswers;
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
			convertView = mInflater.inflate(R.layout.tk_item_sinplechoice_answer_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.choiceValueView = (UbbView)convertView.findViewById(R.id.tk_choice_value_ubbview);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		if(mUserAnswerList != null && mUserAnswerList.contains(position)){
			TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_selected);
		}else{
			TKCommonUtil.resetBackgroundDrawable(convertView, R.drawable.tk_radio_unselected);
		}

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
