/*
 * Hosts a UbbCommonView as its first child and overlays one UbbCommonEditText on each edit
 * rectangle that view reports. A content, colour, size or input-handling change raises
 * isUpdateEditLayout. The view's next onEditRangeCallBack then rebuilds the children, and onLayout
 * puts child i at editRanges[i-1]. Field text is kept in editRecoverys by uuid: setContentRecovery
 * fills it before setContent, new fields are restored from it, and SelfTextWatcher writes edits
 * back and reports them to umel. Compose and image-click events are passed on to the listeners set
 * on the container.
 */
package com.aldevik.tikulibrary.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.aldevik.tikulibrary.R;
import com.aldevik.tikulibrary.common.edit.UbbCommonEditText;
import com.aldevik.tikulibrary.common.model.UbbCommonEditRangeModel;
import com.aldevik.tikulibrary.common.model.UbbEditContentRecoveryModel;
import com.aldevik.tikulibrary.common.mould.UbbCommonComposeListener;
import com.aldevik.tikulibrary.common.mould.UbbCommonImageClickListener;
import com.aldevik.tikulibrary.common.mould.UbbEditRangeCallBack;
import com.aldevik.tikulibrary.common.mould.UbbMainEditListener;
import com.aldevik.tikulibrary.common.mould.UbbUnDrawCallBack;
import com.aldevik.tikulibrary.example.UbbTool.Entity.UbbImageBoundEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 封装并添加回调的UbbCommonView（ViewGroup方式）
 * （属性设置尽量不要setContent后操作）
 */
public class UbbCommonContainer extends ViewGroup implements UbbCommonComposeListener , UbbEditRangeCallBack , UbbCommonImageClickListener{

    /**
     * Kept as child 0: init and onEditRangeCallBack add it before any edit field, so fields start
     * at index 1.
     */
    private UbbCommonView commonView;

    /**
     * Rectangles of the edit fields in child order: entry k positions child k+1. Refilled on each
     * accepted edit-range callback.
     */
    private ArrayList<Rect> editRanges;
    /**
     * Saved field text by uuid. It stays null until setContentRecovery runs, and while it is null
     * the text watcher records nothing.
     */
    private HashMap<String,String> editRecoverys;
    /**
     * erLock guards editRanges and eryLock guards editRecoverys across building, layout and
     * release.
     */
    private Object erLock = new Object();
    private Object eryLock = new Object();
    private UbbCommonComposeListener mCommonComposeListener = null;
    private UbbCommonImageClickListener cicl = null;

    /**
     * Receives each field's starting text when fields are built, and every later change, as (uuid,
     * text).
     */
    private UbbMainEditListener umel = null;

    /**
     * 刷新标志
     */
    private boolean isUpdateEditLayout = false;

    /**
     * Every constructor ends in init, which creates and adds the content view; without attrs the
     * defaults there apply.
     */
    public UbbCommonContainer(Context context) {
        super(context);
        init(null);
    }

    public UbbCommonContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public UbbCommonContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Sizes the container from the content view. An explicit layout-param size wins, MATCH_PARENT
     * takes the parent's spec size, and otherwise the measured size is used; the spec mode then
     * picks between that size and the limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cw = 0;
        int ch = 0;
        int mcwm = MeasureSpec.getMode(widthMeasureSpec);
        int mcw = MeasureSpec.getSize(widthMeasureSpec);
        int mchm = MeasureSpec.getMode(heightMeasureSpec);
        int mch = MeasureSpec.getSize(heightMeasureSpec);
        int rw = 0;
        int rh = 0;
        int childCount = getChildCount();
        if(childCount > 0){
            View cv = getChildAt(0);
            int cvpw = cv.getLayoutParams().width;
            int cvph = cv.getLayoutParams().height;
            // Measured UNSPECIFIED so the content view reports its full natural size, for example
            // its whole text height, not one cut to the parent.
            cv.measure(MeasureSpec.makeMeasureSpec(mcw, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(mch, MeasureSpec.UNSPECIFIED));
            //暂不考虑cv的测量模式
            int mcvw = cv.getMeasuredWidth();
            int mcvh = cv.getMeasuredHeight();
            int cvw = 0;
            // A negative width is a layout constant. With init's params (MATCH_PARENT width), cvw
            // equals the parent's spec width, e.g. 1080.
            if(cvpw < 0){
                if(cvpw == LayoutParams.MATCH_PARENT ||
                        cvpw == LayoutParams.FILL_PARENT){
                    cvw = mcw;
                }else{
                    cvw = mcvw;
                }
            }else{
                cvw = cvpw;
            }

            int cvh = 0;
            if(cvph < 0){
                if(cvph == LayoutParams.MATCH_PARENT ||
                        cvph == LayoutParams.FILL_PARENT){
                    cvh = mch;
                }else{
                    cvh = mcvh;
                }
            }else{
                cvh = cvph;
            }
            rw = cvw;
            rh = cvh;
        }
        if(childCount > 1){
            //优先考虑cv的平铺性,暂不较验其它子View的合法性
            for(int childIndex = 1 ; childIndex < getChildCount() ; childIndex ++
                    ) {
                View cvItem = getChildAt(childIndex);
                // Fields get the parent width spec and unlimited height; their actual bounds come
                // from editRanges in onLayout, not from this measurement.
                cvItem.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mch,MeasureSpec.UNSPECIFIED));
            }
        }

        switch (mcwm){
            case MeasureSpec.AT_MOST:
                // Under AT_MOST, the smaller of the child size and the limit is taken, so this
                // container never exceeds the limit.
                cw = Math.min(rw,mcw);
                break;
            case MeasureSpec.UNSPECIFIED:
                cw = rw;
                break;
            case MeasureSpec.EXACTLY:
                cw = mcw;
                break;
        }
        // Example: content 2000 px tall under AT_MOST 1500 gives 1500; a scrolling parent that
        // passes UNSPECIFIED gets 2000.
        switch (mchm){
            case MeasureSpec.AT_MOST:
                ch = Math.min(rh, mch);
                break;
            case MeasureSpec.UNSPECIFIED:
                ch = rh;
                break;
            case MeasureSpec.EXACTLY:
                ch = mch;
                break;
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(cw, mcwm),
                MeasureSpec.makeMeasureSpec(ch, mchm));
    }

    /**
     * Places the content view at the top-left corner with the same size rules as onMeasure, using
     * this container's own width and height in place of the spec sizes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        if(childCount > 0) {//cv
            View cv = getChildAt(0);
            int cw = right - left;
            int ch = bottom - top;
            int cvpw = cv.getLayoutParams().width;
            int cvph = cv.getLayoutParams().height;
            int mcvw = cv.getMeasuredWidth();
            int mcvh = cv.getMeasuredHeight();
            int cvw = 0;
            if (cvpw < 0) {
                if (cvpw == LayoutParams.MATCH_PARENT ||
                        cvpw == LayoutParams.FILL_PARENT) {
                    cvw = cw;
                } else {
                    cvw = mcvw;
                }
            } else {
                cvw = cvpw;
            }

            int cvh = 0;
            if (cvph < 0) {
                if (cvph == LayoutParams.MATCH_PARENT ||
                        cvph == LayoutParams.FILL_PARENT) {
                    cvh = ch;
                } else {
                    cvh = mcvh;
                }
            } else {
                cvh = cvph;
            }
            cv.layout(0,0,cvw,cvh);
        }
        if(childCount > 1){//edittext
            //优先考虑cv的平铺性,暂不较验其它子View的合法性
            for(int childIndex = 1 ; childIndex < getChildCount() ; childIndex ++
                    ) {
                View itemView = getChildAt(childIndex);
                // Children that are not fields are skipped but still use up a position, so rIndex
                // stays childIndex - 1, matching the order in which onEditRangeCallBack added
                // rectangles and fields.
                if(itemView != null && !(itemView instanceof UbbCommonEditText)){
                    continue;
                }
                int rIndex = childIndex - 1;
                // An index past the list or a null entry leaves the child where it was.
                synchronized (erLock) {
                    if (rIndex >= 0 && editRanges != null &&
                            rIndex < editRanges.size()) {
                        Rect range = editRanges.get(rIndex);
                        if(range != null) {
                            itemView.layout(range.left,range.top,range.right,range.bottom);
                        }
                    }
                }

            }
        }
    }

    /**
     * Each compose event from the content view is passed to mCommonComposeListener and dropped
     * when none is set.
     */
    @Override
    public void OnComposeStart() {
        if (mCommonComposeListener != null) {
            mCommonComposeListener.OnComposeStart();
        }
    }

    @Override
    public void OnComposeFinish() {
        if (mCommonComposeListener != null) {
            mCommonComposeListener.OnComposeFinish();
        }
    }

    @Override
    public void OnComposeCancel() {
        if (mCommonComposeListener != null) {
            mCommonComposeListener.OnComposeCancel();
        }
    }

    @Override
    public void OnComposeDrawFinish() {
        if (mCommonComposeListener != null) {
            mCommonComposeListener.OnComposeDrawFinish();
        }
    }

    @Override
    public void onClick(UbbImageBoundEntity imageMsg) {
        if(cicl != null){
            cicl.onClick(imageMsg);
        }
    }

    /**
     * Called by the content view with the current edit rectangles. It acts only while
     * isUpdateEditLayout is raised, so repeated callbacks for unchanged content keep the existing
     * fields and their typed text.
     */
    @Override
    public void onEditRangeCallBack(ArrayList<UbbCommonEditRangeModel> ranges) {
        if(!isUpdateEditLayout){
            return;
        }
        synchronized (erLock) {
            if (editRanges == null) {
                editRanges = new ArrayList<Rect>();
            } else {
                editRanges.clear();
            }
        }

        // All children are removed, including old fields, and the content view is re-added alone
        // so it stays child 0.
        removeAllViews();
        ViewGroup.LayoutParams commonParams = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(commonView, commonParams);


        // On null or empty ranges the method returns here with the flag still raised, so the next
        // callback rebuilds again.
        if(ranges == null || ranges.size() == 0){
            return ;
        }

        int editIndex = 0;
        for(UbbCommonEditRangeModel range : ranges){
            // Null entries and inverted rectangles (left > right or top > bottom) get no rectangle
            // and no field, which keeps editRanges and the field children in step.
            if(range == null || range.getLeft() > range.getRight() ||
                    range.getTop() > range.getBottom()){
                continue;
            }
            // Incremented before use, so the first accepted range gets index 1 even if earlier
            // entries were dropped.
            editIndex ++;
            synchronized (erLock) {
                editRanges.add(new Rect(range.getLeft(), range.getTop(),
                        range.getRight(), range.getBottom()));
            }
            UbbCommonEditText itemView = new UbbCommonEditText(getContext());
            if(commonView != null){
                // The field follows the content font size, converted from px by px2sp; 8 px is
                // used when no content view exists.
                itemView.setTextSize(px2sp(getContext(),commonView.getFontSize()));
            }else{
                itemView.setTextSize(px2sp(getContext(),8));
            }
            // Each field accepts at most 50 characters.
            itemView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            itemView.setIndexValue(editIndex);
            String uuid = range.getUuid();
            itemView.setUuid(uuid);
            itemView.setType(range.getType());
            // Restores text saved under this uuid, with null turned into empty, and gives umel the
            // starting value. Fields without saved text report an empty string, so the listener
            // hears about every field.
            synchronized (eryLock){
                if(uuid != null && editRecoverys != null && editRecoverys.containsKey(uuid)){
                    String content = editRecoverys.get(uuid);
                    if(content == null){
                        content = "";
                    }
                    itemView.setText(content);
                    if(umel != null){
                        umel.onEdit(uuid, content);
                    }
                }else{
                    if(umel != null){
                        umel.onEdit(uuid, "");
                    }
                }
            }
            // The watcher is attached after setText, so restoring the text does not trigger it.
            itemView.addTextChangedListener(new SelfTextWatcher(uuid));
            // Params carry the rectangle's size, e.g. (10,20)-(210,80) gives 200 x 60; onLayout
            // places the field with the rectangle itself.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    range.getRight() - range.getLeft(), range.getBottom() - range.getTop());
            addView(itemView,params);
        }
        // Lowered only after a non-empty rebuild, so later callbacks leave these fields alone
        // until a setter raises it again.
        isUpdateEditLayout = false;
    }

    //记录编辑框内容并通知主界面
    private class SelfTextWatcher implements TextWatcher{
        /**
         * Uuid of the field this watcher reports for; a null or empty id makes the watcher do
         * nothing.
         */
        private String id;
        public SelfTextWatcher(String id){
            this.id = id;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the field's full current text, not just the change, so a rebuild for the same
            // uuid restores it, and then reports it to umel.
            if(id == null || TextUtils.isEmpty(id)){
                return;
            }
            if(editable == null || editable.toString() == null){
                return;
            }

            if(editRecoverys != null){
                editRecoverys.put(id,editable.toString());
            }
            if(umel != null){
                umel.onEdit(id, editable.toString());
            }
        }
    }

    /**
     * Reads text colour, text size and loading-view height from the UbbCommonView styleable. The
     * defaults are black, 15 dp and 100 dp, each converted to px. A new content view is configured
     * with these values, and the container registers itself for edit ranges and image clicks so it
     * can build fields and pass clicks on.
     */
    private void init(AttributeSet attrs){
        //默认值
        int basicColor = Color.BLACK;
        float basicSize = UbbCommonView.dip2px(getContext(),15);
        int hiniHeight = UbbCommonView.dip2px(getContext(),100);
        if(attrs != null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.UbbCommonView);
            basicColor = typedArray.
                    getColor(R.styleable.UbbCommonView_textColor, basicColor);
            basicSize = typedArray
                    .getDimension(R.styleable.UbbCommonView_textSize, basicSize);
            hiniHeight = (int) typedArray
                    .getDimension(R.styleable.UbbCommonView_loadingViewHeight, hiniHeight);
            typedArray.recycle();
        }
        removeAllViews();
        if(commonView == null) {
            commonView = new UbbCommonView(getContext());
            commonView.setFontColor(basicColor,false);
            commonView.setFontSize(basicSize,false);
            commonView.setHintHeight(hiniHeight,false);

        }
        commonView.setEditRangeCallBack(this);
        commonView.setImageClickListener(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(commonView, params);
    }

    /**
     * 手动清理内部缓存资源
     */
    public void release(){
        // Drops saved rectangles and texts and the compose and image listeners, then releases the
        // content view. Afterwards the setters that check commonView do nothing, getFontSize
        // returns -1 and getFontColor returns black.
        synchronized (erLock) {
            if(editRanges != null) {
                editRanges.clear();
                editRanges = null;
            }
        }

        synchronized (eryLock) {
            if (editRecoverys != null) {
                editRecoverys.clear();
                editRecoverys = null;
            }
        }

        mCommonComposeListener = null;
        cicl = null;
        if(commonView != null){
            commonView.release();
        }
        commonView = null;

        removeAllViews();
    }

    /**
     * 获取输入框内容（注意：在此方法前必须刷新界面，否则可能影响显示的控件）
     */
    public ArrayList<UbbEditContentRecoveryModel> getEditContents(){
        // Collects uuid and current text from each field child in child order; the list is empty
        // when only the content view is present. It reads the children directly, so it reflects
        // the fields from the latest rebuild.
        ArrayList<UbbEditContentRecoveryModel> ecrs = new ArrayList<UbbEditContentRecoveryModel>();
        if(getChildCount() > 1){
            for(int childIndex = 1 ; childIndex < getChildCount() ; childIndex ++
                    ) {
                View itemView = getChildAt(childIndex);
                if(itemView != null && !(itemView instanceof UbbCommonEditText)){
                    continue;
                }

                UbbEditContentRecoveryModel rItem =
                new UbbEditContentRecoveryModel(((UbbCommonEditText) itemView).
                        getUuid(),((UbbCommonEditText)itemView).getText().toString());
                ecrs.add(rItem);
            }
        }
        return ecrs;
    }

    /**
     * setContent之前设置编辑区域的值
     */
    public void setContentRecovery(ArrayList<UbbEditContentRecoveryModel> ecrs){
        // Replaces the saved texts wholesale. A null or empty list still leaves an empty map,
        // which lets the text watcher start recording.
        synchronized (eryLock) {
            if (editRecoverys == null) {
                editRecoverys = new HashMap<>();
            } else {
                editRecoverys.clear();
            }
            if(ecrs == null || ecrs.size() <= 0){
                return ;
            }
            for (UbbEditContentRecoveryModel item : ecrs) {
                // Entries with a null or empty id or null content are dropped; with a duplicate
                // id, the last content wins.
                if (item == null || item.getId() == null ||
                        TextUtils.isEmpty(item.getId()) || item.getContent() == null) {
                    continue;
                }
                editRecoverys.put(item.getId(), item.getContent());
            }
        }
    }

    /**
     * 主界面编辑事件
     */
    public void setMainEditListener(UbbMainEditListener listener){
        // Set this before setContent so the starting-value onEdit calls made while fields are
        // built reach it.
        umel = listener;
    }

    public void setContent(Spanned content) {
        // Raises the flag only for content that differs, so setting identical content again keeps
        // the fields and their typed text. The flag is set before the content reaches the view in
        // case the edit-range callback comes back during that call.
        if(commonView != null && !commonView.isSameContent(content)){
            isUpdateEditLayout = true;
        }
        if(commonView != null) {
            commonView.setContent(content);
        }
    }

    public void setCommonComposeListener(UbbCommonComposeListener listener) {
        mCommonComposeListener = listener;
    }

    /**
     * 图片的点击事件
     */
    public void setImageClickListener(UbbCommonImageClickListener listener){
        cicl = listener;
    }

    public void setUnDrawCallBack(UbbUnDrawCallBack callBack) {
        // A null callback is ignored and does not clear the existing one.
        if(commonView != null && callBack != null){
            commonView.setUnDrawCallBack(callBack);
        }
    }

    public void setLocalImageFolder(File toFile) {
        if(commonView != null && toFile != null){
            commonView.setLocalImageFolder(toFile);
        }
    }

    public int getFontColor() {
        return commonView != null ? commonView.getFontColor() : Color.BLACK;
    }

    public void setFontColor(int color) {
        // Font size, font colour and input-handling changes always raise the flag, so the next
        // edit-range callback recreates the fields, for example with the new text size.
        isUpdateEditLayout = true;
        if(commonView != null) {
            commonView.setFontColor(color,true);
        }
    }

    public float getFontSize() {
        return commonView != null ? commonView.getFontSize() : -1;
    }

    public void setFontSize(float size) {
        isUpdateEditLayout = true;
        if(commonView != null) {
            commonView.setFontSize(size,true);
        }
    }

    public void setHandleInput(boolean isHandle) {
        isUpdateEditLayout = true;
        if(commonView != null) {
            commonView.setHandleInput(isHandle);
        }
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds half up: 40 px at scaledDensity 2.75 gives 14.55, plus 0.5 truncates to 15.
        return (int) (pxValue / fontScale + 0.5f);
    }
}
