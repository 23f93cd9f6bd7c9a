/*
 * Robolectric tests of start-up: the first-run set-up that fills the markets table from the
 * bundled plist, and the splash screen's single hand-over, to the wizard the first time and to
 * login after that. awaitMarkets polls the settings flag that the set-up raises. StubServerTest
 * and TradeScreenTest call it before anything that needs the markets. handOver builds a fresh
 * splash, toggles its window focus, runs the main looper two seconds ahead, then reads which
 * activity was started.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.LoginActivity;
import com.quavivel.binary.ui.screens.SplashScreen;
import com.quavivel.binary.ui.screens.wizard.WizardActivity;
import com.quavivel.common.data.StorageManager;
import com.quavivel.common.data.multichhoser.MultichooserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class StartTest {

	/**
	 * Waits for the market set-up the application starts on its first run.
	 */
	static void awaitMarkets() throws InterruptedException {
		// Polls every 50 ms for at most 200 tries, about 10 seconds, by sleeping the test thread;
		// if the flag is still false by then, the assert below fails the test.
		for (int i = 0; i < 200 && !StorageManager.INSTANCE.getBooleanFromSettings("hasMarket", false); i++) {
			Thread.sleep(50);
		}
		assertTrue(StorageManager.INSTANCE.getBooleanFromSettings("hasMarket", false));
	}

	@Test
	public void firstRunFillsTheMarketsTableFromTheRawFile() throws Exception {
		awaitMarkets();
		BinaryDBManager db = (BinaryDBManager) BinaryApp.getInstance().getDBManager();

		// The database lists each loaded file as name and version, so one file at version 1.0
		// prints as this one-element list; StubServerTest later changes this version.
		assertEquals("[MarketsSpotOption_en.plist:1.0]", db.getFiles().toString());
		MultichooserData data = db.getAllMarkets();
		assertEquals(4, data.mFolders.size());
		int markets = 0;
		for (MultichooserData.MultichooserFolder folder : data.mFolders) {
			for (Object section : folder.sections()) {
				// Counts the assets of every section of every folder; the bundled file gives 12
				// over its 4 folders.
				markets += ((MultichooserData.MultichooserSection) section).assets().size();
			}
		}
		assertEquals(12, markets);
		assertEquals("EUR/USD", LTMarket.markets.get(10).getString("Name"));
		assertEquals(4, LTMarket.markets.get(10).getInt("precision"));
		assertEquals(10, db.getMarketID("EUR/USD"));
		db.closeDatabase();
		// Reopening shows that the id is read back from the stored table and not kept from before
		// the close.
		db.openDatabase();
		assertEquals(10, db.getMarketID("EUR/USD"));
	}

	/**
	 * The splash hands over once, even when its window loses and regains focus before then.
	 */
	@Test
	public void splashSendsTheFirstRunToTheWizardAndLaterOnesToLogin() {
		assertEquals(WizardActivity.class.getName(), handOver().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), handOver().getComponent().getClassName());
		// Each hand-over took its one started intent off the queue, so null here means that
		// regaining focus started nothing more.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Intent handOver() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.windowFocusChanged(true);
		splash.windowFocusChanged(false);
		splash.windowFocusChanged(true);
		// Advances the looper clock two seconds, running whatever the splash posted with a delay
		// up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
