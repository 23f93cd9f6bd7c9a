package com.quavivel.common.data;

/**
 * Callback for the incoming market data.
 * When the AssetPool classes finished their parsing, sends the implementation
 * a marketUpdated callback
 *
 */
public interface MarketUpdateNotification {

	/**
	 * Called from updateMarketListeners, which AssetPool subclasses implement.
	 */
	public void marketUpdated();
	
}
