/*
 * Runs the app's own live-feed path against the stub server. connect makes each async task run on
 * its own daemon thread and hands the asset pool empty rows to fill; openFeed adds a stub login
 * and an opportunities request; openOpportunity shortens the stub's cycle until row 0 holds a
 * freshly opened opportunity. buy and Listener turn the pool's callbacks into values a test can
 * wait on or assert. The stub's cycle length is shared state, so it is saved before each test and
 * put back after, and the feed is disconnected.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.quavivel.binary.data.OptionsAssetPool;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.AssetUpdateNotification;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.data.PurchaseConfirmationDelegate;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.xml.LTChartDataParams;
import com.quavivel.common.utils.xml.LTLoginParser;
import com.quavivel.common.utils.xml.LTPurchaseXML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.Accounts;
import stubserver.StubServer;

/**
 * The stub server's live feed, through the app's own live feed, asset pool and parsers.
 */
@RunWith(AppTestRunner.class)
public class LiveFeedTest {

	/** A short cycle, so that an opportunity opens and closes within a wait. */
	static final long TEST_CYCLE = 10000;

	/**
	 * The stub's cycle length as found before the test, put back in closeFeed.
	 */
	private long mCycle;

	static OptionsAssetPool pool() {
		return (OptionsAssetPool) BinaryApp.getInstance().mAssetPool;
	}

	/**
	 * Connects the app's live feed, filling a new set of empty rows.
	 */
	static List<LTOpportunity> connect() throws InterruptedException {
		// each feed gets a thread of its own, so that one left reading holds up no other task
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			Thread thread = new Thread(task);
			thread.setDaemon(true);
			thread.start();
		});
		ArrayList<LTOpportunity> rows = new ArrayList<LTOpportunity>();
		// The row count comes from the OpportunitiesToDisplay string resource; the pool fills
		// these empty LTOpportunity objects in place, so the returned list shows the feed's
		// updates.
		for (int i = Integer.parseInt(BinaryApp.getInstance().getString(R.string.OpportunitiesToDisplay)); i > 0; i--) {
			rows.add(new LTOpportunity());
		}
		pool().setOpportunitiesArrToFill(rows);
		LTNetworkModule.INSTANCE.startLiveFeed(null);
		// Returns only once the network module reports the feed connected, so requests sent next
		// go out over a live connection.
		Device.waitFor(LTNetworkModule.INSTANCE::isLiveFeedConnected);
		return rows;
	}

	/**
	 * Logs the user in, connects the feed and asks for the rows without cookies; returns the rows
	 * once they are filled.
	 */
	static List<LTOpportunity> openFeed(String user, String password) throws Exception {
		StartTest.awaitMarkets();
		String session = StubServerTest.login(user, password, new LTLoginParser());
		LTMarket.loadMarketsData();
		// The session from the stub login is set on LTUser before connecting, so the feed's
		// requests carry it.
		LTUser.INSTANCE.sessionId = session;
		List<LTOpportunity> rows = connect();
		// A null cookie list asks for rows without cookies; the last row getting a market is taken
		// as the sign that the fill has reached every row.
		pool().sendOpportunitiesRequest(null);
		Device.waitFor(() -> rows.get(rows.size() - 1)._market != null);
		return rows;
	}

	/**
	 * Shortens the stub's cycle and returns the id of the first row's opportunity once one of the
	 * short cycle opens.
	 */
	static int openOpportunity(List<LTOpportunity> rows) throws Exception {
		StubServer.start().cycleMillis = TEST_CYCLE;
		// The wait ends only when row 0 is open and its expiry lies less than TEST_CYCLE ahead,
		// that is under 10 s away, which an opportunity of the longer cycle opened before the
		// change does not meet.
		Device.waitFor(() -> rows.get(0)._state == LTOpportunity.OpportunityOpened
				&& rows.get(0)._expiry.getDate().getTime() - System.currentTimeMillis() < TEST_CYCLE);
		return rows.get(0).getId();
	}

	/**
	 * Buys through the asset pool; returns the ticket id, or the failure or kick-out notice.
	 */
	static String buy(int opportunityId, float amount, int direction) throws InterruptedException {
		return buy(opportunityId, amount, direction, null);
	}

	static String buy(int opportunityId, float amount, int direction, String comments) throws InterruptedException {
		// Each callback pushes its answer into this queue; poll waits up to 15 s and returns null
		// if nothing came, so a caller comparing against an expected string sees a timeout as a
		// mismatch.
		BlockingQueue<String> answer = new LinkedBlockingQueue<String>();
		pool().addPurchaseListener(new PurchaseConfirmationDelegate() {
			public void purchaseConfirmed(String ticketId) {
				answer.add(ticketId);
			}

			public void purchaseFailed(String error) {
				// Failures and kick-outs get a prefix, so one string tells the three outcomes
				// apart, e.g. "failed: The amount must be more than zero.".
				answer.add("failed: " + error);
			}

			public void kickout(String error) {
				answer.add("kick-out: " + error);
			}
		});
		LTPurchaseXML purchase = new LTPurchaseXML();
		purchase.tradableId = opportunityId;
		purchase.amount = amount;
		purchase.direction = direction;
		purchase.comments = comments;
		pool().sendPurchaseRequest(purchase);
		return answer.poll(15, TimeUnit.SECONDS);
	}

	/**
	 * Hears what the feed reports to the screens.
	 */
	static class Listener implements AssetUpdateNotification {
		/**
		 * volatile, so a value set by a callback on another thread is seen by the Device.waitFor
		 * loop that polls it.
		 */
		volatile String failed;
		volatile String kickedOut;

		public void assetUpdated() {
		}

		public void assetUpdatedFailed(String error) {
			failed = error;
		}

		public void kickOut(String error) {
			kickedOut = error;
		}
	}

	@Before
	public void keepCycle() throws Exception {
		mCycle = StubServer.start().cycleMillis;
	}

	@After
	public void closeFeed() throws Exception {
		// Disconnecting the feed and restoring the cycle keeps an open connection or a shortened
		// cycle from carrying into the next test.
		LTNetworkModule.INSTANCE.disconnectLiveFeed();
		StubServer.start().cycleMillis = mCycle;
	}

	@Test
	public void eachRowCarriesItsOpportunity() throws Exception {
		List<LTOpportunity> rows = openFeed("demo", "demo123");
		long cycle = StubServer.start().cycleMillis;
		for (LTOpportunity row : rows) {
			assertTrue(row._isValid);
			// Every row carries the stub's odds, 70 on a win and 15 on a loss, and a state from
			// the set 2, 3, 5 and 6.
			assertEquals(70, row._oddsWin);
			assertEquals(15, row._oddsLose);
			assertTrue(Arrays.asList(2, 3, 5, 6).contains((int) row._state));
			assertTrue(row._lastTimeToInvestLocalTime.getDate().before(row._expiry.getDate()));
			List<Date> more = row._additionalExpiries;
			assertEquals(3, more.size());
			// The first extra expiry lies at most one cycle ahead and at most 60 s behind now, and
			// the third lies exactly one cycle after the second.
			long untilFirst = more.get(0).getTime() - System.currentTimeMillis();
			assertTrue(untilFirst > -60000 && untilFirst <= cycle);
			assertEquals(cycle, more.get(2).getTime() - more.get(1).getTime());
		}
		assertEquals("S&P 500", rows.get(0)._market.getString("Name"));
		// The level may differ from 4520.5 by up to 226, so anywhere from 4294.5 to 4746.5 passes.
		assertEquals(4520.5f, rows.get(0)._level, 226f);
	}

	@Test
	public void cookiesPlaceTheirMarketAndExpiryAndOpenMarketsFillTheOtherRows() throws Exception {
		List<LTOpportunity> rows = openFeed("demo", "demo123");
		Date later = rows.get(0)._additionalExpiries.get(1);
		// Cookie expiries use the pattern dd-MM-yy-HH:mm in GMT, so the later expiry is formatted
		// the same way for row 2 to match it.
		SimpleDateFormat cookieDate = new SimpleDateFormat("dd-MM-yy-HH:mm", Locale.US);
		cookieDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Two cookies: market 20 for row 0 with the "01-01-70-00:00" expiry, and market 1 for row
		// 2 with the later expiry; rows 1 and 3 get none.
		pool().sendOpportunitiesRequest(new ArrayList<Cookie>(Arrays.asList(
				new Cookie(20, 0, "01-01-70-00:00", 0), new Cookie(1, 0, cookieDate.format(later), 2))));
		Device.waitFor(() -> rows.get(0)._market.getInt("Id") == 20 && rows.get(3)._market.getInt("Id") == 3);

		List<Integer> markets = new ArrayList<Integer>();
		for (LTOpportunity row : rows) {
			markets.add(row._market.getInt("Id"));
		}
		// Cookie rows keep their markets, 20 and 1, while the free rows take other open markets, 2
		// and 3, in that order.
		assertEquals(Arrays.asList(20, 2, 1, 3), markets);
		assertEquals(later, rows.get(2)._expiry.getDate());
		// Row 0's expiry is no later than its first extra expiry, while row 2 took the cookie's
		// later one.
		assertFalse(rows.get(0)._expiry.getDate().after(rows.get(0)._additionalExpiries.get(0)));
	}

	@Test
	public void anUnknownSessionGetsTheErrorReply() throws Exception {
		connect();
		Listener listener = new Listener();
		pool().addAssetListener(listener);
		// The session id is "x" repeated to the length in SessionIdLengthInBytes, so it has the
		// expected length but no account owns it, and the server's error arrives in the listener's
		// failed field.
		LTUser.INSTANCE.sessionId = "x".repeat(Integer.parseInt(BinaryApp.getInstance().getString(R.string.SessionIdLengthInBytes)));
		pool().sendOpportunitiesRequest(null);
		Device.waitFor(() -> listener.failed != null);
		assertEquals("This session is not known. Please log in again.", listener.failed);
	}

	@Test
	public void aSecondLoginKicksTheFirstSessionOut() throws Exception {
		openFeed("demo", "demo123");
		Listener listener = new Listener();
		pool().addAssetListener(listener);
		// Logging the same user in again on the stub while the feed is open ends the first
		// session, and the feed reports this through kickOut, not through a failure.
		StubServerTest.login("demo", "demo123", new LTLoginParser());
		Device.waitFor(() -> listener.kickedOut != null);
		assertEquals("You logged in again somewhere else, so this session has ended.", listener.kickedOut);
	}

	@Test
	public void theChartHoldsTheLevelsSinceTheAskedTime() throws Exception {
		openFeed("demo", "demo123");
		LTOpportunity chart = new LTOpportunity();
		pool().setChartListener(chart);
		// The start time is cut to a whole second and moved 5 s back, e.g. 12 345 ms becomes 12
		// 000 and then 7 000.
		long from = System.currentTimeMillis() / 1000 * 1000 - 5000;
		pool().sendChartRequest(new LTChartDataParams(1, new Date(from)), true);
		Device.waitFor(() -> chart.mPoints != null);

		assertFalse(chart.mPoints.isEmpty());
		long last = from;
		for (Pair<Long, Float> point : chart.mPoints) {
			// Points must be in time order, none earlier than the asked start or later than now,
			// each level within 226 of 4520.5.
			assertTrue(point.first >= last);
			assertEquals(4520.5f, point.second, 226f);
			last = point.first;
		}
		assertTrue(last <= System.currentTimeMillis());
	}

	@Test
	public void aSuspendedOpportunityTakesNoPurchase() throws Exception {
		List<LTOpportunity> rows = openFeed("anna", "anna2024");
		// Closing market 1 on the stub while the feed runs suspends row 0's S&P 500 opportunity;
		// the finally reopens it even if an assertion fails, since the stub's closed set outlives
		// the test.
		StubServer.start().closedMarkets.add(1);
		try {
			Device.waitFor(() -> rows.get(0)._state == LTOpportunity.OpportunitySuspended);
			assertEquals("S&P 500 is closed now.", rows.get(0)._noTradeMessage);
			assertEquals("failed: This option is not open for trading now.", buy(rows.get(0).getId(), 10, 0));
		} finally {
			StubServer.start().closedMarkets.remove(1);
		}
	}

	/**
	 * The request goes out whole with text past ASCII in it, and takes its UTC offset whatever its
	 * odds.
	 */
	@Test
	public void aZeroAmountIsRefused() throws Exception {
		int opportunity = openOpportunity(openFeed("anna", "anna2024"));
		// The comment text holds characters past ASCII, so a refusal for the zero amount, rather
		// than a broken or missing reply, shows the request went out whole.
		assertEquals("failed: The amount must be more than zero.", buy(opportunity, 0, 0, "Kauf über 5 €"));
		LTPurchaseXML purchase = new LTPurchaseXML();
		// The offset is checked in the built XML alone, with the purchase's odds left unset, and
		// the negative value must be written unchanged.
		purchase.utcOffset = -120;
		assertTrue(purchase.buildXMLString().contains("<utcOffset>-120</utcOffset>"));
	}

	@Test
	public void anAmountOverTheBalanceIsRefused() throws Exception {
		int opportunity = openOpportunity(openFeed("anna", "anna2024"));
		// Twice the balance the app knows is more than this account holds, so the stub refuses the
		// amount.
		assertEquals("failed: The amount is more than your balance.", buy(opportunity, LTUser.INSTANCE.balance * 2, 0));
	}

	@Test
	public void aDeadSessionIsKickedOutOfItsPurchase() throws Exception {
		List<LTOpportunity> rows = openFeed("anna", "anna2024");
		// The session is ended on the stub without the app being told, so the purchase is answered
		// with a kick-out instead of a failure.
		StubServerTest.logout(LTUser.INSTANCE.sessionId);
		assertEquals("kick-out: Your session has ended. Please log in again.", buy(rows.get(0).getId(), 10, 0));
	}

	@Test
	public void aCallWinsAboveAndAPutBelowTheLevelAtTheClose() throws Exception {
		int opportunity = openOpportunity(openFeed("lee", "lee55555"));
		// Direction 0 is the call and 1 the put: below, a call wins when the closing level is
		// above the purchase level and a put when it is below.
		buy(opportunity, 10, 0);
		buy(opportunity, 20, 1);
		float afterPurchases = LTUser.INSTANCE.balance;
		Accounts.Account lee = StubServer.start().accounts.find("lee");
		// The stub balance rising past the app's after-purchase balance marks that the positions
		// have settled.
		Device.waitFor(() -> lee.getBalance() > afterPurchases);

		List<Object> settled = AccountServiceTest.positions(false, true, new Date(), 0, 100);
		assertEquals(2, settled.size());
		float returns = 0;
		for (Object item : settled) {
			LTPurchasedOpportunity position = (LTPurchasedOpportunity) item;
			boolean won = position._type == 0 ? position._closingLevel > position._purchaseLevel
					: position._closingLevel < position._purchaseLevel;
			// With the odds above, a winning position returns its amount times 1.7 and a losing
			// one times 0.15: a winning 10 call gives 17 and a losing 20 put gives 3, so the
			// balance rises by 20.
			returns += won ? position._amount * 1.7f : position._amount * 0.15f;
		}
		assertEquals(afterPurchases + returns, lee.getBalance(), 0.01);
	}
}
