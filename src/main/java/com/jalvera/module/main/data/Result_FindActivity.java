/*
 * Extends Result with an array of FindActivity entries as its data.
 */
package com.jalvera.module.main.data;

public class Result_FindActivity extends Result{
	private FindActivity[] data;
	public FindActivity[] getData() {
		return data;
	}
	public void setData(FindActivity[] data) {
		this.data = data;
	}
	
	
}
