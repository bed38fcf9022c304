package com.zy.ldys.android;

/**
 * Receives the result of a pay screen; data is all stored billing records, as bytes.
 */
public interface LdysToolsCallBackInterface {
	public void callBack(boolean isSuccess, String billingID, boolean isPayPart, byte cardType, byte[] data);
}
