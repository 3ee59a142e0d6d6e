/*
 * Shows a general prompt dialog with an image, warning, description, keyword and statement text
 * and one of three button panels picked by mode: one button, or a pair of buttons in llVerticalBtn
 * or in llHorizontalBtn. Callers store values through the setters before the dialog is shown;
 * onCreateView inflates the layout and applies only the values that were set, with -1 and empty
 * text meaning unset. setMode has to come before the button setters, which drop values when the
 * current mode does not match, and the mode decides which panel shows and which listener its
 * clicks reach. Every button click calls its listener, if any, and then dismisses the dialog.
 */
package com.melvalix.qyteacher.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvalix.qyteacher.R;

/**
 * 通用提示框：提示说明、一个按钮、两个按钮
 */
public class CMCommentDialogFragment extends DialogFragment {

    /**
     * Image resource for imageView; -1 means unset and keeps the layout's own image. setImageRes
     * ignores -1, so once set it cannot be cleared.
     */
    private int resId = -1;
    private String warningText;
    private String description;
    private SpannableString keyWordText;
    private String statementText;
    private String leftBtnText;
    private String rightBtnText;
    private String aboveBtnText;
    private String belowBtnText;
    private String singleBtnText;
    /**
     * Background resources for the buttons; -1 means keep the background from the layout.
     */
    private int leftResId = -1;
    private int rightResId = -1;
    private int aboveResId = -1;
    private int belowResId = -1;
    private int singleResId = -1;
    /**
     * Read by onCreateView as a color resource id and resolved with getResources().getColor, not
     * used as a color value; -1 means keep the layout's color.
     */
    private int warningTextColor = -1;

    private ImageView imageView;
    private TextView tvWarningText;
    private TextView tvDescription;
    private TextView tvKeyWord;
    private TextView tvStatemment;
    private View llHorizontalBtn;
    private TextView tvLeft;
    private TextView tvRight;
    private View llVerticalBtn;
    private TextView tvAbove;
    private TextView tvBelow;
    private View llSingleBtn;
    private TextView tvSingle;

    /**
     * 横向两个按钮的监听事件
     */
    private OnHorizontalClickListener horizontalClickListener;
    /**
     * 纵向两个按钮的监听事件
     */
    private OnVerticalClickListener verticalClickListener;
    /**
     * 单个按钮的监听事件
     */
    private OnSingleClickListener singleClickListener;

    /**
     * Defaults to the single-button panel; read by onCreateView and by every button setter and
     * getter, so it has to be set first.
     */
    private int mode = Mode.MODE_SINGLE_BTN;

    /**
     * 模式：MODE_SINGLE_BTN-一个按钮；MODE_VERTICAL_BTN、MODE_HORIZONTAL_BTN-两个按钮(纵向、横向)
     */
    public static class Mode {
        /**单个按钮*/
        public static final int MODE_SINGLE_BTN = 0x64;
        /**纵向两个按钮*/
        public static final int MODE_VERTICAL_BTN = 0x65;
        /**横向两个按钮*/
        public static final int MODE_HORIZONTAL_BTN = 0x66;
    }

    /**
     * Left and right clicks of the pair in llHorizontalBtn; each call gets this fragment and
     * happens before it dismisses itself.
     */
    public interface OnHorizontalClickListener {
        void onLeft(CMCommentDialogFragment dialog);
        void onRight(CMCommentDialogFragment dialog);
    }

    public interface OnVerticalClickListener {
        void onAbove(CMCommentDialogFragment dialog);
        void onBelow(CMCommentDialogFragment dialog);
    }

    public interface OnSingleClickListener {
        void onSingle(CMCommentDialogFragment dialog);
    }

    /**
     * Listeners are read when a click happens, not when the view is built, so they may be set or
     * replaced even while the dialog is showing.
     */
    public void setOnHorizontalClickListener(OnHorizontalClickListener listener) {
        this.horizontalClickListener = listener;
    }

    public void setOnVerticalClickListener(OnVerticalClickListener listener) {
        this.verticalClickListener = listener;
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        this.singleClickListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Has to run before the dialog's content is set; DialogFragment sets it only after
        // onCreateView returns, so requesting no title here takes effect.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated with a null parent, so the root's layout_ attributes from the XML are not
        // applied; the returned view becomes the dialog's content.
        View contentView = inflater.inflate(R.layout.layout_comment_dialog_fragment, null);
        imageView = (ImageView) contentView.findViewById(R.id.imageView);
        tvWarningText = (TextView) contentView.findViewById(R.id.tvWarningText);
        tvDescription = (TextView) contentView.findViewById(R.id.tvDescription);
        tvKeyWord = (TextView) contentView.findViewById(R.id.tvKeyWord);
        tvStatemment = (TextView) contentView.findViewById(R.id.tvStatemment);
        llHorizontalBtn = contentView.findViewById(R.id.llHorizontalBtn);
        tvLeft = (TextView) contentView.findViewById(R.id.tvLeft);
        tvRight = (TextView) contentView.findViewById(R.id.tvRight);
        llVerticalBtn = contentView.findViewById(R.id.llVerticalBtn);
        tvAbove = (TextView) contentView.findViewById(R.id.tvAbove);
        tvBelow = (TextView) contentView.findViewById(R.id.tvBelow);
        llSingleBtn = contentView.findViewById(R.id.llSingleBtn);
        tvSingle = (TextView) contentView.findViewById(R.id.tvSingle);

        // Each stored value is applied only when set; an unset one leaves the text, image or color
        // from the layout XML.
        if (resId != -1) {
            imageView.setImageResource(resId);
        }

        if (!TextUtils.isEmpty(warningText))
            tvWarningText.setText(warningText);

        // A SpannableString keeps its spans when set on the TextView, so styled keyword text shows
        // with its styling.
        if (!TextUtils.isEmpty(keyWordText))
            tvKeyWord.setText(keyWordText);

        if (!TextUtils.isEmpty(statementText))
            tvStatemment.setText(statementText);

        if (warningTextColor != -1) {
            tvWarningText.setTextColor(getResources().getColor(warningTextColor));
        }

        if (!TextUtils.isEmpty(description))
            tvDescription.setText(description);

        // Shows the panel for the mode and hides the other two, then fills and wires only that
        // panel's buttons. A mode value other than the three constants matches no case: panels
        // keep their XML visibility and no button gets a click listener.
        switch (mode) {
            case Mode.MODE_SINGLE_BTN:
                {
                    if (llSingleBtn.getVisibility() != View.VISIBLE) {
                        llSingleBtn.setVisibility(View.VISIBLE);
                    }
                    // Only a VISIBLE panel is switched to GONE; a panel that is INVISIBLE in the
                    // layout stays INVISIBLE.
                    if (llHorizontalBtn.getVisibility() == View.VISIBLE) {
                        llHorizontalBtn.setVisibility(View.GONE);
                    }
                    if (llVerticalBtn.getVisibility() == View.VISIBLE) {
                        llVerticalBtn.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(singleBtnText))
                        tvSingle.setText(singleBtnText);

                    if (singleResId != -1)
                        tvSingle.setBackgroundResource(singleResId);

                    // Calls the listener before dismiss(), so the listener runs while the dialog
                    // is still showing; with no listener a click only closes the dialog.
                    tvSingle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (singleClickListener != null) {
                                singleClickListener.onSingle(CMCommentDialogFragment.this);
                            }
                            dismiss();
                        }
                    });
                }
                break;
            case Mode.MODE_VERTICAL_BTN:
                {
                    if (llVerticalBtn.getVisibility() != View.VISIBLE) {
                        llVerticalBtn.setVisibility(View.VISIBLE);
                    }
                    if (llSingleBtn.getVisibility() == View.VISIBLE) {
                        llSingleBtn.setVisibility(View.GONE);
                    }
                    if (llHorizontalBtn.getVisibility() == View.VISIBLE) {
                        llHorizontalBtn.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(aboveBtnText))
                        tvAbove.setText(aboveBtnText);

                    if (!TextUtils.isEmpty(belowBtnText))
                        tvBelow.setText(belowBtnText);

                    if (aboveResId != -1)
                        tvAbove.setBackgroundResource(aboveResId);

                    if (belowResId != -1)
                        tvBelow.setBackgroundResource(belowResId);

                    tvAbove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (verticalClickListener != null) {
                                verticalClickListener.onAbove(CMCommentDialogFragment.this);
                            }
                            dismiss();
                        }
                    });

                    tvBelow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (verticalClickListener != null) {
                                verticalClickListener.onBelow(CMCommentDialogFragment.this);
                            }
                            dismiss();
                        }
                    });
                }
                break;
            case Mode.MODE_HORIZONTAL_BTN:
                {
                    if (llHorizontalBtn.getVisibility() != View.VISIBLE) {
                        llHorizontalBtn.setVisibility(View.VISIBLE);
                    }
                    if (llSingleBtn.getVisibility() == View.VISIBLE) {
                        llSingleBtn.setVisibility(View.GONE);
                    }
                    if (llVerticalBtn.getVisibility() == View.VISIBLE) {
                        llVerticalBtn.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(leftBtnText))
                        tvLeft.setText(leftBtnText);

                    if (!TextUtils.isEmpty(rightBtnText))
                        tvRight.setText(rightBtnText);

                    if (leftResId != -1)
                        tvLeft.setBackgroundResource(leftResId);

                    if (rightResId != -1)
                        tvRight.setBackgroundResource(rightResId);

                    tvLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (horizontalClickListener != null) {
                                horizontalClickListener.onLeft(CMCommentDialogFragment.this);
                            }
                            dismiss();
                        }
                    });

                    tvRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (horizontalClickListener != null) {
                                horizontalClickListener.onRight(CMCommentDialogFragment.this);
                            }
                            dismiss();
                        }
                    });
                }
                break;
        }
        // Views are held in fields from here on; the button getters return null until this has
        // run.
        return contentView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skip when the dialog is already showing or its add is still pending (the add sets the
        // fragment's manager at once), so repeated calls do not add the fragment twice.
        if (manager != null && getFragmentManager() == null && (getDialog() == null || !getDialog().isShowing())) {
            // An IllegalStateException from the add, such as one raised after the activity has
            // saved its state, is swallowed, and the dialog just does not appear.
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Does nothing when there is no dialog or it is not showing, so a second click or a dismiss
     * before show does not reach DialogFragment.dismiss().
     */
    @Override
    public void dismiss() {
        if (getDialog() != null && getDialog().isShowing()) {
            super.dismiss();
        }
    }

    /**
     * 设置提示框弹出模式
     * @param mode 模式
     */
    public void setMode(int mode) {
        // Only stores the value, which changes the screen only if set before onCreateView runs.
        // Button values stored under an earlier mode stay in their fields but are read only by
        // that mode's branch.
        this.mode = mode;
    }

    /**
     * 设置状态图片
     * @param resId 图片资源
     */
    public void setImageRes(int resId) {
        // Ignores -1, the unset marker, so a stored image cannot be cleared.
        if (resId != -1)
            this.resId = resId;
    }

    /**
     * 设置警告说明
     * @param warningText 警告说明
     */
    public void setWarningText(String warningText) {
        // Null or empty text is ignored and keeps any earlier value; the field is read only by
        // onCreateView, so a later call does not update a dialog already built.
        if (!TextUtils.isEmpty(warningText))
            this.warningText = warningText;
    }

    /**
     * 设置警告说明文字颜色
     * @param color 警告说明文字颜色
     */
    public void setWarningTextColor(int color) {
        // Expects a color resource id, which onCreateView resolves; -1 is ignored.
        if (color != -1)
            this.warningTextColor = color;
    }

    /**
     * 设置描述说明
     * @param description 描述说明
     */
    public void setDescription(String description) {
        if (!TextUtils.isEmpty(description))
            this.description = description;
    }

    /**
     * 设置关键词
     * @param keyWord 关键词
     */
    public void setKeyWord(SpannableString keyWord) {
        // TextUtils.isEmpty accepts any CharSequence, so an empty SpannableString is ignored too.
        if (!TextUtils.isEmpty(keyWord))
            this.keyWordText = keyWord;
    }

    /**
     * 设置声明备注信息
     * @param statement 声明备注信息
     */
    public void setStatement(String statement) {
        if (!TextUtils.isEmpty(statement))
            this.statementText = statement;
    }

    /**
     * 设置左按钮文本
     * @param text 左按钮文本
     */
    public void setLeftBtnText(String text) {
        // Stored only when the mode is already MODE_HORIZONTAL_BTN; under the default
        // MODE_SINGLE_BTN, for example, the text is dropped, so call setMode first.
        if (!TextUtils.isEmpty(text) && mode == Mode.MODE_HORIZONTAL_BTN)
            this.leftBtnText = text;
    }

    /**
     * 设置右按钮文本
     * @param text 右按钮文本
     */
    public void setRightBtnText(String text) {
        if (!TextUtils.isEmpty(text) && mode == Mode.MODE_HORIZONTAL_BTN)
            this.rightBtnText = text;
    }

    /**
     * 设置左按钮背景drawable
     * @param resId 背景drawable
     */
    public void setLeftBtnBackgroundResource(int resId) {
        // Dropped unless the mode is MODE_HORIZONTAL_BTN; -1 is ignored as well.
        if (resId != -1 && mode == Mode.MODE_HORIZONTAL_BTN)
            this.leftResId = resId;
    }

    /**
     * 设置右按钮背景drawable
     * @param resId 背景drawable
     */
    public void setRightBtnBackgroundResource(int resId) {
        if (resId != -1 && mode == Mode.MODE_HORIZONTAL_BTN)
            this.rightResId = resId;
    }

    /**
     * 获取左侧按钮
     * @return 左侧按钮
     */
    public TextView getLeftBtn() {
        // Null when the mode is not MODE_HORIZONTAL_BTN, and also null before onCreateView has set
        // tvLeft.
        return mode == Mode.MODE_HORIZONTAL_BTN ? tvLeft : null;
    }

    /**
     * 获取右侧按钮
     * @return 右侧按钮
     */
    public TextView getRightBtn() {
        return mode == Mode.MODE_HORIZONTAL_BTN ? tvRight : null;
    }

    /**
     * 设置上方按钮文本
     * @param text 上方按钮文本
     */
    public void setAboveBtnText(String text) {
        // Same gate as the horizontal setters, here on MODE_VERTICAL_BTN; values given before
        // setMode(MODE_VERTICAL_BTN) are lost.
        if (!TextUtils.isEmpty(text) && mode == Mode.MODE_VERTICAL_BTN)
            this.aboveBtnText = text;
    }

    /**
     * 设置下方按钮文本
     * @param text 下方按钮文本
     */
    public void setBelowBtnText(String text) {
        if (!TextUtils.isEmpty(text) && mode == Mode.MODE_VERTICAL_BTN)
            this.belowBtnText = text;
    }

    /**
     * 设置上方按钮背景drawable
     * @param resId 背景drawable
     */
    public void setAboveBtnBackgroundResource(int resId) {
        if (resId != -1 && mode == Mode.MODE_VERTICAL_BTN)
            this.aboveResId = resId;
    }

    /**
     * 设置下方按钮背景drawable
     * @param resId 背景drawable
     */
    public void setBelowBtnBackgroundResource(int resId) {
        if (resId != -1 && mode == Mode.MODE_VERTICAL_BTN)
            this.belowResId = resId;
    }

    /**
     * 获取上面按钮
     * @return 上面按钮
     */
    public TextView getAboveBtn() {
        // Null unless the mode is MODE_VERTICAL_BTN and the view has been built.
        return mode == Mode.MODE_VERTICAL_BTN ? tvAbove : null;
    }

    /**
     * 获取下面按钮
     * @return 下面按钮
     */
    public TextView getBelowBtn() {
        return mode == Mode.MODE_VERTICAL_BTN ? tvBelow : null;
    }

    /**
     * 设置按钮文本
     * @param text 按钮文本
     */
    public void setSingleBtnText(String text) {
        // Works without a setMode call, since mode starts as MODE_SINGLE_BTN.
        if (!TextUtils.isEmpty(text) && mode == Mode.MODE_SINGLE_BTN)
            this.singleBtnText = text;
    }

    /**
     * 设置按钮背景drawable
     * @param resId 背景drawable
     */
    public void setSingleBtnBackgroundResource(int resId) {
        if (resId != -1 && mode == Mode.MODE_SINGLE_BTN)
            this.singleResId = resId;
    }

    /**
     * 获取按钮
     * @return 按钮
     */
    public TextView getSingleBtn() {
        // Null under either two-button mode or before onCreateView.
        return mode == Mode.MODE_SINGLE_BTN ? tvSingle : null;
    }
}
