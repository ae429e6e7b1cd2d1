/*
 * RecyclerView holder that remembers findViewById results by id, so repeated binds of a recycled
 * item reuse earlier lookups.
 */
package com.jalvera.lib.common.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 基础的RecyclerView.Holder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewCache = new SparseArray<>();// 数据缓存集合

    /**
     * 构造函数
     */
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /***
     * 寻找指定控件
     *
     * @param id 控件id
     * @param <T> view的泛型
     * @return 找到的view
     */
    public <T extends View> T findView(int id) {
        View v = viewCache.get(id);
        // SparseArray returns null for both a missing id and a stored null, so an id with no view
        // is searched again on every call.
        if (v == null) {
            v = itemView.findViewById(id);
            viewCache.put(id, v);
        }
        //noinspection unchecked
        return (T) v;
    }
}
