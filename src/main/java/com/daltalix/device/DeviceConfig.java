/*
 * Protocol description for one device family. Implementations match a two-byte header and the data
 * or voice type byte, turn voice bytes into PCM, build command frames and parse a DataPacket into
 * FHRInfo. VOICE_LEN sizes DataPacket's buffer.
 */
package com.daltalix.device;

import com.daltalix.data.DataPacket;
import com.daltalix.data.FHRInfo;

public abstract interface DeviceConfig {
    public static final int VOICE_LEN = 107;
    public static final int DATA_LEN = 10;

    public abstract boolean isHeader(byte data0, byte data1);

    public abstract boolean isData(byte data);

    public abstract boolean isVoice(byte data);

    public abstract byte[] adpcm(byte adpcm[]);

    public abstract byte[] getTocoResetCmd();

    public abstract byte[] getBabyWakeUpCmd();

    public abstract FHRInfo parseResult(DataPacket packet);
}
