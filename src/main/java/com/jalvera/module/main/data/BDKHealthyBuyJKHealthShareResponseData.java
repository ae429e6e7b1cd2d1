/*
 * Pairs public result and msg strings with a payload of generic type T.
 */
package com.jalvera.module.main.data;

public class BDKHealthyBuyJKHealthShareResponseData<T> {
    public String result;
    public String msg;
    public T data;
}
