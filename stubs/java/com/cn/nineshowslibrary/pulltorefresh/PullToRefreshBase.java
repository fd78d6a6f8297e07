// Stands in for the maker's library class com.cn.nineshowslibrary.pulltorefresh.PullToRefreshBase (not available); written from its callers.
package com.cn.nineshowslibrary.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A vertical layout that wraps a scrolling view (the refreshable view) between a header and a
 * footer loading layout. Dragging down while the view is at its start (or up while it is at its
 * end) pulls the header (footer) into sight; releasing it past its full height starts a refresh
 * and calls the refresh listener. onRefreshComplete ends the refresh and hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Where the control is in a pull: RESET is idle. */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Called when any pull (or setRefreshing) starts a refresh. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called with the edge that was pulled: the start (down) or the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Only one of the listeners is kept; pulls of a larger distance are damped by this factor. */
    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;

    /**
     * Both edges pull until a caller narrows it: the search and chat lists never set a mode yet
     * handle both pulls, and the callers that want only the start edge set PULL_FROM_START.
     */
    private Mode mode = Mode.BOTH;
    private State state = State.RESET;
    /** The edge of the current pull or refresh. */
    private boolean pullingFromStart = true;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private final int touchSlop;
    private float initialY;
    private float lastY;
    private boolean dragging;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added past any addView override: subclasses may send a layout's children elsewhere.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        updateLoadingLayouts();
    }

    /** Makes the scrolling view this control wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very start, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very end, so an upward drag pulls the footer. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** The frame around the refreshable view, where an empty view can be put beside it. */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    /** Sets texts on the header and the footer together. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }
        };
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setMode(Mode mode) {
        if (mode != this.mode) {
            this.mode = mode;
            updateLoadingLayouts();
        }
    }

    public State getState() {
        return state;
    }

    public boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /**
     * Starts a refresh from the start edge as if the header had been pulled and released: shows
     * the header and calls the listener. Does nothing while a refresh runs or when the mode has
     * no start edge. doScroll false leaves the content where it is (the header shows only once
     * scrolled to).
     */
    public void setRefreshing(boolean doScroll) {
        if (isRefreshing() || !mode.permitsPullFromStart()) {
            return;
        }
        pullingFromStart = true;
        setState(State.REFRESHING);
        if (doScroll) {
            scrollTo(0, -headerLayout.getHeight());
        }
        callRefreshListener();
    }

    /** Ends the current refresh: hides the header/footer and returns to RESET. */
    public void onRefreshComplete() {
        if (state != State.RESET) {
            setState(State.RESET);
            scrollTo(0, 0);
        }
    }

    private void setState(State newState) {
        state = newState;
        LoadingLayout layout = pullingFromStart ? headerLayout : footerLayout;
        switch (newState) {
            case RESET:
                headerLayout.reset();
                footerLayout.reset();
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                break;
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullingFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Shows only the loading layouts the mode can pull. */
    private void updateLoadingLayouts() {
        headerLayout.setVisibility(mode.permitsPullFromStart() ? View.VISIBLE : View.INVISIBLE);
        footerLayout.setVisibility(mode.permitsPullFromEnd() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits above the top edge and the footer below the bottom edge; scrolling
        // this layout brings them into sight.
        int headerHeight = headerLayout.getMeasuredHeight();
        int footerHeight = footerLayout.getMeasuredHeight();
        int height = b - t;
        headerLayout.layout(0, -headerHeight, r - l, 0);
        refreshableViewWrapper.layout(0, 0, r - l, height);
        footerLayout.layout(0, height, r - l, height + footerHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The wrapped view always takes the whole height; the loading layouts are measured at
        // their own height and live outside the visible area.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        refreshableViewWrapper.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        footerLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && !isRefreshing();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                // Without a child taking the touch, the drag starts here instead of in
                // onInterceptTouchEvent.
                if (!dragging) {
                    startDragIfPulled(event);
                }
                if (dragging) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (state == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                        scrollTo(0, pullingFromStart ? -headerLayout.getHeight() : footerLayout.getHeight());
                        callRefreshListener();
                    } else {
                        setState(State.RESET);
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an edge the mode allows
     * and the refreshable view is at that edge.
     */
    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - initialY;
        if (Math.abs(dy) > touchSlop) {
            if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                pullingFromStart = true;
                dragging = true;
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                pullingFromStart = false;
                dragging = true;
            }
            lastY = event.getY();
        }
    }

    /** Moves the layout with the finger and switches between pull and release states. */
    private void pullEvent() {
        int scroll;
        int size;
        if (pullingFromStart) {
            scroll = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
            size = headerLayout.getHeight();
        } else {
            scroll = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
            size = footerLayout.getHeight();
        }
        scrollTo(0, scroll);
        if (scroll != 0) {
            State next = Math.abs(scroll) >= size ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            if (next != state) {
                setState(next);
            }
        }
    }

    /** Header/footer: a progress spinner, a hint text and a last-updated label. */
    static class LoadingLayout extends LinearLayout {
        private final boolean header;
        private final android.widget.ProgressBar progressBar;
        private final android.widget.TextView hintText;
        private final android.widget.TextView lastUpdatedText;

        LoadingLayout(Context context, boolean header) {
            super(context);
            this.header = header;
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            progressBar = new android.widget.ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            addView(progressBar);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            hintText = new android.widget.TextView(context);
            lastUpdatedText = new android.widget.TextView(context);
            lastUpdatedText.setVisibility(View.GONE);
            texts.addView(hintText);
            texts.addView(lastUpdatedText);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding;
            addView(texts, params);
            reset();
        }

        void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            lastUpdatedText.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }

        void reset() {
            progressBar.setVisibility(View.GONE);
            hintText.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        void pullToRefresh() {
            progressBar.setVisibility(View.GONE);
            hintText.setText(header ? "下拉刷新" : "上拉加载更多");
        }

        void releaseToRefresh() {
            hintText.setText("松开刷新");
        }

        void refreshing() {
            progressBar.setVisibility(View.VISIBLE);
            hintText.setText("正在加载...");
        }
    }
}
