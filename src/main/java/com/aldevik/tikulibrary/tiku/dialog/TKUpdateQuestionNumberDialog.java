/*
 * A dialog for changing which question numbers belong to one picture. setPictureModel preselects
 * the picture's numbers in the grid and setPosition records which picture is edited; the user then
 * toggles numbers. On confirm, the old numbers are compared with the new selection by question id,
 * the removed ones are collected as cancels, and the callback receives the position, a new
 * TKPictureModel with the same uuid and path but the new numbers, and the cancels. Unlike the add
 * dialog, onShow keeps the selection, so setPictureModel should be called before showSelf.
 */
package com.aldevik.tikulibrary.tiku.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.tiku.adapter.TKQuestionNumberAdapter;
import com.aldevik.tikulibrary.tiku.entity.TKPictureModel;
import com.aldevik.tikulibrary.tiku.entity.TKQuestionNumberModel;

import java.util.ArrayList;

public class TKUpdateQuestionNumberDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnShowListener {
    private Context mContext;
    private LayoutInflater inflater;
    private View contentView;

    private TextView promptTextView;
    private GridView questionNumberGrid;
    private Button ensureBtn;
    private Button cancelBtn;

    private TKQuestionNumberAdapter adapter;
    private TKPictureModel pictureModel;
    /**
     * Index of the edited picture; it goes back unchanged in the callback so the caller knows
     * which item to replace.
     */
    private int position; //当前张照片的位置值
    private QNUpdateCallBack mQNUpdateCallBack = null;

    public TKUpdateQuestionNumberDialog(Context context) {
        super(context, R.style.basic_dialog_style);
        init(context);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tk_choise_question_dialog_question_nunber_ensure_btn) {
            ArrayList<TKQuestionNumberModel> numbers = adapter.getSelectedQuestionNumberList();
            // An empty selection shows a toast and keeps the dialog open, so confirming can never
            // leave a picture with no numbers.
            if (numbers == null || numbers.size() == 0) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.tk_plz_select_question_number_hint), Toast.LENGTH_SHORT).show();
            } else {
                // Only removals are collected: old ids [q1, q2, q3] with a new selection of [q2,
                // q4] give cancels [q1, q3], and q4 is not listed. Old entries with a null id are
                // skipped, and matching uses equals on the id, not object identity.
                ArrayList<TKQuestionNumberModel> cancels = new ArrayList<>();
                if (pictureModel != null && pictureModel.getQuestionNumbers() != null) {
                    for (TKQuestionNumberModel sourceQNModel : pictureModel.getQuestionNumbers()) {
                        if (sourceQNModel != null && sourceQNModel.getQuestionId() != null) {
                            boolean isExist = false;
                            for (TKQuestionNumberModel newQNModel : numbers) {
                                if (newQNModel != null && newQNModel.getQuestionId() != null && sourceQNModel.getQuestionId().equals(newQNModel.getQuestionId())) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                // Builds a copy with the same id, num, index and sum rather than
                                // reusing the old entry object.
                                cancels.add(new TKQuestionNumberModel(sourceQNModel.getQuestionId(), sourceQNModel.getNum(), sourceQNModel.getIndex(), sourceQNModel.getSum()));
                            }
                        }
                    }
                }

                if (mQNUpdateCallBack != null && adapter != null && pictureModel != null) {
                    // A new TKPictureModel carries the same uuid and path with the new selection,
                    // instead of changing pictureModel in place.
                    mQNUpdateCallBack.onUpdatQuestionNumbers(position, new TKPictureModel(pictureModel.getUuid(), pictureModel.getPath(), numbers), cancels);
                }

                // Dismisses after a non-empty confirm whether or not a callback was set.
                dismissSelf();
            }
        } else if (view.getId() == R.id.tk_choise_question_dialog_question_nunber_cancel_btn) {
            dismissSelf();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        if (adapter != null) {
            adapter.toggleQuestionNumber(position);
            adapter.reDrawContent();
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Only scrolls to the top; the selection from setPictureModel is left as it is.
        questionNumberGrid.smoothScrollToPosition(0);
    }

    private void init(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tk_choise_question_number_dialog_layout, null);

        promptTextView = (TextView) contentView.findViewById(R.id.tk_choise_question_dialog_prompt_textview);
        questionNumberGrid = (GridView) contentView.findViewById(R.id.tk_choise_question_dialog_question_nunber_gridview);
        ensureBtn = (Button) contentView.findViewById(R.id.tk_choise_question_dialog_question_nunber_ensure_btn);
        cancelBtn = (Button) contentView.findViewById(R.id.tk_choise_question_dialog_question_nunber_cancel_btn);
        setContentView(contentView);

        /** 初始化化结束,释放对象 **/
        inflater = null;

        // Same hint and bracket colouring as the add dialog: the text strictly between the first
        // "(" and ")" is coloured, and missing brackets or "()" fall back to plain text.
        String hintString = mContext.getResources().getString(R.string.tk_prompt_add_picture_rule_hint);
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

        ensureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        questionNumberGrid.setOnItemClickListener(this);
        setOnShowListener(this);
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

    public void release() {
        mContext = null;
        inflater = null;
        contentView = null;
        questionNumberGrid = null;
        ensureBtn = null;
        cancelBtn = null;

        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    /**
     * A null model leaves the adapter's previous selection in place; otherwise the picture's
     * numbers become the grid's selection.
     */
    public void setPictureModel(TKPictureModel model) {
        pictureModel = model;
        if(pictureModel != null && adapter != null){
            adapter.setSelectedQusetionNumberList(pictureModel.getQuestionNumbers());
        }
    }

    public TKPictureModel getPictureModel(TKPictureModel model) {
        return pictureModel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setQNUpdateCallBack(QNUpdateCallBack callBack) {
        mQNUpdateCallBack = callBack;
    }

    /**
     * Fired once per confirmed change, with the picture's position, its updated model and the
     * numbers removed from it.
     */
    public interface QNUpdateCallBack {
        void onUpdatQuestionNumbers(int position, TKPictureModel pictureModel, ArrayList<TKQuestionNumberModel> cancels);
    }

}
