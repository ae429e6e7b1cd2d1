/*
 * Splits a byte array into length-type-value records keyed by the unsigned type byte. It returns
 * null for null input or input of two bytes or fewer.
 */
package com.daltalix.fetalheart.blue.tlv;

import android.util.SparseArray;

public class TlvParser {

    public static SparseArray<byte[]> parse(byte[] data) {

        SparseArray<byte[]> valueSparseArray = new SparseArray<byte[]>();

        if (null == data || data.length <= 2) return null;

        int offset = 0;

        while (offset < data.length) {

            // The length byte covers the type byte plus the value, read as a signed byte, so
            // lengths above 127 end parsing below.
            int dataLen = data[offset++];
            System.out.println("dataLen: " + dataLen);

            if (dataLen <= 0) break;

            if (dataLen > data.length - offset) break;

            // Example: {3, 9, a, b} gives key 9 with value {a, b}, and offset moves to 4.
            byte[] values = new byte[dataLen - 1];

            System.arraycopy(data, offset + 1, values, 0, values.length);

            System.out.println("dataType: " + data[offset]);

            valueSparseArray.put(data[offset] & 0xff, values);

            offset += dataLen;
        }

        return valueSparseArray;
    }

}
