/*
 * Shared steps for the trade-screen tests. start goes through LoginTest's login screens and builds
 * OptionrallyActivity from the intent the login produced. The other helpers find rows, read
 * labels, tap the menu and run the main looper. feedUntil alternates real sleeps with looper
 * idling, so both the feed's network work and the callbacks it posts get to run. ShortCycle is a
 * JUnit rule that shortens the stub server's opportunity cycle for one test and puts the server
 * back after it.
 */
package com.quavivel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.ui.screens.OptionrallyActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What a user does on the trade screen and its menu.
 */
final class TradeScreen {

	/**
	 * Logs in, as the demo user unless another is given, and opens the trade screen the login
	 * starts.
	 */
	static ActivityController<OptionrallyActivity> start() throws Exception {
		return start("demo", "demo123");
	}

	static ActivityController<OptionrallyActivity> start(String user, String password) throws Exception {
		// The waiting-for-expiry label blinks for good, and Robolectric would run such a chain of
		// view animations without end; here they are set on the views but not run.
		ShadowView.setUseRealViewAnimations(true);
		// setup takes the activity through create, start and resume, with the login's intent as
		// its starting intent.
		return Robolectric.buildActivity(OptionrallyActivity.class, LoginTest.logIn(LoginTest.openLogin(), user, password)).setup();
	}

	static OptionrallyActivity open() throws Exception {
		return start().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Lets the live feed run until the condition holds, the main looper's clock going along.
	 */
	static void feedUntil(BooleanSupplier condition) throws InterruptedException {
		// The limit is 30 seconds of wall-clock time; running out fails the test instead of
		// letting it hang.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each round moves the looper clock 10 ms and sleeps 10 ms, which keeps looper time
			// roughly in step with real time.
			idle(10);
			Thread.sleep(10);
		}
	}

	static View row(OptionrallyActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.trade_list);
		// getChildAt counts only the views on screen, so the list position is made relative to the
		// first visible one. With row 3 at the top, position 5 is child 2, and a row off screen
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static LTOpportunity opportunity(OptionrallyActivity main, int position) {
		// Unlike row, this reads the adapter's item, which exists whether or not the row is on
		// screen.
		return (LTOpportunity) ((ListView) main.findViewById(R.id.trade_list)).getItemAtPosition(position);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the menu by its handle and taps a toolbar button; the screen changes once the menu has
	 * closed.
	 */
	static void choose(OptionrallyActivity main, int button) {
		main.findViewById(R.id.panelHandle).performClick();
		// Gives the panel a second to finish opening before the toolbar button is tapped. After
		// the tap it gets another second to close and switch the screen.
		idle(1000);
		main.findViewById(button).performClick();
		idle(1000);
	}

	static int shown(OptionrallyActivity main) {
		// The index of the flipper's shown child, which tests compare with the MainWindow
		// constants.
		return ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild();
	}

	static void tapRow(OptionrallyActivity main, int list, int position) {
		shadowOf((ListView) main.findViewById(list)).performItemClick(position);
		idle(500);
	}

	static WebView webView(OptionrallyActivity main) {
		return (WebView) main.findViewById(R.id.webview);
	}

	/**
	 * The page of the web view has loaded, as the device's web engine reports it.
	 */
	static String pageLoaded(OptionrallyActivity main) {
		WebView web = webView(main);
		// Robolectric runs no web engine, so the end of loading is reported to the activity's
		// chrome client by hand.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * A cycle of 20 seconds for the stub's opportunities while a test runs, with every market
	 * open again after it.
	 */
	static class ShortCycle extends ExternalResource {
		private long mCycle;

		@Override
		protected void before() throws Exception {
			// The current cycle is saved before it is set to 20 s, so that after can restore it.
			mCycle = StubServer.start().cycleMillis;
			StubServer.start().cycleMillis = 20000;
		}

		@Override
		protected void after() {
			try {
				StubServer.start().cycleMillis = mCycle;
				// Reopens any market a test closed, so later tests start with every market open.
				StubServer.start().closedMarkets.clear();
			} catch (Exception e) {
				// after cannot throw a checked exception, so a failure is rethrown as an
				// AssertionError.
				throw new AssertionError(e);
			}
		}
	}
}
