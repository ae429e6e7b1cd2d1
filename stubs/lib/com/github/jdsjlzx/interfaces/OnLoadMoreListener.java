// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnLoadMoreListener (上拉加载更多).
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
