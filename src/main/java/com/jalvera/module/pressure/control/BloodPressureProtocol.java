/*
 * Static helpers that translate between the monitor's byte frames and app values. One trims a
 * frame to its text payload, and one fills a hex command template with the current time and a
 * checksum. The rest read battery level and blood-pressure readings from fixed byte offsets into
 * BDKPressureData. Each byte is read as an unsigned value by formatting it to hex and parsing it
 * back, and number-format failures are caught and printed.
 */
package com.jalvera.module.pressure.control;

import android.annotation.TargetApi;
import android.os.Build;

import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.pressure.data.BDKPressureData;
import com.clj.fastble.utils.HexUtil;

import java.util.Arrays;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BloodPressureProtocol {

    /**
     * 仅拷贝有效内容，从下标4开始，舍弃最后2个字节
     */
    public static String extractText(byte[] hex) {
        // Decodes with the platform default charset. A null array or one under 6 bytes makes
        // copyOfRange throw, which is caught, and null is returned; exactly 6 bytes give an empty
        // string.
        String res = null;
        try {
            byte[] valid = Arrays.copyOfRange(hex, 4, hex.length - 2);
            res = new String(valid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The caller's array is changed in place and needs at least 11 entries: fields 4 to 9 receive
     * the current short year, month, day, hour, minute and second as two-digit lowercase hex,
     * field 10 receives the running CodecUtil.addHex sum, and all fields are returned
     * concatenated.
     */
    public static String buildCommand(String[] fields) {
        long timestamp = System.currentTimeMillis();
        int year = Integer.parseInt(DateUtil.formatYearShort(timestamp));
        int month = Integer.parseInt(DateUtil.formatMonth(timestamp));
        int day = Integer.parseInt(DateUtil.formatDay(timestamp));
        int hour = Integer.parseInt(DateUtil.formatHour(timestamp));
        int minute = Integer.parseInt(DateUtil.formatMinute(timestamp));
        int second = Integer.parseInt(DateUtil.formatSecond(timestamp));

        // Example: minute 5 gives "5", padded by %2s to " 5" and then to "05"; minute 45 gives
        // "2d".
        fields[4] = String.format("%2s", Integer.toHexString(year)).replace(' ', '0');
        fields[5] = String.format("%2s", Integer.toHexString(month)).replace(' ', '0');
        fields[6] = String.format("%2s", Integer.toHexString(day)).replace(' ', '0');
        fields[7] = String.format("%2s", Integer.toHexString(hour)).replace(' ', '0');
        fields[8] = String.format("%2s", Integer.toHexString(minute)).replace(' ', '0');
        fields[9] = String.format("%2s", Integer.toHexString(second)).replace(' ', '0');

        String check = fields[0];
        // The loop stops before the last index, so with 11 fields the sum covers fields 0 to 9 and
        // excludes the checksum slot it then fills.
        for (int i = 1; i < fields.length - 1; i++) {
            check = CodecUtil.addHex(check, fields[i]);
        }

        fields[10] = check;

        StringBuilder sb = new StringBuilder();
        for (String s : fields) {
            sb.append(s);
        }
        String result = sb.toString();

        LogUtils.debug("BPMUtils", "当前时间：" + year + "-" + month + "-" + day + "  "
                + hour + ":" + minute + ":" + second
                + "\n"
                + "构造指令：" + result);
        return result;
    }

    /**
     * Reads byte 6 as an unsigned value from 0 to 255, so 0x64 gives 100; a frame too short to
     * have byte 6 is caught and yields 0.
     */
    public static int parseBatteryLevel(byte[] raw) {
        int battery = 0;
        try {
            battery = Integer.valueOf(HexUtil.formatHexString(new byte[]{raw[6]}), 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return battery;
    }

    /*
     * 解析血压数据
     */
    public static BDKPressureData parseMeasurement(byte[] raw) {
        Calendar calendar = Calendar.getInstance();
        float systolic = 0;
        float pulseRate = 0;
        float diastolic = 0;
        try {
            String data = HexUtil.formatHexString(new byte[]{raw[6]});
            systolic = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[7]});
            diastolic = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[8]});
            pulseRate = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[9]});
            int month = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[10]});
            int day = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[11]});
            int hour = Integer.parseInt(data, 16);

            data = HexUtil.formatHexString(new byte[]{raw[12]});
            int minute = Integer.parseInt(data, 16);

            calendar.set(Calendar.YEAR, Integer.parseInt("20" + DateUtil.formatYearShort(System.currentTimeMillis())));
            // Frame months are 1-based and Calendar months 0-based, so 3 becomes 2; milliseconds
            // keep the value taken from the current time.
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        BDKPressureData pressureData = new BDKPressureData();
        pressureData.setSystolic(systolic);
        pressureData.setDiastolic(diastolic);
        pressureData.setPulseRate(pulseRate);
        pressureData.setCalendar(calendar);
        return pressureData;
    }

    /*
     * 解析带完整日期时间的血压数据，首字节须为0x1E
     */
    public static BDKPressureData parseMeasurementRecord(byte[] raw) {
        // Returns null when byte 0 is not 0x1E or a field fails to parse. Otherwise it reads
        // systolic from byte 1, diastolic from byte 3, pulse from byte 14 and a full timestamp
        // from bytes 7 to 13, so at least 15 bytes are needed.
        BDKPressureData data = null;
        int opcode = raw[0] & 0xFF;
        if (opcode != 0x1E) {
            return null;
        }

        try {
            String value = HexUtil.formatHexString(new byte[]{raw[1]});
            float systolic = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[3]});
            float diastolic = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[14]});
            float pulseRate = Integer.parseInt(value, 16);

            // The year is two bytes, low byte first: byte 7 = 0x34 and byte 8 = 0x12 format as
            // "1234" and parse to 4660.
            value = HexUtil.formatHexString(new byte[]{raw[8], raw[7]});
            int year = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[9]});
            int month = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[10]});
            int day = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[11]});
            int hour = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[12]});
            int minute = Integer.parseInt(value, 16);

            value = HexUtil.formatHexString(new byte[]{raw[13]});
            int seconds = Integer.parseInt(value, 16);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, seconds);

            data = new BDKPressureData();
            data.setSystolic(systolic);
            data.setDiastolic(diastolic);
            data.setPulseRate(pulseRate);
            data.setCalendar(calendar);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return data;
    }

}
