/*
 * Holds one public account string, read and written directly with no accessors.
 */
package com.jalvera.module.main.data;

public class Zhifb {

    public String alipay_account;//账号
}
