/*
 * Helpers for a WeChat payment: an order body label, the device's IPv4 address, price formatting,
 * and the call that builds and sends the PayReq. handlePayData takes the server's order fields
 * from BDKHealthyBuyOrderData, adds the fixed app and partner ids, and packs isService, type and
 * the trade number into extData for the result handler. The pay button is re-enabled only when
 * sendReq returns false; a missing WeChat app returns without touching it.
 */
package com.jalvera.module.main.manager.pay;

import android.content.Context;
import android.widget.TextView;

import com.jalvera.lib.common.util.WeChatApi;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.main.R;
import com.jalvera.module.main.data.BDKHealthyBuyOrderData;
import com.jalvera.module.main.manager.price.PriceCalculator;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 微信支付参数
 */
public class PayParamsHelper {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    /**
     * 商品描述
     */
    public static String buildBody(Context context, boolean isService, int type) {
        // A service with type 0 is labelled as ECG, any other service type as fetal, and isService
        // false as a device purchase, each placed after the app name and a dash.
        return context.getString(R.string.app_name) + "-"
                + (isService ? (type == 0 ? "购买心电服务" : "购买胎心服务") : "购买/租用设备");
    }

    /**
     * 客户手机的IP地址
     */
    public static String getClientIp() {
        try {
            // Returns the first non-loopback address that is 4 bytes long, so IPv6 addresses are
            // skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when no such address exists or when enumeration throws.
        return "127.0.0.1";
    }

    public static String formatPrice(String price) {
        // Non-numeric text throws NumberFormatException and null throws NullPointerException;
        // neither is caught here.
        return PriceCalculator.formatPrice(Double.parseDouble(price));
    }

    /**
     * 发起微信支付，结果由WXPayEntryActivity解析extData后通过PayResultEvent通知
     */
    public static void handlePayData(Context context, TextView payButton, boolean isService, int type, BDKHealthyBuyOrderData data) {
        IWXAPI api = WeChatApi.getInstance(APP_ID).getApi();
        // Stops before building the request when WeChat is not installed, leaving the button as it
        // is.
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(context.getString(R.string.tip_wechat_not_installed));
            return;
        }

        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = data.getPrepay_id();
        req.nonceStr = data.getReturn_nonce_str();
        req.timeStamp = data.getTimestamp();
        // The package value is fixed, while prepay id, nonce, timestamp and sign are copied from
        // the order data as received.
        req.packageValue = "Sign=WXPay";
        req.sign = data.getSign();
        try {
            // If building the JSON fails, extData stays unset and the request is still sent.
            JSONObject extData = new JSONObject();
            extData.put("isService", isService);
            extData.put("type", type);
            extData.put("outTradeNo", data.getOut_trade_no());
            req.extData = extData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A false return re-enables the button and shows a failure toast; a true return leaves the
        // outcome to WXPayEntryActivity.
        if (!api.sendReq(req)) {
            payButton.setEnabled(true);
            ToastUtil.showToast(context.getString(R.string.tip_wechat_pay_fail));
        }
    }
}
