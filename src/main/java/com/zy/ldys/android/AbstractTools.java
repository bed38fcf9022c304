package com.zy.ldys.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the pay screens: reads the request that LdysTools put in the Intent, shows one text with
 * up to two buttons (built in code, as the SDK has no resources), sends through mss and reports
 * the result to LdysTools.
 */
public abstract class AbstractTools extends Activity implements Runnable, ToolsInterface {
	private static LdysToolsCallBackInterface cbMy=null;
	protected int value;
	protected String billingID;
	protected boolean isReg;
	protected String gameSmsTip;
	protected boolean isPayPart=false;
	protected byte state=-1;
	protected volatile boolean isRuning=false;
	protected MySmsSender mss;
	protected String palnumMy;
	protected String gameIDMe;
	private String debugAddressMy;
	private LinearLayout layout;
	private TextView textView;
	private Button okButton;
	private Button backButton;

	public static void addLdysToolsCallBackInterface(LdysToolsCallBackInterface cb)
	{
		cbMy=cb;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		gameIDMe=intent.getStringExtra(LdysTools.key_gameID);
		palnumMy=intent.getStringExtra(LdysTools.key_palnum);
		debugAddressMy=intent.getStringExtra(LdysTools.key_debugAddress);
		layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		textView=new TextView(this);
		okButton=new Button(this);
		backButton=new Button(this);
		layout.addView(textView);
		layout.addView(okButton);
		layout.addView(backButton);
		showMe();
		mss=new MySmsSender(this);
		sendYB(intent.getIntExtra(LdysTools.key_value, 0), intent.getStringExtra(LdysTools.key_billingID),
				intent.getBooleanExtra(LdysTools.key_isReg, false), intent.getStringExtra(LdysTools.key_gameSmsTip));
	}

	protected void showMe()
	{
		setContentView(layout);
	}

	protected boolean checkFieldTrue()
	{
		return gameIDMe!=null&&billingID!=null&&palnumMy!=null&&gameSmsTip!=null&&gameIDMe.length()>0&&billingID.length()>0;
	}

	/**
	 * Shows the text, and a button for each label that is not null. Any thread may call it.
	 */
	protected void setTextToTextView(final String text, final String okLabel, final String backLabel,
			final OnClickListener okListener, final OnClickListener backListener)
	{
		runOnUiThread(new Runnable() {

			public void run() {
				textView.setText(text);
				setButton(okButton, okLabel, okListener);
				setButton(backButton, backLabel, backListener);
			}
		});
	}

	private void setButton(Button button, String label, OnClickListener listener)
	{
		button.setVisibility(label==null?View.GONE:View.VISIBLE);
		button.setText(label);
		button.setOnClickListener(listener);
	}

	protected void initHolding()
	{
		setTextToTextView("请稍候……", null, null, null, null);
	}

	/**
	 * In debug mode the message goes to the debug address instead of telNumber.
	 */
	protected void initSending(String telNumber, String text)
	{
		setTextToTextView("正在发送短信，请稍候……", null, null, null, null);
		if(!LdysTools.DEBUG_MODE_CLOSE.equals(debugAddressMy))
		{
			telNumber=debugAddressMy;
		}
		mss.sendSms(telNumber, text);
	}

	/**
	 * A finished payment leaves no record, so a later one with this billing id starts anew.
	 */
	protected void initSuccessBack()
	{
		BillingObjectManager.setContext(this);
		BillingObjectManager bom=BillingObjectManager.getInstence();
		bom.loadBilling();
		bom.removeBillingObject(billingID);
		bom.saveBilling();
		back(true, false);
	}

	protected void initFailBack()
	{
		back(false, isPayPart);
	}

	private void back(boolean isSuccess, boolean isPayPart)
	{
		isRuning=false;
		BillingObjectManager.setContext(this);
		cbMy.callBack(isSuccess, billingID, isPayPart, getIntent().getByteExtra(LdysTools.key_card_type, (byte)-1),
				BillingObjectManager.getInstence().getAllBillingData());
		finish();
	}
}
