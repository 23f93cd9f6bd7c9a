/*
 * Background task that holds a TCP socket to the live-feed server and streams its data into the
 * app's asset pool. doInBackground connects up to three times, reads chunks of up to 4096 bytes,
 * and hands each chunk to the pool. It then publishes the pool's message id, so that
 * onProgressUpdate can notify the matching listeners on the UI thread. Other threads write through
 * sendData; data sent before the connection exists is queued and flushed once it connects.
 * disconnect clears the shared flag and shuts the socket input, which ends the read loop.
 */
package com.quavivel.common.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.LinkedList;

public class LiveFeed extends AsyncTask<Void, Short, Boolean> {
    private Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Holds writes made while disconnected; it is guarded by this object's lock.
     */
    private LinkedList<byte[]> mQueue = new LinkedList<byte[]>();
    private static final int MAX_BYTE = 4096;

    /**
     * Volatile because disconnect writes it from another thread while the read loop checks it.
     */
    public volatile boolean mIsConnected;
    /**
     * Static, so every feed instance shares it; onPreExecute resets it to zero at the start of
     * each run.
     */
    private static int retryCounter;

    private String mLiveFeedServer;
    private String mLiveFeedPort;

    public LiveFeed(Activity activity) {
        mLiveFeedServer = LibraDefinitions.getTextValue("LiveFeedServer");
        // Kept as text; it is parsed only at connect time, so a non-numeric port fails each
        // attempt.
        mLiveFeedPort = LibraDefinitions.getTextValue("LiveFeedPort");
    }

    @Override
    protected void onPreExecute() {
        Log.i("AsyncTask", "LiveFeed");
        retryCounter = 0;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean socketError = false;

        try {
            // Each pass counts one attempt. A normal return with mIsConnected still true means the
            // server ended the stream, so the loop connects again, for at most three connections.
            // For example, three server closes give three connections and then the cleanup. Only a
            // cleared flag ends the loop early.
            while (retryCounter < 3) {
                try {
                    retryCounter++;
                    connectToLiveFeed();

                    // if here w/o exception, ended normally
                    if (!mIsConnected) {
                        break;
                    }
                } catch (Exception e) {
                    Log.e("AsyncTask LiveFeed", "doInBackground: Exception", e, "Retry=" + retryCounter);
                    // Once any attempt throws, the result stays true even if a later attempt
                    // succeeds.
                    socketError = true;
                }
            }
        } finally {
            try {
                // The streams and socket are set to null so that later sendData calls report a
                // closed socket. cancel(true) marks the task cancelled, so the UI thread gets
                // onCancelled in place of onPostExecute.
                mIsConnected = false;
                if (mInputStream != null) {
                    mInputStream.close();
                }
                if (mOutputStream != null) {
                    mOutputStream.close();
                }
                if (mSocket != null) {
                    mSocket.close();
                }
                mInputStream = null;
                mOutputStream = null;
                mSocket = null;
                this.cancel(true);
            } catch (Exception e) {
                Log.e(e);
            }

            Log.i("AsyncTask", "doInBackground: Finished");
        }
        return socketError;
    }

    private void connectToLiveFeed() throws Exception {
        // Create Socket
        Log.i("AsyncTask", "doInBackground: Creating socket");
        // An unparsable port throws NumberFormatException here, which counts as a failed attempt.
        SocketAddress sockaddr = new InetSocketAddress(mLiveFeedServer,
                Integer.valueOf(mLiveFeedPort));
        mSocket = new Socket();
        // The connect call has no timeout, so it blocks until the server accepts or refuses.
        mSocket.connect(sockaddr);

        if (mSocket.isConnected()) {
            mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
            Log.i("AsyncTask", "doInBackground: Socket created, streams assigned");

            // Get Response
            Log.i("AsyncTask", "doInBackground: Waiting for inital data...");
            byte[] buffer = new byte[MAX_BYTE];

            // Set before the flush so that sendData writes the queued items directly instead of
            // adding them back to the queue.
            mIsConnected = true;

            // Everything asked for while connecting goes out now, in order.
            synchronized (this) {
                for (byte[] queued : mQueue) {
                    sendData(queued);
                }
                mQueue.clear();
            }
            // The first read happens before the loop, so the loop condition can test its byte
            // count.
            int bytesRead = mInputStream.read(buffer, 0, MAX_BYTE);

            // Ends when the server closes the stream (-1) or when disconnect clears the flag.
            while ((bytesRead != -1) && mIsConnected) {
                byte[] packetData = new byte[bytesRead];
                // Copies exactly the bytes read, because the buffer is reused: a 1500-byte read
                // gives a 1500-byte packet.
                System.arraycopy(buffer, 0, packetData, 0, bytesRead);
                QuavivelApp.getInstance().mAssetPool.receivedData(packetData);
                // Published after receivedData, so the id reflects the packet just added.
                publishProgress(QuavivelApp.getInstance().mAssetPool.messageId);
                Log.i("AsyncTask", "doInBackground: Got some data");
                bytesRead = mInputStream.read(buffer, 0, MAX_BYTE);
            }
        }
    }

    /**
     * Returns true only when the write to an open socket succeeds. While disconnected, the data is
     * also queued, and it goes out when the feed next connects.
     */
    public boolean sendData(byte[] data) {
        boolean result = true;
        try {
            if (!mIsConnected) {
                synchronized (this) {
                    Log.i("AsyncTask", "mIsConnected = false");
                    mQueue.add(data);
                }
            }

            if (mSocket != null && mSocket.isConnected()) {

                Log.i("AsyncTask", "SendDataToNetwork: Writing received message to socket");
                mOutputStream.write(data);
            } else {
                Log.i("AsyncTask", "SendDataToNetwork: Cannot send message. Socket is closed");
                result = false;
            }
        } catch (Exception e) {
            Log.e("AsyncTask", "SendDataToNetwork: Message send failed. Caught an exception", e);
            result = false;
        }
        return result;
    }

    public boolean sendString(String str) {
        // Encodes with the platform default charset.
        return sendData(str.getBytes());
    }

    // -- Gets called each time you invoke publishProgress()
    @Override
    protected void onProgressUpdate(Short... progress) {
        Log.i("AsyncTask", "onProgressUpdate:  bytes received.");

        // The id of the message this update is for: by now the pool may hold a later one's.
        short messageId = progress[0];
        // Options and market-status ids update their own listeners. Chart responses update the
        // asset listeners only when a chart listener is set. Any other id is ignored.
        if (messageId ==
                QuavivelApp.getInstance().mAssetPool._msgIdOptions) {
            QuavivelApp.getInstance().mAssetPool.updateAssetListeners();
        } else if (messageId ==
                QuavivelApp.getInstance().mAssetPool._msgIdMarketStatusUpdate) {
            QuavivelApp.getInstance().mAssetPool.updateMarketListeners();
        } else if (messageId == QuavivelApp.getInstance().mAssetPool._msgIdChartResponse) {
            if (QuavivelApp.getInstance().mAssetPool._chartListener != null) {
                QuavivelApp.getInstance().mAssetPool.updateAssetListeners();
            }
        }
    }

    @Override
    protected void onCancelled() {
        Log.i("AsyncTask", "Cancelled.");
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // True means at least one connect attempt threw.
        if (result != null && result == true) {
            Log.i("AsyncTask", "onPostExecute: Completed with an Error.");
        } else {
            Log.i("AsyncTask", "onPostExecute: Completed.");
        }
    }

    public void disconnect() {
        Log.i("disconnecting live feed");
        // Cleared first, so the read loop stops at its next check even if the shutdown below
        // fails.
        mIsConnected = false;
        // A read waiting for the server's next message ends at once, as at the end of the
        // stream, so the feed stops now rather than after that message.
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.shutdownInput();
            } catch (Exception e) {
                Log.e(e);
            }
        }
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
