/*
 * Part of the stub broker server (see StubServer). The web pages the app opens, at
 * /<language>/<folder>/<page>: help pages from stubs/data/pages.properties, a market's page of
 * the asset index, the registration form, whose submit adds an account, and over HTTPS the
 * deposit page. Unknown pages answer 404.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

class Pages implements HttpHandler {

	private final StubServer mServer;
	/**
	 * Loading through a UTF-8 reader means entries need no escapes. Properties.load on a plain
	 * stream would read ISO-8859-1.
	 */
	private final Properties mPages = new Properties();

	Pages(StubServer server, File pages) throws IOException {
		mServer = server;
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(pages), StandardCharsets.UTF_8)) {
			mPages.load(in);
		}
	}

	static Map<String, String> query(URI uri) {
		// The raw query is used so that decoding happens once, after splitting: an encoded & or =
		// inside a value then stays part of that value.
		return form(uri.getRawQuery());
	}

	static Map<String, String> form(String encoded) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				// The limit of 2 keeps any further = in the value, so a=b=c gives a → b=c. A pair
				// with no = gets an empty value, URLDecoder turns + into a space, and a repeated
				// key keeps its last value.
				String[] keyValue = pair.split("=", 2);
				values.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
						keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
		}
		return values;
	}

	private static String page(String title, String body) {
		// Only the title is escaped. Callers escape whatever they put in the body.
		return "<html><head><title>" + Xml.escape(title) + "</title></head><body><h1>" + Xml.escape(title) + "</h1>"
				+ body + "</body></html>";
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// path: /<language>/<folder>/<page> or /<language>/<page>
		String[] path = exchange.getRequestURI().getPath().split("/");
		String page = null;
		if (path.length == 4 && path[2].equals("Help")) {
			page = helpPage(path[3]);
		} else if (path.length == 4 && path[2].equals("Asset_index") && path[3].matches("\\d+")) {
			page = assetPage(mServer.trading.find(Integer.parseInt(path[3])));
		} else if (path.length == 3 && path[2].equals("Registration")) {
			page = registration(exchange);
		} else if (path.length == 3 && path[2].equals("deposit") && exchange instanceof HttpsExchange) {
			// A missing sessionId looks up null, and the page then shows the session-ended notice.
			page = deposit(mServer.accounts.session(query(exchange.getRequestURI()).get("sessionId")));
		}
		if (page == null) {
			StubServer.send(exchange, 404, "text/html", page("Not found", "<p>There is no such page.</p>"));
		} else {
			StubServer.send(exchange, 200, "text/html", page);
		}
	}

	private String helpPage(String key) {
		String entry = mPages.getProperty(key);
		if (entry == null) {
			return null;
		}
		// Each entry is title|text, split at the first bar. An entry without a bar has no second
		// part, and the index throws.
		String[] titleText = entry.split("\\|", 2);
		return page(titleText[0], "<p>" + Xml.escape(titleText[1]) + "</p>");
	}

	private String assetPage(Trading.Market market) {
		if (market == null) {
			return null;
		}
		// The level is read under the trading lock, as the feed does.
		synchronized (mServer.trading) {
			return page(market.file.name, "<p>" + Xml.escape(market.file.group) + "</p><p>Level now: "
					+ market.format(market.level) + "</p>");
		}
	}

	/**
	 * The deposit page shows whose account it is and its balance. Deposits are the billing
	 * service's job: this page takes no money and credits nothing.
	 */
	private static String deposit(Accounts.Account account) {
		if (account == null) {
			return page("Deposit", "<p>" + XmlService.SESSION_ENDED_NOTICE + "</p>");
		}
		return page("Deposit", "<p>" + Xml.escape(account.get("firstName") + " " + account.get("lastName"))
				+ "</p><p>Balance: " + String.format(Locale.US, "%.2f", account.getBalance())
				+ "</p><p>Deposits are made through the billing service, which this server does not run: "
				+ "nothing is charged here and nothing is added to your balance.</p>");
	}

	/**
	 * Each pair is a form field name and its label, in the order of the form and of the check.
	 */
	private static final String[][] REGISTRATION_FIELDS = {
			{ "username", "User name" }, { "password", "Password" }, { "email", "Email" },
			{ "firstName", "First name" }, { "lastName", "Last name" } };

	/**
	 * The form, or for its submit the new account, or the form again with what was wrong.
	 */
	private String registration(HttpExchange exchange) throws IOException {
		String message = "";
		if (exchange.getRequestMethod().equals("POST")) {
			Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean complete = true;
			for (String[] field : REGISTRATION_FIELDS) {
				// Values are trimmed, so a field of only spaces counts as empty. The &= lets every
				// field be checked without stopping early.
				complete &= fields.get(field[0]) != null && fields.get(field[0]).trim().length() > 0;
			}
			if (!complete) {
				message = "Please fill in every field.";
			} else if (!mServer.accounts.add(fields)) {
				message = "The user name " + fields.get("username") + " is taken.";
			} else {
				// Both names are escaped because they are user input placed in HTML.
				return page("Welcome", "<p>Your account is ready, " + Xml.escape(fields.get("firstName"))
						+ ". Log in as " + Xml.escape(fields.get("username")) + ".</p>");
			}
		}
		StringBuilder form = new StringBuilder();
		if (message.length() > 0) {
			form.append("<p class=\"error\">").append(Xml.escape(message)).append("</p>");
		}
		form.append("<form method=\"post\">");
		for (String[] field : REGISTRATION_FIELDS) {
			// Names and labels are fixed strings, so they go in unescaped. The form comes back
			// empty: posted values are not refilled.
			form.append("<p><label>").append(field[1]).append(" <input name=\"").append(field[0]).append("\" type=\"")
					.append(field[0].equals("password") ? "password" : "text").append("\"></label></p>");
		}
		form.append("<p><input type=\"submit\" value=\"Open account\"></p></form>");
		return page("Open an account", form.toString());
	}
}
