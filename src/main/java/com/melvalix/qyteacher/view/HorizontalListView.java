/*
 * Places every adapter item side by side in one row and scrolls them by drag and fling. A data
 * change only sets dataChanged and requests layout; the next onMeasure or onLayout calls
 * fillChildren, which rebuilds the children once per change. onLayout sets maxScroll, which bounds
 * dragging, flinging and setSelection, and the two touch methods share downX, lastX and dragging.
 */
package com.melvalix.qyteacher.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list laid out in one row that scrolls sideways (drag and fling). Every item of the adapter is a
 * child, rebuilt (reusing the old child of the same position and type) when the data changes; a
 * tap on an item goes to the OnItemClickListener with this view as parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * View type of each child by index, kept parallel to the children so fillChildren can tell
     * which old views may be reused.
     */
    private final ArrayList<Integer> childTypes = new ArrayList<Integer>();
    private final OverScroller scroller;
    private final int touchSlop;
    private VelocityTracker tracker;
    /**
     * downX is where the gesture began, for the slop test; lastX is the last position already
     * applied to the scroll.
     */
    private float downX, lastX;
    private boolean dragging, dataChanged;
    /**
     * Largest scrollX, set in onLayout; 0 when the children fit.
     */
    private int maxScroll;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Dropping the children and their types stops fillChildren from handing a view of the old
        // adapter to the new one.
        removeAllViewsInLayout();
        childTypes.clear();
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls the item at position to the left edge, as far as the row allows. */
    @Override
    public void setSelection(int position) {
        // Child index equals adapter position because every item is a child; an out-of-range
        // position, or one before the first layout, gives null and nothing scrolls. E.g. a child
        // at left 500 with maxScroll 300 scrolls to 300.
        View child = getChildAt(position);
        if (child != null) {
            scrollTo(Math.max(0, Math.min(maxScroll, child.getLeft() - getPaddingLeft())), 0);
        }
    }

    private void fillChildren() {
        if (!dataChanged) {
            return;
        }
        dataChanged = false;
        ArrayList<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        ArrayList<Integer> oldTypes = new ArrayList<Integer>(childTypes);
        removeAllViewsInLayout();
        childTypes.clear();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            // Reuses only the view that held the same index with the same type, e.g. item 2
            // changing from type 0 to 1 gets null and a fresh view.
            View convert = i < old.size() && oldTypes.get(i) == type ? old.get(i) : null;
            View child = adapter.getView(i, convert, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // true skips requestLayout, since this runs inside a measure or layout pass; a view
            // without params gets wrap-content width and match-parent height.
            addViewInLayout(child, -1, lp != null ? lp
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            childTypes.add(type);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must exist before they are measured, and measure can come before layout.
        fillChildren();
        int vertical = getPaddingTop() + getPaddingBottom();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int w = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // A match-parent child under a non-exact height is measured unbounded, so it sizes to
            // its content instead of the whole bound.
            int h = lp.height == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : getChildMeasureSpec(heightMeasureSpec, vertical, lp.height);
            child.measure(w, h);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Width follows the parent's spec, not the children; height is the tallest child plus
        // padding, e.g. 120 + 8 + 8 = 136, capped by an at-most spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + vertical, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fillChildren();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // E.g. left and right padding 10, three 200 px children and a 400 px view: x ends at 610,
        // so maxScroll is 610 + 10 - 400 = 220.
        maxScroll = Math.max(0, x + getPaddingRight() - (r - l));
        scrollTo(Math.min(getScrollX(), maxScroll), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = lastX = ev.getX();
            dragging = false;
            // Stops a running fling so a touch catches the row; the down itself is not
            // intercepted, so children still see it.
            scroller.forceFinished(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Moving lastX here keeps the first scroll step from jumping by the slop distance.
            lastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                scroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left scrolls right: lastX 300 and x 280 add 20 to scrollX,
                    // clamped to 0..maxScroll.
                    scrollTo(Math.max(0, Math.min(maxScroll, getScrollX() + Math.round(lastX - x))), 0);
                    lastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    tracker.computeCurrentVelocity(1000);
                    // Velocity is in px per second and negated because content moves against the
                    // finger; computeScroll applies the fling within 0..maxScroll.
                    scroller.fling(getScrollX(), 0, -Math.round(tracker.getXVelocity()), 0, 0, maxScroll, 0, 0);
                    postInvalidateOnAnimation();
                } else {
                    // Adding scrollX turns the touch into content coordinates, where the child
                    // bounds live.
                    clickAt(x + getScrollX(), ev.getY());
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Up falls through to here, so both up and cancel reset dragging and release the
                // tracker.
                dragging = false;
                tracker.recycle();
                tracker = null;
                break;
        }
        return true;
    }

    private void clickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        // True while a fling runs; each frame scrolls and posts the next, and the loop ends when
        // the fling is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }
}
