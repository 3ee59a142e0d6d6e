/*
 * Stand-in for the PullToRefresh library's PullToRefreshExpandableListView
 * (com.handmark.pulltorefresh.library), which no Maven repository serves.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/** PullToRefreshBase over a real ExpandableListView. */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs argument is not passed to this list, so XML attributes set on the
        // pull-to-refresh view do not reach the inner ExpandableListView; the PullToRefresh
        // library's own version builds its internal ExpandableListView with those attrs.
        ExpandableListView list = new ExpandableListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ExpandableListView list = getRefreshableView();
        View first = list.getChildAt(0);
        return list.getCount() == 0 || first == null
                || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ExpandableListView list = getRefreshableView();
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0 || last == null
                || (list.getLastVisiblePosition() >= list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
    }
}
