/*
 * Web-view tab for before-meal readings: after the base onCreate, it points the inherited url at
 * the before-meal query with the current user's id appended.
 */
package com.jalvera.module.sugar.ui.data;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.sugar.router.UserIdHelper;

public class BDKSugarDataBeforeFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = "http://www.health-data.example:8133/webs/bloodsugar/webview" +
                "?action=querybsbeforemeal" +
                "&userid=" + UserIdHelper.getUserId(activity);
    }
}
