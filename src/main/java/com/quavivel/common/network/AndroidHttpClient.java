package com.quavivel.common.network;

import com.quavivel.common.utils.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Posts XML over the secure connection. Certificates are checked against what the JVM trusts.
 */
public class AndroidHttpClient {

	public static LTNetworkModule.Response executeHttpPost(String url, String body) {
		LTNetworkModule.Response response;
		CloseableHttpClient client = HttpClients.createSystem();
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new StringEntity(body, "UTF-8"));
			HttpResponse res = client.execute(post);
			response = new LTNetworkModule.Response(LTNetworkModule.getContentFromHTTP(res), res.getStatusLine().getStatusCode());
		} catch (ConnectTimeoutException e) {
			response = new LTNetworkModule.Response(e.getLocalizedMessage(), LTNetworkModule.Response.TIME_OUT);
			Log.e(e);
		} catch (SocketTimeoutException e) {
			response = new LTNetworkModule.Response(e.getLocalizedMessage(), LTNetworkModule.Response.TIME_OUT);
			Log.e(e);
		} catch (IOException e) {
			response = new LTNetworkModule.Response(e.getLocalizedMessage(), LTNetworkModule.Response.GENERIC_ERROR);
			Log.e(e);
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				Log.e(e);
			}
		}
		return response;
	}
}
