package cwa.zy.superPaySdk;

/**
 * Written by the game: receives the result of a superPay.
 */
public interface SuperToolCallbackInterface {
	public void suterToolPayCallback(SuperToolPayResultObject superToolPayResultObject);
}
