// Stand-in for LRecyclerView's adapter wrapper (com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter):
// the refresh header first, the wrapped adapter's items, then the load-more footer; item clicks go to
// the listener with the wrapped adapter's position.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = Integer.MIN_VALUE, TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private final RecyclerView.Adapter inner;
    private LRecyclerView view;
    private OnItemClickListener listener;

    public LRecyclerViewAdapter(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }
        });
    }

    void attach(LRecyclerView view) {
        this.view = view;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private boolean hasFooter() {
        return view != null && view.loadMoreEnabled && inner.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return 1 + inner.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        if (position > inner.getItemCount()) return TYPE_FOOTER;
        return inner.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            View v = viewType == TYPE_FOOTER ? view.footer
                    : view.header != null ? view.header.getHeaderView() : new View(parent.getContext());
            if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
            return new RecyclerView.ViewHolder(v) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0 || position > inner.getItemCount()) return;
        inner.onBindViewHolder(holder, position - 1);
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = holder.getAdapterPosition();
                    if (p > 0) listener.onItemClick(v, p - 1);
                }
            });
        }
    }
}
