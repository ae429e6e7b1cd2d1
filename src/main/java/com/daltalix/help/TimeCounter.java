/*
 * Holds elapsed minutes and seconds and formats them as zero-padded mm:ss text.
 */
package com.daltalix.help;

/**
 * 计时类
 */
public class TimeCounter {

    protected int minutes = 0;
    protected int seconds = 0;

    // 将数字补齐为两位
    public static String formatNumber(int num) {
        // Pads single digits only: 7 gives 07, and 125 stays 125.
        return num >= 10 ? num + "" : "0" + num;
    }

    // 获取00：00格式的时间
    public String getTimeString() {
        return formatNumber(minutes) + ":" + formatNumber(seconds);
    }

    // 重新设置时间
    public String getTimeString(int temp) {
        // Halves temp before splitting it, so a half-second count of 250 gives 125 seconds, which
        // is minutes 2, seconds 5, shown as 02:05.
        temp = temp / 2;
        minutes = temp / 60;
        seconds = temp % 60;
        return getTimeString();
    }

    public void clear() {
        minutes = 0;
        seconds = 0;
    }

    // 判断是否超过两分钟
    public boolean isMoreThan2Miniter() {
        if (minutes >= 2) {
            return true;
        } else {
            return false;
        }
    }
}
