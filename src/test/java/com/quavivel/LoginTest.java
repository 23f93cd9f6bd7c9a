/*
 * Exercises the login screen and the screens and dialogs it leads to, against the stub server.
 * openLogin builds a fresh LoginActivity and typeAndSubmit fills its fields and taps submit.
 * nextStarted reads the application's queue of started intents, which awaitStarted polls through
 * Device.waitFor; logIn empties stale entries first, so it returns the intent this login starts.
 * Tests change stub state, such as silence or a minimum version, or the shadow network state, and
 * put stub state back in finally blocks.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.OptionRallyApp;
import com.quavivel.binary.ui.screens.wizard.WizardActivity;
import com.quavivel.common.ui.ForgotDlg;
import com.quavivel.common.ui.LTPreferencesScreen;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.ui.RegistrationScreen;

import org.robolectric.shadows.ShadowToast;
import com.quavivel.binary.ui.screens.LoginActivity;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.data.StorageManager;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.xml.LTLoginParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.Deflater;

@RunWith(AppTestRunner.class)
public class LoginTest {

	static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	static void typeAndSubmit(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submitButton).performClick();
	}

	static Intent nextStarted() {
		// Each call takes the next intent off the application's shadow queue, so a read consumes
		// it; null means nothing is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent awaitStarted() throws InterruptedException {
		// A one-slot array holds the intent because the lambda cannot assign a local variable; the
		// same expression that tests for non-null stores the result.
		final Intent[] started = new Intent[1];
		Device.waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/**
	 * Logs in with the data file's demo user and waits for the next screen to be started.
	 */
	static Intent logIn(LoginActivity login) throws Exception {
		return logIn(login, "demo", "demo123");
	}

	static Intent logIn(LoginActivity login, String user, String password) throws Exception {
		// Markets must be loaded before submitting, as in the other login tests.
		StartTest.awaitMarkets();
		// screens started earlier, such as a buy screen, are not the one this login opens
		while (nextStarted() != null) {
		}
		typeAndSubmit(login, user, password);
		return awaitStarted();
	}

	@Test
	public void validUserLogsInAndOpensTheTradeScreen() throws Exception {
		LoginActivity login = openLogin();
		Button submit = (Button) login.findViewById(R.id.submitButton);
		((EditText) login.findViewById(R.id.username)).setText("demo");
		// Submit stays disabled while only a user name is typed.
		assertFalse(submit.isEnabled());

		StartTest.awaitMarkets();
		typeAndSubmit(login, "demo", "demo123");
		// Right after submit the gauge shows, before any answer is handled; awaitStarted then
		// waits for the trade screen to be started.
		assertEquals(View.VISIBLE, login.findViewById(R.id.gauge).getVisibility());
		Intent started = awaitStarted();

		assertEquals(OptionrallyActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("John", LTUser.INSTANCE.firstName);
		assertEquals("Smith", LTUser.INSTANCE.lastName);
		assertEquals("$", LTUser.INSTANCE.currencySymbol);
		assertEquals(1000f, LTUser.INSTANCE.balance, 0.001);
		// The stub's session id is 32 characters long, and the login screen finishes itself once
		// the trade screen starts.
		assertEquals(32, LTUser.INSTANCE.sessionId.length());
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersNotice() throws Exception {
		LoginActivity login = openLogin();
		typeAndSubmit(login, "demo", "wrong");
		Device.waitFor(() -> Device.alertMessage() != null);
		assertEquals("The user name or password is wrong.", Device.alertMessage());
	}

	@Test
	public void noNetworkShowsTheNetworkMessage() throws Exception {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Both the active network info and the network list are cleared, so the app sees no
		// connection and shows the General_6 string.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		LoginActivity login = openLogin();
		typeAndSubmit(login, "demo", "demo123");
		Device.waitFor(() -> Device.alertMessage() != null);
		assertEquals(login.getString(R.string.General_6), Device.alertMessage());
	}

	@Test
	public void noAnswerIn30SecondsShowsTheTimeoutAndALaterLoginGoesThrough() throws Exception {
		StubServer stub = StubServer.start();
		// While silent is set the stub sends no reply; the finally turns it off, so the later
		// login and other tests get answers.
		stub.silent = true;
		LoginActivity login = openLogin();
		try {
			typeAndSubmit(login, "demo", "demo123");
			// idleFor moves the main looper's clock 30 s ahead and runs what falls due, so the
			// app's timeout fires without a real 30 s wait.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			assertEquals(login.getString(R.string.General_4), Device.alertMessage());
			assertEquals(View.GONE, login.findViewById(R.id.gauge).getVisibility());
			// Closes the timeout alert with its primary button before the second login, which must
			// still reach the trade screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.primaryButton).performClick();
		} finally {
			stub.silent = false;
		}
		Intent started = logIn(login);
		assertEquals(OptionrallyActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void rememberedPasswordIsSavedEncryptedAndComesBack() throws Exception {
		LoginActivity login = openLogin();
		((ToggleButton) login.findViewById(R.id.savePw)).setChecked(true);
		logIn(login);
		// Only checks that the stored RealPassword is not empty and differs from the typed
		// password; the next login screen must still put "demo123" back in the field.
		String saved = StorageManager.INSTANCE.getStringFromSettings("RealPassword", "");
		assertNotEquals("", saved);
		assertNotEquals("demo123", saved);

		LoginActivity next = openLogin();
		assertEquals("demo", ((EditText) next.findViewById(R.id.username)).getText().toString());
		assertEquals("demo123", ((EditText) next.findViewById(R.id.password)).getText().toString());
		((ToggleButton) next.findViewById(R.id.savePw)).setChecked(false);
		assertEquals("", StorageManager.INSTANCE.getStringFromSettings("RealPassword", "x"));
		assertEquals("", ((EditText) next.findViewById(R.id.password)).getText().toString());
	}

	private static String deflated(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		// The output buffer is the input size plus 64 bytes, and only the bytes deflate reports
		// written are Base64-encoded.
		byte[] out = new byte[data.length + 64];
		return Base64.getEncoder().encodeToString(Arrays.copyOf(out, deflater.deflate(out)));
	}

	@Test
	public void aPushedMarketFileRefillsTheMarketsTable() throws Exception {
		logIn(openLogin());
		BinaryDBManager db = (BinaryDBManager) BinaryApp.getInstance().getDBManager();
		// After login the file table holds one entry, the English market file, and 13 markets are
		// loaded, id 14 being AUD/USD.
		assertEquals("[MarketsSpotOption_en.plist:1.1]", db.getFiles().toString());
		db.getAllMarkets();
		assertEquals(13, LTMarket.markets.size());
		assertEquals("AUD/USD", LTMarket.markets.get(14).getString("Name"));

		// The market file still counts when another file follows it in the reply.
		BinaryApp.getInstance().setMarket();
		// After setMarket AUD/USD is no longer found, as the -1 shows, so only the parse below can
		// bring it back.
		assertEquals(-1, db.getMarketID("AUD/USD"));
		String file = deflated(Files.readAllBytes(Paths.get("stubs/data/MarketsSpotOption_en.plist")));
		LTLoginParser parser = new LTLoginParser();
		parser.createParser(parser);
		// The reply carries the market file and then a help file, each deflated and Base64-encoded
		// inside a tag named after the file.
		parser.parse("<res><status>OK</status><file_MarketsSpotOption_en.plist>" + file + "</file_MarketsSpotOption_en.plist>"
				+ "<file_Help_en.plist>" + deflated("help".getBytes()) + "</file_Help_en.plist></res>");
		assertEquals(14, db.getMarketID("AUD/USD"));
	}

	@Test
	public void mandatoryUpdateShowsTheServersMessageAndOpensTheMarket() throws Exception {
		StubServer stub = StubServer.start();
		// The stub demands version 2.0, and the finally sets it back to null for the following
		// tests.
		stub.minimumVersion = "2.0";
		try {
			LoginActivity login = openLogin();
			StartTest.awaitMarkets();
			typeAndSubmit(login, "demo", "demo123");
			Device.waitFor(() -> Device.alertMessage() != null);
			assertEquals("Version 2.0 is out. Please update the app to go on trading.", Device.alertMessage());
			// The alert's secondary1Button starts a VIEW intent for the app's store page.
			ShadowDialog.getLatestDialog().findViewById(R.id.secondary1Button).performClick();
			Intent market = nextStarted();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=com.quavivel", market.getDataString());
		} finally {
			stub.minimumVersion = null;
		}
	}

	/**
	 * Opens the forgot-password dialog from the login screen, types the given text into its user
	 * name field and returns the latest dialog cast to ForgotDlg.
	 */
	private static ForgotDlg openForgotPassword(LoginActivity login, String email) {
		login.findViewById(R.id.forgotPW).performClick();
		ForgotDlg dialog = (ForgotDlg) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.username)).setText(email);
		return dialog;
	}

	@Test
	public void forgotPasswordAnswersInAToast() throws Exception {
		LoginActivity login = openLogin();
		ForgotDlg dialog = openForgotPassword(login, "john.smith");
		// An entry that is not an email address keeps submit disabled.
		assertFalse(dialog.findViewById(R.id.submitButton).isEnabled());
		((EditText) dialog.findViewById(R.id.username)).setText("john.smith@example.com");
		dialog.findViewById(R.id.submitButton).performClick();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.LTForgotPasswordVC_1), ShadowToast.getTextOfLatestToast());

		// A successful request closes the dialog, while the refused one below stays open.
		assertFalse(dialog.isShowing());

		// Resetting the toast shadow before each case makes the wait see only the toast that case
		// produces.
		ShadowToast.reset();
		ForgotDlg refused = openForgotPassword(login, "nobody@example.com");
		refused.findViewById(R.id.submitButton).performClick();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("No account uses this email.", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isShowing());

		ShadowToast.reset();
		ConnectivityManager cm = login.getSystemService(ConnectivityManager.class);
		// With no network the answer is the General_6 string, shown as a toast rather than an
		// alert.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		openForgotPassword(login, "john.smith@example.com").findViewById(R.id.submitButton).performClick();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.General_6), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customerSupportOpensTheContactPage() throws Exception {
		LoginActivity login = openLogin();
		openForgotPassword(login, "").findViewById(R.id.customer_support_btn).performClick();
		Intent page = nextStarted();
		// The button starts an intent whose data is the stub's contact page URL; fetching that URL
		// confirms the page exists and holds the support address.
		assertEquals(StubServerTest.pageUrl("Help/contactus"), page.getDataString());
		assertTrue(StubServerTest.get(page.getDataString()).contains("support@example.com"));
	}

	@Test
	public void newUserOpensTheRegistrationPage() throws Exception {
		openLogin().findViewById(R.id.newUserButton).performClick();
		RegistrationScreen screen = Robolectric.buildActivity(RegistrationScreen.class, nextStarted()).setup().get();
		// The registration screen's web view is the first child of the content view, and the URL
		// it last loaded must be the stub's Registration page.
		WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(StubServerTest.pageUrl("Registration"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareAndTutorialVideo() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.sharetbn).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share button starts a chooser wrapping the share intent, whose text holds the store
		// link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.quavivel"));

		login.findViewById(R.id.video).performClick();
		// The video button starts an intent typed video/3gpp.
		assertEquals("video/3gpp", nextStarted().getType());
	}

	@Test
	public void settingsChangeTheLanguageAndItsMarkets() throws Exception {
		LoginActivity login = openLogin();
		StartTest.awaitMarkets();
		shadowOf(login).clickMenuItem(QuavivelApp.ITEM_SETTINGS);
		LTPreferencesScreen settings = Robolectric.buildActivity(LTPreferencesScreen.class, nextStarted()).setup().get();
		// The settings screen shows the app's version in the summary of its version preference.
		assertEquals("Version 1.0", settings.findPreference("version").getSummary());

		ListPreference language = (ListPreference) settings.findPreference("lang_type");
		// setValue alone does not call the change listener, so the test calls it as a user's pick
		// would and stores the value only if the listener accepts it.
		if (language.getOnPreferenceChangeListener().onPreferenceChange(language, "8")) {
			language.setValue("8");
		}
		// Accepting language value 8 closes settings, after which the file table must hold the
		// MarketsSpotOption_de.plist:1.0 entry.
		Device.waitFor(settings::isFinishing);
		BinaryDBManager db = (BinaryDBManager) BinaryApp.getInstance().getDBManager();
		assertTrue(db.getFiles().contains("MarketsSpotOption_de.plist:1.0"));
	}

	@Test
	public void tutorialOpensTheWizardWhichReturnsAtItsEnd() throws Exception {
		LoginActivity login = openLogin();
		shadowOf(login).clickMenuItem(QuavivelApp.ITEM_TUTORIAL);
		Intent tutorial = nextStarted();
		WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, tutorial).setup().get();
		Button next = (Button) wizard.findViewById(R.id.nextBtn);
		// Prev while Next's slide still runs (here a real one, which nothing draws on) leaves Next
		// to tap.
		ShadowView.setUseRealViewAnimations(true);
		next.performClick();
		wizard.findViewById(R.id.prevBtn).performClick();
		ShadowView.setUseRealViewAnimations(false);
		assertEquals(View.VISIBLE, next.getVisibility());
		// Each of the five passes lets the slide run for 3 s of looper time, checks that Next is
		// showing and taps it; after the fifth tap the wizard is finishing.
		for (int page = 0; page < 5; page++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
		}
		assertTrue(wizard.isFinishing());
		// The wizard ends without starting another screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void installIsReportedOnceWithTheDeviceId() throws Exception {
		StubServer stub = StubServer.start();
		// Waits until the app records reportSent in its "onmobi" preferences; the stub's latest
		// install report must carry the runner's ANDROID_ID.
		Device.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("onmobi", 0).getBoolean("reportSent", false));
		assertEquals(AppTestRunner.ANDROID_ID, stub.installReports.get(stub.installReports.size() - 1));
		int reports = stub.installReports.size();
		// A second call to sendDeviceID must add no report to the stub's list.
		OptionRallyApp.sendDeviceID(RuntimeEnvironment.getApplication());
		assertEquals(reports, stub.installReports.size());
	}
}
