/*
 * A message dialog with one text and one confirm button, which dismisses it. The text is set
 * through either setPromptMessage overload; both ignore null or empty input and keep the text
 * already shown.
 */
package com.aldevik.tikulibrary.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aldevik.tikulibrary.R;

/**
 * <p>
 * Title: 提示Dialog
 * </p>
 */
public class TKPromptDialog extends Dialog implements View.OnClickListener {
    private View contentView;
    private TextView promptTextView;
    private Button ensureBtn;

    public TKPromptDialog(Context context) {
        super(context, R.style.basic_dialog_style);
        init(context);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tk_message_prompt_dialog_ensure_btn) {
            dismissSelf();
        }
    }

    private void init(Context context) {
        // The inflater is a local here and is not kept after init.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tk_message_prompt_dialog, null);
        promptTextView = (TextView) contentView.findViewById(R.id.tk_message_prompt_dialog_prompt_textview);
        ensureBtn = (Button) contentView.findViewById(R.id.tk_message_prompt_dialog_ensure_btn);

        setContentView(contentView);
        ensureBtn.setOnClickListener(this);

    }

    public void showSelf() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissSelf() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void setPromptMessage(String promptMessage) {
        // A null or empty message leaves the text already shown unchanged.
        if (promptMessage != null && !TextUtils.isEmpty(promptMessage) && promptTextView != null) {
            promptTextView.setText(promptMessage);
        }
    }

    /**
     * The Spanned overload passes the spans to the TextView, so styling in the message is kept.
     */
    public void setPromptMessage(Spanned promptMessage) {
        if (promptMessage != null && !TextUtils.isEmpty(promptMessage) && promptTextView != null) {
            promptTextView.setText(promptMessage);
        }
    }

}
