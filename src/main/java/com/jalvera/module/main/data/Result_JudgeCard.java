/*
 * Extends Result with two extra values: a string wfrom and an int fx, which defaults to 0.
 */
package com.jalvera.module.main.data;

public class Result_JudgeCard extends Result {
	private String wfrom;
	private int fx;
	public String getWfrom() {
		return wfrom;
	}
	public int getFx() {
		return fx;
	}
	public void setWfrom(String wfrom) {
		this.wfrom = wfrom;
	}
	public void setFx(int fx) {
		this.fx = fx;
	}
	

	
}
