/*
 * Runs an Alipay SDK payment on a worker thread and handles the outcome on the UI thread. run()
 * gets a status string from pay(), logs it, then posts onPayResult to the activity's UI thread; a
 * status equal to RESULT_SUCCESS counts as paid. When paid, it records the purchase, shows a
 * toast, and then either finishes the activity or opens the pay-success screen. When not paid, it
 * only shows a toast. pay() is protected, so a subclass can supply the status some other way.
 */
package com.jalvera.module.main.manager.pay;

import android.app.Activity;
import android.content.Intent;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.manager.PurchaseType;
import com.jalvera.module.main.ui.healthy.buy.self.BDKHealthyBuySelfPaySuccessActivity;

/**
 * 支付宝支付线程
 */
public class PayTask extends Thread {

    /**
     * The only status treated as paid; any other value, or null, is a failure.
     */
    private static final String RESULT_SUCCESS = "9000";

    private Activity activity;
    private String orderInfo;
    private boolean isService;
    private int type;
    private double totalFee;

    public PayTask(Activity activity, String orderInfo, boolean isService, int type, double totalFee) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.isService = isService;
        this.type = type;
        this.totalFee = totalFee;
    }

    @Override
    public void run() {
        // pay() waits here for the SDK's result, which is why it runs on this worker thread rather
        // than on the UI thread.
        final String resultStatus = pay(orderInfo);
        LogUtils.debug("PayTask", "支付宝支付结果：" + resultStatus);
        // Toasts and starting activities must happen on the UI thread, so the result is handed
        // back through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // equals is called on the constant, so a null status gives false instead of
                // throwing.
                onPayResult(RESULT_SUCCESS.equals(resultStatus));
            }
        });
    }

    /**
     * 支付宝SDK的支付调用，返回其结果码 resultStatus（9000 支付成功）
     */
    protected String pay(String orderInfo) {
        // Returns null when the result map has no resultStatus entry, and onPayResult then treats
        // the payment as failed.
        return new com.alipay.sdk.app.PayTask(activity).payV2(orderInfo, true).get("resultStatus");
    }

    private void onPayResult(boolean paid) {
        if (!paid) {
            ToastUtil.showToast(activity.getString(R.string.tip_buy_alipay_fail));
            return;
        }
        // Recorded before the branch below, so both the finish path and the success-page path keep
        // the purchase.
        PurchaseType.updatePurchaseTypes(activity, isService, type);
        ToastUtil.showToast(activity.getString(R.string.tip_buy_alipay_success));
        // Only a service purchase with type 0 just closes the current screen. Every other
        // combination opens the success page with the fee and the service flag as extras.
        if (isService && type == 0) {
            // 心电服务
            activity.finish();
            return;
        }
        Intent intent = new Intent(activity, BDKHealthyBuySelfPaySuccessActivity.class);
        intent.putExtra("key_register_self_total", totalFee);
        intent.putExtra("key_register_self_is_service", isService);
        activity.startActivity(intent);
    }
}
