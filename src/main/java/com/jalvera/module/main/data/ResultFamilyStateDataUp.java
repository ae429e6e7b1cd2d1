/*
 * Response holding an int result code, a message and an array of FamilyState entries.
 */
package com.jalvera.module.main.data;

/**
 * 状态消息
 */
public class ResultFamilyStateDataUp {
	/**
	 * It starts at 0, which the inline note marks as success, so an unset code reads as success.
	 */
	private int result = 0;// 返回码 0-成功 其他失败
	private String msg = null;
    
    /**
     * This stays null until set, so check it before iterating.
     */
    private FamilyState[] data;

    public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	

	public String getMsg() {
		return msg;
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public FamilyState[] getData() {
		return data;
	}

	public void setData(FamilyState[] data) {
		this.data = data;
	}
	
    
 }
