/*
 * Runs the payment for card type 0. The base onCreate reads the Intent and calls sendYB, which
 * fills the fields checked here; a bad request shows only the error and 退出. A good one shows the
 * first tip, whose 确定 opens a second confirmation dialog, and its 确认 sends one message through
 * initSending. MySmsSender then calls sendSuccess or sendFail: success leads to initSuccessBack,
 * failure offers the first tip again, and every 返回 or 退出 reports failure through initFailBack.
 */
package com.zy.ldys.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Payment screen for card type 0. One billing message pays the whole value, so a payment here is
 * never partial.
 */
final public class ShenZhouTools extends AbstractTools implements MySmsSenderInterface
{
	final private static String telephoneNumberYiDong="1065800810";
	private static String zhiLingYiDongReg="YD#HJ78#";
	private static String zhiLingYiDongDaoJu="YD#HJ77#";

	public void onCreate(Bundle savedInstanceState)
	{
		System.out.println("ShenZhouTools");
		super.onCreate(savedInstanceState);
		// super.onCreate has already run sendYB, so the fields are set; value below 1, such as 0
		// from a missing extra, or a missing palnum, tip, game id or billing id shows the error.
		if(value<1||!checkFieldTrue())
		{
			setTextToTextView(DianXinTools.errTip, null, "退出", null, getBackListener());
		}
		else
		{
			// The listener is added only for a valid request, so send results arrive only after a
			// real send.
			mss.addMySmsSenderInterface(this);
			initSendFirstTip();
		}
	}

	private String getName()
	{
		return isReg?DianXinTools.nameReg:"道具";
	}

	private void initSendFirstTip()
	{
		setTextToTextView(gameSmsTip+"\n尊敬的用户，点击确定即同意向"+telephoneNumberYiDong+"发送短信以确认购买示例游戏"+getName()
				+"，由样例支付公司提供的支付服务，费用共为"+value+"元（不含通信费）。"+DianXinTools.helpTelphoneNumberString, "确定", "返回",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Tools.MyDialog(ShenZhouTools.this, "二次确认", DianXinTools.secondVerifyTip, "确认", "放弃",
								new OnClickListener() {

									@Override
									public void onClick(View view) {
										// Command chosen by isReg, then palnum, game id and
										// billing id joined with no separator; in debug mode
										// initSending sends it to the debug address instead.
										initSending(telephoneNumberYiDong, (isReg?zhiLingYiDongReg:zhiLingYiDongDaoJu)+palnumMy+gameIDMe+billingID);
									}
								},
								new OnClickListener() {

									@Override
									public void onClick(View view) {
										// The first tip stays on screen, so the user can press 确定
										// again.
										Tools.MyDialogClose();
									}
								});
					}
				}, getBackListener());
	}

	private OnClickListener getBackListener()
	{
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				initFailBack();
			}
		};
	}

	/**
	 * setTextToTextView replaces both buttons, so only 返回 remains and the first tip's listeners
	 * are gone.
	 */
	public void sendSuccess() {
		setTextToTextView("您已成功购买示例游戏"+getName()+"，费用共为"+value+"元（不含通信费）。"+DianXinTools.helpTelphoneNumberString, null, "返回", null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						initSuccessBack();
					}
				});
	}

	public void sendFail() {
		setTextToTextView(DianXinTools.failTip, "确定", "退出",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A retry goes back through both confirmations before another message is
						// sent.
						initSendFirstTip();
					}
				}, getBackListener());
	}

	/**
	 * Only one message is sent, as soon as the user confirms: nothing to poll.
	 */
	public void run() {
	}

	/**
	 * Only stores the request in the fields onCreate reads, and clears any leftover send result.
	 */
	public void sendYB(int value, String billingID,boolean isReg,String gameSmsTip)
	{
		mss.resetSendState();
		this.value=value;
		this.billingID=billingID;
		this.isReg=isReg;
		this.gameSmsTip=gameSmsTip;
	}
}
