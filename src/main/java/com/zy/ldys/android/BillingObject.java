package com.zy.ldys.android;

/**
 * The record of one billing id: the total money and the money paid so far, in yuan.
 */
public class BillingObject {
	private String billingID;
	private int totleMoney;
	private int payedMoney;

	public String getBillingID() {
		return billingID;
	}

	public void setBillingID(String billingID) {
		this.billingID = billingID;
	}

	public int getTotleMoney() {
		return totleMoney;
	}

	public void setTotleMoney(int totleMoney) {
		this.totleMoney = totleMoney;
	}

	public int getPayedMoney() {
		return payedMoney;
	}

	public void setPayedMoney(int payedMoney) {
		this.payedMoney = payedMoney;
	}
}
