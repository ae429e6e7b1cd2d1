/*
 * Response with an int result code and a News array. Unlike Result_Group, it has no message field.
 */
package com.jalvera.module.main.data;

/**
 * 消息
 */
public class Result_News {
	private int result;
	private News[] data;
	public int getResult() {
		return result;
	}
	public News[] getData() {
		return data;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setData(News[] data) {
		this.data = data;
	}
	
	
}
