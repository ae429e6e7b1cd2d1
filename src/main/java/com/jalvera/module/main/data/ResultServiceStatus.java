/*
 * Mutable record tied to one user id, with int fields bp, ecg, po and txb and string fields
 * bpfirst and txbfirst, each reached through a plain getter and setter.
 */
package com.jalvera.module.main.data;

public class ResultServiceStatus {
	
	/**
	 * Only bp and txb have a companion string field; ecg and po have none.
	 */
	private String bpfirst;
	private String txbfirst;
	private String userid;
	/**
	 * The int fields read as 0 when unset, and the string fields read as null.
	 */
	private int bp;
	private int ecg;
	private int po;
	private int txb;
	public String getBpfirst() {
		return bpfirst;
	}
	public String getTxbfirst() {
		return txbfirst;
	}
	public int getBp() {
		return bp;
	}
	public int getEcg() {
		return ecg;
	}
	public int getPo() {
		return po;
	}
	public int getTxb() {
		return txb;
	}
	public String getUserid() {
		return userid;
	}
	public void setBp(int bp) {
		this.bp = bp;
	}
	public void setBpfirst(String bpfirst) {
		this.bpfirst = bpfirst;
	}
	public void setEcg(int ecg) {
		this.ecg = ecg;
	}
	public void setPo(int po) {
		this.po = po;
	}
	public void setTxb(int txb) {
		this.txb = txb;
	}
	public void setTxbfirst(String txbfirst) {
		this.txbfirst = txbfirst;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	
}
