package com.zy.ldys.android;

/**
 * Receives the card type chosen on SelectCardTypeActivity, or -1 when the user cancelled.
 */
public interface SelectCardTypeCallbackInterface {
	public void selectCardTypeCallback(byte cardType);
}
