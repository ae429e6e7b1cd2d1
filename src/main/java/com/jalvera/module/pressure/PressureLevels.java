/*
 * Holds four shared pressure level values, from 10 up to 40 in steps of 10.
 */
package com.jalvera.module.pressure;

public interface PressureLevels {
    int[] levels = {10, 20, 30, 40};
}
