/*
 * Popup list of units with one selected row. Each unit becomes a TextView in a LinearLayout
 * container, tagged with its index. curIndex is kept in step with the views' selected state by the
 * click handler and setItemSelected. Clicking an unselected row moves the selection and notifies
 * the listener, and any click closes the popup.
 */
package com.melvalix.qyteacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvalix.qyteacher.R;
import com.melvalix.qyteacher.model.UnitsAndQuestions;
import com.aldevik.common.commutil.DisplayUtil;

import java.util.List;

/**
 * 单元试题
 */
public class UnitPopupWindow extends PopupWindow{

    private Context context;
    private View view;
    private List<UnitsAndQuestions.Unit>data;
    private View.OnClickListener listener;
    /**
     * Index of the selected row; it starts at 0, so the first row is selected when the popup is
     * built.
     */
    private int curIndex;
    public UnitPopupWindow(Context context, List<UnitsAndQuestions.Unit> data) {
        super(context);
        this.context = context;
        this.data = data;
        // Must be set before init(), because initView compares each row index against it.
        this.curIndex = 0;
        init();
    }

    public void init(){
        View parent = LayoutInflater.from(context).inflate(R.layout.select_unit_popup_window,null);
        // Rows are added to this container in order, and later code casts it to LinearLayout and
        // looks up children by index, so child i is unit i.
        view = parent.findViewById(R.id.ll_item_container);
        setContentView(parent);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true); //可以获得焦点，响应点击事件等事件
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        initView();
    }

    private void initView(){
        int item = 0;
        // The loop variable shadows the data field; inside the loop, data is the current unit.
        for (UnitsAndQuestions.Unit data : data) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 5), DisplayUtil.dip2px(context, 25), DisplayUtil.dip2px(context, 5));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12f); //单位 默认是sp
            textView.setTextColor(Color.parseColor("#666666"));
            textView.setBackgroundResource(R.drawable.selector_unit_pop_tv_bg);
            textView.setText(data.getUnitName());
            if (item == curIndex){
                textView.setSelected(true);
            }
            // The row index is boxed into the tag and unboxed in the click handler to update
            // curIndex.
            textView.setTag(item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the already selected row changes nothing and skips the listener,
                    // but still dismisses the popup.
                    if (!v.isSelected()) {
                        ((LinearLayout) view).getChildAt(curIndex).setSelected(false);
                        curIndex = (int) v.getTag();
                        v.setSelected(true);
                        // The listener receives the clicked TextView, whose tag holds the new
                        // index.
                        if (listener != null)
                            listener.onClick(v);
                    }
                    dismiss();
                }
            });
            ((LinearLayout)view).addView(textView);
            item++;
        }
    }

    /***
     * 设置选中item
     * @param postion
     */
    public void setItemSelected(int postion){
        // Out-of-range or unchanged positions are ignored; for example, with 3 units, 3 or -1 does
        // nothing. The listener is not called here.
        if (postion >= 0 && postion < data.size() && postion != curIndex){
            ((LinearLayout) view).getChildAt(curIndex).setSelected(false);
            curIndex = postion;
            ((LinearLayout) view).getChildAt(curIndex).setSelected(true);
        }
    }

    /**
     * 获取选中item
     * @return
     */
    public int getItemSelected(){
        return curIndex;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void setBackgroundAlpha(Activity activity,float bgAlpha)
    {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the whole activity window, expected to be from 0.0 to 1.0, and also
        // adds FLAG_DIM_BEHIND.
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }
}
