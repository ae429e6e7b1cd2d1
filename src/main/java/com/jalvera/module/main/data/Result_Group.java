/*
 * Response that declares its own result code and message instead of extending Result. It returns
 * two separate arrays: groups in familydata and group messages in messagedata.
 */
package com.jalvera.module.main.data;

/**
 * 群信息
 */
public class Result_Group {
	private String msg;
	private int result;
	/**
	 * The two arrays are set independently, so their lengths and order need not match. Link
	 * entries through family_id.
	 */
	private Group[] familydata;
	private GroupMessage[] messagedata;
	public String getMsg() {
		return msg;
	}
	public int getResult() {
		return result;
	}
	public Group[] getFamilydata() {
		return familydata;
	}
	public GroupMessage[] getMessagedata() {
		return messagedata;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setFamilydata(Group[] familydata) {
		this.familydata = familydata;
	}
	public void setMessagedata(GroupMessage[] messagedata) {
		this.messagedata = messagedata;
	}
	
	
}
