/*
 * Shows a warning dialog with an optional image, title and description, plus one of three button
 * layouts picked by mode: one button, two stacked, or two side by side. Callers set mode and
 * content through the setters before showing. onCreateView then inflates the layout, applies each
 * stored value that differs from its -1 or empty default, shows only the chosen button group and
 * wires its buttons. Each button click calls the matching listener, if one is set, and then
 * dismiss(). The per-button setters store a value only when mode already matches, so setMode must
 * come first.
 */
package com.melvalix.qyteacher.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

/**
 * Values held in fields are read only once, in onCreateView. Setters called after the view exists
 * change the fields but not the views on screen.
 */
public class CMWarningDialogFragment extends DialogFragment {
    /************定义**************/
    public static class Mode {
        /**
         * Any int other than these three passed to setMode falls to the default branch in
         * onCreateView. That branch changes no group's visibility and sets no click handlers.
         */
        public static final int MODE_SINGLE_BTN = 100;
        public static final int MODE_VERTICAL_BTN = 101;
        public static final int MODE_HORIZONTAL_BTN = 102;
    }

    /**
     * Used only in MODE_HORIZONTAL_BTN. Each callback receives this dialog and runs before the
     * dialog is dismissed.
     */
    public interface OnHorizontalClickListener {
        void onLeft(CMWarningDialogFragment dialog);

        void onRight(CMWarningDialogFragment dialog);
    }

    /**
     * Used only in MODE_VERTICAL_BTN, for the top and bottom buttons. Callbacks run before
     * dismissal.
     */
    public interface OnVerticalClickListener {
        void onAbove(CMWarningDialogFragment dialog);

        void onBelow(CMWarningDialogFragment dialog);
    }

    /**
     * Used only in MODE_SINGLE_BTN.
     */
    public interface OnSingleClickListener {
        void onSingle(CMWarningDialogFragment dialog);
    }

    /*************属性****************/
    private ImageView imageView;
    /**
     * These view references stay null until onCreateView runs, so the get...Btn methods return
     * null before then, even in the matching mode.
     */
    private TextView tvWarningText;
    private TextView tvDescription;

    private View llHorizontalBtn;
    private TextView tvLeft;
    private TextView tvRight;

    private View llVerticalBtn;
    private TextView tvAbove;
    private TextView tvBelow;

    private View llSingleBtn;
    private TextView tvSingle;

    /**
     * Listeners may be set before or after the view is created, because the click handlers read
     * these fields at click time, not when they are wired.
     */
    private OnHorizontalClickListener horizontalClickListener;
    private OnVerticalClickListener verticalClickListener;
    private OnSingleClickListener singleClickListener;

    /*************初始化数据***************/
    private int resId = -1;
    /**
     * -1 and null or empty mean unset. For any field still at its default, onCreateView leaves the
     * layout's own image, text or color in place.
     */
    private String warningText;
    /**
     * Holds a color resource id, not a color value. onCreateView resolves it with
     * getResources().getColor.
     */
    private int warningTextColor = -1;
    private String description;
    private String leftBtnText;
    private String rightBtnText;
    private String aboveBtnText;
    private String belowBtnText;
    private String singleBtnText;

    /**
     * Background drawable resource ids for each button. -1 keeps the layout's own background.
     */
    private int leftResId = -1;
    private int rightResId = -1;
    private int aboveResId = -1;
    private int belowResId = -1;
    private int singleResId = -1;

    /**
     * Defaults to one button, so a dialog shown without setMode uses the single-button group.
     */
    private int mode = Mode.MODE_SINGLE_BTN;

    /***********方法**************/

    public void setOnHorizontalClickListener(OnHorizontalClickListener onHorizontalClickListener) {
        horizontalClickListener = onHorizontalClickListener;
    }

    public void setOnVerticalClickListener(OnVerticalClickListener onVerticalClickListener) {
        verticalClickListener = onVerticalClickListener;
    }

    public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener) {
        singleClickListener = onSingleClickListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be removed before the dialog's content is set, which
        // DialogFragment does after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = inflater.inflate(R.layout.layout_warning_dialog_fragment, null);
        imageView = (ImageView) contentView.findViewById(R.id.imageView);
        tvWarningText = (TextView) contentView.findViewById(R.id.tvWarningText);
        tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);

        llHorizontalBtn = contentView.findViewById(R.id.llHorizontalBtn);
        tvLeft = (TextView) contentView.findViewById(R.id.tvLeft);
        tvRight = (TextView) contentView.findViewById(R.id.tvRight);

        llVerticalBtn = contentView.findViewById(R.id.llVerticalBtn);
        tvAbove = (TextView) contentView.findViewById(R.id.tvAbove);
        tvBelow = (TextView) contentView.findViewById(R.id.tvBelow);

        llSingleBtn = contentView.findViewById(R.id.llSingleBtn);
        tvSingle = (TextView) contentView.findViewById(R.id.tvSingle);


        // Each optional value is applied only if it was set; otherwise the layout's default stays.
        if(resId!=-1){
            imageView.setImageResource(resId);
        }

        if(!TextUtils.isEmpty(warningText)){
            tvWarningText.setText(warningText);
        }

        if(warningTextColor!=-1){
            // getColor takes a resource id here and throws if warningTextColor does not name a
            // color resource.
            tvWarningText.setTextColor(getResources().getColor(warningTextColor));
        }

        if(!TextUtils.isEmpty(description)){
            tvDescription.setText(description);
        }

        // Only one branch runs. Afterwards the chosen button group is VISIBLE, and any other group
        // that was VISIBLE is GONE.
        switch (mode){
            case Mode.MODE_SINGLE_BTN:
                if(llSingleBtn.getVisibility()!=View.VISIBLE){
                    llSingleBtn.setVisibility(View.VISIBLE);
                }

                if(llHorizontalBtn.getVisibility()==View.VISIBLE){
                    llHorizontalBtn.setVisibility(View.GONE);
                }

                if(llVerticalBtn.getVisibility()==View.VISIBLE){
                    llVerticalBtn.setVisibility(View.GONE);
                }

                // Button text and backgrounds were stored only if mode matched when their setters
                // ran, so here they apply to the group now shown.
                if(!TextUtils.isEmpty(singleBtnText)){
                    tvSingle.setText(singleBtnText);
                }

                if(singleResId!=-1){
                    tvSingle.setBackgroundResource(singleResId);
                }

                // The listener is called before dismiss(), so it sees the dialog still showing.
                // With no listener, the click only dismisses.
                tvSingle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(singleClickListener!=null){
                            singleClickListener.onSingle(CMWarningDialogFragment.this);
                        }
                        dismiss();
                    }
                });
                break;
            case Mode.MODE_VERTICAL_BTN:
                if(llVerticalBtn.getVisibility()!=View.VISIBLE){
                    llVerticalBtn.setVisibility(View.VISIBLE);
                }

                if(llSingleBtn.getVisibility()==View.VISIBLE){
                    llSingleBtn.setVisibility(View.GONE);
                }

                if(llHorizontalBtn.getVisibility()==View.VISIBLE){
                    llHorizontalBtn.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(aboveBtnText)){
                    tvAbove.setText(aboveBtnText);
                }

                if(!TextUtils.isEmpty(belowBtnText)){
                    tvBelow.setText(belowBtnText);
                }

                if(aboveResId!=-1){
                    tvAbove.setBackgroundResource(aboveResId);
                }

                if(belowResId!=-1){
                    tvBelow.setBackgroundResource(belowResId);
                }

                // The top and bottom buttons each call their own callback and then dismiss.
                tvAbove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(verticalClickListener!=null){
                            verticalClickListener.onAbove(CMWarningDialogFragment.this);
                        }
                        dismiss();
                    }
                });

                tvBelow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(verticalClickListener!=null){
                            verticalClickListener.onBelow(CMWarningDialogFragment.this);
                        }
                        dismiss();
                    }
                });
                break;
            case Mode.MODE_HORIZONTAL_BTN:
                if(llHorizontalBtn.getVisibility()!=View.VISIBLE){
                    llHorizontalBtn.setVisibility(View.VISIBLE);
                }

                if(llSingleBtn.getVisibility()==View.VISIBLE){
                    llSingleBtn.setVisibility(View.GONE);
                }

                if(llVerticalBtn.getVisibility()==View.VISIBLE){
                    llVerticalBtn.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(leftBtnText)){
                    tvLeft.setText(leftBtnText);
                }

                if(!TextUtils.isEmpty(rightBtnText)){
                    tvRight.setText(rightBtnText);
                }

                if(leftResId!=-1){
                    tvLeft.setBackgroundResource(leftResId);
                }

                if(rightResId!=-1){
                    tvRight.setBackgroundResource(rightResId);
                }

                // The left and right buttons each call their own callback and then dismiss, in the
                // same order as the other modes.
                tvLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(horizontalClickListener!=null){
                            horizontalClickListener.onLeft(CMWarningDialogFragment.this);
                        }
                        dismiss();
                    }
                });

                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(horizontalClickListener!=null){
                            horizontalClickListener.onRight(CMWarningDialogFragment.this);
                        }
                        dismiss();
                    }
                });
                break;
            // No button is wired for an unknown mode, so no click on a button here dismisses the
            // dialog.
            default:
                break;
        }
        return contentView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips the call when the dialog already exists and is showing or its add is still pending
        // (the add sets the fragment's manager at once), so a second show() on the same instance
        // does not add the fragment twice.
        if (manager != null && getFragmentManager() == null && (getDialog() == null || !getDialog().isShowing())) {
            // An IllegalStateException from the add, such as a commit after the host's state was
            // saved, is caught and dropped, so the dialog is simply not shown.
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void dismiss() {
        // Dismisses only while the dialog exists and is showing. Repeated clicks, or calls after
        // dismissal, do nothing.
        if (getDialog() != null && getDialog().isShowing()) {
            super.dismiss();
        }


    }

    /**
     * Call this before the button setters below, because they check the current mode when storing.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setImageRes(int res) {
        // -1 is ignored rather than stored, so once an image is set it cannot be reset to unset.
        if (res != -1) {
            resId = res;
        }
    }

    public void setWarningText(String text){
        // Null or empty text is ignored, keeping any earlier value.
        if(!TextUtils.isEmpty(text)){
            warningText=text;
        }
    }

    public void setWarningTextColor(int color){
        if(color!=-1){
            warningTextColor=color;
        }
    }

    public void setDescription(String desc){
        if(!TextUtils.isEmpty(desc)){
            description=desc;
        }
    }

    public void setLeftBtnText(String text){
        // Stores the text only when mode is already MODE_HORIZONTAL_BTN. For example, calling this
        // before setMode(MODE_HORIZONTAL_BTN) leaves leftBtnText null, and the layout's own label
        // shows.
        if(!TextUtils.isEmpty(text)&&mode==Mode.MODE_HORIZONTAL_BTN){
            leftBtnText=text;
        }
    }

    public void setRightBtnText(String text){
        if(!TextUtils.isEmpty(text)&&mode==Mode.MODE_HORIZONTAL_BTN){
            rightBtnText=text;
        }
    }

    public void setLeftBtnBackgroundResource(int resId){
        // Follows the same mode rule as the text setters; -1 is ignored.
        if(resId!=-1&&mode==Mode.MODE_HORIZONTAL_BTN){
            leftResId=resId;
        }
    }

    public void setRightBtnBackgroundResource(int resId){
        if(resId!=-1&&mode==Mode.MODE_HORIZONTAL_BTN){
            rightResId=resId;
        }
    }

    public TextView getLeftBtn(){
        // Returns null when another mode is set, or before onCreateView has assigned tvLeft.
        if(mode!=Mode.MODE_HORIZONTAL_BTN){
            return null;
        }
        return tvLeft;
    }

    public TextView getRightBtn(){
        if(mode!=Mode.MODE_HORIZONTAL_BTN){
            return null;
        }
        return tvRight;
    }

    public void setAboveBtnText(String text){
        // Stored only in MODE_VERTICAL_BTN, under the same rule as the horizontal setters.
        if(!TextUtils.isEmpty(text)&&mode==Mode.MODE_VERTICAL_BTN){
            aboveBtnText=text;
        }
    }

    public void setBelowBtnText(String text){
        if(!TextUtils.isEmpty(text)&&mode==Mode.MODE_VERTICAL_BTN){
            belowBtnText=text;
        }
    }

    public void setAboveBtnBackgroundResource(int resId){
        if(resId!=-1&&mode==Mode.MODE_VERTICAL_BTN){
            aboveResId=resId;
        }
    }

    public void setBelowBtnBackgroundResource(int resId){
        if(resId!=-1&&mode==Mode.MODE_VERTICAL_BTN){
            belowResId=resId;
        }
    }

    public TextView getAboveBtn(){
        // Returns null outside MODE_VERTICAL_BTN or before the view is created.
        if(mode!=Mode.MODE_VERTICAL_BTN){
            return null;
        }
        return tvAbove;
    }

    public TextView getBelowBtn(){
        if(mode!=Mode.MODE_VERTICAL_BTN){
            return null;
        }
        return tvBelow;
    }

    public void setSingleBtnText(String text){
        // MODE_SINGLE_BTN is the default mode, so this works without setMode, but not after mode
        // is switched to another value.
        if(!TextUtils.isEmpty(text)&&mode==Mode.MODE_SINGLE_BTN){
            singleBtnText=text;
        }
    }

    public void setSingleBtnBackgroundResource(int resId){
        if(resId!=-1&&mode==Mode.MODE_SINGLE_BTN){
            singleResId=resId;
        }
    }

    public TextView getSingleBtn(){
        // Returns null outside MODE_SINGLE_BTN or before the view is created.
        if(mode!=Mode.MODE_SINGLE_BTN){
            return null;
        }
        return tvSingle;
    }

}
