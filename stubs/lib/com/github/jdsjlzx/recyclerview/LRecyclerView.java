// Stand-in for LRecyclerView (com.github.jdsjlzx.recyclerview.LRecyclerView): a RecyclerView with a pull
// to refresh header and a load-more footer; pulling and reaching the footer call the listeners, and
// refreshComplete ends them.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {
    IRefreshHeader header;
    final LinearLayout footer;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private String loadingHint = "", noMoreHint = "", errorHint = "";
    boolean loadMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnNetWorkErrorListener errorListener;
    private float lastY = -1;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context);
        footerText = new TextView(context);
        footerText.setPadding(20, 30, 20, 30);
        footer.addView(footerProgress);
        footer.addView(footerText);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorListener != null) {
                    OnNetWorkErrorListener listener = errorListener;
                    errorListener = null;
                    loadingMore = true;
                    updateFooter();
                    listener.reload();
                }
            }
        });
        updateFooter();
    }

    public void setRefreshHeader(IRefreshHeader header) {
        this.header = header;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) ((LRecyclerViewAdapter) adapter).attach(this);
        super.setAdapter(adapter);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /** 只有一种加载样式：转圈的进度条 */
    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setFooterViewColor(int indicatorColor, int hintColor, int backgroundColor) {
        footerText.setTextColor(ContextCompat.getColor(getContext(), hintColor));
        footer.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColor));
    }

    public void setFooterViewHint(String loading, String noMore, String networkError) {
        loadingHint = loading;
        noMoreHint = noMore;
        errorHint = networkError;
        updateFooter();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** 加载更多出错：底部显示出错提示，点击后重试 */
    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        errorListener = listener;
        loadingMore = false;
        updateFooter();
    }

    /** 显示刷新头部并调用下拉刷新的监听 */
    public void refresh() {
        if (refreshing || header == null) return;
        scrollToPosition(0);
        header.onRefreshing();
        startRefresh();
    }

    /** 结束刷新或加载更多；加载更多得到0条时不再加载 */
    public void refreshComplete(int count) {
        if (refreshing) {
            refreshing = false;
            noMore = false;
            header.refreshComplete();
        }
        if (loadingMore) {
            loadingMore = false;
            noMore = count == 0;
        }
        updateFooter();
    }

    private void startRefresh() {
        refreshing = true;
        errorListener = null;
        if (refreshListener != null) refreshListener.onRefresh();
    }

    private void updateFooter() {
        footerProgress.setVisibility(loadingMore ? VISIBLE : GONE);
        footerText.setText(errorListener != null ? errorHint : noMore ? noMoreHint : loadingHint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) lastY = ev.getRawY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (header != null && !refreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float dy = e.getRawY() - lastY;
                    lastY = e.getRawY();
                    if (!canScrollVertically(-1) && (dy > 0 || header.getVisibleHeight() > 0)) {
                        header.onMove(dy / 2);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (header.getVisibleHeight() > 0 && header.onRelease()) startRefresh();
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadMoreEnabled || loadMoreListener == null || refreshing
                || loadingMore || noMore || errorListener != null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        if (lm.getItemCount() > 2 && lm.findLastVisibleItemPosition() == lm.getItemCount() - 1) {
            loadingMore = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }
}
