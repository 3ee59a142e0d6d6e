/*
 * Horizontally scrolling tab strip. init puts a single horizontal LinearLayout inside the scroll
 * view, and addItem appends tab views to it, tagging each with its position and a click handler.
 * finishAdd then sizes the tabs, either spreading them across the screen or making them all as
 * wide as the widest. Selection lives in curIndex and is shown through View.setSelected. The
 * listener hears only user clicks that change the tab, not direct setSelectedIndex calls.
 */
package com.aldevik.common.commviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * @ClassName: HorizontalScrollTabView
 * @Description: TODO(横向滑动自定义View)
 */
public class HorizontalScrollTabView extends HorizontalScrollView {

    private Context mContext;
    /**
     * A field initializer, so getResources() runs before the constructor body; init reads screen
     * size from it.
     */
    private Resources res = getResources();
    // 屏幕宽度
    private int mScreenW;
    // 屏幕高度
    private int mScreenH;

    private LinearLayout horizontalLinearLayout;

    /**
     * -1 means no tab selected; valid indexes are 0 to child count minus one.
     */
    private int curIndex = -1;

    public TabChangeListener listener;

    /**
     * tab切换的监听
     */
    public interface TabChangeListener {
        /**
         * tab切换时回调
         *
         * @param index 当前的索引
         */
        void onTabChange(int index);

    }

    /**
     * 构造
     *
     * @param context
     */
    public HorizontalScrollTabView(Context context) {
        super(context);
        mContext = context;
        // HorizontalScrollView accepts only one direct child and init adds it, so tabs must go
        // through addItem rather than addView.
        init();
    }

    /**
     * 构造
     *
     * @param context
     * @param attrs
     */
    public HorizontalScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 设置tab变化的监听
     *
     * @param listener
     */
    public void setTabChangeListener(TabChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @Title: init
     * @Description: TODO(初始化)
     * @return void
     */
    public void init() {
        // 水平滚动条是否可见
        setHorizontalScrollBarEnabled(false);
        // 获取屏幕宽度
        mScreenW = res.getDisplayMetrics().widthPixels;
        // 获取屏幕高度
        mScreenH = res.getDisplayMetrics().heightPixels;

        // 动态加载水平滚动布局
        horizontalLinearLayout = new LinearLayout(mContext);
        // WRAP_CONTENT width lets the row grow past the screen so it can scroll.
        horizontalLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 添加到HorizontalScrollView
        addView(horizontalLinearLayout);
    }

    /**
     * @param view
     * @Title: addItem
     * @Description: TODO(添加一个Item)
     * @return void
     */
    public void addItem(View view) {
        horizontalLinearLayout.addView(view);

        // The count is taken after adding, so the third view sees 3 and gets tag 2; each view's
        // own tag is always below its captured count.
        final int childCount = horizontalLinearLayout.getChildCount();

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position set by setTag below, which is in place before any click can
                // arrive.
                int index = (Integer) v.getTag();
                if (curIndex != index && index >= 0 && index < childCount) {
                    setSelectedIndex(index);
                    curIndex = index;

                    if (listener != null) {
                        listener.onTabChange(index);
                    }
                }
            }
        });

        view.setTag(childCount - 1);
    }

    /**
     * 获取List<Integer>中的最大值
     *
     * @param arr
     * @return
     */
    public int getMax(List<Integer> arr) {
        // Keeps the index of the first largest value; for [3, 7, 7] it returns 7. An empty list
        // throws at arr.get(0).
        int k = 0;
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i) > arr.get(k)) {
                k = i;
            }
        }
        return arr.get(k);
    }

    /**
     * 获取最宽的View的宽度
     *
     * @param fartherView
     * @return
     */
    public int getMaxWidth(ViewGroup fartherView) {
        // Uses getWidth, which stays 0 until the children have been laid out.
        int width = 0;
        int childCount = fartherView.getChildCount();
        if (childCount < 1) {
            width = 0;
        } else {
            int k = 0;
            for (int i = 0; i < childCount; i++) {
                if (fartherView.getChildAt(i).getWidth() > fartherView.getChildAt(k).getWidth()) {
                    k = i;
                }
            }
            width = fartherView.getChildAt(k).getWidth();
        }
        return width;
    }

    /**
     * @Title: finishAdd
     * @Description: TODO(完成添加动作，适应屏幕)
     * @return void
     */
    public void finishAdd() {
        // 添加完成，动态设置
        final int childCount = horizontalLinearLayout.getChildCount();
        // 获取所有View的总宽度
        int total_width = horizontalLinearLayout.getWidth();
        // 如果总宽度小于屏幕宽度
        if (total_width < mScreenW && childCount > 0) {
            // 那么获取最平均的宽度
            int child_width = mScreenW / childCount;
            // total_width comes from getWidth, which is 0 before layout, so an early call lands
            // here. With a 1080 px screen and 7 tabs, each gets 1080 / 7 = 154, leaving 2 px
            // unused. A total exactly equal to the screen width matches neither branch and keeps
            // current widths.
            for (int i = 0; i < childCount; i++) {
                View temp = horizontalLinearLayout.getChildAt(i);
                ViewGroup.LayoutParams layoutParams = temp.getLayoutParams();
                layoutParams.width = child_width;
                temp.setLayoutParams(layoutParams);
            }
        } else if (total_width > mScreenW) {
            // 如果超过屏幕宽度，那么就参照最宽的View，进行控制
            int maxWidth = getMaxWidth(horizontalLinearLayout);
            // Skips resizing when no child has a measured width yet.
            if (maxWidth > 0) {
                // 重新设置
                ViewGroup.LayoutParams linearParams = horizontalLinearLayout.getLayoutParams();
                // With a widest tab of 200 px and 8 tabs, the row is set to 1600 px.
                linearParams.width = maxWidth * childCount;
                horizontalLinearLayout.setLayoutParams(linearParams);

                for (int i = 0; i < childCount; i++) {
                    View temp = horizontalLinearLayout.getChildAt(i);
                    ViewGroup.LayoutParams layoutParams = temp.getLayoutParams();
                    layoutParams.width = maxWidth;
                    temp.setLayoutParams(layoutParams);
                }
            }

        }
        setSelectedIndex(curIndex);
    }

    /**
     *
     * @param index
     * @Title: setSelectedIndex
     * @Description: TODO(设置当前选中的索引)
     * @return void
     */
    public void setSelectedIndex(int index) {
        final int childCount = horizontalLinearLayout.getChildCount();
        // An out-of-range index such as -1 clears the current tab's selected state but leaves
        // curIndex unchanged.
        if (index >= 0 && index < childCount) {
            // Reselecting the current index is a no-op.
            if (index != curIndex) {
                // 取消之前选中的
                if (curIndex >= 0 && curIndex < childCount) {
                    horizontalLinearLayout.getChildAt(curIndex).setSelected(false);
                }
                // The old tab is cleared before curIndex moves, since afterwards its position is
                // lost.
                curIndex = index;
                // 设置当前选中
                horizontalLinearLayout.getChildAt(index).setSelected(true);
            }
        } else {
            if (curIndex >= 0 && curIndex < childCount) {
                horizontalLinearLayout.getChildAt(curIndex).setSelected(false);
            }
        }
    }

}
