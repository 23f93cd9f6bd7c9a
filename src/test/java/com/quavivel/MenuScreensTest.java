package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.ui.LTUser;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Asset index, help, info, deposit and how to trade: the menu's screens of web pages.
 */
@RunWith(AppTestRunner.class)
public class MenuScreensTest {

	private static boolean isPage(String url) throws Exception {
		return !StubServerTest.get(url).contains("There is no such page.");
	}

	@Test
	public void assetIndexShowsGroupsThenSectionedMarketsThenTheirPage() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.assetIndex);
		ListView groups = (ListView) main.findViewById(R.id.genericList);
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		assertEquals("Currencies", groups.getItemAtPosition(1));

		TradeScreen.tapRow(main, R.id.genericList, 1);
		AmazingListView markets = (AmazingListView) main.findViewById(R.id.lsComposer);
		assertEquals(MainWindow.HEADER_LIST, TradeScreen.shown(main));
		assertEquals("Crosses", markets.getCurrentSection());
		TradeScreen.tapRow(main, R.id.lsComposer, 0);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Asset_index/13"), page);
		assertTrue(StubServerTest.get(page).contains("EUR/GBP"));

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
		TradeScreen.tapRow(main, R.id.genericList, 0);
		assertEquals(5, list.getCount());
		TradeScreen.tapRow(main, R.id.genericList, 2);
		assertEquals("What is a binary option?", list.getItemAtPosition(0));
		TradeScreen.tapRow(main, R.id.genericList, 0);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Help/trading_binary"), page);
		assertTrue(isPage(page));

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
		TradeScreen.tapRow(main, R.id.genericList, 1);
		assertEquals(StubServerTest.pageUrl("Help/contactus"), TradeScreen.pageLoaded(main));
		main.onBackPressed();
		TradeScreen.tapRow(main, R.id.genericList, 2);
		String about = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Help/aboutus"), about);
		assertTrue(isPage(about));
		main.onBackPressed();
		TradeScreen.tapRow(main, R.id.genericList, 3);
		assertEquals(Intent.ACTION_CHOOSER, LoginTest.nextStarted().getAction());
	}

	@Test
	public void infoEntriesOpenTheirPages() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.info);
		ListView list = (ListView) main.findViewById(R.id.genericList);
		String[] keys = main.getResources().getStringArray(R.array.info_key);
		for (int i = 0; i < list.getCount(); i++) {
			TradeScreen.tapRow(main, R.id.genericList, i);
			String page = TradeScreen.pageLoaded(main);
			assertEquals(StubServerTest.pageUrl("Help/") + keys[i], page);
			assertTrue(isPage(page));
			assertEquals(list.getItemAtPosition(i), ((TextView) main.findViewById(R.id.title)).getText().toString());
			main.onBackPressed();
			assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		}
	}

	@Test
	public void depositOpensTheSecurePageOfTheSession() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.choose(main, R.id.deposit);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("https", "HTTPSPort", "deposit?page=deposit&sessionId=") + LTUser.INSTANCE.sessionId, page);
		assertTrue(StubServerTest.get(page).contains("John Smith"));
	}

	@Test
	public void howToTradeOpensTheBrowser() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		main.findViewById(R.id.rightBtn).performClick();
		Intent browser = LoginTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(StubServerTest.pageUrl("Help/howtotrade"), browser.getDataString());
		assertTrue(isPage(browser.getDataString()));
	}
}
