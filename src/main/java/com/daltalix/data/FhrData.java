/*
 * Reading in the JP_100SP packet format. JP_100SPDevice.parseResult() fills the public fields
 * directly, and the flag bytes hold 0 or 1. All fields are primitive, so the shallow clone shares
 * no state with the original.
 */
package com.daltalix.data;

public class FhrData implements FHRInfo
{

	/** 胎心1联率 */
	public int fhr = 0;
	/** 宫缩 */
	public byte toco = 0;
	/** 胎动 */
	public byte fm = 0;
	/** 模拟胎动 */
	public byte afm = 0;
	/** 模拟胎动有效性标记 */
	public byte afmFlag = 0;
	/** 硬件版本号 */
	public byte hardVersionCode = 0;
	/** 设备电量 */
	public byte realDevicePower = 0;
	/** 是否有音量控制 */
	public byte haveVolumeControl = 0;
	/** 是否有宫缩 */
	public byte haveToco = 0;
	/** 宫缩归零	是否成功 */
	public byte tocoResetSuccess = 0;
	/** 宝宝是否唤醒 */
	public byte wakeUpSuccess = 0;
	/** 当前音量 */
	public byte volume = 0;

	@Override
	public void clear() {
		fhr = 0;
		toco = 10;
	}

	/**
	 * 重写clone()方法，浅复本；失败时返回自身
	 */
	public Object clone()
	{
		FhrData fd = null;
		try
		{
			fd = (FhrData) super.clone();
		}
		catch (final CloneNotSupportedException e)
		{
			e.printStackTrace();
			fd = this;
		}
		return fd;
	}

	@Override
	public int getDevicePower() {
		// Scales a 0–7 level to a percentage and truncates it: 7 gives 100 and 3 gives 42 (from
		// 42.857).
		return (int) ((realDevicePower * (float) 1 / 7) * 100);
	}

	@Override
	public int getFhr() {
		return fhr;
	}

	@Override
	public int getRealDevicePower() {
		return realDevicePower;
	}

	@Override
	public int getToco() {
		return toco;
	}

	@Override
	public boolean isBabyWakeUpSuccess() {
		// Only the value 1 counts; any other byte is false.
		return wakeUpSuccess == 1;
	}

	@Override
	public boolean isTocoResetSuccess() {
		return tocoResetSuccess == 1;
	}

	@Override
	public String toString() {
		return "FhrData{" +
				"fhr1=" + fhr +
				", toco=" + toco +
				", fm=" + fm +
				", afm=" + afm +
				", afmFlag=" + afmFlag +
				", hardVersionCode=" + hardVersionCode +
				", devicePower=" + realDevicePower +
				", isHaveVolumeControl=" + haveVolumeControl +
				", isHaveToco=" + haveToco +
				", isTocoToZeroSuccess=" + tocoResetSuccess +
				", isWakeUpSuccess=" + wakeUpSuccess +
				", Volume=" + volume +
				'}';
	}
}
