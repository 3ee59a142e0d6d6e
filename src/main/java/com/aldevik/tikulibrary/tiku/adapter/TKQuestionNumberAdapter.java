/*
 * Backs a grid of exam question numbers that the user picks from before handing in the paper. The
 * number list is taken from TKUtil when the adapter is built, and the selection is kept as a list
 * of positions into it. toggle, add, remove and the two set methods change that list, and getView
 * reads it to show each number as selected or not. None of the selection methods refreshes the
 * grid, so callers follow them with reDrawContent. release empties and drops both lists and the
 * inflater, after which getCount reports zero.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;
import com.aldevik.tikulibrary.tiku.util.TKUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试中的数字，用于选择数字进行交卷
 * @see android.widget.BaseAdapter;
 * */
public class TKQuestionNumberAdapter extends BaseAdapter {

	/**
	 * 记录被选中的位置
	 * */
	private ArrayList<Integer> selected;
	/**
	 * 考试数字
	 * */
	private ArrayList<TKQuestionNumberModel> questionNumbers;
	/**
	 * LayoutInflater
	 * */
	private LayoutInflater inflater;

	private class ViewHolder {
		public TextView questionNumberTextView;
	}

	public TKQuestionNumberAdapter(Context context) {
		super();
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (selected == null) {
			selected = new ArrayList<Integer>();
		}
		// The list is kept by reference, and release later clears it in place.
		questionNumbers = TKUtil.getmQuesetionNumbers();
	}

	@Override
	public int getCount() {
		return questionNumbers != null ? questionNumbers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A missing list or an out-of-range position gives null, which getView shows as an empty
		// label.
		return questionNumbers != null && position >= 0
				&& position < questionNumbers.size() ? questionNumbers
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		ViewHolder hodler;
		if (view == null) {
			view = inflater.inflate(
					R.layout.tk_question_number_grid_item_layout, null);
			hodler = new ViewHolder();
			hodler.questionNumberTextView = (TextView) view
					.findViewById(R.id.tk_question_number_grid_item_number_textview);
			view.setTag(hodler);
		} else {
			hodler = (ViewHolder) view.getTag();
		}

		TKQuestionNumberModel questionNumber = (TKQuestionNumberModel) getItem(position);
		if (questionNumber != null) {
			hodler.questionNumberTextView.setText("" + questionNumber.getNum());
		} else {
			hodler.questionNumberTextView.setText("");
		}

		// Selection is stored by position, not by question id, so it points at the right numbers
		// only while the number list keeps its order.
		if (selected.contains(position)) {
			hodler.questionNumberTextView.setTextColor(Color.WHITE);
			hodler.questionNumberTextView.setSelected(true);
		} else {
			hodler.questionNumberTextView.setTextColor(Color.parseColor("#1f1f1f"));
			hodler.questionNumberTextView.setSelected(false);
		}
		return view;
	}

	/**
	 * 切换某个位置的状态
	 * @param index 改变状态的位置
	 * */
	public void toggleQuestionNumber(int index) {
		// Only an index already in the selection is removed. Anything else, including a negative
		// index, goes to addSelectedIndex, which refuses duplicates.
		if (selected != null && index >= 0 && selected.contains(index)) {
			Log.e("remove question number", "index : " + index);
			removeSelectedIndex(index);
		} else {
			Log.e("add question number", "index : " + index);
			addSelectedIndex(index);
		}
	}

	/**
	 * 添加某个位置到被选中的集合
	 * @param index 被选中的位置
	 * @return 是否添加成功
	 * */
	public boolean addSelectedIndex(int index) {
		// Returns false without adding when the index is already selected, which keeps the
		// selection free of repeats.
		return selected != null && !selected.contains(index) ? selected
				.add(index) : false;
	}

	/**
	 * 移除某个位置从选中的集合
	 * @param index 被取消选中的位置
	 * @return 是否移除成功
	 * */
	public boolean removeSelectedIndex(int index) {
		// Boxing the index makes remove delete the matching value rather than the element at that
		// position. With selected [3,7], removing 7 drops the 7 instead of indexing past the end.
		return selected != null && selected.contains(index) ? selected
				.remove(new Integer(index)) : false;
	}

	/**
	 * 设置选中的位置集合
	 * @param indexList 考试数字集合
	 * */
	public void setSelectedQusetionNumberIndex(List<Integer> indexList) {

		// The selection is cleared first, so a null or empty input leaves nothing selected.
		// Entries that are null, outside the number list or repeated are skipped: [2,2,-1,99] over
		// ten numbers selects only 2.
		if (selected == null) {
			selected = new ArrayList<Integer>();
		} else {
			selected.clear();
		}

		if (indexList == null || indexList.size() <= 0) {
			return;
		}

		if (questionNumbers == null || questionNumbers.size() <= 0) {
			return;
		}

		for (Integer index : indexList) {
			if (index == null) {
				continue;
			}

			int indexInt = index.intValue();
			if (indexInt < 0 || indexInt >= questionNumbers.size()) {
				continue;
			}

			if (selected.contains(indexInt)) {
				continue;
			}

			selected.add(indexInt);
		}
	}

	/**
	 * 设置已答过的答案集合
	 * @param selectedQuestionNumbers 经过答案封装后的考试数字集合
	 * */
	public void setSelectedQusetionNumberList(
			List<TKQuestionNumberModel> selectedQuestionNumbers) {

		if (selected == null) {
			selected = new ArrayList<Integer>();
		} else {
			selected.clear();
		}

		if (selectedQuestionNumbers == null
				|| selectedQuestionNumbers.size() <= 0) {
			return;
		}

		if (questionNumbers == null || questionNumbers.size() <= 0) {
			return;
		}

		// Matching is by question id, and entries without an id on either side are skipped. This
		// costs one scan of the number list per input entry.
		for (TKQuestionNumberModel selectedQuestionNumber : selectedQuestionNumbers) {
			if (selectedQuestionNumber == null
					|| selectedQuestionNumber.getQuestionId() == null
					|| TextUtils.isEmpty(selectedQuestionNumber.getQuestionId())) {
				continue;
			}

			for (int index = 0; index < questionNumbers.size(); index++) {
				TKQuestionNumberModel questionNumber = questionNumbers
						.get(index);
				if (questionNumber == null
						|| questionNumber.getQuestionId() == null
						|| TextUtils.isEmpty(questionNumber.getQuestionId())) {
					continue;
				}

				if (questionNumber.getQuestionId().equals(
						selectedQuestionNumber.getQuestionId())) {
					// The scan stops at the first unselected position with that id. An already
					// selected match keeps it going, so ids [a,b,a] with picks [a,a] select
					// positions 0 and 2.
					if (!selected.contains(index)) {
						selected.add(index);
						break;
					}
				}
			}
		}
	}

	/**
	 * 获取当前被选中的考试数字集合
	 * */
	public ArrayList<TKQuestionNumberModel> getSelectedQuestionNumberList() {
		ArrayList<TKQuestionNumberModel> selectedQuestionNumbers = new ArrayList<TKQuestionNumberModel>();
		if (selected == null || selected.size() <= 0) {
			/**
			 * 被选中的集合为空，则直接返回
			 * */
			return selectedQuestionNumbers;
		}

		// Results follow selection order, not grid order. Positions out of range or whose question
		// has no id are left out.
		for (int selectIndex : selected) {
			if (selectIndex < 0 || selectIndex >= questionNumbers.size()) {
				/**
				 * 判断数组越界情况，越界的位置不添加到返回的选中集合中
				 * */
				continue;
			}

			TKQuestionNumberModel selectedQuestionNumber = questionNumbers
					.get(selectIndex);
			if (selectedQuestionNumber == null
					|| selectedQuestionNumber.getQuestionId() == null
					|| TextUtils.isEmpty(selectedQuestionNumber.getQuestionId())) {
				/**
				 * 被选中的考试数字的value无效，则不添加到被返回的集合中
				 * */
				continue;
			}

			selectedQuestionNumbers.add(selectedQuestionNumber);
		}

		return selectedQuestionNumbers;
	}

	/**
	 * 清楚已选择的数字答案
	 * */
	public void cleanSelected() {
		if (selected != null) {
			selected.clear();
		}
	}

	/**
	 * 重新加载数字布局
	 * */
	public void reDrawContent() {
		// Call this after changing the selection so the visible numbers are rebound with their new
		// state.
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the number list in place and drops every reference, so the adapter cannot bind rows
	 * after this.
	 */
	public void release() {
		inflater = null;
		if (selected != null) {
			selected.clear();
			selected = null;
		}
		if (questionNumbers != null) {
			questionNumbers.clear();
			questionNumbers = null;
		}
	}
}
