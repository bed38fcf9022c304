/*
 * Holds the game's payment request for superPay: the constructor sets all six fields and the class
 * offers only getters, so the request can't change after it is built. Nothing is checked here, so
 * a null id, a zero value or a null callback passes on as given.
 */
package cwa.zy.superPaySdk;

/**
 * What the game hands to superPay. value is in fen (600 is 6 yuan); billingDescription heads the
 * first tip of the pay screen.
 */
public final class SuperToolPayObject {
	private String gameId;
	private String billingId;
	private int value;
	private boolean isReg;
	private String billingDescription;
	/**
	 * The callback travels with the request, so each payment's result reaches the listener given
	 * with it.
	 */
	private SuperToolCallbackInterface superToolCallbackInterface;

	public SuperToolPayObject(String gameId, String billingId, int value, boolean isReg, String billingDescription,
			SuperToolCallbackInterface superToolCallbackInterface) {
		this.gameId = gameId;
		this.billingId = billingId;
		this.value = value;
		this.isReg = isReg;
		this.billingDescription = billingDescription;
		this.superToolCallbackInterface = superToolCallbackInterface;
	}

	public String getGameId() {
		return gameId;
	}

	public String getBillingId() {
		return billingId;
	}

	public int getValue() {
		return value;
	}

	public boolean getIsReg() {
		return isReg;
	}

	public String getBillingDescription() {
		return billingDescription;
	}

	public SuperToolCallbackInterface getSuperToolCallbackInterface() {
		return superToolCallbackInterface;
	}
}
