package com.jalvera.module.main.data;

/**
 * Every amount and count here is a string, so arithmetic needs parsing first.
 */
public class Rebate {

    public String successcount;//发送成功
    public String failurecount;//发送失败
    public String acceptable_money;//可提现
    public String profit_return_balance;//返点余额
    public String fwcsdj;//服务次数单价
}
