/*
 * Drives the stub server through the app's request objects and parsers and checks what comes back.
 * positions builds a positions request for a window of days, sends it and returns the parsed page.
 * The paging test first buys on a live feed so there are known tickets to look for. The password
 * test changes a test account's password, checks the server and both logins, and puts the old
 * password back at the end.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.data.xml.LTChangePassObject;
import com.quavivel.binary.data.xml.LTGetPositions;
import com.quavivel.binary.data.xml.LTMyOptionsParser;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.xml.LTLoginParser;
import com.quavivel.common.utils.xml.LTLoginXML;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * The stub server's account requests of the XML service, through the app's own network module,
 * request objects and parsers.
 */
@RunWith(AppTestRunner.class)
public class AccountServiceTest {

	/**
	 * This is 86,400,000 ms, and the product fits in an int before it is widened to long.
	 */
	private static final long DAY = 24 * 3600 * 1000;

	/**
	 * A page of the positions whose expiry falls between the day before and the day after the
	 * given one.
	 */
	static List<Object> positions(boolean opened, boolean closed, Date day, int startRow, int pageSize) throws Exception {
		// The window runs from one day before to one day after, so positions made now fall inside
		// it.
		LTXmlParseResult result = StubServerTest.send(R.integer.GetPositionsMsgId, new LTGetPositions(new Date(day.getTime() - DAY),
				new Date(day.getTime() + DAY), opened, closed, 0, startRow, pageSize).buildXMLString(), false, new LTMyOptionsParser());
		// A parse error fails the test here instead of producing an empty list.
		assertNull(result.parsingError);
		return result.parseResult;
	}

	private static List<Integer> tickets(List<Object> positions) {
		List<Integer> tickets = new ArrayList<Integer>();
		for (Object position : positions) {
			// Every parsed item must be an LTPurchasedOpportunity, or the cast throws.
			tickets.add(((LTPurchasedOpportunity) position)._ticketId);
		}
		return tickets;
	}

	@Test
	public void positionsComePageByPageFromTheAskedDays() throws Exception {
		StubServer stub = StubServer.start();
		// Kept so it can be put back in finally, which leaves the server's cycle length unchanged
		// for later tests even if this one fails.
		long cycle = stub.cycleMillis;
		try {
			int opportunity = LiveFeedTest.openOpportunity(LiveFeedTest.openFeed("anna", "anna2024"));
			List<Integer> bought = new ArrayList<Integer>();
			for (int i = 0; i < 3; i++) {
				bought.add(Integer.valueOf(LiveFeedTest.buy(opportunity, 5, 0)));
			}
			List<Integer> all = tickets(positions(true, true, new Date(), 0, 100));
			// The three new tickets must be the last three in the list, in the order they were
			// bought.
			assertEquals(bought, all.subList(all.size() - 3, all.size()));
			// startRow is an offset: starting at 1 with a page of 2 gives the second and third
			// rows of the full list.
			assertEquals(all.subList(1, 3), tickets(positions(true, true, new Date(), 1, 2)));
			// The window around time zero holds no positions, so the page comes back empty.
			assertEquals(0, positions(true, true, new Date(0), 0, 100).size());
		} finally {
			LTNetworkModule.INSTANCE.disconnectLiveFeed();
			stub.cycleMillis = cycle;
		}
	}

	private static LTXmlParseResult changePassword(String oldPassword, String newPassword) throws Exception {
		return StubServerTest.send(R.integer.ChangePasswordMsgId, new LTChangePassObject(oldPassword, newPassword).buildXMLString(),
				false, new LTXmlParser());
	}

	/**
	 * The new password holds markup characters, which the requests carry as text.
	 */
	@Test
	public void aNewPasswordReplacesTheOldOne() throws Exception {
		StartTest.awaitMarkets();
		LTUser.INSTANCE.sessionId = StubServerTest.login("lee", "lee55555", new LTLoginParser());
		// A wrong old password is refused with the server's message.
		assertEquals("The current password is wrong.", changePassword("lee66666", "lee77777").parsingError.getErrorMessage());
		assertNull(changePassword("lee55555", "lee<6&6>").parsingError);
		// The stored password matches the one sent, character for character.
		assertEquals("lee<6&6>", StubServer.start().accounts.find("lee").get("password"));
		try {
			// The session is cleared, so the next request is a fresh login, and that login must
			// fail with the old password.
			LTUser.INSTANCE.sessionId = null;
			LTXmlParseResult old = StubServerTest.send(R.integer.LoginMsgId, new LTLoginXML("lee", "lee55555", 4, 6, 0,
					LibraDefinitions.mSkinId, true).buildXMLString(), true, new LTLoginParser());
			assertEquals("The user name or password is wrong.", old.parsingError.getErrorMessage());
			LTUser.INSTANCE.sessionId = StubServerTest.login("lee", "lee<6&6>", new LTLoginParser());
		} finally {
			// Puts the first password back even when an assertion fails, because other tests log
			// in with it.
			changePassword("lee<6&6>", "lee55555");
		}
	}
}
