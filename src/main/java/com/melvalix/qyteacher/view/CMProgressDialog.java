/*
 * Shows a spinning ProgressWheel with an optional prompt in a dialog with a transparent window
 * background. The wheel is started in show() and stopped in dismiss(), so it spins only while the
 * dialog is open.
 */
package com.melvalix.qyteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

//通用的自定义Dialog，配置提示信息，通过setPrompt方法
public class CMProgressDialog extends Dialog {
	
	private LayoutInflater mInflater ;
	private View contentView ;
	
	private ProgressWheel proWheel ;
	private TextView promptTextView ;
	public CMProgressDialog(Context context) {
		super(context,R.style.dialog_style);
		init(context);
	}
	
	private void init(Context context){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mInflater.inflate(R.layout.basic_progress_dialog_layout, null);
		proWheel = (ProgressWheel) contentView.findViewById(R.id.progress_wheel);
		promptTextView = (TextView) contentView.findViewById(R.id.pd_prompt);
		
		// 将对话框背景设置为透明
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(contentView);
	}
	
	//提示信息的配置
	public void setPrompt(String prompt){
		// A null or empty prompt keeps the text from the layout or from an earlier call.
		if(prompt!=null&&!TextUtils.isEmpty(prompt)){
			promptTextView.setText(prompt);
		}
	}

	@Override
	public void show() {
		proWheel.spin();
		super.show();
	}

	@Override
	public void dismiss() {
		
		// Dialog.cancel(), used for back-press and outside-touch cancelling, also ends in
		// dismiss(), so the wheel is stopped on those paths too.
		proWheel.stopSpinning();
		super.dismiss();

	}
	
	
}
