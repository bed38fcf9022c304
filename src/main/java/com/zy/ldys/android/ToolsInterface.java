package com.zy.ldys.android;

/**
 * A payment request: value in yuan, and the game's tip shown at the head of the first tip.
 */
public interface ToolsInterface {
	public void sendYB(int value, String billingID, boolean isReg, String gameSmsTip);
}
