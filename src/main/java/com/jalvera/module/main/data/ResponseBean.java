/*
 * Generic response wrapper holding a result string, a message and a payload of type T.
 */
package com.jalvera.module.main.data;

public class ResponseBean<T> {

    public String result;

    public String msg;

    public T data;
}
