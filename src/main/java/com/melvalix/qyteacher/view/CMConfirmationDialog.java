/*
 * Shows a confirmation prompt with a text and two buttons; either button closes the dialog and
 * then reports ensure or cancel to a ConfirmationListener. The constructor builds the view once,
 * so setPrompt and setConfirmationListener can be called before or after show().
 */
package com.melvalix.qyteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

public class CMConfirmationDialog extends Dialog {

	private LayoutInflater mInflater;
	private View contentView;

	private InsideClickListener insideClickListener;
	private TextView promptTxt ;
	private View ensureBtn ;
	private View cancelBtn ;
	private ConfirmationListener conClickListener;

	public CMConfirmationDialog(Context context) {
		super(context, R.style.dialog_style);
		init(context);
	}

	private void init(Context context) {

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(
				R.layout.basic_confirmation_dialog_layout, null);
		promptTxt = (TextView) contentView.findViewById(R.id.prompt_text);

		ensureBtn = contentView.findViewById(R.id.ensure_btn);
		cancelBtn = contentView.findViewById(R.id.cancel_btn);

		insideClickListener = new InsideClickListener();

		ensureBtn.setOnClickListener(insideClickListener);
		cancelBtn.setOnClickListener(insideClickListener);

		// 将对话框背景设置为透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(contentView);

	}
	/**
	 * Only null is ignored; an empty string clears the prompt text.
	 */
	public void setPrompt(String prompt){
		if(prompt!=null){
			promptTxt.setText(prompt);
		}
	}

	private class InsideClickListener implements View.OnClickListener {

		@Override
		public void onClick(View clickView) {
			// Dismisses before the callback, for either button; with no listener a click only
			// closes the dialog.
			CMConfirmationDialog.this.dismiss();

			switch (clickView.getId()) {
			case R.id.ensure_btn:

				if (conClickListener != null)
					conClickListener.onEnsure();
				break;

			case R.id.cancel_btn:

				if (conClickListener != null)
					conClickListener.onCancel();

				break;

			default:

				break;
			}
		}
	}

	public interface ConfirmationListener {
		public void onEnsure();

		public void onCancel();
	}

	/**
	 * Replaces any earlier listener; null makes both buttons only close the dialog.
	 */
	public void setConfirmationListener(ConfirmationListener listener) {
		conClickListener = listener;
	}
}
