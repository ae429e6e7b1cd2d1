/*
 * Event describing a payment outcome. A success flag and an int code (0 until set) can be read
 * back, while the service flag and the type are only set here.
 */
package com.jalvera.module.main.event;

public class PayResultEvent {

    private boolean success;
    private int code = 0;
    private boolean service;
    private int type;

    public void setService(boolean service) {
        this.service = service;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return this.success;
    }
}
