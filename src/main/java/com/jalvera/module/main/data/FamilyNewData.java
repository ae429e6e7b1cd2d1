/*
 * Serializable record pairing a family id string with an int count, which stay null and 0 until
 * set.
 */
package com.jalvera.module.main.data;

import java.io.Serializable;

/**
 * 查找亲友返回数据
 */
public class FamilyNewData implements Serializable {
	private int count;
	private String family_id;
	public int getCount() {
		return count;
	}
	public String getFamily_id() {
		return family_id;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setFamily_id(String family_id) {
		this.family_id = family_id;
	}
	
	
}
