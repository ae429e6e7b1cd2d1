/*
 * Holds a service order: order number, subject, body, price, a count, a customer and a time
 * string. Two constructors exist: an empty one for filling fields later, and a full one. toString
 * renders every field for logging.
 */
package com.jalvera.module.main.ui.home.buy.bean;

/**
 * 购买服务的订单
 */

public class BuyServiceEcgOrderData {
    private String orderno;
    private String subject;
    private String body;
    /**
     * The price is text, not a number, so no rounding or formatting happens here; callers decide
     * the format.
     */
    private String price;
    private int times;
    private String customer;
    private String time;

    /**
     * Fields stay null, and times stays 0, until their setters run.
     */
    public BuyServiceEcgOrderData() {
    }

    public BuyServiceEcgOrderData(String orderno, String subject, String body,
                                  String price, int times, String customer,
                                  String time) {
        super();
        this.orderno = orderno;
        this.subject = subject;
        this.body = body;
        this.price = price;
        this.times = times;
        this.customer = customer;
        this.time = time;
    }

    public String getBody() {
        return body;
    }

    public String getCustomer() {
        return customer;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public String getTime() {
        return time;
    }

    public int getTimes() {
        return times;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    @Override
    public String toString() {
        // A null field prints as "null". An empty order renders as "Order [orderno=null,
        // subject=null, body=null, price=null, times=0, customer=null, time=null]".
        return "Order [orderno=" + orderno + ", subject=" + subject + ", body="
                + body + ", price=" + price + ", times=" + times
                + ", customer=" + customer
                + ", time=" + time + "]";
    }
}
