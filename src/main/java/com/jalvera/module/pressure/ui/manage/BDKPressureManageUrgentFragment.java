/*
 * Shows the urgent handling web page for the current user by setting the inherited url field when
 * the fragment is created.
 */
package com.jalvera.module.pressure.ui.manage;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.pressure.router.PressureNavigator;

/**
 * 紧急处理
 */
public class BDKPressureManageUrgentFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read each time the fragment is created, so a recreated fragment uses the
        // id that is current then.
        url = "http://www.bp-health.example:8133/webs/blood/webview?action=queryJzclList&userid="
                + PressureNavigator.getUserId(activity);
    }
}
