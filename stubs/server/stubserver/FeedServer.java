/*
 * Part of the stub broker server (see StubServer). The live feed: a TCP socket at LiveFeedPort
 * where the app asks for its rows of opportunities and then gets them again every second, and
 * where it buys and asks for charts. Numbers are little-endian and message ids take 2 bytes.
 * The app takes each read as one message, so each connection has one writer that writes every
 * message whole, under 4096 bytes, and pauses between two messages.
 */
package stubserver;

import com.quavivel.binary.data.opportunities.LTOpportunity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

class FeedServer {

	/**
	 * Every message is built in a buffer of this size. A put past the end throws
	 * BufferOverflowException, so an oversized message is never sent cut short.
	 */
	private static final int MAX_MESSAGE = 4096;
	/** Pause after each message to one connection, so that no read of the app takes two. */
	private static final long PAUSE = 40;
	/**
	 * One hour in milliseconds: the span of a chart request that gives no fromDate.
	 */
	private static final long HOUR = 3600 * 1000;

	private final StubServer mServer;
	private final AppResources mRes;
	private final Trading mTrading;
	private final int mSessionIdLength;
	/**
	 * A copy-on-write list lets tick iterate while the accept thread adds connections and close
	 * removes them, with no lock.
	 */
	private final List<Connection> mConnections = new CopyOnWriteArrayList<Connection>();

	FeedServer(StubServer server) throws IOException {
		mServer = server;
		mRes = server.resources;
		mTrading = server.trading;
		mSessionIdLength = Integer.parseInt(mRes.string("SessionIdLengthInBytes"));
		// The second argument is a backlog of 50 pending connections, bound to the LiveFeedServer
		// address only.
		ServerSocket socket = new ServerSocket(Integer.parseInt(mRes.string("LiveFeedPort")), 50,
				InetAddress.getByName(mRes.string("LiveFeedServer")));
		// The accept loop ends only when accept throws; after that, no new connections are taken.
		daemon("stub-feed", () -> {
			try {
				while (true) {
					mConnections.add(new Connection(socket.accept()));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
		// One thread means ticks never overlap. A scheduled task that throws is never run again,
		// which is why tick catches everything.
		Executors.newSingleThreadScheduledExecutor(runnable -> daemon("stub-trading", runnable))
				.scheduleAtFixedRate(this::tick, 0, 1, TimeUnit.SECONDS);
	}

	/**
	 * Daemon threads do not keep the JVM alive once tests or the start command finish.
	 */
	private static Thread daemon(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		return thread;
	}

	/**
	 * Each second: trading moves on, and every connection hears of it.
	 */
	private void tick() {
		try {
			long now = System.currentTimeMillis();
			// Trading is advanced once, before any connection is served, so every connection gets
			// rows for the same now.
			boolean marketsChanged = mTrading.tick(now);
			for (Connection connection : mConnections) {
				// Market states are queued ahead of this second's options, and each writer sends
				// in queue order.
				if (marketsChanged) {
					connection.send(marketStates());
				}
				connection.update(now);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id goes out little-endian, so id 300 (0x012C) is sent as bytes 2C 01.
	 */
	private ByteBuffer message(int id) {
		ByteBuffer buffer = ByteBuffer.allocate(MAX_MESSAGE).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort((short) id);
		return buffer;
	}

	private static byte[] bytes(ByteBuffer buffer) {
		// Only the bytes written so far are copied: the position is the message length.
		return Arrays.copyOf(buffer.array(), buffer.position());
	}

	private byte[] xmlMessage(int id, Xml.Reply reply) {
		byte[] xml = reply.toString().getBytes(StandardCharsets.UTF_8);
		// The layout is id, then a 2-byte length in UTF-8 bytes (not characters), then the XML.
		return bytes(message(id).putShort((short) xml.length).put(xml));
	}

	/** Day, month, two-digit year, hour and minute in GMT, and the second when asked. */
	private static void putDate(ByteBuffer buffer, long time, boolean seconds) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeInMillis(time);
		// Calendar months start at 0, hence the +1. The year keeps only its last two digits, and
		// each field takes one byte, so a date is 5 bytes, or 6 with seconds.
		buffer.put((byte) calendar.get(Calendar.DAY_OF_MONTH)).put((byte) (calendar.get(Calendar.MONTH) + 1))
				.put((byte) (calendar.get(Calendar.YEAR) % 100)).put((byte) calendar.get(Calendar.HOUR_OF_DAY))
				.put((byte) calendar.get(Calendar.MINUTE));
		if (seconds) {
			buffer.put((byte) calendar.get(Calendar.SECOND));
		}
	}

	private byte[] marketStates() {
		// The layout is a count byte, then 3 bytes per market: a 2-byte id and an open flag of 1
		// or 0. The read happens under mTrading's monitor, as the other readers of trading state
		// here do.
		ByteBuffer buffer = message(mRes.integer("MarketStateUpdateMsgId"));
		synchronized (mTrading) {
			buffer.put((byte) mTrading.markets.size());
			for (Trading.Market market : mTrading.markets) {
				buffer.putShort((short) market.file.id).put((byte) (market.open() ? 1 : 0));
			}
		}
		return bytes(buffer);
	}

	/**
	 * One row of the app's trade screen: a market, and the opportunity a cookie chose or null for
	 * the market's nearest.
	 */
	private class Row {
		final Trading.Market market;
		/**
		 * Null when the row came without a cookie or atMinute found nothing; opportunity then
		 * falls back to the market's nearest.
		 */
		final Trading.Opportunity chosen;

		Row(Trading.Market market, Trading.Opportunity chosen) {
			this.market = market;
			this.chosen = chosen;
		}

		Trading.Opportunity opportunity(long now) {
			// A chosen opportunity is used only while it is still shown. After that, the row
			// follows the market's nearest opportunity for this now.
			return chosen != null && chosen.shown(now) ? chosen : mTrading.nearest(market, now);
		}
	}

	/**
	 * The options message: per row its opportunity, in the record whose fixed part is
	 * OpportunityUpdateMessageSize (26) bytes, then the no-trade text and the more expiries.
	 */
	private byte[] options(Row[] rows, long now) {
		// Each row takes 4+1+2+1+1 bytes, then two 5-byte dates, colour and a 4-byte float: 24
		// bytes. The text's length byte and the expiries' count byte bring the fixed part to 26.
		ByteBuffer buffer = message(mRes.integer("AssetPoolOptionsMsgId"));
		buffer.put((byte) rows.length);
		synchronized (mTrading) {
			for (Row row : rows) {
				Trading.Opportunity opportunity = row.opportunity(now);
				Trading.Market market = row.market;
				// The state is taken once per row, so the level and the no-trade text below agree
				// with it.
				int state = opportunity.state(now);
				buffer.putInt(opportunity.id).put((byte) Trading.ODDS_WIN).putShort((short) market.file.id)
						.put((byte) Trading.ODDS_LOSE).put((byte) state);
				putDate(buffer, opportunity.expiry, false);
				putDate(buffer, opportunity.lastTimeToInvest(), false);
				buffer.put((byte) market.colour);
				// A closed opportunity shows its closing level; every other state shows the
				// market's current level.
				buffer.putFloat((float) (state == LTOpportunity.OpportunityClosed ? opportunity.closingLevel : market.level));
				String noTrade = state == LTOpportunity.OpportunitySuspended ? market.file.name + " is closed now." : "";
				// The length byte counts bytes, not characters. Each char is 2 bytes
				// (little-endian through the buffer's order), so a 4-letter market name plus " is
				// closed now." is 19 chars and gives 38.
				buffer.put((byte) (noTrade.length() * 2));
				for (char c : noTrade.toCharArray()) {
					buffer.putChar(c);
				}
				long[] more = mTrading.nextExpiries(now);
				// A count byte, then one 5-byte date per expiry.
				buffer.put((byte) more.length);
				for (long expiry : more) {
					putDate(buffer, expiry, false);
				}
			}
		}
		return bytes(buffer);
	}

	/**
	 * Rows with a cookie show its market at its expiry; the others show open markets not yet
	 * shown, then closed ones.
	 */
	private Row[] rows(int count, ByteBuffer cookies, long now) {
		// Each cookie is 12 bytes: 4 ignored, a 2-byte market id, a 5-byte minute-precision date,
		// and a 1-byte row index.
		Row[] rows = new Row[count];
		Set<Trading.Market> shown = new HashSet<Trading.Market>();
		while (cookies.hasRemaining()) {
			cookies.getInt();
			Trading.Market market = mTrading.find(cookies.getShort());
			Calendar expiry = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			// Clearing first zeroes the seconds and milliseconds, so the expiry falls on a whole
			// minute.
			expiry.clear();
			byte day = cookies.get(), month = cookies.get(), year = cookies.get(), hour = cookies.get(), minute = cookies.get();
			// Bytes are signed, so a year byte above 127 reads negative. Two-digit years are taken
			// to mean 2000 onward.
			expiry.set(2000 + year, month - 1, day, hour, minute);
			int row = cookies.get();
			// A cookie for an unknown market or an out-of-range row is skipped; a signed row byte
			// above 127 reads negative and fails here. A later cookie for the same row overwrites
			// an earlier one.
			if (market != null && row >= 0 && row < count) {
				rows[row] = new Row(market, mTrading.atMinute(market, expiry.getTimeInMillis(), now));
				shown.add(market);
			}
		}
		List<Trading.Market> others = new ArrayList<Trading.Market>();
		List<Trading.Market> closed = new ArrayList<Trading.Market>();
		synchronized (mTrading) {
			for (Trading.Market market : mTrading.markets) {
				// Markets already placed by a cookie are not repeated in the remaining rows.
				if (!shown.contains(market)) {
					(market.open() ? others : closed).add(market);
				}
			}
		}
		others.addAll(closed);
		for (int i = 0; i < count; i++) {
			if (rows[i] == null) {
				// The row count must not exceed the markets left over; otherwise remove(0) throws
				// IndexOutOfBoundsException, and read closes the connection.
				rows[i] = new Row(others.remove(0), null);
			}
		}
		return rows;
	}

	private byte[] chart(Element request, long now) throws Exception {
		int reply = mRes.integer("ChartResponseMsgId");
		String marketId = Xml.text(request, "marketId");
		Trading.Market market = mTrading.find(Integer.parseInt(marketId));
		if (market == null) {
			// Failures answer with the reply id plus one, as purchase and the asset pool error do.
			return xmlMessage(reply + 1, Xml.Reply.error(0, "There is no market " + marketId + "."));
		}
		String fromDate = Xml.text(request, "fromDate");
		// Without fromDate, the chart covers the last hour.
		long from = fromDate == null ? now - HOUR : XmlService.gmtFormat().parse(fromDate).getTime();
		List<double[]> points = new ArrayList<double[]>();
		synchronized (mTrading) {
			for (double[] point : market.history) {
				// Each history point is a time in milliseconds and a level, as the loop below
				// writes them.
				if (point[0] >= from) {
					points.add(point);
				}
			}
		}
		// the newest points that fit: 2 bytes of id, 2 of count and 10 a point
		points = points.subList(Math.max(0, points.size() - (MAX_MESSAGE - 4) / 10), points.size());
		// At most (4096 − 4) / 10 = 409 points remain, which fills 4094 bytes.
		ByteBuffer buffer = message(reply).putShort((short) points.size());
		for (double[] point : points) {
			buffer.putFloat((float) point[1]);
			// Chart dates carry seconds, making 6 bytes plus the 4-byte level: the 10 bytes per
			// point counted above.
			putDate(buffer, (long) point[0], true);
		}
		return bytes(buffer);
	}

	private byte[] purchase(String sessionId, Element request, long now) {
		int reply = mRes.integer("PurchaseResponseMsgId");
		// The session comes from the id at the head of this very message, not from the one
		// remembered by opportunities.
		Accounts.Account account = mServer.accounts.session(sessionId);
		if (account == null) {
			return xmlMessage(reply + 1, Xml.Reply.error(XmlService.SESSION_ENDED, XmlService.SESSION_ENDED_NOTICE));
		}
		try {
			Trading.Position position = mTrading.buy(account, Integer.parseInt(Xml.text(request, "tradableId")),
					Float.parseFloat(Xml.text(request, "amount")), Integer.parseInt(Xml.text(request, "direction")), now);
			return xmlMessage(reply, Xml.Reply.ok().add("ticketId", position.ticketId).add("balance", account.getBalance()));
		} catch (IllegalStateException refused) {
			return xmlMessage(reply + 1, Xml.Reply.error(0, refused.getMessage()));
		}
	}

	private byte[] kickOut() {
		return xmlMessage(mRes.integer("BinaryKickoutMsgId"), Xml.Reply.error(XmlService.SESSION_ENDED,
				"You logged in again somewhere else, so this session has ended."));
	}

	private class Connection {
		private final Socket mSocket;
		/**
		 * The queue is unbounded, so the tick thread and the reader never block when they send. A
		 * single writer draining it keeps every message whole and in order.
		 */
		private final BlockingQueue<byte[]> mOut = new LinkedBlockingQueue<byte[]>();
		private final Thread mWriter;
		/**
		 * Both fields are written by the reader thread and read by the tick thread, hence
		 * volatile.
		 */
		private volatile String mSessionId;
		/** The rows the app asked for, or null while it gets no updates. */
		private volatile Row[] mRows;

		Connection(Socket socket) {
			mSocket = socket;
			mWriter = daemon("stub-feed-writer", this::write);
			mWriter.start();
			daemon("stub-feed-reader", this::read).start();
		}

		void send(byte[] message) {
			mOut.add(message);
		}

		private void write() {
			try {
				OutputStream out = mSocket.getOutputStream();
				while (true) {
					// take blocks until a message is queued, and each message goes out in a single
					// write.
					out.write(mOut.take());
					out.flush();
					Thread.sleep(PAUSE);
				}
			} catch (Exception e) {
				// close interrupts this thread, which ends take or sleep with InterruptedException
				// and lands here.
				close();
			}
		}

		/**
		 * Either thread may call this, and calling it twice does no harm: the second remove finds
		 * nothing, and closing a closed socket has no effect. Closing the socket makes the
		 * reader's blocked read throw, which ends that thread.
		 */
		private void close() {
			mConnections.remove(this);
			mWriter.interrupt();
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reads the app's messages as a stream: each is the session id, the message id and the
		 * message's own fields.
		 */
		private void read() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
				// Session ids have a fixed length, so one buffer is reused for every message.
				byte[] sessionId = new byte[mSessionIdLength];
				while (true) {
					in.readFully(sessionId);
					String session = new String(sessionId, StandardCharsets.US_ASCII);
					int id = readShort(in);
					long now = System.currentTimeMillis();
					if (id == mRes.integer("AssetPoolMsgId")) {
						int rows = in.readUnsignedByte();
						// A count byte, then 12 bytes per cookie, as rows reads them.
						byte[] cookies = new byte[in.readUnsignedByte() * 12];
						in.readFully(cookies);
						opportunities(session, rows, ByteBuffer.wrap(cookies).order(ByteOrder.LITTLE_ENDIAN), now);
					} else if (id == mRes.integer("AssetPoolStopSendMsgId")) {
						// Only the updates stop: the session id stays, so update still watches for
						// a kick-out.
						mRows = null;
					} else if (id == mRes.integer("PurchaseRequestMsgId")) {
						send(purchase(session, readXml(in), now));
					} else if (id == mRes.integer("ChartRequestMsgId")) {
						send(chart(readXml(in), now));
					} else {
						// The header carries no length, so an unknown message cannot be skipped.
						// The stream is lost and the connection is closed.
						throw new IOException("Unknown message " + id);
					}
				}
			} catch (Exception e) {
				close();
			}
		}

		private int readShort(DataInputStream in) throws IOException {
			// DataInputStream reads big-endian, so the bytes are swapped and masked to 0–65535:
			// bytes 2C 01 read as 0x2C01 and become 0x012C, which is 300.
			return Short.reverseBytes(in.readShort()) & 0xffff;
		}

		private Element readXml(DataInputStream in) throws Exception {
			byte[] xml = new byte[readShort(in)];
			in.readFully(xml);
			return Xml.parseBody(new String(xml, StandardCharsets.UTF_8));
		}

		private void opportunities(String session, int rows, ByteBuffer cookies, long now) {
			// The id is kept even when it is refused, so update keeps checking it each second.
			mSessionId = session;
			// The replaced check comes first, so an id ended by a second login gets the kick-out
			// rather than the unknown-session error.
			if (mServer.accounts.takeReplaced(session)) {
				send(kickOut());
			} else if (mServer.accounts.session(session) == null) {
				send(xmlMessage(mRes.integer("AssetPoolOptionsMsgId") + 1,
						Xml.Reply.error(0, "This session is not known. Please log in again.")));
			} else {
				mRows = rows(rows, cookies, now);
				// Market states are queued before the first options, so they reach the app first.
				send(marketStates());
				send(options(mRows, now));
			}
		}

		/**
		 * The second's update: the rows again while the session lives; the kick-out when a second
		 * login of its user ended it.
		 */
		void update(long now) {
			String session = mSessionId;
			// Before any asset-pool request the id is null: takeReplaced is skipped, session(null)
			// gives null, and nothing is sent.
			if (session != null && mServer.accounts.takeReplaced(session)) {
				mRows = null;
				send(kickOut());
			} else if (mServer.accounts.session(session) == null) {
				mRows = null;
			}
			// The field is read once, because the reader may clear it at any moment.
			Row[] rows = mRows;
			if (rows != null) {
				send(options(rows, now));
			}
		}
	}
}
