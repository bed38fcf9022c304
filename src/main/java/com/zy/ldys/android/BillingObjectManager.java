package com.zy.ldys.android;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps the records of unfinished payments in a record store of the Context. The stored bytes are
 * the number of records, then each record's billing id, total money and paid money.
 */
public final class BillingObjectManager {
	private static final String storeName="ldysBilling";
	private static BillingObjectManager instence=null;
	private static Context con=null;
	private Vector<BillingObject> billingObjects=new Vector<BillingObject>();

	public static void setContext(Context context)
	{
		con=context;
	}

	public static BillingObjectManager getInstence()
	{
		if(instence==null)
		{
			instence=new BillingObjectManager();
		}
		return instence;
	}

	public void loadBilling()
	{
		billingObjects.clear();
		byte[] data=getAllBillingData();
		if(data==null)
		{
			return;
		}
		try
		{
			DataInputStream dis=new DataInputStream(new ByteArrayInputStream(data));
			int size=dis.readInt();
			for(int i=0;i<size;i++)
			{
				BillingObject bo=new BillingObject();
				bo.setBillingID(dis.readUTF());
				bo.setTotleMoney(dis.readInt());
				bo.setPayedMoney(dis.readInt());
				billingObjects.addElement(bo);
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	public BillingObject getBillingObjectById(String billingID)
	{
		for(BillingObject bo:billingObjects)
		{
			if(bo.getBillingID().equals(billingID))
			{
				return bo;
			}
		}
		return null;
	}

	public void removeBillingObject(String billingID)
	{
		billingObjects.remove(getBillingObjectById(billingID));
	}

	/**
	 * Replaces the record with the same billing id, or adds it.
	 */
	public void setBillingObject(BillingObject bo)
	{
		removeBillingObject(bo.getBillingID());
		billingObjects.addElement(bo);
	}

	public void saveBilling()
	{
		try
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			DataOutputStream dos=new DataOutputStream(baos);
			dos.writeInt(billingObjects.size());
			for(BillingObject bo:billingObjects)
			{
				dos.writeUTF(bo.getBillingID());
				dos.writeInt(bo.getTotleMoney());
				dos.writeInt(bo.getPayedMoney());
			}
			saveAllBillingData(baos.toByteArray());
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Answers the stored records as bytes, or null where none were ever stored.
	 */
	public byte[] getAllBillingData()
	{
		return cwa.zy.superPaySdk.PublicTools.loadRecord(con, storeName, 0);
	}

	/**
	 * Stores bytes answered by getAllBillingData; null, where the game kept nothing, leaves the
	 * store as it is.
	 */
	public void saveAllBillingData(byte[] data)
	{
		if(data!=null)
		{
			cwa.zy.superPaySdk.PublicTools.saveRecord(con, storeName, 0, data);
		}
	}
}
