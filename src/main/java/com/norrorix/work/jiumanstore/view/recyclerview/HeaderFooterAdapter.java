/*
 * Presents a wrapped adapter's items between an optional header view and an optional footer view.
 * Position 0 is the header when one is set, and the last position is the footer when one is set.
 * Every other position maps to the inner adapter at that position minus the header count. View
 * type, holder creation and binding all branch on isHeader and isFooter. So the header and footer
 * get holders around their single views and are never bound, while everything else is delegated
 * with the shifted position.
 */
package com.norrorix.work.jiumanstore.view.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps another adapter and shows a header view before its items and a footer view after them.
 * Positions passed to the wrapped adapter do not count the header.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both values must differ from every view type the inner adapter returns, or its items would
     * get a header or footer holder.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private RecyclerView.Adapter innerAdapter;
    private View headerView, footerView;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void addHeaderView(View view) {
        // A second call replaces the header rather than adding one; the full refresh is needed
        // because every position after it shifts by one.
        headerView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public boolean isHeader(int position) {
        return headerView != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Depends on getItemCount, so the footer stays last however many inner items there are.
        return footerView != null && position == getItemCount() - 1;
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + innerAdapter.getItemCount() + (footerView != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // With a header, three inner items and a footer there are 5 positions; position 2 maps to
        // inner position 1.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, hence the empty subclass around the one header view.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are shown as set and get no binding.
        if (!isHeader(position) && !isFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
        }
    }
}
