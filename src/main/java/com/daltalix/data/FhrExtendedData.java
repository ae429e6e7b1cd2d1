/*
 * Reading in the LKN packet format, filled by LKNDevice.parseResult(). clone() delegates to
 * copy(), a shallow field copy; because every field is primitive, the copy is independent of the
 * original.
 */
package com.daltalix.data;

public class FhrExtendedData implements FHRInfo {

    /** 胎心1联率 */
    public int fhr = 0;
    public int reserved = 0;
    /** 宫缩 */
    public byte toco = 0;
    /** 胎动 */
    public byte fm = 0;
    /** 模拟胎动 */
    public byte afm = 0;
    /** 硬件标志 */
    public byte hardFlag = 0;
    /** 音量控制开关标志 */
    public byte volumeFlag = 0;
    /** 音量控制 0-正常 1-有音量控制 */
    public byte haveVolumeControl = 0;
    /** 设备电量 */
    public byte realDevicePower = 0;
    /** 宫缩归零	是否成功 */
    public byte tocoResetFlag = 0;
    /** 宝宝是否唤醒 */
    public byte wakeUpFlag = 0;
    /** 当前音量 */
    public byte volume = 0;
    /** 是否正在进行音量控制，不显示 */
    public byte volumeControlFlag = 0;
    @Override
    public int getFhr() {
        return fhr;
    }

    @Override
    public int getToco() {
        return toco;
    }

    @Override
    public int getRealDevicePower() {
        return realDevicePower;
    }

    @Override
    public int getDevicePower() {
        // Divides the raw level by 4 before scaling to a percentage: 2 gives 50 and 4 gives 100.
        return (int) ((realDevicePower * (float) 1 / 4) * 100);
    }

    @Override
    public boolean isTocoResetSuccess() {
        // Returns true unconditionally; tocoResetFlag is not read. The same holds for wakeUpFlag
        // in isBabyWakeUpSuccess().
        return true;
    }

    @Override
    public boolean isBabyWakeUpSuccess() {
        return true;
    }

    public FhrExtendedData copy() {
        FhrExtendedData fhrExtendedData = null;
        try {
            fhrExtendedData = (FhrExtendedData) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            fhrExtendedData = this;
        }
        return fhrExtendedData;
    }

    @Override
    public void clear() {
        fhr = 0;
        toco = 10;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
