/*
 * Builds XML requests, posts them to the web service over HTTP or HTTPS, and owns the one
 * live-feed socket task that the app shares. init must run before sendXMLMessage, because it fills
 * the two server URLs that every post reads. sendXMLMessage checks connectivity through
 * NetworkConnectivityManager, wraps the message id and parameters in a request element, and
 * returns a Response either way. The live-feed methods all act on the feed that startLiveFeed last
 * created, so startLiveFeed has to be called before any of them.
 */
package com.quavivel.common.network;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public enum LTNetworkModule {
	/**
	 * Enum singleton: every caller shares the same server URLs and the same current feed.
	 */
	INSTANCE;

	private String mServerName;
	private String mSecureServerName;
	/**
	 * Replaced on each startLiveFeed call; the send, disconnect and isConnected methods
	 * dereference it without a null check.
	 */
	private LiveFeed mLiveFeed;

	/**
	 * Pairs a body with either the HTTP status code or one of the negative codes below, which
	 * cannot clash with HTTP statuses.
	 */
	public static class Response {
		public static final int TIME_OUT = -100;
		public static final int GENERIC_ERROR = -300;
		public static final int NO_CONNECTIVITY_ERROR = -400;

		private String mResponse;
		private int mResponseCode;

		public Response(String response, int resCode) {
			mResponse = response;
			mResponseCode = resCode;
		}

		public String getResponse() {
			return mResponse;
		}

		public int getResponseCode() {
			return mResponseCode;
		}
	}

	public void init(Context context) {
        String liveFeedServer = LibraDefinitions.getTextValue("LiveFeedServer");
        String webServicePort = LibraDefinitions.getTextValue("WebServicePort");
        String securePort = LibraDefinitions.getTextValue("HTTPSPort");

        // Server and port values are passed as extra arguments to the URL definitions; the HTTPS
        // form takes both the secure and the plain port.
        mServerName = LibraDefinitions.getTextValue("HTTP_FULL_URL", liveFeedServer,
                webServicePort);
		mSecureServerName = LibraDefinitions.getTextValue("HTTPS_FULL_URL", liveFeedServer,
                securePort, webServicePort);
	}

	public Response sendXMLMessage(int msgId, final String xmlParams, final boolean isSecure) throws Exception {

		Response response;
		// With no usable network nothing is built or sent, and the response body is null.
		if (!NetworkConnectivityManager.isNetworkOn(QuavivelApp.getAppContext())) {
			response = new Response(null, Response.NO_CONNECTIVITY_ERROR);
		} else {
			StringBuilder msg = new StringBuilder();
			// The session element goes before the request element, outside it.
			if (LTUser.INSTANCE.sessionId != null) {
				msg.append(LTXmlUtils.createSessionIdElement());
			}

			// With no parameters an empty message element fills the body; given parameters are
			// inserted verbatim, so they must bring their own message element.
			if (xmlParams == null) {
				msg.append(LTXmlUtils.openElement(LTXmlUtils.REQ_ELEMENT))
				        .append(LTXmlUtils.createMessageIdElement(msgId))
				        .append(LTXmlUtils.openElement(LTXmlUtils.MESSAGE_ELEMENT))
				        .append(LTXmlUtils.closeElement(LTXmlUtils.MESSAGE_ELEMENT))
				        .append(LTXmlUtils.closeElement(LTXmlUtils.REQ_ELEMENT));
			} else {
				msg.append(LTXmlUtils.openElement(LTXmlUtils.REQ_ELEMENT)).append(
				        LTXmlUtils.createMessageIdElement(msgId));
				msg.append(xmlParams).append(LTXmlUtils.closeElement(LTXmlUtils.REQ_ELEMENT));
			}
			// Exceptions from the secure post are not caught here and reach the caller through the
			// throws clause.
			if (isSecure) {
				response = AndroidHttpClient
				        .executeHttpPost(mSecureServerName, msg.toString());
			} else {
				try {
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					HttpPost post = new HttpPost(mServerName);
					StringEntity stringPart = new StringEntity(msg.toString(), "UTF-8");
					post.setEntity(stringPart);
					HttpResponse res = defaultHttpClient.execute(post);
					// The status code is kept whatever its value, so a non-2xx reply still returns
					// its body.
					response = new Response(getContentFromHTTP(res), res.getStatusLine().getStatusCode());

				} catch (UnsupportedEncodingException e) {
					// Each transport failure becomes GENERIC_ERROR, with the exception message as
					// the body.
					response = new Response(e.getLocalizedMessage(), Response.GENERIC_ERROR);
					Log.e(e);
				} catch (ClientProtocolException e) {
					response = new Response(e.getLocalizedMessage(), Response.GENERIC_ERROR);
					Log.e(e);
				} catch (IOException e) {
					response = new Response(e.getLocalizedMessage(), Response.GENERIC_ERROR);
					Log.e(e);
				}
			}
		}
		return response;
	}

    /**
     * Reads the entity one byte at a time into a buffer that starts at 20 bytes and grows. The
     * bytes are decoded with the platform default charset, and the whole body is logged. Returns
     * null for a null response or on any failure.
     */
    public static String getContentFromHTTP(HttpResponse response){
        BufferedInputStream buffer = null;
        String content=null;

        if (response == null) {
            try {
                if (buffer != null)
                    buffer.close();
            } catch (IOException e1) {
                Log.e("HTTPRequestHandler", e1);
            }
            return null;
        }
        try {
            InputStream is = response.getEntity().getContent();

            buffer = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(20);
            int current;
            while ((current = buffer.read()) != -1) {
                baf.append((byte) current);
            }
            content = new String(baf.toByteArray());


            Log.i("HTTPRequestHandler",
                    "HTTP Response was " + content);

        } catch (Throwable t) {
            Log.e("HTTPRequestHandler", t);
            return null;
        } finally {
            // The stream is closed on both the success and the failure path.
            try {
                if (buffer != null)
                    buffer.close();
            } catch (IOException e) {
                Log.e("HTTPRequestHandler", e);
            }
        }
        return content;
    }

	public void startLiveFeed(Activity activity) {
		// The feed it replaces stops reading, so that only one feed fills the asset pool.
		if (mLiveFeed != null) {
			mLiveFeed.disconnect();
		}
		mLiveFeed = new LiveFeed(activity);
		// The feed reads for as long as it is connected, so it runs beside the other tasks rather
		// than ahead of them in the serial queue.
		mLiveFeed.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * mLiveFeed must have been set by startLiveFeed; the result is that of LiveFeed.sendData.
	 */
	public boolean sendLiveFeedData(byte[] buffer) {
		return mLiveFeed.sendData(buffer);
	}

	public boolean sendLiveFeedString(String str) {
		return mLiveFeed.sendString(str);
	}

	public void disconnectLiveFeed() {
		mLiveFeed.disconnect();
	}

	public boolean isLiveFeedConnected() {
		return mLiveFeed.isConnected();
	}
}
