/*
 * Shows the paid total passed in the intent after a successful self-purchase. Every exit route
 * here — the title's back button, onPaySuccessBuySelfClick and the hardware back key — goes
 * through exitIfNeeded. That method asks AppActivityManager.checkFlag, with 4 for services and 3
 * for devices, and finishes this activity only when it returns false.
 */
package com.jalvera.module.main.ui.healthy.buy.self;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.price.PriceCalculator;

/**
 * 支付成功
 */
public class BDKHealthyBuySelfPaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private boolean isService; //true是服务，false是设备
    private double totalPrice = 0;

    private TitleView titleView;
    private TextView priceText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_healthy_buy_self_pay_success);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // loadIntentData must come first, because initViews writes totalPrice into the price text.
        loadIntentData();
        initViews();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives a total of 0 and a device order.
            totalPrice = intent.getDoubleExtra("key_register_self_total", 0);
            isService = intent.getBooleanExtra("key_register_self_is_service", false);
        }
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.buy_self_pay_success_titleView);
        titleView.setTitle(activity.getString(R.string.buy_self_pay_success_detail));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        priceText = (TextView) findViewById(R.id.buy_self_buy_price_tv);
        priceText.setText("¥" + PriceCalculator.formatPrice(totalPrice));
    }

    /**
     * When checkFlag returns true the activity stays open; what that call does with the activity
     * stack is left to AppActivityManager.
     */
    private void exitIfNeeded() {
        boolean flag = false;
        if (true == isService) {
            flag = AppActivityManager.getInstance().checkFlag(4);
        } else {
            flag = AppActivityManager.getInstance().checkFlag(3);
        }
        if (!flag) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.left_imgBtn) {
            exitIfNeeded();
        }
    }

    public void onPaySuccessBuySelfClick(View view) {
        exitIfNeeded();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //重写点击返回键事件
        boolean result = true;
        // Returning true for the back key's ACTION_DOWN stops the default back handling, so
        // exitIfNeeded alone decides whether to finish; all other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitIfNeeded();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
