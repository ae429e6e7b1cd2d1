/*
 * Holds one order as six strings plus an int times. It can be built empty and filled by setters,
 * or built in one step through the seven-argument constructor. toString renders every field, null
 * ones included, in a single line.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuyServiceEcgOrderData{

    private String orderno;
    private String subject;
    private String body;
    private String price;
    private int times;
    private String customer;
    private String time;

    /**
     * Leaves every String null and times 0 until setters run.
     */
    public BDKHealthyBuyServiceEcgOrderData() {
    }

    public BDKHealthyBuyServiceEcgOrderData(String orderno, String subject, String body, String price, int times, String customer, String time) {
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
        // Prints fields in declaration order inside "Order [...]"; e.g. orderno "A1", times 2 and
        // nothing else set gives Order [orderno=A1, subject=null, body=null, price=null, times=2,
        // customer=null, time=null]. price is a String, so it prints exactly as stored, with no
        // number formatting.
        return "Order [orderno=" + orderno + ", subject=" + subject + ", body=" + body + ", price=" + price + ", times="
                + times + ", customer=" + customer + ", time=" + time + "]";
    }

}
