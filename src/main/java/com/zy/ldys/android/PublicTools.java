package com.zy.ldys.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Finds the operator of the SIM card: 0 China Mobile, 1 China Unicom, 2 China Telecom, -1
 * unknown.
 */
public final class PublicTools {
	private static byte phoneNetworkTypeMy=-1;

	/**
	 * Lets the game force the card type; -1 goes back to the SIM operator.
	 */
	public static void setPhoneNetworkType(byte simCardType)
	{
		phoneNetworkTypeMy=simCardType;
	}

	public static byte getPhoneNetworkType(Context context)
	{
		if(phoneNetworkTypeMy!=-1)
		{
			return phoneNetworkTypeMy;
		}
		TelephonyManager tm=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator=tm.getSimOperator();
		if(operator==null||!operator.startsWith("460"))
		{
			return -1;
		}
		String mnc=operator.substring(3);
		if(mnc.equals("00")||mnc.equals("02")||mnc.equals("04")||mnc.equals("07")||mnc.equals("08"))
		{
			return 0;
		}
		else if(mnc.equals("01")||mnc.equals("06")||mnc.equals("09"))
		{
			return 1;
		}
		else if(mnc.equals("03")||mnc.equals("05")||mnc.equals("11"))
		{
			return 2;
		}
		return -1;
	}
}
