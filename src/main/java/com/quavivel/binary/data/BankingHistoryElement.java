/*
 * Plain mutable holder for one banking history row's values, with no logic of its own.
 */
package com.quavivel.binary.data;

public class BankingHistoryElement {
	
	public int transactionId;
	public String transactionType;
	public String date;
	public String method;
	public float amount;
	public String currency;
	public String status;

}
