/*
 * Drives the trade screen's market and expiry buttons, and the my-options asset filter, through
 * the shared chooser screen against the stub server. The helper choose does the round trip by
 * hand: it clicks, takes the intent the screen started for a result, builds the chooser from it,
 * clicks a row, feeds the chooser's result back and brings the screen forward again.
 * tradeScreenWithRows waits until the first two rows carry markets before any test taps them. The
 * stub's closed-market set is shared state, emptied after every test, and accepted choices persist
 * as cookies in the app's database.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.MultichooseActivity;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.data.db.LibraMainDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Choosing a row's market or expiry, and a filter's market.
 */
@RunWith(AppTestRunner.class)
public class ChooserTest {

	/**
	 * Runs after every test, so a market closed by one test never carries into the next;
	 * StubServer.start() is how every test reaches the stub's shared state.
	 */
	@After
	public void openMarkets() throws Exception {
		StubServer.start().closedMarkets.clear();
	}

	/**
	 * Taps the button, opens the chooser it starts over the screen, picks the row with that label
	 * and hands the choice back to the screen as it comes to the front again.
	 */
	static void choose(ActivityController<? extends Activity> screen, View button, String label) {
		button.performClick();
		// The intent is read right after the click, since it is the one the click queued; the same
		// intent is later passed to receiveResult as the request being answered.
		ShadowActivity.IntentForResult request = shadowOf(screen.get()).getNextStartedActivityForResult();
		// Pausing and stopping the caller mirrors the chooser covering it, so the screen goes
		// through its normal lifecycle when it comes back.
		screen.pause().stop();
		MultichooseActivity chooser = Robolectric.buildActivity(MultichooseActivity.class, request.intent).setup().get();
		// The label must be one of the chooser's rows, since indexOf gives -1 otherwise; the click
		// sets the chooser's result code and intent, which the next line reads.
		shadowOf(chooser.getListView()).performItemClick(labels(chooser).indexOf(label));
		shadowOf(screen.get()).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// Restarting and resuming brings the screen back to the front, where it acts on the
		// delivered choice, for example by showing an alert or saving a cookie.
		screen.restart().resume();
	}

	/**
	 * Reads the chooser's rows in list order, casting each item to String, so tests can check both
	 * which groups, sections and markets appear and their order.
	 */
	static List<String> labels(MultichooseActivity chooser) {
		ListView list = chooser.getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			labels.add((String) list.getItemAtPosition(i));
		}
		return labels;
	}

	private static ActivityController<OptionrallyActivity> tradeScreenWithRows() throws Exception {
		ActivityController<OptionrallyActivity> controller = TradeScreen.start();
		OptionrallyActivity main = controller.get();
		// Waits until markets are open, the second row exists and has a market, and the first
		// row's market button shows text, so both rows can be chosen from and row 1 has a market
		// to clash with.
		TradeScreen.feedUntil(() -> LTMarket.hasOpenMarkets() && TradeScreen.row(main, 1) != null
				&& TradeScreen.opportunity(main, 1)._market != null
				&& TradeScreen.text(TradeScreen.row(main, 0), R.id.markets).length() > 0);
		return controller;
	}

	@Test
	public void theMarketChooserListsGroupsAndSectionsAndMarksClosedMarkets() throws Exception {
		// Market 21 is closed on the stub before the screen opens; the wait below lets the feed
		// report it closed while market 20 stays open.
		StubServer.start().closedMarkets.add(21);
		OptionrallyActivity main = tradeScreenWithRows().get();
		TradeScreen.feedUntil(() -> !LTMarket.markets.get(21).getBoolean("open") && LTMarket.markets.get(20).getBoolean("open"));
		TradeScreen.row(main, 0).findViewById(R.id.markets).performClick();
		// Only the list is checked here, so the chooser is built straight from the started intent,
		// without the pause and result steps of choose.
		MultichooseActivity chooser = Robolectric.buildActivity(MultichooseActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		List<String> labels = labels(chooser);
		assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Indices", "Europe", "America", "Currencies", "Majors", "Crosses")));
		// Sections must keep their order, Europe before America and Majors before Crosses, and a
		// closed market keeps its row with " (closed)" after its name.
		assertTrue("sections by their order: " + labels, labels.indexOf("Europe") < labels.indexOf("America"));
		assertTrue(labels.indexOf("Majors") < labels.indexOf("Crosses"));
		assertTrue(labels.contains("Oil (closed)"));
		assertTrue(labels.contains("Gold"));
	}

	@Test
	public void aRowTakesAChosenOpenMarketButNotAClosedOrAShownOne() throws Exception {
		StubServer.start().closedMarkets.add(21);
		ActivityController<OptionrallyActivity> screen = tradeScreenWithRows();
		OptionrallyActivity main = screen.get();
		TradeScreen.feedUntil(() -> !LTMarket.markets.get(21).getBoolean("open") && LTMarket.markets.get(20).getBoolean("open"));
		View row = TradeScreen.row(main, 0).findViewById(R.id.markets);
		// The market the second row already shows must be refused for row 0.
		String shownElsewhere = TradeScreen.opportunity(main, 1)._market.getString("Name");

		// Neither refused choice changes the row; each only raises an alert, whose text is read
		// through Device.alertMessage.
		choose(screen, row, "Oil (closed)");
		assertEquals("Oil is closed now.", Device.alertMessage());
		choose(screen, row, shownElsewhere);
		assertEquals(shownElsewhere + " is already shown in another row.", Device.alertMessage());

		choose(screen, row, "Gold");
		// The accepted choice is stored at once as the first cookie: Gold maps to market 20, with
		// the expiry stored as the string "01-01-70-00:00".
		Cookie cookie = BinaryApp.getInstance().getDBManager().getCookies().get(0);
		assertEquals(20, cookie.marketId);
		assertEquals("01-01-70-00:00", cookie.expiry);
		TradeScreen.feedUntil(() -> TradeScreen.text(TradeScreen.row(main, 0), R.id.markets).equals("Gold"));
		// a second row's choice goes out with both cookies
		choose(screen, TradeScreen.row(main, 1).findViewById(R.id.markets), "Apple");
		TradeScreen.feedUntil(() -> TradeScreen.text(TradeScreen.row(main, 1), R.id.markets).equals("Apple"));
		// Row 0 must still show Gold after row 1's choice, so one row's cookie does not overwrite
		// the other's.
		assertEquals("Gold", TradeScreen.text(TradeScreen.row(main, 0), R.id.markets));
	}

	@Test
	public void aRowTakesAChosenExpiryAndKeepsItAfterLoggingInAgain() throws Exception {
		ActivityController<OptionrallyActivity> screen = tradeScreenWithRows();
		OptionrallyActivity main = screen.get();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		TradeScreen.feedUntil(() -> opportunity._additionalExpiries.size() > 1);
		Date chosen = opportunity._additionalExpiries.get(1);
		TradeScreen.row(main, 0).findViewById(R.id.expiry).performClick();
		// choose is not used here, because the chooser's row count must be checked against the
		// opportunity's extra expiries before a row is picked.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		screen.pause().stop();
		MultichooseActivity chooser = Robolectric.buildActivity(MultichooseActivity.class, request.intent).setup().get();
		assertEquals(opportunity._additionalExpiries.size(), chooser.getListView().getCount());
		// Picks index 1, the same expiry that chosen holds from _additionalExpiries.
		shadowOf(chooser.getListView()).performItemClick(1);
		shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		screen.restart().resume();
		TradeScreen.feedUntil(() -> chosen.equals(opportunity._expiry.getDate()));
		String market = opportunity._market.getString("Name");

		// Leaving and reopening the trade screen starts its rows afresh; the wait holds only if
		// row 0 comes back with the same market and the chosen expiry, which can only come from
		// the saved cookie.
		main.onBackPressed();
		OptionrallyActivity again = TradeScreen.open();
		LTOpportunity row = TradeScreen.opportunity(again, 0);
		TradeScreen.feedUntil(() -> row._market != null && row._expiry != null && chosen.equals(row._expiry.getDate())
				&& market.equals(row._market.getString("Name")));
	}

	@Test
	public void myOptionsFilterTakesAChosenMarketsName() throws Exception {
		ActivityController<OptionrallyActivity> screen = tradeScreenWithRows();
		OptionrallyActivity main = screen.get();
		// Switches the screen to the my-options view, whose asset chooser button then takes the
		// picked market's name as its text.
		TradeScreen.choose(main, R.id.myoption);
		choose(screen, main.findViewById(R.id.asset_chooser), "EUR/USD");
		assertEquals("EUR/USD", TradeScreen.text(main.getWindow().getDecorView(), R.id.asset_chooser));
	}

	@Test
	public void eachRowHasOneCookieAndAMarketsCookieCanBeRemoved() throws Exception {
		StartTest.awaitMarkets();
		LibraMainDBManager db = BinaryApp.getInstance().getDBManager();
		// The last constructor argument is the row: cookies for markets 10 and 11 share row 0, so
		// the second replaces the first and only two cookies remain, the first being market 11
		// with its own expiry.
		db.addCookie(new Cookie(10, 0, "01-01-70-00:00", 0));
		db.addCookie(new Cookie(11, 0, "16-12-26-10:05", 0));
		db.addCookie(new Cookie(12, 0, "01-01-70-00:00", 1));
		assertEquals(2, db.getCookies().size());
		assertEquals(11, db.getCookies().get(0).marketId);
		assertEquals("16-12-26-10:05", db.getCookies().get(0).expiry);
		// removeCookie reports whether that market had a cookie: true the first time, false once
		// it is gone, after which market 12's cookie comes first.
		assertTrue(db.removeCookie(11));
		assertFalse(db.removeCookie(11));
		assertEquals(12, db.getCookies().get(0).marketId);
	}
}
