/*
 * Runs a paid purchase by sending premium SMS messages of a fixed price each to a carrier short
 * number, chosen from the card type in the launching intent. onCreate checks the amount, the card
 * type and checkFieldTrue, then loads saved billing records so an interrupted purchase resumes at
 * the next unsent message. A background loop started in onCreate polls the sender's success and
 * fail flags about every 100 ms and drives the screen state machine in setState. sendSuccess
 * counts each delivered message and saves progress at once, and dialog text is built from token
 * arrays whose placeholders are filled with live counters.
 */
package com.zy.ldys.android;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

final public class DianXinTools extends  AbstractTools implements MySmsSenderInterface
{
	
	/**
	 * State codes handed to setState; -1 is used separately as a waiting state that shows the
	 * holding screen.
	 */
	final private static byte STATE_SEND_FIRST_TIP=0;
	final private static byte STATE_SEND_OTHER_TIP=1;
	final private static byte STATE_SENDING=2;
	final private static byte STATE_SUCCESS_TIP=3;
	final private static byte STATE_SUCCESS_BACK=4;
	final private static byte STATE_FAIL_TIP=5;
	final private static byte STATE_FAIL_BACK=6;
	final private static byte STATE_BACK_TIP=7;
	final private static byte STATE_ERR_TIP=8;
	final private static byte STATE_ERR_NOT_SIM_CARD_TIP=9;
	final private static String errNotSimCard="无SIM卡，或无法识别的SIM卡";
	final static protected String errTip="参数不全或参数错误";
	/**
	 * Placeholder tokens: an array element equal to one of these is replaced by keysSetStringArray
	 * with a live value, and every other element is appended as it is.
	 */
	final private static String keyName="#";
	final private static String keyNeedSendNumber="=";
	final private static String keySendNextNumber="*";
	final private static String keySendedNumber="|";
	final private static String keyTelephoneNumber="telephone";
	final private static String keyValue="$";
	/**
	 * Shared by all instances, replaced in each onCreate and cleared in onDestroy.
	 */
	private static BillingObjectManager bom=null;
	private String telephoneNumber=null;
	/**
	 * With sendedNumber 2 and sendNextNumber 3 this renders as 您已发送2条，请点击确定发送第3条。
	 */
	private String[] tipSendOtherSms={"您已发送",keySendedNumber,"条，请点击确定发送第",keySendNextNumber,"条。"};
	/**
	 * onceMoney is turned into text once, when the array is built; the token elements are filled
	 * in each time the array is rendered.
	 */
	private String[] tipSendFirstNumber={"\n尊敬的用户，点击确定即同意向",keyTelephoneNumber,"发送短信以确认购买",cpName,keyName,"，",spNameString,"费用共为",keyValue,"元，需发",keyNeedSendNumber,"条扣费信息请点击确定发送第一条，信息费",String.valueOf(onceMoney),"元/条（不含通信费），继续点播开始享受服务，",helpTelphoneNumberString};
	private byte cardType=-1;
	private String[] tipSendSuccess={"您已成功发送",keyNeedSendNumber,"条，",cpName,keyName,"购买成功，费用共为",keyValue,"元（不含通信费）。",spNameString,helpTelphoneNumberString};
	/**
	 * needSendNumber is value/onceMoney, sendedNumber counts confirmed messages, and the update
	 * methods keep sendNextNumber one above sendedNumber.
	 */
	private int sendedNumber=0;
	private int sendNextNumber=0;
	private int needSendNumber=1;
	final private static String cpName="示例游戏";
	final private static String spName="样例支付公司";
	final private static String spNameString="由样例支付公司提供的支付服务，";
	final static protected String helpTelphoneNumberString="客服电话：010-55501234";
	/**
	 * Milliseconds to wait after a confirmed send before sendOneOverDo moves to the next screen.
	 */
	final private static long onceSendOverNeedWaitTime=5000;
	final private static int onceMoney=2;
	/**
	 * SMS body prefixes by carrier and purchase kind; getText appends palnumMy, gameIDMe and
	 * billingID after the chosen one.
	 */
	private static String zhiLingDianXinReg="140#HJ76#";
	private static String zhiLingDianXinDaoJu="139#HJ75#";
	private static String zhiLingLianTongReg="4#HJ32#";
	private static String zhiLingLianTongDaoJu="4#HJ31#";
	
	/**
	 * Destination numbers: card type 2 uses one number for both purchase kinds, while card type 1
	 * picks its number by isReg.
	 */
	final private static String telephoneNumberDianXin="1066916503";
	final private static String telephoneNumberLianTongDaoJu="10655556031";
	final private static String telephoneNumberLianTongReg="10655556032";
	
	final static protected String nameReg="剧情";
	public void onCreate(Bundle savedInstanceState)
	{
		System.out.println("DianXinTools");
		super.onCreate(savedInstanceState);
		// Falls back to -1 when the extra is missing, which ends in the SIM-card error below.
		cardType=getIntent().getByteExtra(LdysTools.key_card_type, (byte)-1);
		//2为电信卡，1为联通卡
		if(cardType==2)
		{
			telephoneNumber=telephoneNumberDianXin;
		}
		else if(cardType==1)
		{
			if(isReg)
			{
				telephoneNumber=telephoneNumberLianTongReg;
			}
			else
			{
				telephoneNumber=telephoneNumberLianTongDaoJu;
			}
		}
		else
		{
			telephoneNumber=null;
		}
		
		BillingObjectManager.setContext(this);
		System.out.println("bom= "+bom);
		bom=BillingObjectManager.getInstence();
		bom.loadBilling();
		// The amount must be a positive multiple of onceMoney: value 6 means three messages, while
		// 0, 3 or 5 show the parameter error.
		if(value<onceMoney||value%onceMoney!=0)
		{
			System.out.println("金额不是2元的整数倍");
			setState(STATE_ERR_TIP);
		}
		else
		{
			if(telephoneNumber==null)
			{
				System.out.println("无法识别SIM卡类型");
				setState(STATE_ERR_NOT_SIM_CARD_TIP);
			}
			else
			{
				if(!checkFieldTrue())
				{
					setState(STATE_ERR_TIP);
				}
				else
				{
					// The waiting screen shows first; the poll thread then runs until isRuning is
					// cleared, and registering with mss makes the sender call sendSuccess and
					// sendFail on this instance.
					setState((byte)-1);
					isRuning=true;
					new Thread(this).start();
					showMe();
					System.out.println("DianXinTools onCreate");
					mss.addMySmsSenderInterface(this);
					// A saved record for this billingID means earlier messages were paid:
					// payedMoney 4 gives sendedNumber 2 and resumes at message 3.
					BillingObject bo = bom.getBillingObjectById(billingID);
					if(bo==null)
					{
						updataFirstSendNumbers();
						setState(STATE_SEND_FIRST_TIP);
					}
					else
					{
						updataOhterSendNumbers(bo.getPayedMoney());
						setState(STATE_SEND_OTHER_TIP);
					}
				}
			}
		}
		
	}
	
	/**
	 * Stores the state in the field that click handlers and gotoSendTip read, then rebuilds the
	 * screen for it; a value outside the listed cases only changes the field.
	 */
	private void setState( byte state)
	{
		this.state=state;
		System.out.println("setState state= "+state);
		System.gc();
		switch(state)
		{
			case STATE_ERR_NOT_SIM_CARD_TIP:
			{
				initErrTip(errNotSimCard);
				break;
			}
			case STATE_ERR_TIP:
			{
				initErrTip(errTip);
				break;
			}
			case STATE_BACK_TIP:
			{
				initBackTip();
				break;
			}
			case STATE_FAIL_BACK:
			{
				// isPayPart is set true only when a saved record exists and is not fully paid,
				// before initFailBack runs.
				BillingObject bo=bom.getBillingObjectById(billingID);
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
				initFailBack();
				break;
			}
			case STATE_FAIL_TIP:
			{
				initFailTip();
				break;
			}
			
			//等待状态
			case -1:
			{
				initHolding();
				break;
			}
			case STATE_SEND_OTHER_TIP:
			{
				initSendOtherTip();
				break;
			}
			case STATE_SEND_FIRST_TIP:
			{
				initSendFirstTip();
				break;
			}
			case STATE_SUCCESS_BACK:
			{
				initSuccessBack();
				break;
			}
			case STATE_SUCCESS_TIP:
			{
				initSuccessTip();
				break;
			}
			
			case STATE_SENDING:
			{
				initSendingMy();
				break;
			}
		}
		System.gc();
	}
	
	/**
	 * Walks the array in order and skips null elements; matching uses equals, so a literal element
	 * equal to a token string is replaced as well.
	 */
	private String keysSetStringArray(String[] strArray)
	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<strArray.length;i++)
		{
			if(strArray[i]!=null)
			{
				if(strArray[i].equals(keyValue))
				{
					sb.append(value);
				}
				else if(strArray[i].equals(keyName))
				{
					if(isReg)
					{
						sb.append(nameReg);
					}
					else
					{
						sb.append("道具");
					}
				}
				else if(strArray[i].equals(keySendedNumber))
				{
					sb.append(sendedNumber);
				}
				else if(strArray[i].equals(keySendNextNumber))
				{
					sb.append(sendNextNumber);
				}
				else if(strArray[i].equals(keyNeedSendNumber))
				{
					sb.append(needSendNumber);
				}
				else if(strArray[i].equals(keyTelephoneNumber))
				{
					sb.append(telephoneNumber);
				}
				else
				{
					sb.append(strArray[i]);
				}
			}
			
		}
		return sb.toString();
	}
	
	private void initSendFirstTip()
	{
		initSendTip(gameSmsTip+keysSetStringArray(tipSendFirstNumber));
	}
	
	private void initSendTip(String text)
	{
		setTextToTextView(text, "确定", "返回", 
				new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Only the first message needs the second confirmation dialog;
								// later messages go straight to sending.
								if(state==STATE_SEND_FIRST_TIP)//发送短信sendYB这个接口的时候首次发现状态为STATE_SEND_FIRST_TIP，需要进行二次验证
								{
									initSecondVerify();
								}
								else
								{
									setState(STATE_SENDING);
								}
							}
						}, 
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setState(STATE_BACK_TIP);
							}
						});
	}
	
	private void initSendOtherTip()
	{
		initSendTip(keysSetStringArray(tipSendOtherSms));
	}
	
	/**
	 * The body is prefix, palnumMy, gameIDMe and billingID joined; with a card type other than 1
	 * or 2 no prefix is added.
	 */
	private String getText()
	{
		StringBuffer sb=new StringBuffer();
		if(cardType==2)
		{
			if(isReg)
			{
				sb.append(zhiLingDianXinReg);
			}
			else
			{
				sb.append(zhiLingDianXinDaoJu);
			}
		}
		else if(cardType==1)
		{
			if(isReg)
			{
				sb.append(zhiLingLianTongReg);
			}
			else
			{
				sb.append(zhiLingLianTongDaoJu);
			}
		}
		sb.append(palnumMy);
		sb.append(gameIDMe);
		sb.append(billingID);
		return sb.toString();
	}
	
	private void initSendingMy()
	{
		initSending(telephoneNumber, getText());
	}
	
	private void initSuccessTip()
	{
		setTextToTextView(keysSetStringArray(tipSendSuccess), null, "返回", null, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setState(STATE_SUCCESS_BACK);
					}
				});
	}

	private void initBackTip()
	{

		setTextToTextView("您还未完成付费，建议您继续付费。", "确定", "退出", 
				new OnClickListener() {
							
							@Override
							public void onClick(View v) {
									gotoSendTip();
							}
						}, 
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setState(STATE_FAIL_BACK);
							}
						});
	}

	final static protected String secondVerifyTip="确认购买？";
	/**
	 * Confirm moves to sending; cancel only closes the dialog and leaves the first send tip on
	 * screen.
	 */
	private void initSecondVerify()
	{
		Tools.MyDialog(this, "二次确认", secondVerifyTip, "确认", "放弃", 
				new OnClickListener() {
							
							@Override
							public void onClick(View view) {
									setState(STATE_SENDING);
							}
						}, 
						new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Tools.MyDialogClose();
							}
						});
	}
	final static protected String failTip="用户您好！感谢您的支持！此手机号码暂时无法完成通信账户支付，是否重试？";
	
	private void initFailTip()
	{
		setTextToTextView(failTip, "确定", "退出", 
				new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								gotoSendTip();
							}
						}, 
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								setState(STATE_FAIL_BACK);
							}
						});
	}
	
	

	private void initErrTip(String tip)
	{
		setTextToTextView(tip, null, "退出", null, 
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setState(STATE_FAIL_BACK);
					}
				});
	}
	
	/**
	 * Each pass aims at a 100 ms period: if sendOneOverDo took 30 ms the thread sleeps 70 ms, and
	 * it never sleeps less than 10 ms.
	 */
	public void run() {
		while(isRuning)
			{
				long startTime=System.currentTimeMillis();
				sendOneOverDo();
				long sleepTime=100-(System.currentTimeMillis()-startTime);
				if(sleepTime<10)
				{
					sleepTime=10;
				}
				try
				{
					Thread.sleep(sleepTime);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		
	}

	public void sendYB(int value, String billingID,boolean isReg,String gameSmsTip)
	{
		send(value, billingID, isReg, gameSmsTip);
	}
	
	/**
	 * Resets the sender state and stores the purchase fields; it does not start sending by itself.
	 */
	private void send(int value, String billingID,boolean isReg,String gameSmsTip)
	{
		mss.resetSendState();
		this.value=value;
		this.billingID=billingID;
		this.isReg=isReg;
		this.gameSmsTip=gameSmsTip;
	}
	
	/**
	 * value 6 gives needSendNumber 3, sendedNumber 0 and sendNextNumber 1.
	 */
	private void updataFirstSendNumbers()
	{
		needSendNumber=value/onceMoney;
		sendedNumber=0;
		sendNextNumber=sendedNumber+1;
	}
	
	private void updataOhterSendNumbers(int payedMoney)
	{
		needSendNumber=value/onceMoney;
		sendedNumber=payedMoney/onceMoney;
		sendNextNumber=sendedNumber+1;
	}
	
	/**
	 * Runs once per delivered message from sendSuccess, keeping sendNextNumber one above
	 * sendedNumber.
	 */
	private void updataSendedOneSuccessNumber()
	{
		sendNextNumber++;
		sendedNumber++;
	}
	
	private boolean isPaySuccess()
	{
		// Using >= also ends the purchase when a saved record already covers the full amount.
		return sendedNumber>=needSendNumber;
	}
	
	private boolean isFirstNumber()
	{
		return sendNextNumber==1;
	}
	
	/**
	 * Picks the send prompt, so the second confirmation appears only before the first message.
	 */
	private void gotoSendTip()
	{
		if(isFirstNumber())
		{
			setState(STATE_SEND_FIRST_TIP);
		}
		else
		{
			setState(STATE_SEND_OTHER_TIP);
		}
	}
	
	/**
	 * Writes a fresh record holding the amount paid so far (sendedNumber 2 stores payedMoney 4)
	 * and saves it at once, so a later onCreate can resume from it.
	 */
	private void saveBilling()
	{
		BillingObject bo=new BillingObject();
		bo.setBillingID(billingID);
		bo.setTotleMoney(value);
		bo.setPayedMoney(sendedNumber*onceMoney);
		bom.setBillingObject(bo);
		bom.saveBilling();
	}
	
	/**
	 * After a success it waits onceSendOverNeedWaitTime from the recorded success time, then
	 * resets the flags and shows either the success tip or the next send prompt; a failure resets
	 * and shows the fail tip straight away.
	 */
	private void sendOneOverDo()
	{
		if(mss.isSuccess())
		{
			if((System.currentTimeMillis()-mss.getSuccessTime())>=onceSendOverNeedWaitTime)
			{
				mss.resetSendState();
				if(isPaySuccess())
				{
					setState(STATE_SUCCESS_TIP);
				}
				else
				{
					gotoSendTip();
				}
			}
		}
		else if(mss.isFail())
		{
			mss.resetSendState();
			setState(STATE_FAIL_TIP);
		}
	}

	/**
	 * Counters and saved progress change here, while the screen change waits for the poll loop.
	 */
	final public void sendSuccess() {
		System.out.println("sendSuccess");
		updataSendedOneSuccessNumber();
		saveBilling();
	}

	
	final public void sendFail() {
		System.out.println("sendFail");
		
	}
	/**
	 * Clears the shared manager and its context; the next onCreate sets both again.
	 */
	protected void onDestroy() {
		super.onDestroy();
		BillingObjectManager.setContext(null);
		bom=null;
	}

}
