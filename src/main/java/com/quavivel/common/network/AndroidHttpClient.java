/*
 * Sends one POST with a UTF-8 text body and reads the whole reply into a Response together with
 * the HTTP status. When the exchange fails, the Response instead holds the exception's message and
 * an error code. A connection is opened for each call and always disconnected before returning, so
 * nothing is kept between calls.
 */
package com.quavivel.common.network;

import com.quavivel.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Posts XML over the secure connection. Certificates are checked against what the JVM trusts.
 */
public class AndroidHttpClient {

	public static LTNetworkModule.Response executeHttpPost(String url, String body) {
		LTNetworkModule.Response response;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			// The body is encoded in UTF-8 to match the charset named in the Content-Type header.
			out.write(body.getBytes("UTF-8"));
			// The body must be fully written and the stream closed before getResponseCode, which
			// sends the request and waits for the reply.
			out.close();
			int status = connection.getResponseCode();
			// Statuses of 400 and above carry their body on the error stream, which can be null;
			// the null check in the loop then leaves the content empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while (in != null && (read = in.read(buffer)) != -1) {
				content.write(buffer, 0, read);
			}
			response = new LTNetworkModule.Response(content.toString("UTF-8"), status);
		} catch (SocketTimeoutException e) {
			// A timeout gets its own code, so callers can tell it apart from other failures.
			response = new LTNetworkModule.Response(e.getLocalizedMessage(), LTNetworkModule.Response.TIME_OUT);
			Log.e(e);
		} catch (IOException e) {
			response = new LTNetworkModule.Response(e.getLocalizedMessage(), LTNetworkModule.Response.GENERIC_ERROR);
			Log.e(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}
}
