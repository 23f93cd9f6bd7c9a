package com.quavivel.binary.ui.screens;

import android.os.AsyncTask;
import android.os.Handler;

import com.quavivel.R;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.network.NetworkData;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.view.TickerView;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTTickerParser;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.lang.ref.WeakReference;

/**
 * Fetches the ticker feed in the background and, after each successful fetch, schedules the next
 * one while the screen is up.
 */
public class Ticker {

	/**
	 * 1000 * 60 * 15 = 900000 ms between successful refreshes.
	 */
	private static final long TICKER_UPDATE = 1000 * 60 * 15;// 15 minutes

	/**
	 * Held weakly so a pending task or queued refresh does not keep the activity alive.
	 */
	private WeakReference<MainWindow> myActivity;
	private TickerView mTickerView;
	private Handler mHandler = new Handler();
	/**
	 * Checked in onPostExecute: a fetch that finishes while paused neither updates the view nor
	 * schedules the next refresh; it is noted in mRefreshMissed, and resume fetches again.
	 */
	private boolean mIsUp = true;
	private boolean mRefreshMissed;
	/** The latest fetch, cancelled when the screen is destroyed. */
	private TickerTask mTickerTask;

	private Runnable mTickerInterval = new Runnable() {

		@Override
		public void run() {
			mTickerTask = new TickerTask();
			mTickerTask.execute();
		}
	};

	public Ticker(MainWindow activity) {
		myActivity = new WeakReference<MainWindow>(activity);
		mTickerView = (TickerView) activity.findViewById(R.id.ticker);
		mTickerTask = new TickerTask();
		mTickerTask.execute();
	}

	/**
	 * Removing the queued runnable stops the refresh loop. A running fetch is cancelled, so it
	 * neither shows an error on the closed screen nor updates it.
	 */
	public void onDestroy() {
		onPause();
		if (mHandler != null)
			mHandler.removeCallbacks(mTickerInterval);
		if (mTickerTask != null)
			mTickerTask.cancel(false);
	}

	public void onPause() {
		mIsUp = false;
		if (mTickerView != null)
			mTickerView.onPause();
	}

	/**
	 * If the view already exists, the view is resumed, and a fetch starts only when a refresh
	 * finished while paused; otherwise the view is looked up again and a fetch starts at once.
	 */
	public void onResume() {
		mIsUp = true;
		if (mTickerView != null) {
			mTickerView.onResume();
			if (mRefreshMissed) {
				mRefreshMissed = false;
				mHandler.post(mTickerInterval);
			}
		} else {
			mTickerView = (TickerView) myActivity.get().findViewById(
					R.id.ticker);
			mTickerTask = new TickerTask();
			mTickerTask.execute();
		}
	}

	private class TickerTask extends
			AsyncTask<Void, Void, LTXmlParseResult> {

		@Override
		protected LTXmlParseResult doInBackground(Void... params) {
			MainWindow act = myActivity.get();
			NetworkData action = new NetworkData(
					act.getResources().getInteger(R.integer.TickerMsgId));

			String msg = null;

			if (action.getParams() != null) {
				msg = action.getParams().buildXMLString();
			}

			Log.i("updating ticker");
			try {
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE
						.sendXMLMessage(action.getMsgId(), msg, false);
				// -400 shows a generic text, 200 is parsed, and any other code shows the raw
				// response body as the error.
				switch (res.getResponseCode()) {
				case -400: {
					act.setErrorMsg(LibraDefinitions
							.getTextValue(R.string.General_6));
					// doInBackground runs off the main thread, so the error dialog is raised
					// through onProgressUpdate.
					publishProgress();
					break;
				}
				case 200: {

					// create the response parser
					Log.i("response= " + res.getResponse());
					LTXmlParser responseParser = new LTTickerParser();
					responseParser.createParser(responseParser);
					LTXmlParseResult result = responseParser.parse(res
							.getResponse());
					if (result.parsingError != null) {
						// Error 445 shows no dialog, but the result is still null, so the ticker
						// is not updated or rescheduled.
						if (result.parsingError.getErrorCode() != 445) {
							act.setErrorMsg(result.parsingError
									.getErrorMessage());
							publishProgress();
						}
					} else {
						return result;
					}

					break;
				}
				default: {
					act.setErrorMsg(res.getResponse());
					publishProgress();
				}
				}
			} catch (Exception e) {
				act.setErrorMsg(e.getLocalizedMessage());
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			MainWindow act = myActivity.get();
			// Removing first makes showDialog build dialog 2 again instead of reusing a cached
			// one.
			act.removeDialog(MainWindow.DIALOG_ERROR);
			act.showDialog(MainWindow.DIALOG_ERROR);
		}

		@Override
		protected void onPostExecute(LTXmlParseResult result) {
			super.onPostExecute(result);
			if (result != null && mIsUp) {
				mTickerView.setTicker(result.parseResult);
				// Clearing first keeps at most one refresh queued.
				mHandler.removeCallbacks(mTickerInterval);
				mHandler.postDelayed(mTickerInterval, TICKER_UPDATE);
			} else if (result != null) {
				mRefreshMissed = true;
			}
		}
	}
}
