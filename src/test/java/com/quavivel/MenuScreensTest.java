/*
 * Drives the menu entries of the main activity and checks three things for each: which screen it
 * shows, which rows its lists hold, and which page or intent it opens. The stub server answers
 * every request. Each test opens the trade screen through TradeScreen, picks a menu item, taps
 * rows and presses back, and checks after each back that exactly one level is popped. A page is
 * checked twice: by the URL the screen loaded and by the stub server's body for that URL. Only the
 * past-expiry test changes the stub server's cycle length, and it puts the old value back in a
 * finally block.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.quavivel.binary.data.PastExpiryElement;
import com.quavivel.binary.data.xml.LTPastExpiry;
import com.quavivel.binary.data.xml.LTPastExpiryParser;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.ui.LTUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.Date;

/**
 * Asset index, help, info, deposit and how to trade: the menu's screens of web pages.
 */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {

	/**
	 * True when the stub server's body for the URL lacks its not-found text, so a test can tell a
	 * served page from the fallback answer.
	 */
	private static boolean isPage(String url) throws Exception {
		return !StubServerTest.get(url).contains("There is no such page.");
	}

	@Test
	public void assetIndexShowsGroupsThenSectionedMarketsThenTheirPage() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.assetIndex);
		ListView groups = (ListView) main.findViewById(R.id.genericList);
		// Row 1 of the group list, not row 0, is the currencies group, and the tap below opens
		// that same row's markets.
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		assertEquals("Currencies", groups.getItemAtPosition(1));

		TradeScreen.tapRow(main, R.id.genericList, 1);
		AmazingListView markets = (AmazingListView) main.findViewById(R.id.lsComposer);
		assertEquals(MainWindow.HEADER_LIST, TradeScreen.shown(main));
		// Every row has its own header view, and only the first row of a section shows it. Rows 0
		// and 1 each open a section, and row 2 is still inside the second section, so its header
		// is hidden.
		assertEquals("Crosses", markets.getCurrentSection());
		assertEquals("Crosses", TradeScreen.text(markets.getChildAt(0), R.id.header));
		assertEquals("EUR/GBP", TradeScreen.text(markets.getChildAt(0), R.id.lName));
		assertEquals("Majors", TradeScreen.text(markets.getChildAt(1), R.id.header));
		assertEquals(View.GONE, markets.getChildAt(2).findViewById(R.id.header).getVisibility());
		TradeScreen.tapRow(main, R.id.lsComposer, 0);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Asset_index/13"), page);
		assertTrue(StubServerTest.get(page).contains("EUR/GBP"));

		// Back pops one level at a time: page, then markets, then groups, then the trade list.
		main.onBackPressed();
		assertEquals(MainWindow.HEADER_LIST, TradeScreen.shown(main));
		main.onBackPressed();
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		main.onBackPressed();
		assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));
	}

	@Test
	public void helpOpensTheFaqQuestionsAndPagesAndStepsBack() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.help);
		ListView list = (ListView) main.findViewById(R.id.genericList);
		// Row 0 of the help list opens the five FAQ categories, and row 2 of those opens the
		// questions, whose first is checked below.
		TradeScreen.tapRow(main, R.id.genericList, 0);
		assertEquals(5, list.getCount());
		TradeScreen.tapRow(main, R.id.genericList, 2);
		assertEquals("What is a binary option?", list.getItemAtPosition(0));
		TradeScreen.tapRow(main, R.id.genericList, 0);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Help/trading_binary"), page);
		assertTrue(isPage(page));

		// One list view is reused for every level, so after each back its first item tells which
		// level shows: the questions, then the FAQ categories that begin with Deposit, then the
		// help list that begins with FAQ.
		main.onBackPressed();
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		assertEquals("What is a binary option?", list.getItemAtPosition(0));
		main.onBackPressed();
		assertEquals("Deposit", list.getItemAtPosition(0));
		main.onBackPressed();
		assertEquals("FAQ", list.getItemAtPosition(0));
		main.onBackPressed();
		assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));
	}

	@Test
	public void contactAboutAndTellAFriend() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.help);
		// Help rows 1 to 3 are contact, about and tell a friend. Back after each page returns to
		// the help list, so the next tap lands on it.
		TradeScreen.tapRow(main, R.id.genericList, 1);
		assertEquals(StubServerTest.pageUrl("Help/contactus"), TradeScreen.pageLoaded(main));
		main.onBackPressed();
		TradeScreen.tapRow(main, R.id.genericList, 2);
		String about = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Help/aboutus"), about);
		assertTrue(isPage(about));
		main.onBackPressed();
		TradeScreen.tapRow(main, R.id.genericList, 3);
		// Tell a friend leaves the app through a chooser intent instead of loading a page in the
		// screen.
		assertEquals(Intent.ACTION_CHOOSER, LoginTest.nextStarted().getAction());
	}

	@Test
	public void infoEntriesOpenTheirPages() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.info);
		ListView list = (ListView) main.findViewById(R.id.genericList);
		// Relies on info_key being in the same order as the rows, since row i must load Help/
		// followed by key i.
		String[] keys = main.getResources().getStringArray(R.array.info_key);
		for (int i = 0; i < list.getCount(); i++) {
			TradeScreen.tapRow(main, R.id.genericList, i);
			String page = TradeScreen.pageLoaded(main);
			assertEquals(StubServerTest.pageUrl("Help/") + keys[i], page);
			assertTrue(isPage(page));
			assertEquals(list.getItemAtPosition(i), ((TextView) main.findViewById(R.id.title)).getText().toString());
			// Back returns to the list each time, so the next round of the loop taps row i+1 of
			// the same list.
			main.onBackPressed();
			assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		}
	}

	@Test
	public void depositOpensTheSecurePageOfTheSession() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.deposit);
		String page = TradeScreen.pageLoaded(main);
		// The deposit page is asked for over the stub server's HTTPS port with the current session
		// id appended. Its body must hold the logged-in account's name, which shows that the
		// session reached the server.
		assertEquals(StubServerTest.pageUrl("https", "HTTPSPort", "deposit?page=deposit&sessionId=") + LTUser.INSTANCE.sessionId, page);
		assertTrue(StubServerTest.get(page).contains("John Smith"));
	}

	@Test
	public void howToTradeOpensTheBrowser() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		// The trade screen's right button hands the how-to-trade page to an outside browser
		// through an ACTION_VIEW intent, not to the in-app page view.
		main.findViewById(R.id.rightBtn).performClick();
		Intent browser = LoginTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(StubServerTest.pageUrl("Help/howtotrade"), browser.getDataString());
		assertTrue(isPage(browser.getDataString()));
	}

	@Test
	public void pastExpiryListsTheDaysLevelsInPagesForAllAssetsOrOne() throws Exception {
		StubServer stub = StubServer.start();
		// Keeps the stub server's cycle length so the finally block can restore it for the tests
		// that follow.
		long cycle = stub.cycleMillis;
		stub.cycleMillis = 5000;
		try {
			ActivityController<OptionrallyActivity> screen = TradeScreen.start();
			OptionrallyActivity main = screen.get();
			// Before the screen opens, the lambda asks the stub server for today's past-expiry
			// rows and holds once more than 30 come back, enough for a second page.
			TradeScreen.feedUntil(() -> {
				try {
					return StubServerTest.send(R.integer.PastExpiryMsgId, new LTPastExpiry(new Date(), 0, 0, 0, 100).buildXMLString(),
							false, new LTPastExpiryParser()).parseResult.size() > 30;
				} catch (Exception e) {
					// A checked exception from the request is rethrown as AssertionError, so a
					// failed request ends the test.
					throw new AssertionError(e);
				}
			});
			TradeScreen.choose(main, R.id.pe);
			assertEquals(MainWindow.PAST_EXPIRY, TradeScreen.shown(main));
			ListView list = (ListView) main.findViewById(R.id.list_pe);
			// A full first page is 20 rows plus a 21st whose asset name is the General_16 string.
			// Tapping that row loads more, so the count grows past 21.
			Device.waitFor(() -> list.getCount() == 21);
			assertEquals(main.getString(R.string.General_16), ((PastExpiryElement) list.getItemAtPosition(20)).assetName);
			TradeScreen.tapRow(main, R.id.list_pe, 20);
			Device.waitFor(() -> list.getCount() > 21);

			// After filtering on one asset, every row is either that asset or the General_16 row
			// that loads the next page.
			ChooserTest.choose(screen, main.findViewById(R.id.asset_chooser_pe), "EUR/USD");
			main.findViewById(R.id.submit_pe).performClick();
			Device.waitFor(() -> list.getCount() > 0 && "EUR/USD".equals(((PastExpiryElement) list.getItemAtPosition(0)).assetName));
			for (int i = 0; i < list.getCount(); i++) {
				String asset = ((PastExpiryElement) list.getItemAtPosition(i)).assetName;
				assertTrue(asset, asset.equals("EUR/USD") || asset.equals(main.getString(R.string.General_16)));
			}

			// The end date is moved to a fixed earlier day, and submitting is then expected to
			// bring the LTMyOptionsVC_13 alert instead of rows.
			main.findViewById(R.id.to_pe).performClick();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateDate(2020, 0, 1);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Device.waitFor(() -> !dialog.isShowing());
			main.findViewById(R.id.submit_pe).performClick();
			Device.waitFor(() -> main.getString(R.string.LTMyOptionsVC_13).equals(Device.alertMessage()));
			main.onBackPressed();
			assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));
		} finally {
			stub.cycleMillis = cycle;
		}
	}
}
