package com.daltalix.packet;

/**
 * A command to the device, given as hex text: the first two bytes are the command id and the rest
 * its option bytes ("0101" is toco reset with no option).
 */
public class PushInfo {
    private final byte[] commandId;
    private final byte[] option;

    public PushInfo(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        commandId = new byte[]{bytes[0], bytes[1]};
        option = new byte[bytes.length - 2];
        System.arraycopy(bytes, 2, option, 0, option.length);
    }

    public byte[] getCommandId() {
        return commandId;
    }

    public byte[] getOption() {
        return option;
    }
}
