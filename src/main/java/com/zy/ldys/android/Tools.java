package com.zy.ldys.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View.OnClickListener;

/**
 * Dialogs that any thread may open: they are built on the main thread through its Handler.
 */
public final class Tools {
	private static Handler handler=null;
	private static AlertDialog dialog=null;

	/**
	 * Called on the main thread before any dialog, to keep its Handler.
	 */
	public static void firstRunInMainUIThread()
	{
		handler=new Handler(Looper.myLooper());
	}

	public static void MyDialog(Context context, String title, String text, String button, OnClickListener listener)
	{
		MyDialog(context, title, text, button, null, listener, null);
	}

	/**
	 * Each button closes the dialog and runs its listener; a null button is left out.
	 */
	public static void MyDialog(final Context context, final String title, final String text, final String button1, final String button2,
			final OnClickListener listener1, final OnClickListener listener2)
	{
		handler.post(new Runnable() {

			public void run() {
				AlertDialog.Builder builder=new AlertDialog.Builder(context).setTitle(title).setMessage(text).setCancelable(false);
				builder.setPositiveButton(button1, getListener(listener1));
				if(button2!=null)
				{
					builder.setNegativeButton(button2, getListener(listener2));
				}
				dialog=builder.show();
			}
		});
	}

	private static DialogInterface.OnClickListener getListener(final OnClickListener listener)
	{
		return new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface d, int which) {
				listener.onClick(((AlertDialog)d).getButton(which));
			}
		};
	}

	public static void MyDialogClose()
	{
		handler.post(new Runnable() {

			public void run() {
				if(dialog!=null)
				{
					dialog.dismiss();
				}
			}
		});
	}
}
