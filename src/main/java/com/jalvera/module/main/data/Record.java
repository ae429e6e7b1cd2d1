package com.jalvera.module.main.data;

/**
 * Amounts and times are strings and must be parsed before comparing or summing.
 */
public class Record {

    public String account_changes;//变动余额

    public String name_opration;//账户操作

    public String pay_state;//支付状态

    public String app_apply_time;//时间

    public String scxh;//编号

    public String alipay_account;//提现帐户

}
