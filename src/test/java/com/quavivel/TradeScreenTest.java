/*
 * Each test logs in and opens the trade screen through TradeScreen. It then waits with feedUntil
 * until the stub server's feed brings the screen to the state under check, and asserts on views,
 * on the LTOpportunity objects behind the rows and on the server's closedMarkets set. The
 * ShortCycle rule cuts the server's cycle to 20 seconds, so one opportunity can go from opened to
 * closed within feedUntil's 30-second limit. The rule also reopens any markets a test closed. Row
 * 0 is the subject of most checks.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.LoginActivity;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.utils.xml.LTLoginParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trade screen with its rows fed live by the stub server.
 */
@RunWith(AppTestRunner.class)
public class TradeScreenTest {

	/**
	 * Applied around every test of the class, so each one runs with the 20-second cycle.
	 */
	@Rule
	public TradeScreen.ShortCycle cycle = new TradeScreen.ShortCycle();

	private static String level(LTOpportunity opportunity, float level) {
		// Formats a level as the row is expected to show it. The currency pattern is replaced with
		// a plain one, so there is no currency sign, and both digit limits are set to the market's
		// precision: with precision 4, a level of 1.2 gives "1.2000".
		DecimalFormat format = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.ENGLISH);
		format.applyLocalizedPattern("#.#");
		format.setMinimumFractionDigits(opportunity._market.getInt("precision"));
		format.setMaximumFractionDigits(opportunity._market.getInt("precision"));
		return format.format(level);
	}

	@Test
	public void rowsFollowTheirOpportunitiesThroughTheCycle() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		// A one-element array lets the lambda store the value it saw, since a lambda can only read
		// effectively final locals.
		final String[] shown = new String[1];
		TradeScreen.feedUntil(() -> isShown(main, opportunity, LTOpportunity.OpportunityOpened)
				&& (shown[0] = TradeScreen.text(TradeScreen.row(main, 0), R.id.value)).equals(level(opportunity, opportunity._level))
				&& TradeScreen.text(TradeScreen.row(main, 0), R.id.oddWin).equals("Return 70%"));
		// Waits until the feed moves the shown level away from the one seen at opening.
		TradeScreen.feedUntil(() -> !TradeScreen.text(TradeScreen.row(main, 0), R.id.value).equals(shown[0]));
		// The next waits follow the same opportunity through its cycle in order. First comes the
		// last ten minutes with the progress bar, then waiting for expiry with the blinking
		// label's animation set, then closed, with the animation gone, the expiry level shown and
		// the value back at the level.
		TradeScreen.feedUntil(() -> isShown(main, opportunity, LTOpportunity.OpportunityLast10min)
				&& TradeScreen.row(main, 0).findViewById(R.id.progressBar).getVisibility() == View.VISIBLE);
		TradeScreen.feedUntil(() -> isShown(main, opportunity, LTOpportunity.OpportunityWaitingForExpiry)
				&& TradeScreen.row(main, 0).findViewById(R.id.expiry_tv).getVisibility() == View.VISIBLE
				&& TradeScreen.row(main, 0).findViewById(R.id.expiry_tv).getAnimation() != null);
		TradeScreen.feedUntil(() -> isShown(main, opportunity, LTOpportunity.OpportunityClosed)
				&& TradeScreen.row(main, 0).findViewById(R.id.expiry_level).getVisibility() == View.VISIBLE
				&& TradeScreen.row(main, 0).findViewById(R.id.expiry_tv).getAnimation() == null
				&& TradeScreen.text(TradeScreen.row(main, 0), R.id.value).equals(level(opportunity, opportunity._level)));
	}

	/**
	 * The first row shows its market and the feed has it in the given state.
	 */
	private static boolean isShown(OptionrallyActivity main, LTOpportunity opportunity, int state) {
		// Row 0 can be missing during layout or can show another market, so its market name is
		// checked along with the state.
		return opportunity._state == state && TradeScreen.row(main, 0) != null
				&& TradeScreen.text(TradeScreen.row(main, 0), R.id.markets).equals(opportunity._market.getString("Name"));
	}

	@Test
	public void aClosedMarketShowsItsNoTradeTextAndAllClosedShowTheNoTradingScreen() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		// Waits until row 0 has a market and some market is open, so the close below is a change
		// the feed must report.
		TradeScreen.feedUntil(() -> TradeScreen.opportunity(main, 0)._market != null && LTMarket.hasOpenMarkets());
		int market = TradeScreen.opportunity(main, 0)._market.getInt("Id");
		// The server treats every id in closedMarkets as closed. The row's opportunity then turns
		// suspended and its no-trade label reads, for example, "EUR/USD is closed now."
		StubServer.start().closedMarkets.add(market);
		TradeScreen.feedUntil(() -> TradeScreen.opportunity(main, 0)._state == LTOpportunity.OpportunitySuspended);
		TradeScreen.feedUntil(() -> TradeScreen.row(main, 0).findViewById(R.id.noTradeLabel).getVisibility() == View.VISIBLE);
		assertEquals(TradeScreen.opportunity(main, 0)._market.getString("Name") + " is closed now.",
				TradeScreen.text(TradeScreen.row(main, 0), R.id.noTradeLabel));

		// Closing every market id the app knows switches the flipper to the no-trading screen;
		// reopening them all brings the trade list back.
		for (int id : LTMarket.markets.keySet()) {
			StubServer.start().closedMarkets.add(id);
		}
		TradeScreen.feedUntil(() -> TradeScreen.shown(main) == MainWindow.NO_TRADING);
		StubServer.start().closedMarkets.clear();
		TradeScreen.feedUntil(() -> TradeScreen.shown(main) == MainWindow.TRADE_LIST);
	}

	@Test
	public void headerShowsTheBalanceAndTheServerClock() throws Exception {
		ActivityController<OptionrallyActivity> controller = TradeScreen.start();
		OptionrallyActivity main = controller.get();
		assertEquals("$1000.0", ((android.widget.TextView) main.findViewById(R.id.balance)).getText().toString());
		TradeScreen.idle(1000);
		Date server = BinaryApp.getInstance().getServerTime();
		assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(server), TradeScreen.text(main.getWindow().getDecorView(), R.id.date));
		String time = TradeScreen.text(main.getWindow().getDecorView(), R.id.time);
		// Both times are parsed as times of day and may be up to 2 s apart: a label at 12:00:01
		// matches a server time of 12:00:03 but not one of 12:00:04.
		long shown = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time).getTime();
		long now = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(new SimpleDateFormat("HH:mm:ss", Locale.US).format(server)).getTime();
		assertTrue(time, Math.abs(now - shown) <= 2000);

		// However the screen ends, its clock stops with it.
		controller.pause().stop().destroy();
		String last = TradeScreen.text(main.getWindow().getDecorView(), R.id.time);
		// Both real time and looper time move on, so a clock driven by either would have changed
		// the label.
		Thread.sleep(1100);
		TradeScreen.idle(2000);
		assertEquals(last, TradeScreen.text(main.getWindow().getDecorView(), R.id.time));
	}

	private static Bitmap draw(View view) {
		// The bitmap is the view's own size. Under the NATIVE graphics mode this test asks for,
		// drawing produces real pixels to compare.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theTickerScrollsTheMarketsRates() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		View ticker = main.findViewById(R.id.ticker);
		Bitmap blank = draw(ticker);
		TradeScreen.feedUntil(() -> !draw(ticker).sameAs(blank));
		// Two draws made straight after each other differ, so the ticker moves on between draws
		// without the looper running.
		assertFalse(draw(ticker).sameAs(draw(ticker)));
	}

	@Test
	public void theMenuOpensAndClosesAndTradeReturnsToLiveRows() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		// The handle opens the menu panel and the menu key closes it again; each gets a second for
		// its animation.
		main.findViewById(R.id.panelHandle).performClick();
		TradeScreen.idle(1000);
		assertTrue(main.mMenuPanel.isOpen());
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TradeScreen.idle(1000);
		assertFalse(main.mMenuPanel.isOpen());

		TradeScreen.choose(main, R.id.myaccount);
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		TradeScreen.choose(main, R.id.trade);
		assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));
		// After switching back, row 0 must show fed data again: a market, a non-zero level, and
		// the value that the level format gives.
		TradeScreen.feedUntil(() -> {
			LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
			View row = TradeScreen.row(main, 0);
			return opportunity._market != null && row != null && opportunity._level != 0
					&& level(opportunity, opportunity._level).equals(TradeScreen.text(row, R.id.value));
		});
	}

	@Test
	public void aChartOpensWithItsHistoryClosesOnATapAndTurnsToLandscape() throws Exception {
		ActivityController<OptionrallyActivity> controller = TradeScreen.start();
		OptionrallyActivity main = controller.get();
		LTOpportunity opportunity = TradeScreen.opportunity(main, 0);
		// Passing the opportunity's own state makes this wait only for row 0 to show its market.
		TradeScreen.feedUntil(() -> isShown(main, opportunity, opportunity._state));
		TradeScreen.row(main, 0).findViewById(R.id.chart).performClick();
		// The chart button asks for the price history; the graph shows once the points have
		// arrived.
		TradeScreen.feedUntil(() -> opportunity.mPoints != null && opportunity.mPoints.size() > 0);
		TradeScreen.feedUntil(() -> TradeScreen.row(main, 0).findViewById(R.id.graph).getVisibility() == View.VISIBLE);
		// A finger on the row's chart highlights a point, though the row has no date label.
		View graph = TradeScreen.row(main, 0).findViewById(R.id.graph);
		// Sends a move event at x 100, y 50 of the graph, then draws into a 480 by 180 bitmap so
		// the highlighting code runs.
		graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 50, 0));
		graph.draw(new Canvas(Bitmap.createBitmap(480, 180, Bitmap.Config.ARGB_8888)));
		// A tap on the open graph closes it, clearing the opportunity's flag and hiding the graph.
		TradeScreen.row(main, 0).findViewById(R.id.graph).performClick();
		assertFalse(opportunity._isChartOpened);
		assertEquals(View.GONE, TradeScreen.row(main, 0).findViewById(R.id.graph).getVisibility());

		TradeScreen.row(main, 0).findViewById(R.id.chart).performClick();
		TradeScreen.feedUntil(() -> opportunity.mPoints != null);
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// With a chart open, landscape shows the graph layout titled with the asset's name.
		controller.configurationChange(landscape);
		assertNotNull(main.findViewById(R.id.graphLayout));
		assertEquals(opportunity._market.getString("Name"), TradeScreen.text(main.getWindow().getDecorView(), R.id.asset_name));

		Configuration portrait = new Configuration(landscape);
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		assertNotNull(main.findViewById(R.id.trade_list));
		TradeScreen.feedUntil(() -> TradeScreen.row(main, 0) != null);
	}

	@Test
	public void aSecondLoginKicksTheTradeScreenOutToLogin() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		TradeScreen.feedUntil(() -> TradeScreen.opportunity(main, 0)._market != null);
		// The test's own login for the same user clears LTUser's session. The screen's session is
		// put back so that its next requests carry the session that this second login has ended.
		String session = com.quavivel.common.ui.LTUser.INSTANCE.sessionId;
		StubServerTest.login("demo", "demo123", new LTLoginParser());
		com.quavivel.common.ui.LTUser.INSTANCE.sessionId = session;
		// The app answers the ended session with an alert, and the alert's primary button leads to
		// the login screen.
		TradeScreen.feedUntil(() -> Device.alertMessage() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		assertEquals(LoginActivity.class.getName(), LoginTest.nextStarted().getComponent().getClassName());
	}
}
