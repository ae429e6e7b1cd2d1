/*
 * Generic reply wrapper holding an int result status and a payload of type T, both read-only.
 */
package com.jalvera.module.main.data;

/**
 * 服务器返回结果，result为1时成功
 */
public class BDKResultDao<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
