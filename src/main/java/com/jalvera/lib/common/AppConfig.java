/*
 * Two global switches, both false by default, read by other code.
 */
package com.jalvera.lib.common;

/**
 * 运行模式开关：调试（固定用户id）、模拟数据。发布版本均为false
 */
public class AppConfig {
    public static boolean isDebug = false;
    public static boolean isMock = false;
}
