/*
 * Abstract single-view-type RecyclerView adapter that holds a list of T. onCreateViewHolder
 * inflates getLayoutId() into a BaseViewHolder. Both onBindViewHolder overloads go through
 * bindHolder, which calls bindItem, or bindItemWithPayloads when payloads are present. addItems,
 * removeItem and clearItems change the list and send the matching notify call. Subclasses supply
 * the layout id and bindItem.
 */
package com.jalvera.lib.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基础的RecyclerView单条目Adapter
 *
 * @param <T> 条目数据类型
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    /**
     * getItems returns this list itself, so changing it directly skips adapter notifications.
     */
    protected List<T> items = new ArrayList<>();
    private LayoutInflater inflater;
    protected Context context;

    /**
     * 构造函数
     *
     * @param context context
     */
    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 返回指定条目的布局id
     */
    public abstract int getLayoutId();

    /**
     * 创建条目Holder
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(getLayoutId(), parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * 移除条目
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Later items shift down by one, so they are rebound for their new positions. Example:
        // with 5 items, removing position 1 leaves 4 and calls notifyItemRangeChanged(1, 3);
        // removing the last item skips this step.
        if (position != getItems().size()) notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * 绑定Holder
     */
    public void bindHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 绑定含payload数据的Holder
     */
    public void bindHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            bindItemWithPayloads(holder, position, payloads);
        }
    }

    /**
     * 绑定Item
     */
    public abstract void bindItem(BaseViewHolder holder, int position);

    /**
     * The default does nothing, so payload-only updates leave the view unchanged unless a subclass
     * overrides this.
     */
    public void bindItemWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
    }

    /**
     * 添加一组数据
     */
    public void addItems(Collection<T> response) {
        int start = items.size();
        // start is the old size. Example: 3 items plus 2 new ones notifies the range (3, 2).
        // addAll returns false for an empty collection, so nothing is notified then.
        if (items.addAll(response)) notifyItemRangeInserted(start, response.size());
    }

    /**
     * 返回数据集合
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 清除列表数据
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast relies on createHolder returning a BaseViewHolder.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolder((BaseViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
