/*
 * Wraps a page-loading progress bar. start shows it at zero, and setProgress updates it, hiding it
 * at 100 or above and showing it otherwise.
 */
package com.jalvera.lib.common.widget;

import android.view.View;
import android.widget.ProgressBar;

/**
 * 网页加载进度条：开始加载时显示并归零，到100时隐藏
 */
public class ProgressBarController {
    private final ProgressBar progressBar;

    public ProgressBarController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void start() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
    }
}
