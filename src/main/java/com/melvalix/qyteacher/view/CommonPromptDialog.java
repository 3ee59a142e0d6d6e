/*
 * Builds a prompt dialog in its constructor from a fixed layout with an image, prompt text,
 * description, and confirm and cancel buttons. The setters change those views directly, so they
 * take effect whether called before or after show(). Both buttons route to onClick, which calls
 * the matching listener if one is set and then dismisses the dialog.
 */
package com.melvalix.qyteacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

public class CommonPromptDialog extends Dialog implements View.OnClickListener
{
    private LayoutInflater inflater;
    private ImageView ivPrompt;
    private TextView tvPrompt;
    private TextView tvDescription;
    private Button btnConfirm;
    private Button btnCancel;
    private ConfirmListener listener;
    private CancelListener cancelListener;

    private View contentView;

    /**
     * Uses the dialog_style theme. All views exist once the constructor returns.
     */
    public CommonPromptDialog(Context context)
    {
        super(context, R.style.dialog_style);
        init(context);
    }

    private void init(Context context)
    {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_common_prompt, null);
        ivPrompt= (ImageView) contentView.findViewById(R.id.ivPrompt);
        tvPrompt= (TextView) contentView.findViewById(R.id.tvPrompt);
        tvDescription= (TextView) contentView.findViewById(R.id.tvDescription);
        btnConfirm= (Button) contentView.findViewById(R.id.btnConfirm);
        btnCancel= (Button) contentView.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
    }

    public void setPromptText(String promptText)
    {
        // tvPrompt is assigned in init, so this check only matters if the layout lacks that id.
        if (tvPrompt!=null)
        {
            tvPrompt.setText(promptText);
        }
    }

    /**
     * Takes a color value, not a resource id.
     */
    public void setPromptTextColor(int textColor)
    {
        if(tvPrompt!=null)
        {
            tvPrompt.setTextColor(textColor);
        }
    }

    public void setPromptImage(int resId)
    {
        if(ivPrompt!=null)
        {
            ivPrompt.setImageResource(resId);
        }
    }

    public void setPromptDescription(String promptDescription)
    {
        if(tvDescription!=null)
        {
            tvDescription.setText(promptDescription);
        }
    }

    public void setConfirmBtnBackground(int resId)
    {
        if(btnConfirm!=null)
        {
            btnConfirm.setBackgroundResource(resId);
        }
    }

    public void setCancelBtnBackground(int resId)
    {
        if(btnCancel!=null)
        {
            btnCancel.setBackgroundResource(resId);
        }
    }

    public void setConfirmBtnText(String btnText)
    {
        if(btnConfirm!=null)
        {
            btnConfirm.setText(btnText);
        }
    }

    public void setCancelBtnText(String btnText)
    {
        if(btnCancel!=null)
        {
            btnCancel.setText(btnText);
        }
    }

    public void setCancelVisible(boolean isVisible)
    {
        // Unlike the setters above, this has no null check. GONE also frees the button's space in
        // the container.
        btnCancel.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void setConfirmVisible(boolean isVisible)
    {
        btnConfirm.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    /**
     * Expects LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. The container is looked up on each
     * call because no field holds it.
     */
    public void setBtnOrientation(int orientation)
    {
        ((LinearLayout)contentView.findViewById(R.id.ll_btn_container)).setOrientation(orientation);
    }

    @Override
    public void onClick(View v)
    {
        // Confirm and cancel each call their listener first and then dismiss; any other id only
        // dismisses.
        switch (v.getId())
        {
            case R.id.btnConfirm:
                if(listener!=null)
                {
                    listener.onEnsure();
                }
                dismiss();
                break;
            // Only the cancel button reaches CancelListener. Closing the dialog any other way does
            // not run this method.
            case R.id.btnCancel:
                if(cancelListener!=null)
                {
                    cancelListener.onCancel();
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    /**
     * Replaces any earlier listener. With null, confirm acts as a plain dismiss.
     */
    public void setConfirmListener(ConfirmListener listener)
    {
        this.listener = listener;
    }

    public void setCancelListener(CancelListener listener)
    {
        this.cancelListener = listener;
    }

    public interface ConfirmListener
    {
        void onEnsure();
    }

    public interface CancelListener
    {
        void onCancel();
    }
}
