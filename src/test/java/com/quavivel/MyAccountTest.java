/*
 * Drives the My account menu of the main activity against the stub server: my options, banking
 * history, personal details, bonuses and change password. The helpers open a My account row by
 * index, pick a day in a button's date dialog, wait for an alert with a given text and flatten a
 * list into strings. Each test chains these helpers with clicks and waits. Some tests log in as
 * further stub accounts to reach other cases, such as an account whose history gives an alert or
 * one outside the US. The options test first creates its own positions through the live feed, and
 * the password test changes a stored password and changes it back in a finally block.
 */
package com.quavivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavivel.binary.data.BankingHistoryElement;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.xml.LTLoginParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * My account: my options, banking history, personal details, bonuses and change password.
 */
@RunWith(AppTestRunner.class)
public class MyAccountTest {

	/**
	 * Rows of the My account list as the tests use them: 1 banking history, 2 personal details, 3
	 * bonuses, 4 change password.
	 */
	private static void openMyAccountItem(OptionrallyActivity main, int item) {
		TradeScreen.choose(main, R.id.myaccount);
		TradeScreen.tapRow(main, R.id.genericList, item);
	}

	/**
	 * Picks the day in the date dialog of the button.
	 */
	private static void setDate(OptionrallyActivity main, int button, int year, int month, int day) throws Exception {
		// Each date button opens its own DatePickerDialog, which is taken here as the latest
		// dialog shown.
		main.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The caller goes on only once the dialog is gone.
		Device.waitFor(() -> !dialog.isShowing());
	}

	private static void awaitMessage(String message) throws Exception {
		Device.waitFor(() -> message.equals(Device.alertMessage()));
	}

	/**
	 * Returns one string per row so tests can check membership. A Pair row becomes "first=second",
	 * as in Country=Germany, and any other item becomes its String.valueOf, which is "null" for a
	 * null item.
	 */
	private static List<String> rows(OptionrallyActivity main, int list) {
		ListView view = (ListView) main.findViewById(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getCount(); i++) {
			Object item = view.getItemAtPosition(i);
			rows.add(item instanceof Pair ? ((Pair<?, ?>) item).first + "=" + ((Pair<?, ?>) item).second : String.valueOf(item));
		}
		return rows;
	}

	@Test
	public void myOptionsComeInPagesOpenOrSettledAndOpenTheirDetails() throws Exception {
		StubServer stub = StubServer.start();
		long cycle = stub.cycleMillis;
		try {
			// Buys 21 options on one opportunity over the live feed, one more than a page holds,
			// with the last argument alternating between 0 and 1.
			int opportunity = LiveFeedTest.openOpportunity(LiveFeedTest.openFeed("maya", "maya2468"));
			for (int i = 0; i < 21; i++) {
				LiveFeedTest.buy(opportunity, 1, i % 2);
			}
			// The test's own live feed is disconnected before the app logs in with the same
			// account.
			LTNetworkModule.INSTANCE.disconnectLiveFeed();
			OptionrallyActivity main = TradeScreen.start("maya", "maya2468").get();
			// The number of open positions, counted through the account service, sets how many
			// rows the second page should bring.
			int open = AccountServiceTest.positions(true, false, new Date(), 0, 100).size();

			TradeScreen.choose(main, R.id.myoption);
			// Waits for the first load, rows or an alert, before the state toggle is changed and
			// submitted.
			Device.waitFor(() -> ((ListView) main.findViewById(R.id.list)).getCount() > 0 || Device.alertMessage() != null);
			((ToggleButton) main.findViewById(R.id.state)).setChecked(true);
			// The checked state lists open options. The first page is 20 rows plus a 21st whose
			// asset name is the General_16 string.
			main.findViewById(R.id.submit).performClick();
			ListView list = (ListView) main.findViewById(R.id.list);
			Device.waitFor(() -> list.getCount() == 21);
			assertEquals(main.getString(R.string.General_16), ((LTPurchasedOpportunity) list.getItemAtPosition(20))._assetName);
			TradeScreen.tapRow(main, R.id.list, 20);
			// Tapping that row loads the second page. The list then holds up to 40 options, plus
			// another loading row only if more remain: 25 open positions give 25 rows, and 50 give
			// 41.
			Device.waitFor(() -> list.getCount() == Math.min(open, 40) + (open > 40 ? 1 : 0));

			TradeScreen.tapRow(main, R.id.list, 0);
			assertEquals(MainWindow.DETAILS_LIST, TradeScreen.shown(main));
			// Details are read through rows(), so the LTMyOptionDetailsVC_9 label must appear
			// followed by "=", that is, as a row's first value.
			assertTrue(rows(main, R.id.detailsList).toString().contains(main.getString(R.string.LTMyOptionDetailsVC_9) + "="));
			main.onBackPressed();
			assertEquals(MainWindow.MY_OPTION, TradeScreen.shown(main));

			// While the feed runs, waits until at least 21 positions are settled, so the unchecked
			// state has settled options to list.
			TradeScreen.feedUntil(() -> {
				try {
					return AccountServiceTest.positions(false, true, new Date(), 0, 100).size() >= 21;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			((ToggleButton) main.findViewById(R.id.state)).setChecked(false);
			main.findViewById(R.id.submit).performClick();
			// The unchecked state lists settled options, known by a closing level above zero, and
			// their details carry the LTMyOptionDetailsVC_12 row.
			Device.waitFor(() -> list.getCount() > 0 && ((LTPurchasedOpportunity) list.getItemAtPosition(0))._closingLevel > 0);
			TradeScreen.tapRow(main, R.id.list, 0);
			assertTrue(rows(main, R.id.detailsList).toString().contains(main.getString(R.string.LTMyOptionDetailsVC_12) + "="));
			main.onBackPressed();

			// Ending the range at yesterday leaves out today's purchases, and the screen is
			// expected to answer with the LTMyOptionsVC_13 alert.
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			setDate(main, R.id.to, yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
			main.findViewById(R.id.submit).performClick();
			awaitMessage(main.getString(R.string.LTMyOptionsVC_13));
			main.onBackPressed();
			assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));
		} finally {
			// Restores the stub server's cycle length as it was on entry.
			stub.cycleMillis = cycle;
		}
	}

	@Test
	public void bankingHistoryListsTheDepositsAndWithdrawalsOfTheRange() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		// The account that TradeScreen.open logs in has three movements in this two-month range,
		// and the third is a withdrawal shown as $250.00.
		openMyAccountItem(main, 1);
		assertEquals(MainWindow.BANKING_HISTORY, TradeScreen.shown(main));
		setDate(main, R.id.fromHistory, 2026, Calendar.NOVEMBER, 1);
		setDate(main, R.id.toHistory, 2026, Calendar.DECEMBER, 31);
		main.findViewById(R.id.submit_bh).performClick();
		ListView list = (ListView) main.findViewById(R.id.list_bh);
		Device.waitFor(() -> list.getCount() == 3);
		assertEquals("Withdrawal", TradeScreen.text(list.getChildAt(2), R.id.typeBH));
		assertEquals("$250.00", TradeScreen.text(list.getChildAt(2), R.id.amountBH));
		main.onBackPressed();
		assertEquals(MainWindow.GENERIC_LIST, TradeScreen.shown(main));
		main.onBackPressed();
		assertEquals(MainWindow.TRADE_LIST, TradeScreen.shown(main));

		// A second account that opens the same screen gets the LTBankingHistoryVC_2 alert at once,
		// before any range is chosen.
		OptionrallyActivity lee = TradeScreen.start("lee", "lee55555").get();
		openMyAccountItem(lee, 1);
		awaitMessage(lee.getString(R.string.LTBankingHistoryVC_2));

		// A full page ends in a row that shows its label alone and loads the rest.
		OptionrallyActivity maya = TradeScreen.start("maya", "maya2468").get();
		openMyAccountItem(maya, 1);
		setDate(maya, R.id.fromHistory, 2026, Calendar.OCTOBER, 1);
		setDate(maya, R.id.toHistory, 2026, Calendar.OCTOBER, 31);
		maya.findViewById(R.id.submit_bh).performClick();
		ListView page = (ListView) maya.findViewById(R.id.list_bh);
		Device.waitFor(() -> page.getCount() == 21);
		// The adapter builds row 20 afresh, so its views can be checked even if it is off screen.
		// Only the method field shows, holding the General_16 string, and the amount is hidden.
		View more = page.getAdapter().getView(20, null, page);
		assertEquals(View.VISIBLE, more.findViewById(R.id.methodBH).getVisibility());
		assertEquals(maya.getString(R.string.General_16), TradeScreen.text(more, R.id.methodBH));
		assertEquals(View.GONE, more.findViewById(R.id.amountBH).getVisibility());
		TradeScreen.tapRow(maya, R.id.list_bh, 20);
		// After the tap the list still holds 21 rows, and row 20 is now a dated history element
		// instead of the loading row.
		Device.waitFor(() -> page.getCount() == 21 && ((BankingHistoryElement) page.getItemAtPosition(20)).date != null);
	}

	@Test
	public void personalDetailsShowTheAccountsFieldsAndTheStateOnlyForTheUs() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		openMyAccountItem(main, 2);
		// Details arrive from the server, so the test waits for the list before reading its rows.
		Device.waitFor(() -> ((ListView) main.findViewById(R.id.detailsList)).getCount() > 0);
		List<String> rows = rows(main, R.id.detailsList);
		assertTrue(rows.toString(), rows.contains("Country=United States"));
		assertTrue(rows.contains("State=Illinois"));
		assertTrue(rows.contains("Email=john.smith@example.com"));

		OptionrallyActivity anna = TradeScreen.start("anna", "anna2024").get();
		openMyAccountItem(anna, 2);
		Device.waitFor(() -> ((ListView) anna.findViewById(R.id.detailsList)).getCount() > 0);
		assertTrue(rows(anna, R.id.detailsList).contains("Country=Germany"));
		// For an account outside the US, no State row is built at all.
		assertFalse(rows(anna, R.id.detailsList).toString().contains("State="));
	}

	@Test
	public void bonusesOpenTheBonusPage() throws Exception {
		OptionrallyActivity main = TradeScreen.open();
		openMyAccountItem(main, 3);
		String page = TradeScreen.pageLoaded(main);
		assertEquals(StubServerTest.pageUrl("Help/bonus"), page);
		assertFalse(StubServerTest.get(page).contains("There is no such page."));
	}

	/**
	 * Fills the three password fields and submits. The tests pass empty, short or mismatched
	 * values on purpose.
	 */
	private static void changePassword(OptionrallyActivity main, String old, String newPassword, String retype) {
		((TextView) main.findViewById(R.id.old)).setText(old);
		((TextView) main.findViewById(R.id.newpw)).setText(newPassword);
		((TextView) main.findViewById(R.id.retype)).setText(retype);
		main.findViewById(R.id.submitcp).performClick();
	}

	@Test
	public void changePasswordChecksTheFieldsThenTheServer() throws Exception {
		OptionrallyActivity main = TradeScreen.start("anna", "anna2024").get();
		openMyAccountItem(main, 4);
		assertEquals(MainWindow.CHANGE_PW, TradeScreen.shown(main));
		// The field checks come before any server call. An empty old password or a too-short new
		// one gives LTChangePasswordVC_4, and a retype that differs gives LTChangePasswordVC_1.
		changePassword(main, "", "anna2025", "anna2025");
		awaitMessage(main.getString(R.string.LTChangePasswordVC_4));
		changePassword(main, "anna2024", "short", "short");
		awaitMessage(main.getString(R.string.LTChangePasswordVC_4));
		changePassword(main, "anna2024", "anna2025", "anna2026");
		awaitMessage(main.getString(R.string.LTChangePasswordVC_1));
		changePassword(main, "wrong1", "anna2025", "anna2025");
		// A wrong current password passes those checks and is refused by the stub server, whose
		// own message is shown.
		awaitMessage("The current password is wrong.");
		try {
			changePassword(main, "anna2024", "anna2025", "anna2025");
			awaitMessage(main.getString(R.string.LTChangePasswordVC_2));
			// After the success alert, the stub server's stored account must hold the new
			// password.
			assertEquals("anna2025", StubServer.start().accounts.find("anna").get("password"));
		} finally {
			// Logs in again with the new password to get a fresh session id, then changes the
			// password back so later tests find the account as before.
			LTUser.INSTANCE.sessionId = StubServerTest.login("anna", "anna2025", new LTLoginParser());
			changePassword(main, "anna2025", "anna2024", "anna2024");
			awaitMessage(main.getString(R.string.LTChangePasswordVC_2));
		}
	}
}
