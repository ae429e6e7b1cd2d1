package com.jalvera.module.main.data;

import java.util.List;

/**
 * Pairs one BDKHealthyBuySelfData as device with a List of them as service; either is null until
 * set, and getService returns the stored list itself, not a copy.
 */
public class BDKHealthyBuySelfResultData {
    private BDKHealthyBuySelfData device;
    private List<BDKHealthyBuySelfData> service;

    public BDKHealthyBuySelfData getDevice() {
        return device;
    }

    public List<BDKHealthyBuySelfData> getService() {
        return service;
    }

    public void setDevice(BDKHealthyBuySelfData device) {
        this.device = device;
    }

    public void setService(List<BDKHealthyBuySelfData> service) {
        this.service = service;
    }
}
