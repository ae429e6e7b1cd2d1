/*
 * Static helpers for order amounts and payment request strings. Amounts pass through BigDecimal
 * and are rounded half-up to two decimals, which keeps binary floating-point artefacts out of
 * prices. buildOrderInfo formats its total_fee field with formatPrice. generateOrderNo produces
 * the order number that buildAttach and buildOrderInfo embed.
 */
package com.jalvera.module.main.manager.price;

import android.content.Context;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.module.main.R;

import java.math.BigDecimal;
import java.util.Random;

/**
 * 价格计算、订单号及订单信息
 */
public class PriceCalculator {

    /**
     * 单价 x 数量，保留两位小数
     */
    public static double calculatePrice(double price, int quantity) {
        // BigDecimal.valueOf uses the double's shortest decimal text. For example, 9.9 x 3 becomes
        // exactly 29.70 and then 29.7 as a double, where plain 9.9 * 3 gives 29.700000000000003.
        return BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(quantity))
                .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 显示用价格，如 29.70
     */
    public static String formatPrice(double price) {
        // Always two decimals in the output, e.g. 29.7 gives "29.70" and 5 gives "5.00".
        return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 交易订单编号：时间 + 4位随机数
     */
    public static String generateOrderNo() {
        String time = DateUtil.formatCompact(System.currentTimeMillis());
        // nextInt(9000) returns 0 to 8999, so the suffix always has four digits, from 1000 to
        // 9999.
        return time + (1000 + new Random().nextInt(9000));
    }

    /**
     * 微信支付的附加数据（业务备注）
     */
    public static String buildAttach(Context context, String payName, int type, String orderNo) {
        return context.getString(R.string.app_name) + "-" + payName + "-" + type + "-" + orderNo;
    }

    /**
     * 支付宝订单信息
     */
    public static String buildOrderInfo(Context context, boolean isService, int type, String orderNo, String body, double fee) {
        // passback_params is "service-" or "device-" followed by type, e.g. "service-0", and the
        // fee is always written with two decimals.
        return "out_trade_no=" + orderNo
                + "&subject=" + context.getString(R.string.app_name)
                + "&body=" + body
                + "&total_fee=" + formatPrice(fee)
                + "&passback_params=" + (isService ? "service-" : "device-") + type;
    }
}
