/*
 * Response holding an int result code, a message and an array of FamilyRequestUser entries.
 */
package com.jalvera.module.main.data;

/**
 * 群信息
 */
public class ResultFamilyDataUp {
	/**
	 * It starts at 0, which the inline note marks as success, so an unset code reads as success.
	 */
	private int result = 0;// 返回码 0-成功 其他失败
	private String msg = null;
    
    /**
     * This stays null until set, so check it before iterating.
     */
    private FamilyRequestUser[] data;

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

	public FamilyRequestUser[] getData() {
		return data;
	}

	public void setData(FamilyRequestUser[] data) {
		this.data = data;
	}
	
    
 }
