/*
 * A dialog where the user picks one or more question numbers from a grid and then chooses the
 * camera or the album as the picture source. init builds the view, colours part of a hint and
 * wires the buttons, the grid and the show event to the dialog itself. Each grid tap toggles a
 * number in TKQuestionNumberAdapter, and each show clears those picks and scrolls back to the top.
 * The camera and album buttons pass the adapter's selected list to the SourceCallBack; with
 * nothing selected they show a toast instead, while the help text calls back without needing a
 * selection.
 */
package com.aldevik.tikulibrary.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKQuestionNumberAdapter;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;

import java.util.ArrayList;

/**
 * <p>
 * Title: 添加拍照等Dialog
 * </p>
 */
public class TKAddPictureDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnShowListener {
    private Context mContext;
    private LayoutInflater inflater;
    private View contentView;

    private TextView promptTextView;
    private GridView questionNumberGrid;
    private Button cameraBtn;
    private Button albumBtn;
    private TextView helpTextView;

    private TKQuestionNumberAdapter adapter;

    /**
     * Stays null until setSourceCallBack is called; every callback call checks it, so without one
     * a click can only show the empty-selection toast.
     */
    private SourceCallBack mSourceCallBack = null;

    public TKAddPictureDialog(Context context) {
        // init runs inside the constructor, so the grid, adapter and listeners all exist before
        // the first show.
        super(context, R.style.basic_dialog_style);
        init(context);
    }

    @Override
    public void onClick(View view) {

        // The help check comes before the selection check, so help works even when no number is
        // picked.
        if (view.getId() == R.id.tk_add_picture_dialog_question_help_textview) {
            if (mSourceCallBack != null) {
                mSourceCallBack.onHelpMsgCallBack(this);
            }
        } else {
            // Camera and album share this guard: a null or empty selection shows the hint toast
            // and fires no callback.
            ArrayList<TKQuestionNumberModel> numbers = adapter.getSelectedQuestionNumberList();
            if (numbers == null || numbers.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.tk_plz_select_question_number_hint), Toast.LENGTH_SHORT).show();
            } else {
                if (view.getId() == R.id.tk_add_picture_dialog_question_camera_btn) {
                    if (mSourceCallBack != null && adapter != null) {
                        mSourceCallBack.onCameraSourceCallBack(numbers);
                    }
                } else if (view.getId() == R.id.tk_add_picture_dialog_question_album_btn) {
                    if (mSourceCallBack != null && adapter != null) {
                        mSourceCallBack.onAlbumSourceCallBack(numbers);
                    }
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        Log.e("add question number", "position : " + position);

        if (adapter != null) {
            // Toggles the number at the tapped grid position; reDrawContent then refreshes the
            // grid so the change appears.
            adapter.toggleQuestionNumber(position);
            adapter.reDrawContent();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Clearing on every show makes each opening start with no numbers picked, even if numbers
        // were picked before the last dismiss.
        adapter.cleanSelected();
        adapter.reDrawContent();
        questionNumberGrid.smoothScrollToPosition(0);
    }

    private void init(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because setContentView attaches it to the dialog window.
        contentView = inflater.inflate(R.layout.tk_add_picture_dialog_layout, null);

        promptTextView = (TextView) contentView.findViewById(R.id.tk_add_picture_dialog_prompt_textview);
        questionNumberGrid = (GridView) contentView.findViewById(R.id.tk_add_picture_dialog_question_nunber_gridview);
        cameraBtn = (Button) contentView.findViewById(R.id.tk_add_picture_dialog_question_camera_btn);
        albumBtn = (Button) contentView.findViewById(R.id.tk_add_picture_dialog_question_album_btn);
        helpTextView = (TextView) contentView.findViewById(R.id.tk_add_picture_dialog_question_help_textview);
        helpTextView.setClickable(true);
        setContentView(contentView);

        /** 初始化化结束,释放对象 **/
        inflater = null;

        String hintString = mContext.getResources().getString(R.string.tk_prompt_add_picture_rule_hint);
        // Only the text strictly between the first "(" and the first ")" is coloured; for "ab(cd)"
        // startIndex is 2 and endIndex is 5, so indices 3 to 4, "cd", turn blue. Missing brackets,
        // an empty "()" where endIndex equals startIndex + 1, or ")" before "(" all fall back to
        // plain text.
        int startIndex = hintString.indexOf("(");
        int endIndex = hintString.indexOf(")");

        if (startIndex >= 0 && endIndex >= 0 && endIndex > (startIndex + 1)) {

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(hintString);
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4cb1f9")), startIndex + 1, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptTextView.setText(ssb);

        } else {
            promptTextView.setText(hintString);
        }

        adapter = new TKQuestionNumberAdapter(mContext);
        questionNumberGrid.setAdapter(adapter);

        cameraBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        helpTextView.setOnClickListener(this);
        questionNumberGrid.setOnItemClickListener(this);
        // The dialog listens to its own show event so that onShow can reset the selection.
        setOnShowListener(this);
    }

    /**
     * Shows only when not already showing, so repeated calls are harmless; dismissSelf mirrors
     * this.
     */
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

    /**
     * Clears the view references and releases the adapter.
     */
    public void release() {
        mContext = null;
        inflater = null;
        contentView = null;
        promptTextView = null;
        questionNumberGrid = null;
        cameraBtn = null;
        albumBtn = null;
        helpTextView = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void setSourceCallBack(SourceCallBack callBack) {
        mSourceCallBack = callBack;
    }

    /**
     * The camera and album callbacks receive the adapter's selected list at click time; the help
     * callback receives this dialog so the receiver can act on it.
     */
    public interface SourceCallBack {
        void onCameraSourceCallBack(ArrayList<TKQuestionNumberModel> numbers);

        void onAlbumSourceCallBack(ArrayList<TKQuestionNumberModel> numbers);

        void onHelpMsgCallBack(TKAddPictureDialog dialog);
    }
}
