/*
 * Holds the exam's picked pictures and shows each one as a grid cell with its image and its
 * question numbers. Changes go through add, updateQuestionNumber and the cell's delete button.
 * Each change is reported to the QuestionNumbersCallBack, so the owner can keep its links between
 * pictures and questions in step. The edit button only reports the start of an edit; the finish
 * callback fires from updateQuestionNumber. The edit and delete buttons show only when uploadAble
 * is true.
 */
package com.aldevik.tikulibrary.tiku.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.entity.TKPictureModel;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;

import java.util.ArrayList;

/**
 * 答题图片格子：图片、所属题号，可上传时可以修改题号和删除
 */
public class TKExamPictureGridAdapter extends BaseAdapter {

	public interface PictureClickCallBack {
		void OnPictureClickCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers);
	}

	public interface QuestionNumbersCallBack {
		void OnAddQuestionNumbersCallBack(String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers);

		void OnStartUpdateQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers);

		/**
		 * newQNs are the numbers the picture now belongs to; cancelQNs are those removed by the
		 * edit, as passed to updateQuestionNumber.
		 */
		void OnFinishUpdateQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> newQNs, ArrayList<TKQuestionNumberModel> cancelQNs);

		void OnDeleteQuestionNumbersCallBack(int position, String uuid, String path, ArrayList<TKQuestionNumberModel> questionNumbers);
	}

	private Context mContext;
	private boolean uploadAble;
	private ArrayList<TKPictureModel> pictures = new ArrayList<>();
	private PictureClickCallBack mPictureClickCallBack;
	private QuestionNumbersCallBack mQuestionNumbersCallBack;

	public TKExamPictureGridAdapter(Context context, boolean uploadAble) {
		mContext = context;
		this.uploadAble = uploadAble;
	}

	/**
	 * Unlike updateQuestionNumber and delete, add does not redraw, so the caller calls reDraw when
	 * the grid is visible. The callback receives the model's own question-number list.
	 */
	public void add(TKPictureModel model) {
		pictures.add(model);
		if (mQuestionNumbersCallBack != null) {
			mQuestionNumbersCallBack.OnAddQuestionNumbersCallBack(model.getUuid(), model.getPath(), model.getQuestionNumbers());
		}
	}

	/**
	 * Out-of-range positions are ignored, and no callback fires for them. The model is replaced
	 * rather than changed, keeping its uuid and path.
	 */
	public void updateQuestionNumber(int position, ArrayList<TKQuestionNumberModel> newNumbers, ArrayList<TKQuestionNumberModel> cancelled) {
		if (position < 0 || position >= pictures.size()) {
			return;
		}
		TKPictureModel old = pictures.get(position);
		pictures.set(position, new TKPictureModel(old.getUuid(), old.getPath(), newNumbers));
		if (mQuestionNumbersCallBack != null) {
			mQuestionNumbersCallBack.OnFinishUpdateQuestionNumbersCallBack(position, old.getUuid(), old.getPath(), newNumbers, cancelled);
		}
		reDraw();
	}

	/**
	 * Returns the live list, so a caller that changes it must call reDraw itself.
	 */
	public ArrayList<TKPictureModel> getPictures() {
		return pictures;
	}

	public void reDraw() {
		notifyDataSetChanged();
	}

	public void setPictureClickCallBack(PictureClickCallBack callBack) {
		mPictureClickCallBack = callBack;
	}

	public void setQuestionNumbersCallBack(QuestionNumbersCallBack callBack) {
		mQuestionNumbersCallBack = callBack;
	}

	@Override
	public int getCount() {
		return pictures.size();
	}

	@Override
	public Object getItem(int position) {
		return pictures.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.tk_exam_picture_grid_item_layout, null);
		}
		final TKPictureModel model = pictures.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.tk_exam_picture_grid_item_imageview);
		TextView numbersView = (TextView) convertView.findViewById(R.id.tk_exam_picture_grid_item_numbers_textview);
		View editBtn = convertView.findViewById(R.id.tk_exam_picture_grid_item_edit_btn);
		View deleteBtn = convertView.findViewById(R.id.tk_exam_picture_grid_item_delete_btn);

		TKResolutionPictureGridAdapter.showPicture(mContext, model.getPath(), imageView);
		StringBuilder numbers = new StringBuilder();
		if (model.getQuestionNumbers() != null) {
			for (TKQuestionNumberModel number : model.getQuestionNumbers()) {
				// Example: numbers 3, 5 and 8 give "3、5、8". A null or empty list leaves the text
				// empty, which also clears a recycled cell.
				numbers.append(numbers.length() == 0 ? "" : "、").append(number.getNum());
			}
		}
		numbersView.setText(numbers);
		editBtn.setVisibility(uploadAble ? View.VISIBLE : View.GONE);
		deleteBtn.setVisibility(uploadAble ? View.VISIBLE : View.GONE);

		// All three listeners capture this bind's position and model and are replaced on every
		// bind, so a recycled cell never reports its old picture.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPictureClickCallBack != null) {
					mPictureClickCallBack.OnPictureClickCallBack(position, model.getUuid(), model.getPath(), model.getQuestionNumbers());
				}
			}
		});
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mQuestionNumbersCallBack != null) {
					mQuestionNumbersCallBack.OnStartUpdateQuestionNumbersCallBack(position, model.getUuid(), model.getPath(), model.getQuestionNumbers());
				}
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by object, not by index, so the right picture goes even if earlier
				// deletions shifted the list. The callback still receives the position from
				// binding time.
				pictures.remove(model);
				if (mQuestionNumbersCallBack != null) {
					mQuestionNumbersCallBack.OnDeleteQuestionNumbersCallBack(position, model.getUuid(), model.getPath(), model.getQuestionNumbers());
				}
				reDraw();
			}
		});
		return convertView;
	}
}
