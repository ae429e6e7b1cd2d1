/*
 * Shows the effect evaluation web page for the current user by setting the inherited url field
 * when the fragment is created.
 */
package com.jalvera.module.pressure.ui.manage;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.pressure.router.PressureNavigator;

/**
 * 效果评估Fragment
 */
public class BDKPressureManageEvaluateFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one uses a different path segment from the sibling fragments, and the user id is
        // appended to the query string on each creation.
        url = "http://www.bp-health.example:8133/webs/healthblood/webview?action=queryypgList&userid="
                + PressureNavigator.getUserId(activity);
    }

}
