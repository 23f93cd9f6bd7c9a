/*
 * Part of the stub broker server (see StubServer). The XML service: one request per POST, its
 * message id picks what is done, and the reply comes from the stub's own state.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.Deflater;

import org.w3c.dom.Element;

class XmlService {

	static final int SESSION_ENDED = 445;

	private final StubServer mServer;
	private final Accounts mAccounts;

	XmlService(StubServer server) {
		mServer = server;
		mAccounts = server.accounts;
	}

	static SimpleDateFormat gmtFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	String handle(String body) throws Exception {
		Element request = Xml.parseBody(body);
		int id = Integer.parseInt(Xml.text(request, "id"));
		Element msg = (Element) request.getElementsByTagName("msg").item(0);
		String sessionId = Xml.text(request, "session-id");
		AppResources res = mServer.resources;

		if (id == res.integer("LoginMsgId")) {
			return login(msg).toString();
		} else if (id == res.integer("ForgotPasswordMsgId")) {
			return forgotPassword(msg).toString();
		}
		Accounts.Account account = mAccounts.session(sessionId);
		if (account == null) {
			return Xml.Reply.error(SESSION_ENDED, "Your session has ended. Please log in again.").toString();
		}
		if (id == res.integer("LogoutMsgId")) {
			mAccounts.logout(sessionId);
			return Xml.Reply.ok().toString();
		}
		return Xml.Reply.error(0, "Unknown request " + id).toString();
	}

	private Xml.Reply login(Element msg) throws Exception {
		Accounts.Account account = mAccounts.find(Xml.text(msg, "username"));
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
		String minimum = mServer.minimumVersion;
		if (minimum != null && compareVersions(Xml.text(msg, "myVersion"), minimum) < 0) {
			reply.add("mandatoryUpdateMsg", "Version " + minimum + " is out. Please update the app to go on trading.")
					.add("mandatoryUpdateLink", "market://details?id=com.quavivel");
		}
		MarketFile markets = mServer.marketFile;
		String files = Xml.text(msg, "files");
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
		if (mAccounts.findByEmail(Xml.text(msg, "email")) == null) {
			return Xml.Reply.error(0, "No account uses this email.");
		}
		return Xml.Reply.ok();
	}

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
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}
}
