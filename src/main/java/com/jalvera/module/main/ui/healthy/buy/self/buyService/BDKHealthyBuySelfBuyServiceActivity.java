/*
 * Entry screen for buying services yourself: it sets up the title bar with a back button and
 * offers two click handlers that check stored purchase settings before opening a purchase screen.
 * The ECG handler shows a refusal toast or opens the ECG service screen, depending on the stored
 * ECG purchase type. The fetal handler first checks the stored user sex. It then routes by the
 * fetal purchase type to a refusal toast, the single fetal screen, or the combined screen, which
 * receives the type string as an intent extra.
 */
package com.jalvera.module.main.ui.healthy.buy.self.buyService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.PurchaseType;
import com.jalvera.module.main.manager.UserPrefs;
import com.jalvera.module.main.ui.healthy.buy.self.buyService.fetal.BDKHealthyBuySelfBuyServiceFetalActivity;
import com.jalvera.module.main.ui.healthy.buy.self.buyService.fetal.BDKHealthyBuySelfBuyServiceFetalCombineActivity;
import com.jalvera.module.main.ui.healthy.buy.service.BDKHealthyBuyServiceEcgActivity;

/**
 * Description：自购买服务Activity
 */
public class BDKHealthyBuySelfBuyServiceActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;

    /**
     * Looks the title view up in the inflated layout, so it only works after setContentView. This
     * activity is registered as the left button's listener, and onClick finishes the screen when
     * the id is left_imgBtn.
     */
    private void initTitleView() {
        titleView = (TitleView) findViewById(R.id.buy_self_lease_service_titleView);
        titleView.setTitle(activity.getString(R.string.buy_self_buy_service));
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.left_imgBtn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bdk_healthy_buy_self_buy_service);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);

        // Must stay after setContentView; before it, findViewById would have no layout to search.
        initTitleView();
    }

    /**
     * 点击ECG服务购买
     */
    public void onECGBuyServiceBuySelfClick(View v) {
        // Only the value "0" blocks the purchase with a toast. Every other value opens the ECG
        // service screen.
        String ecg_purchase_type = PurchaseType.getEcgPurchaseType(activity);
        if (ecg_purchase_type.equals("0")) {
            // 不能购买ecg服务，弹出提示
            ToastUtil.showToast(activity.getString(R.string.tip_buy_self_buy_service_no_ecg));
        } else {
            // 可以购买，直接跳转至ecg服务界面
            activity.startActivity(new Intent(activity, BDKHealthyBuyServiceEcgActivity.class));
        }
    }

    /**
     * 点击fetal服务购买
     */
    public void onFetalBuyServiceBuySelfClick(View v) {
        String userSex = UserPrefs.getUserSex(activity);
        // A stored sex of "1" blocks the fetal service before the fetal purchase type is even
        // read.
        if (userSex.equals("1")) {
            // 用户是男，不能购买服务，弹出提示
            ToastUtil.showToast(activity.getString(R.string.tip_buy_self_man_no_right_buy_fetal_service));
        } else {
            String fetalPurchaseType = PurchaseType.getFetalPurchaseType(activity);
            if (fetalPurchaseType.equals("0")) {
                // 不能购买fetal服务，弹出提示
                ToastUtil.showToast(activity.getString(R.string.tip_buy_self_buy_service_no_fetal));
            } else if (fetalPurchaseType.equals("1")) {
                // 只能购买fetal服务，直接跳转至fetal服务界面
                activity.startActivity(new Intent(activity, BDKHealthyBuySelfBuyServiceFetalActivity.class));
            } else {
                // 其他购买类型，跳转至组合服务界面并传入购买类型
                Intent intent = new Intent(activity, BDKHealthyBuySelfBuyServiceFetalCombineActivity.class);
                // The raw type string is passed on as an extra. The combine screen parses it with
                // Integer.valueOf, so it must be a decimal integer string such as "2" or "3".
                intent.putExtra("fetal_purchase_type", fetalPurchaseType);
                activity.startActivity(intent);
            }
        }
    }
}
