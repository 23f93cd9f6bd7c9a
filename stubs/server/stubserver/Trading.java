/*
 * Part of the stub broker server (see StubServer). The markets of the market file as they trade:
 * each market's level takes a small random step every second from its DemoLevel, each market runs
 * a cycle of opportunities whose expiries fall on multiples of the cycle length, and the
 * positions bought on them settle at the closing level when they close.
 */
package stubserver;

import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunityClosed;
import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunityCreated;
import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunityLast10min;
import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunityOpened;
import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunitySuspended;
import static com.quavivel.binary.data.opportunities.LTOpportunity.OpportunityWaitingForExpiry;
import static com.quavivel.common.ui.LibraDefinitions.TradeColorHigher;
import static com.quavivel.common.ui.LibraDefinitions.TradeColorHigherNoChange;
import static com.quavivel.common.ui.LibraDefinitions.TradeColorLower;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Trading {

	static final int ODDS_WIN = 70;
	static final int ODDS_LOSE = 15;
	/** How many expiries the "more expiries" of a row lists. */
	static final int MORE_EXPIRIES = 3;
	private static final long HOUR = 3600 * 1000;

	class Market {
		final MarketFile.Market file;
		double level;
		int colour = TradeColorHigherNoChange;
		/** Whether the feed last told the app this market is open. */
		boolean announcedOpen = true;
		/** Time and level of each second, for the last hour. */
		final ArrayDeque<double[]> history = new ArrayDeque<double[]>();

		Market(MarketFile.Market file) {
			this.file = file;
			level = file.demoLevel;
			history.add(new double[] { System.currentTimeMillis(), level });
		}

		boolean open() {
			return !mServer.closedMarkets.contains(file.id);
		}

		String format(double value) {
			return String.format(Locale.US, "%." + file.precision + "f", value);
		}
	}

	/**
	 * One expiry of one market. It opens one cycle before its expiry, is in its last minutes from
	 * three fifths of a cycle before it, takes no investment in the last fifth, and closes at it.
	 * While its market is closed it is suspended.
	 */
	class Opportunity {
		final int id;
		final Market market;
		final long expiry;
		double closingLevel;
		boolean closed;

		Opportunity(int id, Market market, long expiry) {
			this.id = id;
			this.market = market;
			this.expiry = expiry;
		}

		long lastTimeToInvest() {
			return expiry - mServer.cycleMillis / 5;
		}

		int state(long now) {
			long cycle = mServer.cycleMillis;
			if (!market.open()) {
				return OpportunitySuspended;
			} else if (closed) {
				return OpportunityClosed;
			} else if (now >= lastTimeToInvest()) {
				return OpportunityWaitingForExpiry;
			} else if (now >= expiry - cycle * 3 / 5) {
				return OpportunityLast10min;
			}
			return now >= expiry - cycle ? OpportunityOpened : OpportunityCreated;
		}

		/** True while a row still shows it after it closed. */
		boolean shown(long now) {
			return now < expiry + mServer.cycleMillis / 10;
		}
	}

	class Position {
		final int ticketId;
		final Accounts.Account account;
		final Opportunity opportunity;
		final int direction;
		final float amount;
		final double level;
		final long opened;
		Double closingLevel;
		long settled;

		Position(int ticketId, Accounts.Account account, Opportunity opportunity, int direction, float amount, long opened) {
			this.ticketId = ticketId;
			this.account = account;
			this.opportunity = opportunity;
			this.direction = direction;
			this.amount = amount;
			this.level = opportunity.market.level;
			this.opened = opened;
		}

		/** When it settled, or while open when it expires. */
		long expiry() {
			return closingLevel != null ? settled : opportunity.expiry;
		}

		/** What a call above or a put below its level returns. */
		float winReturn() {
			return amount * (1 + ODDS_WIN / 100f);
		}

		float loseReturn() {
			return amount * ODDS_LOSE / 100f;
		}
	}

	private final StubServer mServer;
	final List<Market> markets = new ArrayList<Market>();
	/** Opportunities by market id and expiry, closed ones included. */
	private final Map<String, Opportunity> mOpportunities = new LinkedHashMap<String, Opportunity>();
	/** Closed opportunities, in closing order. */
	final List<Opportunity> closed = new ArrayList<Opportunity>();
	final List<Position> positions = new ArrayList<Position>();
	private final Random mRandom = new Random();
	private int mNextOpportunityId = 1001;
	private int mNextTicketId = 50001;

	Trading(StubServer server) {
		mServer = server;
		for (MarketFile.Market market : server.marketFile.markets) {
			markets.add(new Market(market));
		}
	}

	synchronized Market find(int id) {
		for (Market market : markets) {
			if (market.file.id == id) {
				return market;
			}
		}
		return null;
	}

	/**
	 * One second of trading: markets open or close as the stub's setting says, open ones move,
	 * the next expiries get their opportunities and those past their expiry close. Returns true
	 * when a market opened or closed.
	 */
	synchronized boolean tick(long now) {
		boolean changed = false;
		for (Market market : markets) {
			boolean open = market.open();
			changed |= open != market.announcedOpen;
			market.announcedOpen = open;
			if (open) {
				double unit = Math.pow(10, -market.file.precision);
				double step = Math.round(mRandom.nextGaussian() * market.level * 0.0002 / unit) * unit;
				market.colour = step > 0 ? TradeColorHigher : step < 0 ? TradeColorLower : TradeColorHigherNoChange;
				market.level = Math.round((market.level + step) / unit) * unit;
			}
			market.history.add(new double[] { now, market.level });
			while (market.history.peekFirst()[0] < now - HOUR) {
				market.history.removeFirst();
			}
			for (long expiry : nextExpiries(now)) {
				opportunity(market, expiry);
			}
		}
		for (Opportunity opportunity : mOpportunities.values()) {
			if (!opportunity.closed && opportunity.expiry <= now) {
				close(opportunity, now);
			}
		}
		return changed;
	}

	private void close(Opportunity opportunity, long now) {
		opportunity.closed = true;
		opportunity.closingLevel = opportunity.market.level;
		closed.add(opportunity);
		for (Position position : positions) {
			if (position.opportunity == opportunity) {
				double close = opportunity.closingLevel;
				boolean won = position.direction == 0 ? close > position.level : close < position.level;
				position.closingLevel = close;
				position.settled = now;
				position.account.addToBalance(won ? position.winReturn() : position.loseReturn());
			}
		}
	}

	private Opportunity opportunity(Market market, long expiry) {
		String key = market.file.id + "@" + expiry;
		Opportunity opportunity = mOpportunities.get(key);
		if (opportunity == null) {
			opportunity = new Opportunity(mNextOpportunityId++, market, expiry);
			mOpportunities.put(key, opportunity);
		}
		return opportunity;
	}

	/** The next expiries after now, on multiples of the cycle length. */
	long[] nextExpiries(long now) {
		long cycle = mServer.cycleMillis;
		long[] expiries = new long[MORE_EXPIRIES];
		for (int i = 0; i < expiries.length; i++) {
			expiries[i] = (Math.floorDiv(now, cycle) + 1 + i) * cycle;
		}
		return expiries;
	}

	/**
	 * The market's nearest opportunity: the one that closed last while rows still show it, else
	 * the next to expire.
	 */
	synchronized Opportunity nearest(Market market, long now) {
		long cycle = mServer.cycleMillis;
		return opportunity(market, (Math.floorDiv(now - cycle / 10, cycle) + 1) * cycle);
	}

	/**
	 * The market's opportunity whose expiry falls in the given minute, among its nearest and next
	 * ones, or null.
	 */
	synchronized Opportunity atMinute(Market market, long minute, long now) {
		List<Long> expiries = new ArrayList<Long>();
		expiries.add(nearest(market, now).expiry);
		for (long expiry : nextExpiries(now)) {
			expiries.add(expiry);
		}
		for (long expiry : expiries) {
			if (expiry / 60000 == minute / 60000) {
				return opportunity(market, expiry);
			}
		}
		return null;
	}

	/**
	 * Buys a position, or throws with the reason it is refused.
	 */
	synchronized Position buy(Accounts.Account account, int opportunityId, float amount, int direction, long now) {
		Opportunity opportunity = null;
		for (Opportunity candidate : mOpportunities.values()) {
			if (candidate.id == opportunityId) {
				opportunity = candidate;
			}
		}
		int state = opportunity == null ? 0 : opportunity.state(now);
		if (state != OpportunityOpened && state != OpportunityLast10min) {
			throw new IllegalStateException("This option is not open for trading now.");
		} else if (!(amount > 0)) {
			throw new IllegalStateException("The amount must be more than zero.");
		} else if (amount > account.getBalance()) {
			throw new IllegalStateException("The amount is more than your balance.");
		}
		account.addToBalance(-amount);
		Position position = new Position(mNextTicketId++, account, opportunity, direction, amount, now);
		positions.add(position);
		return position;
	}
}
