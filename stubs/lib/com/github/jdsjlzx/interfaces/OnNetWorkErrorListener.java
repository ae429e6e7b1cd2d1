// Stand-in for LRecyclerView's com.github.jdsjlzx.interfaces.OnNetWorkErrorListener (加载更多出错后点击底部重试).
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
