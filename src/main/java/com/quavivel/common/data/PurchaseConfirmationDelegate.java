/*
 * AssetPool passes the ticket id on success, otherwise kick-out or failure text.
 */
package com.quavivel.common.data;

public interface PurchaseConfirmationDelegate {
	public void purchaseConfirmed(String purchaseTicketId);
	public void purchaseFailed(String errorText);
	public void kickout(String errorText);
}
