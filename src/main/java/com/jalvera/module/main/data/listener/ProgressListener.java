package com.jalvera.module.main.data.listener;

/**
 * 网页加载进度
 */
public interface ProgressListener {
    void setProgressChange(int newProgress);

    void setProgressStart();
}
