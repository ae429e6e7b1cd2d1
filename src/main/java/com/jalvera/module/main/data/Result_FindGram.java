/*
 * Extends Result with a FamilyNewData array carrying family ids and counts.
 */
package com.jalvera.module.main.data;

/**
 * 查找亲友返回值
 */
public class Result_FindGram extends Result{
	private FamilyNewData[] data;

	public FamilyNewData[] getData() {
		return data;
	}

	public void setData(FamilyNewData[] data) {
		this.data = data;
	}
	
	
}
