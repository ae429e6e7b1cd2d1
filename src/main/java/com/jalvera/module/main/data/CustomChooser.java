/*
 * Mutable choice entry holding an int icon resource, a title, an extra string and an id. Only the
 * default constructor exists, so fields stay 0 or null until set.
 */
package com.jalvera.module.main.data;

public class CustomChooser {
	private int ic_resource;
	private String title;
	private String other;
	private String id;
	public int getIc_resource() {
		return ic_resource;
	}
	public String getId() {
		return id;
	}
	public String getOther() {
		return other;
	}
	public String getTitle() {
		return title;
	}
	public void setIc_resource(int ic_resource) {
		this.ic_resource = ic_resource;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
