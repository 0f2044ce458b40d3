package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Reports every scroll with the list's scroll offset, and asks for more when scrolling stops at
 * the end of the list.
 */
public class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    private ScrollLoadCallback callback;

    public RecyclerScrollListener(ScrollLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Fires each time a scroll stops at the bottom. Repeated stops there ask again, even while
        // an earlier load is still running.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            callback.onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Called for every scrolled frame. The value is the computed scroll offset, not an adapter
        // position.
        callback.onScrollPositionChanged(recyclerView, recyclerView.computeVerticalScrollOffset());
    }

    public interface ScrollLoadCallback {
        void onLoadMore();

        void onScrollPositionChanged(RecyclerView recyclerView, int scrollPosition);
    }
}
