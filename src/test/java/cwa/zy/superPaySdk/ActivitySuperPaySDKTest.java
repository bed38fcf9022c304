/*
 * Drives the whole SDK from the game's side under Robolectric. pay calls superPay and idles the
 * main looper; open takes the next Intent started from the game Activity and builds that screen
 * from it; text and click walk the visible views of the screen or of the open dialog; sent fires
 * the recorded message's PendingIntent with a chosen result code. setUp gives every test a SIM
 * that maps to card type 2 unless a test calls setSim, and assertResult checks and empties the
 * callback list, so each payment must report exactly once.
 */
package cwa.zy.superPaySdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zy.ldys.android.DianXinTools;
import com.zy.ldys.android.SelectCardTypeActivity;
import com.zy.ldys.android.ShenZhouTools;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The game's side: a plain Activity calls superPay; the test opens the screens that the SDK
 * started, clicks their buttons and fires the "sent" result of each recorded message.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySuperPaySDKTest {
	/**
	 * Expected body of a message sent on card type 2 for game g1; each test appends its billing
	 * id.
	 */
	private static final String SENT = "139#HJ75#8888" + "g1";
	private final List<SuperToolPayResultObject> results = new ArrayList<SuperToolPayResultObject>();
	private Activity game;
	private Activity screen;

	@Before
	public void setUp() {
		// The SDK starts its screens from this Activity, so they show up as started Intents on its
		// shadow.
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// "46003" maps through PublicTools to card type 2, so tests that don't call setSim open
		// DianXinTools.
		setSim("46003");
	}

	@After
	public void tearDown() {
		// The forced type is static and would otherwise carry into the next test.
		ActivitySuperPaySDK.setPhoneNetworkType((byte) -1);
	}

	private void setSim(String operator) {
		shadowOf(game.getSystemService(TelephonyManager.class)).setSimOperator(operator);
	}

	private void pay(String gameId, String billingId, int fen, boolean isDebugMode, String debugAddress) {
		ActivitySuperPaySDK.superPay(game, new SuperToolPayObject(gameId, billingId, fen, false, "购买金币。",
				new SuperToolCallbackInterface() {
					public void suterToolPayCallback(SuperToolPayResultObject result) {
						results.add(result);
					}
				}), isDebugMode, debugAddress);
		idle();
	}

	private void pay(String billingId, int fen) {
		pay("g1", billingId, fen, false, null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 tries of 50 ms, about 10 seconds; polling covers work done off the main
		// thread, which a single idle does not wait for.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Builds the screen that the SDK started last, and checks its class. */
	private Activity open(Class<? extends Activity> type) throws Exception {
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the Intent, so each open takes the next started screen,
		// and building with it hands the screen its extras.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(type, intent).setup().get();
		return screen;
	}

	private List<TextView> views(View view, List<TextView> found) {
		// Buttons are TextViews too; hidden ones, set to GONE by setButton, are skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	private String text() {
		idle();
		// The first visible TextView is the message, because AbstractTools adds it before its
		// buttons.
		return views(screen.findViewById(android.R.id.content), new ArrayList<TextView>()).get(0).getText().toString();
	}

	/** Clicks the button with this label on the open dialog, or else on the screen. */
	private void click(String label) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An open dialog takes the click before the screen beneath it.
		View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.findViewById(android.R.id.content);
		for (TextView view : views(root, new ArrayList<TextView>())) {
			if (view instanceof Button && label.equals(view.getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private String dialogText() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Fires the "sent" result of the last message and answers the message. */
	private ShadowSmsManager.TextSmsParams sent(int resultCode) throws Exception {
		ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Cleared so each call needs a new message; a missing send fails instead of refiring the
		// old one.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The code given here is what the receiver's getResultCode answers.
		params.getSentIntent().send(resultCode);
		idle();
		return params;
	}

	private void assertResult(boolean isSuccess, boolean isPayPart) {
		assertEquals(1, results.size());
		assertEquals(isSuccess, results.get(0).isSuccess());
		assertEquals(isPayPart, results.get(0).isPayPart());
		results.clear();
	}

	@Test
	public void telecomPaysOneMessageEveryTwoYuan() throws Exception {
		// 600 fen is 6 yuan; at one message per 2 yuan that is the 3 messages asserted below.
		pay("b1", 600);
		open(DianXinTools.class);
		assertTrue(text().startsWith("购买金币。\n尊敬的用户，点击确定即同意向1066916503"));
		assertTrue(text().contains("费用共为6元，需发3条"));
		click("确定");
		assertEquals("确认购买？", dialogText());
		click("确认");
		for (int i = 1; i <= 3; i++) {
			// From the second message on, the user presses 确定 before each send.
			if (i > 1) {
				click("确定");
			}
			ShadowSmsManager.TextSmsParams params = sent(Activity.RESULT_OK);
			assertEquals("1066916503", params.getDestinationAddress());
			assertEquals(SENT + "b1", params.getText());
			String next = i < 3 ? "您已发送" + i + "条，请点击确定发送第" + (i + 1) + "条。" : "您已成功发送3条";
			waitFor(() -> text().startsWith(next));
		}
		click("返回");
		assertResult(true, false);
		// back() called finish after reporting.
		assertTrue(screen.isFinishing());
		// A finished payment leaves no record: the same billing id starts anew.
		pay("b1", 600);
		assertTrue(open(DianXinTools.class) != null && text().startsWith("购买金币。"));
	}

	@Test
	public void chinaMobilePaysWithOneMessage() throws Exception {
		// "46000" maps to card type 0, so ShenZhouTools opens.
		setSim("46000");
		pay("b2", 800);
		open(ShenZhouTools.class);
		assertTrue(text().contains("1065800810") && text().contains("道具") && text().contains("8元"));
		click("确定");
		click("确认");
		ShadowSmsManager.TextSmsParams params = sent(Activity.RESULT_OK);
		assertEquals("1065800810", params.getDestinationAddress());
		// The non-reg command, then the fields ShenZhouTools appends, ending in the billing id b2.
		assertEquals("YD#HJ77#8888g1b2", params.getText());
		assertTrue(text().startsWith("您已成功购买"));
		click("返回");
		assertResult(true, false);
	}

	@Test
	public void userChoosesTheOperatorWhenNoneIsDetected() throws Exception {
		// An empty operator doesn't start with "460", so the type is -1 and the SDK asks the user.
		setSim("");
		pay("b3", 200);
		open(SelectCardTypeActivity.class);
		click("取消");
		assertTrue(dialogText().startsWith("不选择SIM卡运营商"));
		click("重选");
		open(SelectCardTypeActivity.class);
		click("中国联通");
		open(DianXinTools.class);
		// The chosen China Unicom, type 1, reaches the pay screen as its cardType extra.
		assertEquals(1, screen.getIntent().getByteExtra("cardType", (byte) -1));
		click("确定");
		click("确认");
		// RESULT_CANCELED is a failed send, so the fail tip follows.
		ShadowSmsManager.TextSmsParams params = sent(Activity.RESULT_CANCELED);
		assertEquals("10655556031", params.getDestinationAddress());
		assertEquals("4#HJ31#8888g1b3", params.getText());
		waitFor(() -> text().startsWith("用户您好"));
		click("退出");
		// No message went out, so the payment is failed but not partial.
		assertResult(false, false);

		pay("b3", 200);
		open(SelectCardTypeActivity.class);
		click("取消");
		dialogText();
		// 放弃 ends the payment with a failure and opens no pay screen.
		click("放弃");
		waitFor(() -> results.size() == 1);
		assertResult(false, false);
	}

	@Test
	public void partialPaymentResumesWithTheSameOperator() throws Exception {
		pay("b4", 600);
		open(DianXinTools.class);
		click("确定");
		click("确认");
		sent(Activity.RESULT_OK);
		waitFor(() -> text().startsWith("您已发送1条"));
		click("返回");
		assertTrue(text().startsWith("您还未完成付费"));
		click("退出");
		// One of three messages was sent, so the failure is reported as partial.
		assertResult(false, true);

		// The SIM now maps to type 0, yet the stored record of b4 keeps the payment on China
		// Telecom.
		setSim("46000");
		pay("b4", 600);
		assertTrue(dialogText().contains("请继续使用中国电信支付"));
		click("确定");
		open(DianXinTools.class);
		// The record resumes at the second message.
		assertTrue(text().startsWith("您已发送1条，请点击确定发送第2条。"));
		click("确定");
		assertEquals("1066916503", sent(Activity.RESULT_OK).getDestinationAddress());
	}

	@Test
	public void forcedTypeOverridesTheSimOperator() throws Exception {
		ActivitySuperPaySDK.setPhoneNetworkType(ActivitySuperPaySDK.CHINA_MOBILE_TYPE);
		pay("b5", 200);
		open(ShenZhouTools.class);
		// With the override cleared, "46001" maps to type 1.
		ActivitySuperPaySDK.setPhoneNetworkType((byte) -1);
		setSim("46001");
		pay("b5", 200);
		open(DianXinTools.class);
		assertEquals(1, screen.getIntent().getByteExtra("cardType", (byte) -1));
	}

	@Test
	public void debugModeSendsToTheDebugAddress() throws Exception {
		// Debug mode sends to the debug address instead of the operator's number.
		pay("g1", "b6", 200, true, "15500001111");
		open(DianXinTools.class);
		click("确定");
		click("确认");
		assertEquals("15500001111", sent(Activity.RESULT_OK).getDestinationAddress());
	}

	@Test
	public void failedSendOffersRetryThenFails() throws Exception {
		pay("b7", 200);
		open(DianXinTools.class);
		click("确定");
		click("确认");
		sent(Activity.RESULT_CANCELED);
		waitFor(() -> text().startsWith("用户您好"));
		// 确定 on the fail tip retries from the first tip; 返回 and 退出 then report failure.
		click("确定");
		waitFor(() -> text().startsWith("购买金币。"));
		click("返回");
		click("退出");
		assertResult(false, false);
	}

	@Test
	public void badRequestsShowTheParameterError() throws Exception {
		// 200 and 600 fen go through on card type 2 in other tests, while 300 shows the parameter
		// error.
		pay("b8", 300);
		open(DianXinTools.class);
		assertEquals("参数不全或参数错误", text());
		click("退出");
		assertResult(false, false);
		// An empty game id also shows the error.
		pay("", "b8", 200, false, null);
		open(DianXinTools.class);
		assertEquals("参数不全或参数错误", text());
		setSim("46000");
		// 99 fen, less than one yuan, is refused on card type 0 as well.
		pay("b8", 99);
		open(ShenZhouTools.class);
		assertEquals("参数不全或参数错误", text());
		click("退出");
		assertResult(false, false);
	}
}
