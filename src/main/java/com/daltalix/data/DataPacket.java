package com.daltalix.data;

import com.daltalix.device.DeviceConfig;

/**
 * isValid can pass only once type is 2; the buffer length 107 equals DeviceConfig.VOICE_LEN.
 */
public class DataPacket {

	public byte[] data;
	public int type;

	public DataPacket()
	{
		this.type = 0;
		this.data = new byte[DeviceConfig.VOICE_LEN];
	}

	/**
	 * 校验和：第3到第8字节之和的低8位应等于第9字节
	 */
	public boolean isValid() {
		int checkSum = 0;
		if (type == 2) {
			for (int i = 3; i < 9; i++) {
				checkSum += (data[i] & 0xFF);
			}
			// The comparison is done as bytes: if bytes 3..8 are 140,20,0,5,0,0 they sum to 165,
			// so buffer[9] must hold (byte)165, which is -91.
			return (byte) (checkSum & 0xFF) == data[9];
		}

		return false;
	}
}
