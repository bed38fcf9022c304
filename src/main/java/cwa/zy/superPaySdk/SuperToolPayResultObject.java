package cwa.zy.superPaySdk;

/**
 * The result that the game's callback reads. isPayPart is true when some, but not all, of the
 * billing messages were sent.
 */
public final class SuperToolPayResultObject {
	private String billingID;
	private boolean isSuccess;
	private boolean isPayPart;

	public SuperToolPayResultObject(String billingID, boolean isSuccess, boolean isPayPart) {
		this.billingID = billingID;
		this.isSuccess = isSuccess;
		this.isPayPart = isPayPart;
	}

	public String getBillingID() {
		return billingID;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public boolean isPayPart() {
		return isPayPart;
	}
}
