/*
 * Line-mode FHRInfo that holds no reading of its own: getFhr asks the local Fhr processor each
 * time and returns 0 before one exists, and the other values are fixed at 0 or false. clear does
 * nothing. A clone keeps the same heart reference, so it also reports the live result; if cloning
 * throws, this instance is returned.
 */
package com.daltalix.fetalheart;

import com.daltalix.data.FHRInfo;

class FhrInfoImpl implements FHRInfo {
    final ADFetalHeart heart;

    FhrInfoImpl(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void clear() {

    }

    @Override
    public int getDevicePower() {
        return 0;
    }

    @Override
    public int getFhr() {
        return heart.fhr == null ? 0 : heart.fhr.getResult();
    }

    @Override
    public int getRealDevicePower() {
        return 0;
    }

    @Override
    public int getToco() {
        return 0;
    }

    @Override
    public boolean isBabyWakeUpSuccess() {
        return false;
    }

    @Override
    public boolean isTocoResetSuccess() {
        return false;
    }

    @Override
    public Object clone() {
        Object o = this;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return o;
    }
}
