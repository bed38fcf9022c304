package com.zy.ldys.android;

/**
 * Told by MySmsSender whether the platform reported the message as sent.
 */
public interface MySmsSenderInterface {
	public void sendSuccess();

	public void sendFail();
}
