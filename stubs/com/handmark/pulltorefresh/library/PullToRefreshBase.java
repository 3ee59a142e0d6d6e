/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no Maven repository serves; written from the app's two list screens, with the members they use.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical box: a header, the refreshable view and a footer. Pulling down while the view is at its
 * top (or up while at its end) opens the header (footer); letting go past the threshold keeps it
 * open and calls the listener until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which is absent here.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    /**
     * In the library this listener is generic over the view type and sits beside a one-method
     * OnRefreshListener; only this two-method form is offered here.
     */
    public interface OnRefreshListener2 {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    private final T refreshableView;
    private final TextView header, footer;
    private final int touchSlop, threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2 listener;
    private boolean refreshing;
    private float startY;
    private int direction; // 1 pulling down, -1 pulling up, 0 not pulling
    private int distance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        // The attrs go only to the superclass and createRefreshableView, so XML settings such as
        // ptrMode, which the library reads, have no effect here.
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = Math.round(60 * context.getResources().getDisplayMetrics().density);
        // Header and footer are plain grey TextViews with fixed Chinese text, where the library
        // uses animated loading layouts.
        header = label(context);
        footer = label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first item from the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last item fully, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The header or footer closes at once here; the library scrolls it back smoothly.
     */
    public void onRefreshComplete() {
        refreshing = false;
        setOpen(header, 0);
        setOpen(footer, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            direction = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction == 0) {
            direction = startDirection(ev.getY() - startY);
        }
        return direction != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0) {
                    direction = startDirection(ev.getY() - startY);
                }
                if (direction != 0) {
                    distance = Math.max(0, Math.round((ev.getY() - startY) * direction / 2));
                    boolean release = distance >= threshold;
                    if (direction > 0) {
                        header.setText(release ? "释放立即刷新" : "下拉刷新");
                    } else {
                        footer.setText(release ? "释放立即加载" : "上拉加载更多");
                    }
                    setOpen(direction > 0 ? header : footer, distance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dir = direction;
                direction = 0;
                if (dir != 0 && distance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    (dir > 0 ? header : footer).setText(dir > 0 ? "正在刷新..." : "正在加载...");
                    setOpen(dir > 0 ? header : footer, threshold);
                    if (listener != null) {
                        if (dir > 0) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else if (dir != 0) {
                    setOpen(dir > 0 ? header : footer, 0);
                }
                distance = 0;
                return true;
        }
        return false;
    }

    private int startDirection(float dy) {
        boolean start = mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
        boolean end = mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
        if (dy > touchSlop && start && isReadyForPullStart()) {
            return 1;
        }
        if (dy < -touchSlop && end && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    private void setOpen(TextView view, int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff999999);
        return tv;
    }
}
