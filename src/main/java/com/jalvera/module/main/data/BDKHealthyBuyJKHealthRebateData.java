package com.jalvera.module.main.data;

/**
 * All counts and amounts are Strings and must be parsed before any arithmetic.
 */
public class BDKHealthyBuyJKHealthRebateData {
    /**
     * successcount : 成功数（人）
     * failurecount : 失败数（人）
     * fwcsdj : 服务次数单价
     * profit_return_balance : 账户余额
     * acceptable_money : 可提出金额
     */

    public String successcount;
    public String failurecount;
    public String fwcsdj;
    public String profit_return_balance;
    public String acceptable_money;
}
