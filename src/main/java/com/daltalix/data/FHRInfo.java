package com.daltalix.data;

/**
 * Read-only view of one parsed monitor reading, implemented by FhrData and FhrExtendedData. It
 * adds clear() to reset and clone() to copy.
 */
public abstract interface FHRInfo extends Cloneable
{

	/**
	 * 胎心率
	 */
	public abstract int getFhr();

	/**
	 * 宫缩
	 */
	public abstract int getToco();

    /**
     * 返回设备实际值
     */
    public int getRealDevicePower();

	/**
	 * 设备电量
	 */
	public abstract int getDevicePower();
	
	public abstract boolean isTocoResetSuccess();
	
	public abstract boolean isBabyWakeUpSuccess();

	public abstract void clear();

	public abstract Object clone();
	
}
