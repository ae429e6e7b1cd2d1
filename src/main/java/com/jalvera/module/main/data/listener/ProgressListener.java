package com.jalvera.module.main.data.listener;

import com.jalvera.lib.common.base.BaseWebViewFragment;

/**
 * 网页加载进度
 */
public interface ProgressListener extends BaseWebViewFragment.OnProgressListener {
}
