/*
 * Talks to the stub server the way the app does. XML messages go through
 * LTNetworkModule.sendXMLMessage with a message id read from the app's integer resources, and the
 * app's own parser reads the reply. Registration is a plain form POST to a page address built from
 * LibraDefinitions. The session id travels in LTUser.INSTANCE, which login clears both before and
 * after, so a caller holds its session only in a local and must put it back on LTUser before
 * logout. TradeScreenTest reuses login to start a competing session.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.xml.LTLoginParser;
import com.quavivel.common.utils.xml.LTLoginXML;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stub server's rules that the login screen's jobs rest on, through the app's own network
 * module and parsers.
 */
@RunWith(AppTestRunner.class)
public class StubServerTest {

	/**
	 * A page's address on the stub server, from the app's own settings.
	 */
	static String pageUrl(String scheme, String port, String path) {
		return scheme + "://" + LibraDefinitions.getTextValue("LiveFeedServer") + ":" + LibraDefinitions.getTextValue(port) + "/en/" + path;
	}

	static String pageUrl(String path) {
		return pageUrl("http", "HTTPPort", path);
	}

	static String get(String url) throws Exception {
		return request(url, null);
	}

	/**
	 * A GET, or a form POST when a body is given; returns the page of any status.
	 */
	static String request(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// With output turned on, HttpURLConnection sends the body as a POST instead of a GET.
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// From status 400 up, getInputStream throws, so the error stream is read instead and a
		// refusal page can still be checked.
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	static LTXmlParseResult send(int msgId, String xml, boolean secure, LTXmlParser parser) throws Exception {
		LTNetworkModule.Response response = LTNetworkModule.INSTANCE.sendXMLMessage(
				BinaryApp.getInstance().getResources().getInteger(msgId), xml, secure);
		// Refusals also come back with HTTP 200, as a parse error inside the reply, which is what
		// the wrong-password test reads.
		assertEquals(200, response.getResponseCode());
		parser.createParser(parser);
		return parser.parse(response.getResponse());
	}

	/**
	 * Logs in as the user and returns the new session id, leaving LTUser without a session.
	 */
	static String login(String user, String password, LTLoginParser parser) throws Exception {
		// Keeps any earlier session off LTUser while this login is sent.
		LTUser.INSTANCE.sessionId = null;
		LTXmlParseResult result = send(R.integer.LoginMsgId,
				new LTLoginXML(user, password, 4, 6, 0, LibraDefinitions.mSkinId, true).buildXMLString(), true, parser);
		assertNull(result.parsingError);
		// The login parser leaves the new session on LTUser. It is taken off again so that later
		// sends carry only a session a test puts back.
		String session = LTUser.INSTANCE.sessionId;
		LTUser.INSTANCE.sessionId = null;
		return session;
	}

	static LTXmlParseResult logout(String session) throws Exception {
		// Logout sends no body; the session it ends is the one set on LTUser here.
		LTUser.INSTANCE.sessionId = session;
		return send(R.integer.LogoutMsgId, null, false, new LTXmlParser());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LTUser.INSTANCE.sessionId = null;
		LTXmlParseResult result = send(R.integer.LoginMsgId,
				new LTLoginXML("demo", "nope", 4, 6, 0, 0, true).buildXMLString(), true, new LTLoginParser());
		assertEquals("The user name or password is wrong.", result.parsingError.getErrorMessage());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		StartTest.awaitMarkets();
		String session = login("demo", "demo123", new LTLoginParser());
		assertNull(logout(session).parsingError);
		// Logging out the same session a second time gets error code 445, the code an ended
		// session gives.
		assertEquals(445, logout(session).parsingError.getErrorCode());
	}

	@Test
	public void aSecondLoginEndsTheFirstSession() throws Exception {
		StartTest.awaitMarkets();
		String first = login("anna", "anna2024", new LTLoginParser());
		String second = login("anna", "anna2024", new LTLoginParser());
		// The second login ended the first session, so the first one's logout gets the same 445,
		// while the second still logs out cleanly.
		assertEquals(445, logout(first).parsingError.getErrorCode());
		assertNull(logout(second).parsingError);
	}

	@Test
	public void theMarketFileIsPushedOnlyForAnOlderVersion() throws Exception {
		StartTest.awaitMarkets();
		// With 1.1 recorded for the market file, the login reply has no plist files. Back at 1.0,
		// the version the first run stored, the reply has them.
		BinaryApp.getInstance().getDBManager().updateFileVersion("MarketsSpotOption_en.plist", "1.1");
		LTLoginParser parser = new LTLoginParser();
		login("lee", "lee55555", parser);
		assertFalse(parser.hadPlistFiles);

		BinaryApp.getInstance().getDBManager().updateFileVersion("MarketsSpotOption_en.plist", "1.0");
		login("lee", "lee55555", parser);
		assertTrue(parser.hadPlistFiles);
	}

	@Test
	public void registrationAddsAnAccountAndRefusesATakenName() throws Exception {
		String url = pageUrl("Registration");
		assertTrue(get(url).contains("<form"));
		String form = "username=maria&password=maria777&email=maria%40example.com&firstName=Maria&lastName=Rossi";
		assertTrue(request(url, form).contains("Log in as maria"));
		// Posting the same form again is refused because the name now exists.
		assertTrue(request(url, form).contains("The user name maria is taken."));
		StartTest.awaitMarkets();
		// The new account then logs in through the XML message; login asserts that no parse error
		// came back.
		login("maria", "maria777", new LTLoginParser());
	}
}
