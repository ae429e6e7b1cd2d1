/*
 * Mutable record of an activity id string and an int buy type. Result_FindActivity carries an
 * array of these.
 */
package com.jalvera.module.main.data;

public class FindActivity {
	private String activity_id;
	private int buy_type;
	public String getActivity_id() {
		return activity_id;
	}
	public int getBuy_type() {
		return buy_type;
	}
	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}
	public void setBuy_type(int buy_type) {
		this.buy_type = buy_type;
	}
	
	
}
