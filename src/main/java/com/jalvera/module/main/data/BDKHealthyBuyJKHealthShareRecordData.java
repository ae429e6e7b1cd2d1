package com.jalvera.module.main.data;

public class BDKHealthyBuyJKHealthShareRecordData {

    /**
     * app_apply_time : 申请时间
     * account_changes : 提现金额（正数代表提现到账，负数代表提出）
     * alipay_account : 收钱的支付宝账户
     * pay_state : 4.提现成功 5.提现失败
     */

    public String app_apply_time;
    public String account_changes;
    public String alipay_account;
    public String name_opration;
    public String scxh;
    /**
     * pay_state is a String, so compare it with "4" or "5", not with ints.
     */
    public String pay_state;
}
