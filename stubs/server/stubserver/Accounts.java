/*
 * Part of the stub broker server (see StubServer). The account store, filled from
 * stubs/data/accounts.xml, and the sessions of logged-in users.
 */
package stubserver;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class Accounts {

	/**
	 * Each session id character is drawn uniformly from these 62 letters and digits. Every one is
	 * a single ASCII byte, so an id's length in characters equals the byte count the feed reads
	 * for it.
	 */
	private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/**
	 * An account: its fields as the data file names them, and its deposits and withdrawals.
	 */
	public static class Account {
		/**
		 * Holds the account's attributes in the data file's order, with the balance kept as text.
		 * After loading, only the float balance changes: addToBalance never updates this text.
		 */
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		/**
		 * Each transaction is the attribute map of one transaction element.
		 */
		final List<Map<String, String>> transactions = new ArrayList<Map<String, String>>();
		float balance;

		public String get(String field) {
			return fields.get(field);
		}

		/**
		 * Both balance methods lock the account itself, so reads and additions from the HTTP and
		 * feed threads never interleave.
		 */
		public synchronized float getBalance() {
			return balance;
		}

		synchronized void addToBalance(float amount) {
			balance += amount;
		}
	}

	/**
	 * Accounts are keyed by user name, so a later account with the same name replaces the earlier
	 * one. Insertion order is kept, so findByEmail meets accounts in file order and then in the
	 * order they were added.
	 */
	private final Map<String, Account> mAccounts = new LinkedHashMap<String, Account>();
	/** Live sessions by id. */
	private final Map<String, Account> mSessions = new HashMap<String, Account>();
	/** Sessions ended by a second login of their user, until their feed hears of it. */
	private final Map<String, Account> mReplaced = new HashMap<String, Account>();
	private final SecureRandom mRandom = new SecureRandom();
	private final int mSessionIdLength;

	Accounts(File data, int sessionIdLength) throws Exception {
		mSessionIdLength = sessionIdLength;
		// Finds account elements at any depth, in document order.
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getElementsByTagName("account");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			Account account = new Account();
			account.fields.putAll(attributes(element));
			// A missing or malformed balance attribute throws here, and the whole server fails to
			// start.
			account.balance = Float.parseFloat(account.get("balance"));
			// This also matches transaction elements nested at any depth under the account.
			NodeList transactions = element.getElementsByTagName("transaction");
			for (int j = 0; j < transactions.getLength(); j++) {
				account.transactions.add(attributes((Element) transactions.item(j)));
			}
			mAccounts.put(account.get("username"), account);
		}
	}

	private static Map<String, String> attributes(Element element) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		return map;
	}

	public synchronized Account find(String username) {
		return mAccounts.get(username);
	}

	public synchronized Account findByEmail(String email) {
		for (Account account : mAccounts.values()) {
			// Case is ignored, so two spellings that differ only in case match. The first account
			// in map order wins.
			if (account.get("email").equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * Adds a new account in dollars with a zero balance, or returns false when the user name is
	 * taken.
	 */
	public synchronized boolean add(Map<String, String> fields) {
		if (mAccounts.containsKey(fields.get("username"))) {
			return false;
		}
		Account account = new Account();
		account.fields.putAll(fields);
		// These are written after the caller's fields, so a posted currencyId or balance is
		// overwritten. The float balance keeps its default of zero, which matches the text.
		account.fields.put("currencyId", "0");
		account.fields.put("balance", "0");
		mAccounts.put(fields.get("username"), account);
		return true;
	}

	/**
	 * Starts a session for the user, ending any session the user had.
	 */
	synchronized String login(Account account) {
		// The loop walks a copy of the entries, so removing from mSessions inside it cannot throw
		// ConcurrentModificationException. Accounts are compared by identity, which works because
		// find returns the stored Account object.
		for (Map.Entry<String, Account> session : new ArrayList<Map.Entry<String, Account>>(mSessions.entrySet())) {
			if (session.getValue() == account) {
				mSessions.remove(session.getKey());
				// The old id is kept here so the feed can tell that connection it was kicked out,
				// instead of treating the id as unknown.
				mReplaced.put(session.getKey(), account);
			}
		}
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < mSessionIdLength; i++) {
			id.append(ID_CHARS.charAt(mRandom.nextInt(ID_CHARS.length())));
		}
		mSessions.put(id.toString(), account);
		return id.toString();
	}

	public synchronized Account session(String sessionId) {
		return sessionId == null ? null : mSessions.get(sessionId);
	}

	synchronized void logout(String sessionId) {
		// Logging out does not touch mReplaced, so only a second login produces a kick-out.
		mSessions.remove(sessionId);
	}

	/**
	 * True once for a session that a second login of its user ended.
	 */
	synchronized boolean takeReplaced(String sessionId) {
		// The entry is removed, so a second call for the same id returns false and the kick-out is
		// sent only once.
		return mReplaced.remove(sessionId) != null;
	}
}
