/*
 * A web-view fragment that, on creation, sets the base class url to the server page with
 * action=query and the stored user id.
 */
package com.jalvera.module.main.ui.account.question;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.main.manager.UserPrefs;

/**
 * 主页-个人中心-问诊记录
 * WebView-写问诊
 */
public class BDKAccountQuestionWriteFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "http://www.app-server.example:8133/webs/app_webview/health_report?action=query&userid=" + UserPrefs.getUserId(activity);
    }

}
