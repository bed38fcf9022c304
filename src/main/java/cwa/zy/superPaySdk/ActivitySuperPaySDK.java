/*
 * Starts a payment through LdysTools and passes the result back to the caller's callback, keeping
 * state between runs. superPay stores the context and callback in static fields and reads a
 * resource file. It then sets up LdysTools, restores the card type saved for a partial payment and
 * the saved billing data, and sends the charge. LdysCallBack later clears or saves that card type
 * and stores any returned data. The helpers read the static context, so superPay must run first.
 */
package cwa.zy.superPaySdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.zy.ldys.android.LdysTools;
import com.zy.ldys.android.LdysToolsCallBackInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ActivitySuperPaySDK {
	private static Context con = null;
	private static final String storeName = "billOfsdk";
	private static final String palnumPath = "/palnum.txt";
	private static final String STORE_NAME_CARD_TYPE = "storePayPartOfCardType";
	private static final String KEY_BILLING_ID = "billingId";
	private static final String KEY_CARD_TYPE = "cardType";
	private static SuperToolCallbackInterface sucbi = null;

	public static final byte CHINA_MOBILE_TYPE = 0; // 中国移动
	public static final byte CHINA_UNICOM_TYPE = 1; // 中国联通
	public static final byte CHINA_TELECOM_TYPE = 2; // 中国电信
	public static final byte CHIMA_NONE_SIM_CARD_TYPE = -1; // 无sim卡
	private static final byte CHIMA_NOT_USE_SIM_CARD_TYPE = -2; // 无线上网
	
	static {
		System.out.println("ActivitySuperPaySDK static");
	}

	public static void setPhoneNetworkType(byte simCardType) {
		LdysTools.setPhoneNetworkType(simCardType);
	}

	public static void superPay(Context context, SuperToolPayObject superToolPayObject, boolean isDebugMode, String debugAddress) {
		con = context;
		sucbi = superToolPayObject.getSuperToolCallbackInterface();
		String palnum = script_File_Read(context, palnumPath);
		LdysTools.createLdysTools(context, superToolPayObject.getGameId(), palnum);
		LdysTools.addLdysToolsCallBackInterface(new LdysCallBack());
		// Restores the card type saved for this billing id, or -1 when none was saved.
		LdysTools.setLastPayPartCardType(getPayPartDataOfCardType(superToolPayObject.getBillingId()));
		if (isDebugMode) { // 模式开启
			System.out.println("测试模式开启");
			LdysTools.getInstence().setDebugMode(debugAddress);
		} else { // 模式关闭
			LdysTools.getInstence().setDebugMode("none");
		}
		// Reads slot 0 of the "billOfsdk" store, the same slot LdysCallBack overwrites when it
		// gets new data.
		byte[] allBillingData = PublicTools.loadRecord(context, storeName,0);
		LdysTools.getInstence().setAllBillingData(allBillingData);
		// Integer division drops the remainder, so a value of 250 sends 2.
		int value = superToolPayObject.getValue() / 100;
		LdysTools.getInstence().sendYB(value, superToolPayObject.getBillingId(), superToolPayObject.getIsReg(), superToolPayObject.getBillingDescription());
	}

	public static String script_File_Read(Context context, String fileName) {
		String str = "";
		// The path is resolved through the context's class, so the leading slash makes it relative
		// to the classpath root; a missing resource returns "".
		InputStream is = context.getClass().getResourceAsStream(fileName);
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				while (true) {
					int c = is.read();
					if (c == -1) {
						break;
					}
					// Line breaks are dropped anywhere in the file, so "12\r\n34" reads as "1234".
					if (c == '\r' || c == '\n')
						continue;
					baos.write(c);
				}
				byte[] data = baos.toByteArray();
				str = new String(data, "UTF-8");
				is.close();
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("失败 InputStream == null");
		}
		return str;
	}

	private static void deletePayPartDataOfCardType(String billingId) {
		SharedPreferences sp = con.getSharedPreferences(STORE_NAME_CARD_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.remove(KEY_BILLING_ID + billingId);
		ed.remove(KEY_CARD_TYPE + billingId);
		ed.commit();
	}

	private static void savePayPartDataOfCardType(String billingID, byte cardType) {
		SharedPreferences sp = con.getSharedPreferences(STORE_NAME_CARD_TYPE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(KEY_BILLING_ID + billingID, billingID);
		ed.putInt(KEY_CARD_TYPE + billingID, cardType);
		ed.commit();
	}

	private static byte getPayPartDataOfCardType(String billingId) {
	    SharedPreferences sp = con.getSharedPreferences(STORE_NAME_CARD_TYPE, Context.MODE_PRIVATE);
	    // Both keys end with the billing id, and an entry counts as saved only when the stored id
	    // matches; the default is "none".
	    String storeBillingId = sp.getString(KEY_BILLING_ID + billingId, "none");
	    if (billingId.equals(storeBillingId)) {
	        return (byte) sp.getInt(KEY_CARD_TYPE + billingId, CHIMA_NONE_SIM_CARD_TYPE);
	    } else {
	        return CHIMA_NONE_SIM_CARD_TYPE;
	    }
	}

	private static class LdysCallBack implements LdysToolsCallBackInterface {
		public void callBack(boolean isSuccess, String billingID, boolean isPayPart, byte cardType, byte[] data) {
			SuperToolPayResultObject stpro = new SuperToolPayResultObject(billingID, isSuccess, isPayPart);
			// A success clears the saved card type. A partial failure saves it for the next
			// superPay. A failure that is not partial leaves any earlier entry in place.
			if (isSuccess) {
			    deletePayPartDataOfCardType(billingID);
			} else if (isPayPart) {
			    savePayPartDataOfCardType(billingID, cardType);
			}
			// Null data keeps the previously saved record.
			if (data != null)
				PublicTools.saveRecord(con, storeName, 0, data);
			sucbi.suterToolPayCallback(stpro);
		}
	}
}
