/*
 * Holds the result of a purchase-package query: one BuySelfData for the device and a list for
 * services. Either is null until set, so readers should check before use.
 */
package com.jalvera.module.main.ui.home.buy.bean;

import java.util.List;

/**
 * 查询自己购买套餐详细信息的bean
 *
 */

public class BuySelfResultData {
    // 设备
    private BuySelfData device;
    // 服务
    private List<BuySelfData> service;

    public BuySelfData getDevice() {
        return device;
    }

    public List<BuySelfData> getService() {
        return service;
    }

    public void setDevice(BuySelfData device) {
        this.device = device;
    }

    public void setService(List<BuySelfData> service) {
        this.service = service;
    }
}
