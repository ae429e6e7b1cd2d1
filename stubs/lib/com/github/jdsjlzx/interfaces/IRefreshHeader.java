// Stand-in for LRecyclerView's refresh header contract (com.github.jdsjlzx.interfaces.IRefreshHeader):
// the header shown above the list, driven by LRecyclerView while the user pulls.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface IRefreshHeader {
    View getHeaderView();

    /** 手指下拉(正)或上推(负)了offset像素：头部随之改变露出的高度 */
    void onMove(float offset);

    /** 松手：拉够时进入刷新状态并返回true，否则收起并返回false */
    boolean onRelease();

    /** 直接进入刷新状态（LRecyclerView.refresh()） */
    void onRefreshing();

    /** 刷新结束，收起 */
    void refreshComplete();

    /** 当前露出的高度，0表示收起 */
    int getVisibleHeight();
}
