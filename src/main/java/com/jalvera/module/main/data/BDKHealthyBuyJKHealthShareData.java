/*
 * Wraps a single public String, alipay_account, with no accessors or checks.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuyJKHealthShareData {
    public String alipay_account;
}
