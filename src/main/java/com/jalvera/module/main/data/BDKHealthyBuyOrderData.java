/*
 * Holds five strings for one payment order (out_trade_no, prepay_id, return_nonce_str, sign,
 * timestamp), all set by the constructor and changeable later through setters. Because the class
 * implements Serializable, any field added must be serializable too; every current field is a
 * String.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 功能：订单信息的数据类
 */

public class BDKHealthyBuyOrderData implements Serializable {
    private String out_trade_no;
    private String prepay_id;
    private String return_nonce_str;
    private String sign;
    private String timestamp;

    /**
     * Parameters arrive as out_trade_no, prepay_id, return_nonce_str, timestamp, sign; since all
     * are Strings, swapping sign and timestamp still compiles and silently stores each in the
     * other's field.
     */
    public BDKHealthyBuyOrderData(String out_trade_no, String prepay_id, String return_nonce_str, String timestamp, String sign) {
        this.prepay_id = prepay_id;
        this.return_nonce_str = return_nonce_str;
        this.sign = sign;
        this.timestamp = timestamp;
        this.out_trade_no = out_trade_no;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getReturn_nonce_str() {
        return return_nonce_str;
    }

    public String getSign() {
        return sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public void setPrepay_id(String prepay_id) {
        this.prepay_id = prepay_id;
    }

    public void setReturn_nonce_str(String return_nonce_str) {
        this.return_nonce_str = return_nonce_str;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
