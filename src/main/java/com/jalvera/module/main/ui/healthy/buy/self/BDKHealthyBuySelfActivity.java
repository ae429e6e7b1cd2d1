/*
 * Entry screen for self-service purchase. It sets up the title bar with a back button and opens
 * the service purchase screen when onBuyServiceBuySelfClick is called.
 */
package com.jalvera.module.main.ui.healthy.buy.self;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;
import com.jalvera.module.main.ui.healthy.buy.self.buyService.BDKHealthyBuySelfBuyServiceActivity;

/**
 * 自助购买主页面
 */
public class BDKHealthyBuySelfActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_buy_self);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        TitleView titleView = (TitleView) findViewById(R.id.buy_self_titleView);
        titleView.setTitle(activity.getString(R.string.buy_self_title));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
    }

    /**
     * 点击购买服务
     */
    public void onBuyServiceBuySelfClick(View view) {
        // Public with a single View parameter, which is the signature a layout's onClick attribute
        // requires.
        activity.startActivity(new Intent(activity, BDKHealthyBuySelfBuyServiceActivity.class));
    }

    @Override
    public void onClick(View view) {
        // The title bar's left button was registered with this listener, and tapping it closes the
        // screen.
        if (view.getId() == R.id.left_imgBtn) {
            finish();
        }
    }
}
