// Stand-in for SmartRefreshLayout 1.0.x: com.scwang.smartrefresh.layout.SmartRefreshLayout, a small pull-to-refresh / pull-to-load-more layout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view. Dragging down while the content can't scroll up moves the header in; released
 * past the header's height it refreshes. Dragging up while the content can't scroll down does the same
 * with the footer and loads more. finishRefresh/finishLoadmore end the state so the next pull works.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private final int touchSlop;
    private int state = IDLE;
    private int spinner;
    private float downY;
    private boolean dragging;
    private boolean pullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (header == null) {
            setRefreshHeader(new ClassicsHeader(getContext()));
        }
        if (footer == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, widthMeasureSpec, unspecified);
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child.getMeasuredHeight();
            if (child == content) {
                child.layout(0, 0, child.getMeasuredWidth(), h);
            } else if (header != null && child == header.getView()) {
                child.layout(0, -h, r - l, 0);
            } else {
                child.layout(0, b - t, r - l, b - t + h);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (startDrag(ev) && action == MotionEvent.ACTION_MOVE) {
            // The offset is half the finger distance, a straight line; the library damps the pull
            // along a curve, so the header moves less the further it is pulled.
            float dy = (ev.getY() - downY) / 2;
            moveSpinner((int) (pullDown ? Math.max(dy, 0) : Math.min(dy, 0)));
            if (pullDown) {
                header.onStateChanged(spinner >= header.getView().getHeight() ? 1 : 0);
            } else {
                footer.onStateChanged(-spinner >= footer.getView().getHeight() ? 1 : 0);
            }
        } else if (dragging && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            release();
        }
        return true;
    }

    /** Records the touch-down and decides, once the finger has moved past the slop, whether this is a pull. */
    private boolean startDrag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging && state == IDLE
                && content != null && header != null && footer != null) {
            float dy = ev.getY() - downY;
            // A pull starts only after the matching listener is set; the library allows a refresh
            // pull by default even with no listener.
            if (dy > touchSlop && refreshListener != null && !content.canScrollVertically(-1)
                    || dy < -touchSlop && loadmoreListener != null && !content.canScrollVertically(1)) {
                dragging = true;
                pullDown = dy > 0;
            }
        }
        return dragging;
    }

    private void release() {
        if (pullDown && spinner > 0 && spinner >= header.getView().getHeight()) {
            state = REFRESHING;
            moveSpinner(header.getView().getHeight());
            header.onStateChanged(2);
            refreshListener.onRefresh(this);
        } else if (!pullDown && spinner < 0 && -spinner >= footer.getView().getHeight()) {
            state = LOADING;
            moveSpinner(-footer.getView().getHeight());
            footer.onStateChanged(2);
            loadmoreListener.onLoadmore(this);
        } else {
            moveSpinner(0);
        }
    }

    /**
     * Offsets jump at once with no animation; the library animates the spinner to the header
     * height or back to rest on release and on finish.
     */
    private void moveSpinner(int offset) {
        spinner = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private RefreshLayout finish(final int doing, int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == doing) {
                    state = IDLE;
                    moveSpinner(0);
                    if (doing == REFRESHING) {
                        header.onStateChanged(success ? 3 : 4);
                    } else {
                        footer.onStateChanged(success ? 3 : 4);
                    }
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (this.header != null) {
            removeView(this.header.getView());
        }
        this.header = header;
        addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (this.footer != null) {
            removeView(this.footer.getView());
        }
        this.footer = footer;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(REFRESHING, delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finish(REFRESHING, 0, success);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return finish(LOADING, delayed, true);
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        return finish(LOADING, 0, success);
    }
}
