/*
 * Sets the inherited web-view url to the shared help page with type=3, which matches this
 * fragment's third place (position 2) among the help tabs.
 */
package com.jalvera.module.main.ui.healthy.help.text;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;

public class BDKHealthyHelpTextOxygenFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = "http://www.health-help.example:8133/webs/app_webview/appWebview_CN/appWebview_wzbz_main.jsp?type=3";
    }
}
