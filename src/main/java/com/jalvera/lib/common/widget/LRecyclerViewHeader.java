/*
 * A pull-to-refresh header whose state is its own layout height. onMove grows or shrinks it;
 * onRelease either snaps to the refresh height and starts refreshing or collapses to zero;
 * refreshComplete collapses it again. getVisibleHeight reads the height back from the layout
 * params, which the constructor sets so they are never absent.
 */
package com.jalvera.lib.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.IRefreshHeader;
import com.jalvera.lib.common.R;

/**
 * 列表下拉刷新头部：拉下的高度超过refreshHeight后松手即刷新
 */
public class LRecyclerViewHeader extends LinearLayout implements IRefreshHeader {
    private final int refreshHeight;
    private final TextView hintText;
    private final ProgressBar progressBar;

    public LRecyclerViewHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // This is 60dp in pixels, for example 180px at density 3; the progress bar is a square
        // half that size.
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(refreshHeight / 2, refreshHeight / 2));
        hintText = new TextView(context);
        hintText.setTextColor(getResources().getColor(R.color.lib_word_grey));
        addView(hintText);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Negative heights from an upward drag are clamped to 0.
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void onMove(float offset) {
        // offset is added to the current height, so a negative offset shrinks the header. The hint
        // switches once the threshold is reached.
        setVisibleHeight(getVisibleHeight() + (int) offset);
        hintText.setText(getVisibleHeight() >= refreshHeight ? R.string.lib_refresh_release : R.string.lib_refresh_pull);
    }

    @Override
    public boolean onRelease() {
        // Returns true only when refreshing starts; otherwise the header collapses.
        if (getVisibleHeight() >= refreshHeight) {
            onRefreshing();
            return true;
        }
        setVisibleHeight(0);
        return false;
    }

    @Override
    public void onRefreshing() {
        setVisibleHeight(refreshHeight);
        progressBar.setVisibility(VISIBLE);
        hintText.setText(R.string.lib_refresh_refreshing);
    }

    @Override
    public void refreshComplete() {
        progressBar.setVisibility(GONE);
        setVisibleHeight(0);
    }

    @Override
    public int getVisibleHeight() {
        return getLayoutParams().height;
    }
}
