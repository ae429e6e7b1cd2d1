/*
 * Mutable pair of a module type code and an unread message count, set in the constructor and
 * changeable through setters.
 */
package com.jalvera.module.main.data;

/**
 * Module数据
 */
public class BDKHealthyServiceData {

	/**
	 * 模块类型
	 */
	private int moduleType;

	/**
	 * 未读消息条数
	 */
	private int unReadMsgCount;

	/**
	 * Neither value is range-checked, so a negative count or an unknown type is stored as given.
	 */
	public BDKHealthyServiceData(int moduleType, int unReadMsgCount) {
		this.moduleType = moduleType;
		this.unReadMsgCount = unReadMsgCount;
	}

	public int getModuleType() {
		return moduleType;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setModuleType(int moduleType) {
		this.moduleType = moduleType;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}
}
