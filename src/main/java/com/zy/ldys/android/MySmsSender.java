/*
 * Sends a text through SmsManager with a "sent" PendingIntent whose broadcast comes back to a
 * receiver registered just before each send. When that broadcast arrives the receiver unregisters
 * itself, sets one of two volatile flags and tells the listener given to addMySmsSenderInterface,
 * so callers can either poll isSuccess, isFail and getSuccessTime or wait for the callback.
 * resetSendState clears the flags before a new send.
 */
package com.zy.ldys.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends one text message at a time through SmsManager. Only the platform's "sent" broadcast
 * decides whether it went out.
 */
public final class MySmsSender {
	private static final String ACTION_SMS_SENT="com.zy.ldys.android.SMS_SENT";
	private Context con;
	private MySmsSenderInterface mssi=null;
	private volatile boolean isSuccess=false;
	private volatile boolean isFail=false;
	private volatile long successTime=0;

	private BroadcastReceiver sentReceiver=new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Unregistering first pairs each registerReceiver in sendSms with exactly one
			// unregister.
			con.unregisterReceiver(this);
			// Any code other than RESULT_OK, such as RESULT_CANCELED, counts as a failure.
			if(getResultCode()==Activity.RESULT_OK)
			{
				// The time is written before the volatile flag, so a poller that sees isSuccess
				// true also sees this time.
				successTime=System.currentTimeMillis();
				isSuccess=true;
				if(mssi!=null)
				{
					mssi.sendSuccess();
				}
			}
			else
			{
				isFail=true;
				if(mssi!=null)
				{
					mssi.sendFail();
				}
			}
		}
	};

	public MySmsSender(Context context)
	{
		con=context;
	}

	public void addMySmsSenderInterface(MySmsSenderInterface mySmsSenderInterface)
	{
		mssi=mySmsSenderInterface;
	}

	public void sendSms(String telNumber, String text)
	{
		// Not exported, so only broadcasts sent with this app's identity, such as the
		// PendingIntent below, reach the receiver.
		con.registerReceiver(sentReceiver, new IntentFilter(ACTION_SMS_SENT), Context.RECEIVER_NOT_EXPORTED);
		// Request code 0 and the same action each time, so every send gets the same PendingIntent.
		PendingIntent sentIntent=PendingIntent.getBroadcast(con, 0, new Intent(ACTION_SMS_SENT), PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(telNumber, null, text, sentIntent, null);
	}

	public boolean isSuccess()
	{
		return isSuccess;
	}

	public boolean isFail()
	{
		return isFail;
	}

	public long getSuccessTime()
	{
		return successTime;
	}

	public void resetSendState()
	{
		// successTime is kept.
		isSuccess=false;
		isFail=false;
	}
}
