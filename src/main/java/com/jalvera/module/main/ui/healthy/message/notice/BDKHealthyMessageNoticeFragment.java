/*
 * Shows notice messages in a web view. After the base onCreate runs, it sets the inherited url to
 * the notice-message query with the stored user id appended.
 */
package com.jalvera.module.main.ui.healthy.message.notice;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.main.manager.UserPrefs;

/**
 * 消息 - 通知
 */
public class BDKHealthyMessageNoticeFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = "http://www.health-portal.example:8133/webs/app_webview/health_report?action=queryNoticeMessage&userid=" + UserPrefs.getUserId(activity);
    }
}
