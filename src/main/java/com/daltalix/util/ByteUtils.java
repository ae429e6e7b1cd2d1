/*
 * Byte helpers: an additive one-byte checksum and upper-case hex text with two digits per byte.
 */
package com.daltalix.util;

public class ByteUtils {
    public static final byte checksum(byte[] data, int len){
        short cp = 0;
        for(int i = 0; i < len; i++) {
            cp += (data[i] & 0xFF);
        }
        // Only the low byte is kept, so short overflow does no harm: 0xFF plus 0x02 sums to 0x101,
        // giving 0x01.
        return (byte)(cp & 0xFF);
    }

    public static String toHex(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        return toHex(data, 0, data.length);
    }

    public static String toHex(byte[] data, int from, int to) {
        String result = null;
        // Null, not an empty string, for null or empty data or an empty range; to is exclusive.
        if (data != null && data.length > 0 && from < to) {
            StringBuilder sb = new StringBuilder();
            for(int i = from; i < to; i++) {
                String b = Integer.toHexString(data[i] & 0xFF);
                if(b.length() < 2) {
                    sb.append(0);
                }
                sb.append(b.toUpperCase());
            }
            result = sb.toString();
        }
        return result;
    }
}
