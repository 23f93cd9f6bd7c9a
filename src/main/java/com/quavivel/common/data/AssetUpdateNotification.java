package com.quavivel.common.data;

/**
 * Notification handler for the outcoming data when the AssetPool class 
 * finished parsing the data 
 *
 */
public interface AssetUpdateNotification {

	public void assetUpdated();
	public void assetUpdatedFailed(String error);
	/**
	 * Called instead of assetUpdatedFailed when the error code is 445.
	 */
	public void kickOut(String error);
	
}
