package com.jalvera.module.main.ui.healthy.message.tip;

import android.os.Bundle;

import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.healthy.BDKHealthyWebViewFragment;

/**
 * 消息 - 提醒
 */
public class BDKHealthyMessageTipFragment extends BDKHealthyWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = "http://www.health-portal.example:8133/webs/app_webview/health_report?action=queryTipMessage&userid=" + UserPrefs.getUserId(activity);
    }
}
