package com.zy.ldys.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks which operator's SIM card the phone holds, when none was detected. The choice (0 China
 * Mobile, 1 China Unicom, 2 China Telecom), or -1 for 取消, goes to the registered callback.
 */
public class SelectCardTypeActivity extends Activity {
	private static SelectCardTypeCallbackInterface scbiMy=null;
	final private static String[] buttonNames={"中国移动","中国联通","中国电信","取消"};

	public static void addSelectCardTypeCallbackInterface(SelectCardTypeCallbackInterface scbi)
	{
		scbiMy=scbi;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout layout=new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView textView=new TextView(this);
		textView.setText("请选择您手机中SIM卡的运营商：");
		layout.addView(textView);
		for(int i=0;i<buttonNames.length;i++)
		{
			// 取消, the last button, hands -1.
			final byte cardType=(byte)(i<3?i:-1);
			Button button=new Button(this);
			button.setText(buttonNames[i]);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					scbiMy.selectCardTypeCallback(cardType);
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
