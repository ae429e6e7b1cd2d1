/*
 * Web page fragment that the record activity asks to go back first when it sits at tab 0. onCreate
 * sets the inherited url from a fixed service address, a record-list query action and the user id
 * from PressureNavigator.
 */
package com.jalvera.module.pressure.ui.record;

import android.os.Bundle;

import com.jalvera.lib.common.base.BaseWebViewFragment;
import com.jalvera.module.pressure.router.PressureNavigator;

/**
 * 血压记录主界面
 *
 */
public class BDKPressureRecordSingleFragment extends BaseWebViewFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = "http://www.health-service.example:8133/webs/blood/webview?" +
                "action=queryDcsjList&userid=" + PressureNavigator.getUserId(activity);
    }
}
