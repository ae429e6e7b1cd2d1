/*
 * Mutable record of five values whose meanings follow the inline notes above each field.
 */
package com.jalvera.module.main.data;

public class TXServiceData {
	//0  未 1 已
	private int hf;
	//0  非策略或者到期 1 送1个月  2送2个月
	private int jxflag;
	//0 不满足  1 满足
	private String sfms;
	//填写了2个月还是3个月  2 3
	private String txlr;
	//0 开始累计 1-7 送第一个月 10-17送第2个月 20-27 送第3个月
	private int yfwcs;
	/**
	 * Under the yfwcs note, a value of 12 falls in 10-17 and so marks the second month. sfms and
	 * txlr are strings, so compare them with string values such as "1" rather than ints.
	 */
	public int getHf() {
		return hf;
	}
	public int getJxflag() {
		return jxflag;
	}
	public String getSfms() {
		return sfms;
	}
	public String getTxlr() {
		return txlr;
	}
	public int getYfwcs() {
		return yfwcs;
	}
	public void setHf(int hf) {
		this.hf = hf;
	}
	public void setJxflag(int jxflag) {
		this.jxflag = jxflag;
	}
	public void setSfms(String sfms) {
		this.sfms = sfms;
	}
	public void setTxlr(String txlr) {
		this.txlr = txlr;
	}
	public void setYfwcs(int yfwcs) {
		this.yfwcs = yfwcs;
	}
	
	
}
