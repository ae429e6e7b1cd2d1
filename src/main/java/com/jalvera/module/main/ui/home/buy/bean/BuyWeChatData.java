/*
 * Holds five strings returned for a payment request: a trade number, a prepay id, a nonce, a
 * timestamp and a signature. It is built through the constructor, with no checking, and is
 * Serializable so it can be passed whole where serialization is used.
 */
package com.jalvera.module.main.ui.home.buy.bean;

import java.io.Serializable;

/**
 * 微信支付所需的数据类
 */

public class BuyWeChatData implements Serializable {
    private String out_trade_no;
    private String prepay_id;
    private String return_nonce_str;
    /**
     * The timestamp is kept as a String and passed through unchanged, with no parsing here.
     */
    private String timestamp;
    private String sign;

    /**
     * All five parameters are Strings, so a swapped argument compiles silently and only shows up
     * when the payment data is used.
     */
    public BuyWeChatData(String out_trade_no, String prepay_id,
                         String return_nonce_str, String timestamp, String sign) {
        super();
        this.out_trade_no = out_trade_no;
        this.prepay_id = prepay_id;
        this.return_nonce_str = return_nonce_str;
        this.timestamp = timestamp;
        this.sign = sign;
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
