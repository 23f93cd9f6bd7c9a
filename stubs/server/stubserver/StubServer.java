/*
 * Stub broker server: a small working stand-in for the broker's back end, which can't be had.
 * It listens on loopback at the host and ports of the app's string resources: the live feed, the
 * XML service over HTTP and HTTPS, the web pages, and the install report the app sends to an
 * ad-attribution host (runs reach it through the JVM's http.proxyHost). Its accounts come from
 * stubs/data/accounts.xml and its markets from stubs/data/MarketsSpotOption_en.plist, which trade
 * while it runs; everything it answers comes from that state. Tests start it in-process; so does
 * the start command.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	private static final String DATA = "stubs/data/";
	/**
	 * The one server per JVM. It is set only after construction succeeds, so if the constructor
	 * throws, the next start tries again.
	 */
	private static StubServer sInstance;

	final AppResources resources;
	public final Accounts accounts;
	final MarketFile marketFile;
	final Trading trading;
	private final XmlService mXmlService;
	private final Pages mPages;

	/** When set, a login from an older app version gets the mandatory update. Off unless set. */
	public volatile String minimumVersion;
	/** While set, the XML service holds its replies, as a server that does not answer. */
	public volatile boolean silent;
	/**
	 * Length of the opportunities' cycle in milliseconds: expiries fall on its multiples, and an
	 * opportunity opens one cycle before its expiry.
	 */
	public volatile long cycleMillis = 5 * 60 * 1000;
	/** Ids of the markets that are closed now; the others are open. */
	public final Set<Integer> closedMarkets = ConcurrentHashMap.newKeySet();
	/** The device ids the install reports gave. */
	public final List<String> installReports = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Starts the server once for the whole JVM and returns it.
	 */
	public static synchronized StubServer start() throws Exception {
		if (sInstance == null) {
			sInstance = new StubServer();
		}
		return sInstance;
	}

	private StubServer() throws Exception {
		// The order matters: the later parts read resources, and Trading, XmlService, Pages and
		// FeedServer receive this server and may read fields already set above. FeedServer comes
		// last since it reads both resources and trading.
		resources = new AppResources();
		accounts = new Accounts(new File(DATA + "accounts.xml"), Integer.parseInt(resources.string("SessionIdLengthInBytes")));
		marketFile = new MarketFile(new File(DATA + "MarketsSpotOption_en.plist"));
		trading = new Trading(this);
		mXmlService = new XmlService(this);
		mPages = new Pages(this, new File(DATA + "pages.properties"));

		// Every server binds to the LiveFeedServer host, each on its own port.
		String host = resources.string("LiveFeedServer");
		HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(resources.string("HTTPPort"))), 0);
		// HttpServer picks the longest matching context, so /service and /launch/ reach their
		// handlers and every other path reaches the pages.
		http.createContext("/service", mServiceHandler);
		http.createContext("/launch/", mInstallReportHandler);
		http.createContext("/", mPages);
		start(http);

		HttpsServer https = HttpsServer.create(new InetSocketAddress(host, Integer.parseInt(resources.string("HTTPSPort"))), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/service", mServiceHandler);
		// The HTTPS server has no /launch/ context, so install reports are taken over HTTP only.
		https.createContext("/", mPages);
		start(https);

		// No reference is kept: the feed lives on in its daemon threads.
		new FeedServer(this);
	}

	private static void start(HttpServer server) {
		// A cached pool gives each request its own thread, so a reply held while silent does not
		// stop the others from being served. Daemon threads let the JVM exit.
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "stubserver".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(DATA + "stub-server.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and randomness select the defaults; only the server side presents a
		// certificate.
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		// A length of -1 means no body; 0 would mean a chunked body of unknown length.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		// Closing the body stream completes the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private final HttpHandler mServiceHandler = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The request body is read before any wait, so a held request has already been fully
			// received.
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			try {
				// Polling every 50 ms; the volatile flag makes a change from a test thread visible
				// here.
				while (silent) {
					Thread.sleep(50);
				}
				send(exchange, 200, "text/xml", mXmlService.handle(body));
			} catch (Exception e) {
				// Any failure in the XML service becomes a 400 whose text includes the exception.
				send(exchange, 400, "text/plain", "Bad request: " + e);
			}
		}
	};

	/**
	 * Stand-in for the ad-attribution host of the install report: records the device id.
	 */
	private final HttpHandler mInstallReportHandler = new HttpHandler() {
		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The udid is taken from the query; a request without it answers 400 and nothing is
			// recorded.
			String udid = Pages.query(URI.create(exchange.getRequestURI().toString())).get("udid");
			if (udid == null) {
				send(exchange, 400, "text/plain", "No udid");
			} else {
				installReports.add(udid);
				send(exchange, 200, "text/plain", "OK");
			}
		}
	};
}
