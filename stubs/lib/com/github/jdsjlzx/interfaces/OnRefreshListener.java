// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnRefreshListener (下拉刷新).
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
