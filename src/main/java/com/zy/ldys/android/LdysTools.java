/*
 * Entry point a game uses to start SMS payment: it keeps one instance plus static context, game
 * ID, palnumMy and callback, and opens the pay screen for a purchase. send fills one shared intent
 * with the purchase extras on the UI thread, takes the card type from an unfinished earlier
 * purchase or from detection, and launches ShenZhouTools, DianXinTools or a card picker. callBack
 * forwards results with the current card type and all saved billing data. createLdysTools must run
 * before sendYB, since send casts the stored context to an Activity.
 */
package com.zy.ldys.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final public class LdysTools implements ToolsInterface,SelectCardTypeCallbackInterface,LdysToolsCallBackInterface{
	/**
	 * Static state set by createLdysTools; later calls replace the context and IDs but keep the
	 * first instance.
	 */
	private static LdysTools instence=null;
	private static String gameIDMy=null;
	private static Context actMy=null;
	private static String palnumMy=null;
	private static LdysToolsCallBackInterface cbMy=null;
	/**
	 * Card type of an earlier partly paid purchase, or -1 for none; when set, send forces that
	 * card type.
	 */
	private static byte lastPayPartCardTypeMy=-1;
	private String debugAddressMy=DEBUG_MODE_CLOSE;
	
	public static final String DEBUG_MODE_CLOSE="none";
	protected static final String key_value="value";
	protected static final String key_billingID="billingID";
	protected static final String key_isReg="isReg";
	protected static final String key_gameSmsTip="gameSmsTip";
	protected static final String key_debugAddress="debugAddress";
	protected static final String key_gameID="gameID";
	protected static final String key_palnum="palnumMy";	
	protected static final String key_card_type="cardType";
	
	protected static final String key_huaJian_DianXin4yuan="huaJianDianXin4yuan";
	protected static final String key_huaJian_LianTong4yuan="huaJianLianTong4yuan";
	protected static final String key_huaJian_LianTong2yuan="huaJianLianTong2yuan";
	protected static final String key_huaJian_DianXin2yuan="huaJianDianXin2yuan";
	
	/**
	 * One intent reused by every send and every card-type retry, so extras from an earlier
	 * purchase stay unless overwritten.
	 */
	private Intent intent=new Intent();
	
	public static void createLdysTools(Context act,String gameID,String palnum)
	{
		System.out.println("createLdysTools");
		if(instence==null)
		{
			instence=new LdysTools();
		}
		actMy=act;
		gameIDMy=gameID;
		palnumMy=palnum;
		
	}
	
	public static LdysTools getInstence()
	{
		return instence;
	}
	
	public static void addLdysToolsCallBackInterface(LdysToolsCallBackInterface cb)
	{
		cbMy=cb;
	}
	
	public static void setLastPayPartCardType(byte lastPayPartCardType)
	{
		lastPayPartCardTypeMy=lastPayPartCardType;
	}
	public void setDebugMode(String debugAddress)
	{
		debugAddressMy=debugAddress;
	}
	
	/**
	 * Card type last set by setPayTools; callBack reports this value rather than the type it is
	 * given.
	 */
	private byte cardType=-1;
	public  static void setPhoneNetworkType(byte simCardType)
	{
		PublicTools.setPhoneNetworkType(simCardType);
	}
	
	private void send(final int value, final String billingID, final boolean isReg, final String gameSmsTip)
	{
		Activity act=(Activity)actMy;//转成acctivity类
		//下面一串是做扣费显示的UI线程
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Tools.firstRunInMainUIThread();
				AbstractTools.addLdysToolsCallBackInterface(LdysTools.this);
				intent.putExtra(key_gameID, gameIDMy);
				intent.putExtra(key_value, value);
				intent.putExtra(key_billingID, billingID);
				intent.putExtra(key_isReg, isReg);
				intent.putExtra(key_gameSmsTip, gameSmsTip);
				intent.putExtra(key_debugAddress,debugAddressMy);
				intent.putExtra(key_palnum,palnumMy );
				byte cardType=PublicTools.getPhoneNetworkType(actMy);
				final byte tempCardType=lastPayPartCardTypeMy;
				System.out.println("tempCardType= "+tempCardType);
				// A saved type takes priority over detection, and the user must acknowledge the
				// notice before the pay screen opens; types 0, 1 and 2 get a carrier name, any
				// other leaves it null in the text.
				if(tempCardType!=-1)
				{
					cardType=tempCardType;
					String yunyingshangName=null;
					switch(cardType)
					{
						case 2:
						{
							yunyingshangName="中国电信";
							break;
						}
						case 1:
						{
							yunyingshangName="中国联通";
							break;
						}
						case 0:
						{
							yunyingshangName="中国移动";
							break;
						}
					}
					Tools.MyDialog(actMy, "提示", "您上次使用"+yunyingshangName+"手机卡未完全支付，请继续使用"+yunyingshangName+"支付", "确定", 
							new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									gotoPayActivity(tempCardType);
								}
							});
				}
				else
				{
					gotoPayActivity(cardType);
				}
			}
		});
	}
	
	/**
	 * With -1 the intent targets SelectCardTypeActivity and the choice comes back through
	 * selectCardTypeCallback; types 0 to 2 get their class from setPayTools, and any other value
	 * keeps whatever class the intent already had.
	 */
	private void gotoPayActivity(byte cardType)
	{
		intent.putExtra(key_card_type, cardType);
		if(cardType!=-1)
			{
				setPayTools(cardType);
			}
			else
			{
				SelectCardTypeActivity.addSelectCardTypeCallbackInterface(this);
				intent.setClass(actMy, SelectCardTypeActivity.class);
			}
		System.out.println("startActivity");
		actMy.startActivity(intent);
		System.out.println("sendYB");
	}
	private void setPayTools(byte cardType)
	{
		this.cardType=cardType;
		//0为移动卡，1为联通卡，2为电信卡
		if(cardType==0)
		{
			intent.setClass(actMy, ShenZhouTools.class);
		}
		else if(cardType==2||cardType==1)
		{
			intent.setClass(actMy, DianXinTools.class);
		}
	}

	/**
	 * Replaces all stored billing records with data, such as the bytes earlier passed out through
	 * callBack.
	 */
	public void setAllBillingData(byte[] data) {
		BillingObjectManager.setContext(actMy);
		BillingObjectManager bom=BillingObjectManager.getInstence();
		bom.saveAllBillingData(data);
	}

	public void sendYB(final int value, final String billingID, final boolean isReg, final String gameSmsTip) 
	{
		send(value, billingID, isReg, gameSmsTip);
	}

	public void selectCardTypeCallback(final byte cardType) {
		// Runs on a new thread; -1 means no carrier was chosen, which offers a retry or giving up.
		new Thread(new Runnable() {
			
			public void run() {
				if(cardType!=-1)
				{
					intent.putExtra(key_card_type, cardType);
					setPayTools(cardType);
					actMy.startActivity(intent);
				}
				else
				{
					Tools.MyDialog(actMy, "提示", "不选择SIM卡运营商无法使用短信支付，是否重新选择？", "重选", "放弃", 
							new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									intent.setClass(actMy, SelectCardTypeActivity.class);
									actMy.startActivity(intent);
								}
							}, 
							new OnClickListener() {
								
								@Override
								public void onClick(View view) {
									BillingObjectManager.setContext(actMy);
									BillingObjectManager bom=BillingObjectManager.getInstence();
									bom.loadBilling();
									// Giving up reports failure, with isPayPart true only when a
									// saved record for this billingID has payedMoney below
									// totleMoney.
									String billingID=intent.getStringExtra(key_billingID);
									BillingObject bo=bom.getBillingObjectById(billingID);
									System.out.println("bo= "+bo);
									boolean isPayPart=false;
									if(bo==null)
									{
										isPayPart=false;
									}
									else
									{
										if(bo.getPayedMoney()<bo.getTotleMoney())
										{
											isPayPart=true;
										}
										else
										{
											isPayPart=false;
										}
									}
									System.out.println("isPayPart= "+isPayPart);
									callBack(false, billingID, isPayPart, cardType, null);
								}
							});
				}
			}
		}).start();
		
	}

	public void callBack(boolean isSuccess, String billingID,
			boolean isPayPart, byte payCardType, byte[] data) {
		// Without a registered listener the result is only logged.
		if(cbMy!=null)
		{
			BillingObjectManager.setContext(actMy);
			BillingObjectManager bom=BillingObjectManager.getInstence();
			byte[] dataOfAllBillingData=bom.getAllBillingData();
			//回调时使用当前支付工具的卡类型
			cbMy.callBack(isSuccess, billingID, isPayPart, cardType, dataOfAllBillingData);
		}
		else
		{
			System.out.println("没有设置支付回调监听");
		}

	}
}
