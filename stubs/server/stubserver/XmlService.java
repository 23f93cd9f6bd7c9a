/*
 * Part of the stub broker server (see StubServer). The XML service: one request per POST, its
 * message id picks what is done, and the reply comes from the stub's own state.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.Deflater;

import org.w3c.dom.Element;

/**
 * Answers the stub's XML service. handle parses one request body, reads its message id and
 * compares it with ids looked up by name in the app's resources to pick a handler. Login and
 * forgot-password run without a session; every other id first maps the session-id through Accounts
 * and gets the 445 error reply when no account matches. The ticker, positions and past-expiry
 * handlers read Trading's lists while holding the Trading object's lock, the same lock its
 * synchronized tick takes, so the lists don't change under them. List replies are filtered first
 * and then cut to the startRow and pageSize the request asks for. Request and reply times use
 * gmtFormat's pattern in GMT.
 */
class XmlService {

	static final int SESSION_ENDED = 445;
	static final String SESSION_ENDED_NOTICE = "Your session has ended. Please log in again.";
	private static final long DAY = 24 * 3600 * 1000;

	/** The elements of the user details, each with the account field it shows. */
	private static final String[][] USER_DETAILS = {
			{ "userName", "username" }, { "firstName", "firstName" }, { "lastName", "lastName" },
			{ "street", "street" }, { "streetNo", "streetNo" }, { "cityName", "city" }, { "zipCode", "zipCode" },
			{ "countryId", "countryId" }, { "countryName", "countryName" }, { "state", "state" }, { "stateName", "stateName" }, { "birthday", "birthday" }, { "gender", "gender" },
			{ "email", "email" }, { "mobilePhone", "mobilePhone" }, { "landLinePhone", "landLinePhone" } };

	private final StubServer mServer;
	private final Accounts mAccounts;

	XmlService(StubServer server) {
		mServer = server;
		mAccounts = server.accounts;
	}

	/**
	 * Builds a new format on each call, because SimpleDateFormat keeps parse state and one shared
	 * instance would not hold up across threads.
	 */
	static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * A missing id element gives null from Xml.text, so Integer.parseInt throws and the exception
	 * goes to the caller rather than into an error reply.
	 */
	String handle(String body) throws Exception {
		Element request = Xml.parseBody(body);
		int id = Integer.parseInt(Xml.text(request, "id"));
		// msg is null when the request has no msg element; handlers that read fields from it then
		// throw.
		Element msg = (Element) request.getElementsByTagName("msg").item(0);
		String sessionId = Xml.text(request, "session-id");
		AppResources res = mServer.resources;

		// These two ids are checked before the session lookup, since the user has no session yet
		// when sending them.
		if (id == res.integer("LoginMsgId")) {
			return login(msg).toString();
		} else if (id == res.integer("ForgotPasswordMsgId")) {
			return forgotPassword(msg).toString();
		}
		Accounts.Account account = mAccounts.session(sessionId);
		if (account == null) {
			return Xml.Reply.error(SESSION_ENDED, SESSION_ENDED_NOTICE).toString();
		}
		if (id == res.integer("LogoutMsgId")) {
			mAccounts.logout(sessionId);
			return Xml.Reply.ok().toString();
		} else if (id == res.integer("TickerMsgId")) {
			return ticker().toString();
		} else if (id == res.integer("GetPositionsMsgId")) {
			return positions(account, msg).toString();
		} else if (id == res.integer("PastExpiryMsgId")) {
			return pastExpiries(msg).toString();
		} else if (id == res.integer("BankingHistoryMsgId")) {
			return bankingHistory(account, msg).toString();
		} else if (id == res.integer("GetUserDetailsMsgId")) {
			// Only fields the account holds are written, so an absent detail is left out of the
			// reply rather than sent as the text null.
			Xml.Reply reply = Xml.Reply.ok();
			for (String[] detail : USER_DETAILS) {
				if (account.get(detail[1]) != null) {
					reply.add(detail[0], account.get(detail[1]));
				}
			}
			return reply.toString();
		} else if (id == res.integer("ChangePasswordMsgId")) {
			// A missing oldPass gives null, which equals never matches, so that case also gets the
			// wrong-password error.
			if (!account.get("password").equals(Xml.text(msg, "oldPass"))) {
				return Xml.Reply.error(0, "The current password is wrong.").toString();
			}
			account.fields.put("password", Xml.text(msg, "newPass"));
			return Xml.Reply.ok().toString();
		}
		// Any id matched by none of the handlers above gets an error with code 0 that names it.
		return Xml.Reply.error(0, "Unknown request " + id).toString();
	}

	private Xml.Reply ticker() {
		SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Xml.Reply reply = Xml.Reply.ok();
		synchronized (mServer.trading) {
			for (Trading.Market market : mServer.trading.markets) {
				// The date is the time of the market's last history entry, which always exists
				// because the Market constructor adds one and tick's trim never removes the entry
				// it just added.
				reply.open("data").add("name", market.file.name).add("rate", market.format(market.level))
						.add("color", market.colour).add("date", format.format(new Date((long) market.history.getLast()[0])))
						.close("data");
			}
		}
		return reply;
	}

	/**
	 * The page of a list that starts at startRow and holds at most pageSize items; a pageSize of
	 * 0, as the expiring-today screen sends, asks for all of them.
	 */
	private static <T> List<T> page(List<T> items, Element msg) {
		// start is clamped to the list size: with 7 items, startRow 10 gives an empty page,
		// startRow 5 with pageSize 5 gives subList(5, 7), and pageSize 0 also gives subList(5, 7).
		int start = Math.min(items.size(), Integer.parseInt(Xml.text(msg, "startRow")));
		int size = Integer.parseInt(Xml.text(msg, "pageSize"));
		return items.subList(start, size > 0 ? Math.min(items.size(), start + size) : items.size());
	}

	private static long time(Element msg, String name) throws Exception {
		return gmtFormat().parse(Xml.text(msg, name)).getTime();
	}

	/**
	 * The user's positions whose expiry, or settle time once settled, falls in the days asked.
	 */
	private Xml.Reply positions(Accounts.Account account, Element msg) throws Exception {
		long from = time(msg, "fromDate");
		// Request times have whole seconds, so adding 999 ms makes toDate include every moment of
		// its last second.
		long to = time(msg, "toDate") + 999;
		boolean opened = Boolean.parseBoolean(Xml.text(msg, "getOpened"));
		boolean closed = Boolean.parseBoolean(Xml.text(msg, "getClosed"));
		int marketId = Integer.parseInt(Xml.text(msg, "marketId"));
		SimpleDateFormat gmt = gmtFormat();
		Xml.Reply reply = Xml.Reply.ok();
		synchronized (mServer.trading) {
			List<Trading.Position> found = new ArrayList<Trading.Position>();
			for (Trading.Position position : mServer.trading.positions) {
				// A settled position counts only when getClosed is true, an open one only when
				// getOpened is true; a marketId of 0 matches every market.
				if (position.account == account && (position.closingLevel != null ? closed : opened)
						&& position.expiry() >= from && position.expiry() <= to
						&& (marketId == 0 || marketId == position.opportunity.market.file.id)) {
					found.add(position);
				}
			}
			for (Trading.Position position : page(found, msg)) {
				Trading.Market market = position.opportunity.market;
				// Direction 0 is a call, which wins above its opening level, so returnAbove is the
				// win for a call and the two returns swap for any other direction.
				boolean call = position.direction == 0;
				reply.open("position").add("ticketId", position.ticketId).add("assetName", market.file.name)
						.add("assetId", market.file.id).add("amount", position.amount)
						.add("openedRate", market.format(position.level));
				if (position.closingLevel != null) {
					reply.add("closedRate", market.format(position.closingLevel));
				}
				reply.add("timeOpenedGMT", gmt.format(new Date(position.opened)))
						.add("timeClosedGMT", gmt.format(new Date(position.expiry())))
						.add("direction", position.direction)
						.add("returnAbove", call ? position.winReturn() : position.loseReturn())
						.add("returnBelow", call ? position.loseReturn() : position.winReturn()).close("position");
			}
		}
		return reply;
	}

	/**
	 * The closing levels of the asked day, from the stub's own cycle.
	 */
	private Xml.Reply pastExpiries(Element msg) throws Exception {
		// The day covers expiries from the parsed expiryDate up to, but not including, one DAY
		// later.
		long day = time(msg, "expiryDate");
		int marketId = Integer.parseInt(Xml.text(msg, "marketId"));
		SimpleDateFormat gmt = gmtFormat();
		Xml.Reply reply = Xml.Reply.ok();
		synchronized (mServer.trading) {
			List<Trading.Opportunity> found = new ArrayList<Trading.Opportunity>();
			// Trading keeps closed opportunities in closing order, so pages follow that order.
			for (Trading.Opportunity opportunity : mServer.trading.closed) {
				if (opportunity.expiry >= day && opportunity.expiry < day + DAY
						&& (marketId == 0 || marketId == opportunity.market.file.id)) {
					found.add(opportunity);
				}
			}
			for (Trading.Opportunity opportunity : page(found, msg)) {
				reply.open("expiry").add("asset", opportunity.market.file.name)
						.add("expiryLevel", opportunity.market.format(opportunity.closingLevel))
						.add("expiryDate", gmt.format(new Date(opportunity.expiry))).close("expiry");
			}
		}
		return reply;
	}

	/**
	 * The account's deposits and withdrawals in the days asked. The reply's status comes first:
	 * the app's parser takes a later status for a transaction's.
	 */
	private Xml.Reply bankingHistory(Accounts.Account account, Element msg) throws Exception {
		long from = time(msg, "fromDate");
		long to = time(msg, "toDate") + 999;
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> transaction : account.transactions) {
			// Each stored transaction date is parsed with the same GMT pattern; one that does not
			// parse throws out of the whole request.
			long date = gmtFormat().parse(transaction.get("date")).getTime();
			if (date >= from && date <= to) {
				found.add(transaction);
			}
		}
		Xml.Reply reply = Xml.Reply.ok();
		for (Map<String, String> transaction : page(found, msg)) {
			reply.open("transaction").add("id", transaction.get("id")).add("currency", account.get("currencyId"))
					.add("date", transaction.get("date")).add("type", transaction.get("type"))
					.add("amount", transaction.get("amount")).add("paymentMethod", transaction.get("paymentMethod"))
					.add("status", transaction.get("status")).close("transaction");
		}
		return reply;
	}

	private Xml.Reply login(Element msg) throws Exception {
		Accounts.Account account = mAccounts.find(Xml.text(msg, "username"));
		// An unknown user name and a wrong password get the same notice.
		if (account == null || !account.get("password").equals(Xml.text(msg, "password"))) {
			return Xml.Reply.error(0, "The user name or password is wrong.");
		}
		Xml.Reply reply = Xml.Reply.ok()
				.add("sessionId", mAccounts.login(account))
				.add("firstName", account.get("firstName"))
				.add("lastName", account.get("lastName"))
				.add("currencyId", account.get("currencyId"))
				.add("balance", account.getBalance())
				.add("serverTimeGMT", gmtFormat().format(new Date()));
		// A null minimumVersion turns off the mandatory update notice.
		String minimum = mServer.minimumVersion;
		if (minimum != null && compareVersions(Xml.text(msg, "myVersion"), minimum) < 0) {
			reply.add("mandatoryUpdateMsg", "Version " + minimum + " is out. Please update the app to go on trading.")
					.add("mandatoryUpdateLink", "market://details?id=com.quavivel");
		}
		MarketFile markets = mServer.marketFile;
		String files = Xml.text(msg, "files");
		// files is a comma-separated list of name:version pairs. With "markets:1.9" and a server
		// version of 1.10 for the file named markets, compareVersions gives -1 and the file
		// content goes out deflated and Base64-encoded under file_markets.
		for (String file : files == null ? new String[0] : files.split(",")) {
			String[] nameVersion = file.trim().split(":");
			if (nameVersion.length == 2 && nameVersion[0].equals(markets.name)
					&& compareVersions(nameVersion[1], markets.version) < 0) {
				reply.add("file_" + markets.name, Base64.getEncoder().encodeToString(deflate(markets.content)));
			}
		}
		return reply;
	}

	private Xml.Reply forgotPassword(Element msg) {
		// Only checks that some account uses the email; no other work is done.
		if (mAccounts.findByEmail(Xml.text(msg, "email")) == null) {
			return Xml.Reply.error(0, "No account uses this email.");
		}
		return Xml.Reply.ok();
	}

	/**
	 * Compares the dot-separated parts as numbers, with a missing part counting as 0: "1.10" is
	 * above "1.9", and "1.2" equals "1.2.0". A part that isn't a number throws
	 * NumberFormatException.
	 */
	static int compareVersions(String a, String b) {
		String[] left = a.split("\\.");
		String[] right = b.split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int l = i < left.length ? Integer.parseInt(left[i]) : 0;
			int r = i < right.length ? Integer.parseInt(right[i]) : 0;
			if (l != r) {
				return l < r ? -1 : 1;
			}
		}
		return 0;
	}

	private static byte[] deflate(byte[] data) {
		// The default Deflater writes the zlib format at the default compression level.
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			// deflate returns how many bytes it put in the buffer, so only that many are copied on
			// each pass until the compressor reports it is finished.
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		// end frees the compressor's native memory, which is not released by the loop.
		deflater.end();
		return out.toByteArray();
	}
}
