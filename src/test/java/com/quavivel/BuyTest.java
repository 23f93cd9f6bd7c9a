/*
 * Tests the buy flow end to end against the stub server. The trade screen is started for a test
 * account, the feed runs until the first row can be bought, and the buy screen is built from the
 * intent that the row's button started. The helpers share these steps: tradeScreenWithAnOpenRow
 * waits for an open row, openBuy captures the buy screen's intent, typeAmount enters an amount as
 * the keyboard would, and buy completes a purchase and passes its result back to the trade screen.
 * Balances are read both on the server, through balance, and in the app, through LTUser.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.ExpiryTodayActivity;
import com.quavivel.binary.ui.screens.LTBuyActivity;
import com.quavivel.binary.ui.screens.LoginActivity;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.xml.LTLoginParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;


/**
 * Buying a call or a put from a trade row, and the options expiring today. Maya's account is
 * kept for these tests.
 */
@RunWith(AppTestRunner.class)
public class BuyTest {

	/**
	 * The ShortCycle rule from TradeScreen applies to every test in this class.
	 */
	@Rule
	public TradeScreen.ShortCycle cycle = new TradeScreen.ShortCycle();

	private static float balance() throws Exception {
		// This reads the server's record of the account, not the app's copy in LTUser.
		return StubServer.start().accounts.find("maya").getBalance();
	}

	/**
	 * Maya's trade screen once its first row is open to investment.
	 */
	static OptionrallyActivity tradeScreenWithAnOpenRow() throws Exception {
		OptionrallyActivity main = TradeScreen.start("maya", "maya2468").get();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		// The opportunity must be in either open state, and the first row must be shown with its
		// call button enabled, before the screen can buy.
		TradeScreen.feedUntil(() -> (opportunity._state == LTOpportunity.OpportunityOpened
				|| opportunity._state == LTOpportunity.OpportunityLast10min) && TradeScreen.row(main, 0) != null
				&& TradeScreen.row(main, 0).findViewById(R.id.callBtn).isEnabled());
		return main;
	}

	static ShadowActivity.IntentForResult openBuy(OptionrallyActivity main, int button) {
		TradeScreen.row(main, 0).findViewById(button).performClick();
		// The button starts the buy screen for a result, and Robolectric records the intent
		// instead of opening the screen.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static void typeAmount(LTBuyActivity buy, String amount) {
		EditText field = (EditText) buy.findViewById(R.id._amount);
		field.setText(amount);
		// The done action follows the text, as when the user finishes typing on the keyboard.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Buys the amount on the first row and hands the result back to the trade screen.
	 */
	static LTPurchasedOpportunity buy(OptionrallyActivity main, String amount) throws Exception {
		ShadowActivity.IntentForResult request = openBuy(main, R.id.callBtn);
		LTBuyActivity buy = Robolectric.buildActivity(LTBuyActivity.class, request.intent).setup().get();
		typeAmount(buy, amount);
		buy.findViewById(R.id._buyButton).performClick();
		// The gauge shows while the purchase waits for the server's answer.
		assertEquals(View.VISIBLE, buy.findViewById(R.id.gauge).getVisibility());
		TradeScreen.feedUntil(() -> Device.alertMessage() != null);
		assertTrue(Device.alertMessage(), Device.alertMessage().startsWith("Your option was bought. Ticket number "));
		// Dismissing the success alert finishes the buy screen with RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
		// Hands the buy screen's result to the trade screen as Android would, so the trade screen
		// can record the purchase.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
		// The same result intent carries the bought option under the LTPurchasedOpportunity key.
		return shadowOf(buy).getResultIntent().getParcelableExtra("LTPurchasedOpportunity");
	}

	@Test
	public void aCallFromARowIsBoughtAndTheRowKeepsIt() throws Exception {
		OptionrallyActivity main = tradeScreenWithAnOpenRow();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		LTBuyActivity buy = Robolectric.buildActivity(LTBuyActivity.class, openBuy(main, R.id.callBtn).intent).setup().get();
		// The buy screen shows the row's market, the call type text and the dollar sign.
		assertEquals(opportunity._market.getString("Name"), ((TextView) buy.findViewById(R.id._marketLabel)).getText().toString());
		assertEquals(buy.getString(R.string.LTBuyOpportunityVC_3), ((TextView) buy.findViewById(R.id._typeLabel)).getText().toString());
		assertEquals("$", ((TextView) buy.findViewById(R.id._currencyLabel)).getText().toString());
		typeAmount(buy, "10");
		// For an amount of 10, these values are 1.7 times and 0.15 times the amount.
		assertEquals("$17.00", ((TextView) buy.findViewById(R.id._topExpiry)).getText().toString());
		assertEquals("$1.50", ((TextView) buy.findViewById(R.id._bottomExpiry)).getText().toString());

		float before = balance();
		LTPurchasedOpportunity bought = buy(main, "10");
		// The server takes exactly the amount from the balance.
		assertEquals(before - 10, balance(), 0.001);
		// The balance label is the float's own text, such as $990.0 for 990.
		assertEquals("$" + balance(), ((TextView) main.findViewById(R.id.balance)).getText().toString());
		// The purchase is kept in the database as a cookie for row 0, holding the bought market's
		// id.
		Cookie cookie = BinaryApp.getInstance().getDBManager().getCookies().get(0);
		assertEquals(0, cookie.cookieLocation);
		assertEquals(bought._market.getInt("Id"), cookie.marketId);
	}

	@Test
	public void anAmountOverTheBalanceIsRefusedOnTheScreen() throws Exception {
		OptionrallyActivity main = tradeScreenWithAnOpenRow();
		LTBuyActivity buy = Robolectric.buildActivity(LTBuyActivity.class, openBuy(main, R.id.putBtn).intent).setup().get();
		// With no amount entered, the buy button starts disabled.
		assertFalse(buy.findViewById(R.id._buyButton).isEnabled());
		((EditText) buy.findViewById(R.id._amount)).setText(String.valueOf((int) balance() * 10));
		// The cast above binds to balance() first, so a balance of 1000.5 gives 1000 * 10 = 10000,
		// which is well over the balance, and the screen answers with the General_22 alert.
		assertEquals(buy.getString(R.string.General_22), Device.alertMessage());
		// After the alert, the field holds no more than the app's balance.
		assertTrue(Float.parseFloat(((EditText) buy.findViewById(R.id._amount)).getText().toString()) <= LTUser.INSTANCE.balance);

		// A point alone is no amount yet.
		typeAmount(buy, ".");
		buy.findViewById(R.id._buyButton).performClick();
		assertEquals(buy.getString(R.string.LTBuyOpportunityVC_6), Device.alertMessage());
	}

	@Test
	public void aRefusedPurchaseShowsTheServersReasonAndTheScreenFollowsTheFeedAgain() throws Exception {
		OptionrallyActivity main = tradeScreenWithAnOpenRow();
		LTBuyActivity buy = Robolectric.buildActivity(LTBuyActivity.class, openBuy(main, R.id.callBtn).intent).setup().get();
		// A zero amount is sent, and the refusal comes back as an alert that carries the reason's
		// text.
		typeAmount(buy, "0");
		buy.findViewById(R.id._buyButton).performClick();
		TradeScreen.feedUntil(() -> Device.alertMessage() != null);
		assertEquals("The amount must be more than zero.", Device.alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		TextView level = (TextView) buy.findViewById(R.id._levelLabel);
		// Two changes of the level label show that the screen follows the feed again, and each
		// wait compares against the text shown when that wait began.
		for (int update = 0; update < 2; update++) {
			String shown = level.getText().toString();
			TradeScreen.feedUntil(() -> !level.getText().toString().equals(shown));
		}
		// A valid amount then buys as usual.
		typeAmount(buy, "10");
		buy.findViewById(R.id._buyButton).performClick();
		TradeScreen.feedUntil(() -> Device.alertMessage() != null && Device.alertMessage().startsWith("Your option was bought."));
	}

	@Test
	public void aKickOutOnTheBuyScreenEndsInLogin() throws Exception {
		OptionrallyActivity main = tradeScreenWithAnOpenRow();
		String session = LTUser.INSTANCE.sessionId;
		LTBuyActivity buy = Robolectric.buildActivity(LTBuyActivity.class, openBuy(main, R.id.callBtn).intent).setup().get();
		// Logging in again and then putting back the earlier session id leaves the app holding the
		// session the server had before the new login.
		StubServerTest.login("maya", "maya2468", new LTLoginParser());
		LTUser.INSTANCE.sessionId = session;
		// The open buy screen closes by itself once the kick out reaches it.
		TradeScreen.feedUntil(buy::isFinishing);

		LTBuyActivity again = Robolectric.buildActivity(LTBuyActivity.class, openBuy(main, R.id.callBtn).intent).setup().get();
		typeAmount(again, "10");
		// A purchase with that same session gets an alert, and dismissing it starts the login
		// screen.
		again.findViewById(R.id._buyButton).performClick();
		TradeScreen.feedUntil(() -> Device.alertMessage() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		assertEquals(LoginActivity.class.getName(), LoginTest.nextStarted().getComponent().getClassName());
	}

	@Test
	public void optionsExpiringTodayAreListedAndTheRowsGoOnAfter() throws Exception {
		ActivityController<OptionrallyActivity> screen = TradeScreen.start("maya", "maya2468");
		OptionrallyActivity main = screen.get();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		TradeScreen.feedUntil(() -> (opportunity._state == LTOpportunity.OpportunityOpened
				|| opportunity._state == LTOpportunity.OpportunityLast10min) && TradeScreen.row(main, 0) != null
				&& TradeScreen.row(main, 0).findViewById(R.id.callBtn).isEnabled());
		LTPurchasedOpportunity bought = buy(main, "12");
		main.findViewById(R.id.leftBtn).performClick();
		// The trade screen is paused, as Android would do when the new screen comes up.
		screen.pause();
		// The left button started ExpiryTodayActivity, and the screen is built from that intent.
		ExpiryTodayActivity today = Robolectric.buildActivity(ExpiryTodayActivity.class, LoginTest.nextStarted()).setup().get();
		ListView list = (ListView) today.findViewById(R.id.list);
		TradeScreen.feedUntil(() -> list.getCount() > 0 && list.getChildCount() > 0);
		// The purchase just made is expected in the last row.
		View row = list.getChildAt(list.getCount() - 1);
		assertEquals(bought._market.getString("Name"), TradeScreen.text(row, R.id.asset));
		// The sum shows the float's text, so 12 reads as $12.0.
		assertEquals("$12.0", TradeScreen.text(row, R.id.sum));

		today.finish();
		screen.resume();
		String shown = TradeScreen.text(TradeScreen.row(main, 0), R.id.value);
		// After resuming, a change in the row's value shows that the feed reaches the trade screen
		// again.
		TradeScreen.feedUntil(() -> !TradeScreen.text(TradeScreen.row(main, 0), R.id.value).equals(shown));
	}

	@Test
	public void withNoOptionsExpiringTodayTheMessageShowsAndOkCloses() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		main.findViewById(R.id.leftBtn).performClick();
		ExpiryTodayActivity today = Robolectric.buildActivity(ExpiryTodayActivity.class, LoginTest.nextStarted()).setup().get();
		// The message arrives after the list is loaded, so the test waits for it.
		Device.waitFor(() -> Device.alertMessage() != null);
		assertEquals(today.getString(R.string.LTExpireToday_1), Device.alertMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		// Pressing OK on that message finishes the screen.
		assertTrue(today.isFinishing());
	}

	@Test
	public void aSettledReturnShowsInTheBalanceAtTheNextLogin() throws Exception {
		OptionrallyActivity main = tradeScreenWithAnOpenRow();
		buy(main, "20");
		float bought = balance();
		// Waits until the server's balance moves away from its value after the purchase.
		TradeScreen.feedUntil(() -> {
			try {
				return balance() != bought;
			} catch (Exception e) {
				// The condition cannot throw checked exceptions, so a failed read fails the test
				// as an AssertionError.
				throw new AssertionError(e);
			}
		});
		// A new login brings the balance from the server again.
		OptionrallyActivity next = TradeScreen.start("maya", "maya2468").get();
		// the returns of settled options only add to the balance
		assertTrue(LTUser.INSTANCE.balance > bought);
		// The trade screen shows the same balance that the login brought.
		assertEquals("$" + LTUser.INSTANCE.balance, ((TextView) next.findViewById(R.id.balance)).getText().toString());
	}
}
