/*
 * Hex, byte and string conversions used for Bluetooth protocol data.
 */
package com.jalvera.lib.common.util;

import com.clj.fastble.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙协议数据的编码转换
 */
public class CodecUtil {

    // 两个十六进制字节相加，结果取低8位，两位十六进制（空串按0计）
    public static String addHex(String a, String b) {
        // The & 0xff keeps only the low byte: "ff" + "02" = 257, which gives "01". Non-hex text
        // throws NumberFormatException.
        return String.format("%02x", (parseHex(a) + parseHex(b)) & 0xff);
    }

    private static int parseHex(String hex) {
        return hex == null || hex.isEmpty() ? 0 : Integer.parseInt(hex, 16);
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static String bytesToLatin1(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    public static String bytesToHex(byte[] bytes) {
        return HexUtil.formatHexString(bytes);
    }

    // 左侧补0到指定长度
    public static String padLeft(String value, int length) {
        // Text already at or above length is returned unchanged; padLeft("7", 3) gives "007".
        StringBuilder sb = new StringBuilder(value);
        while (sb.length() < length) sb.insert(0, '0');
        return sb.toString();
    }

    // 逗号分隔的整数串转为列表
    public static List<Integer> splitIntList(String values) {
        List<Integer> list = new ArrayList<>();
        for (String value : values.split(",")) {
            // Blank pieces are skipped, so "1,,2, " gives [1, 2]. A non-numeric piece throws
            // NumberFormatException.
            if (!value.trim().isEmpty()) list.add(Integer.parseInt(value.trim()));
        }
        return list;
    }
}
