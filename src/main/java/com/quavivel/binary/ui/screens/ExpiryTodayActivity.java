/*
 * Dimmed pop-up screen listing today's expiring positions. onCreate shows a loading gauge and
 * binds an empty ExpiryAdapter, then starts ExpiryTodayTask. The task asks the server for
 * positions at the current server time, parses them and publishes each opportunity to the UI
 * thread, where it becomes a row. An empty publish instead signals an error: the gauge is hidden
 * and DIALOG_ERROR shows mErrorMessage, whose OK button closes the screen.
 */
package com.quavivel.binary.ui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.data.xml.LTGetPositions;
import com.quavivel.binary.data.xml.LTMyOptionsParser;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.AlertDlg;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpiryTodayActivity extends Activity {
	
	private static final String TAG = "ExpiryTodayActivity";
	private ListView mListView;
	private ExpiryAdapter mAdapter;
	private View mGauge;
	/**
	 * Written on the background thread just before an empty publishProgress(), then read in
	 * onCreateDialog on the UI thread.
	 */
	private String mErrorMessage;
	
	protected static final int DIALOG_ERROR = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Change language according to skin
		BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		
		setContentView(R.layout.expiry_pop_up);
		mGauge = findViewById(R.id.gauge); //loadingscreen
		
        String msg = this.getString(R.string.AnyoptionAppDelegate_15);
        mGauge.setVisibility(View.VISIBLE);
        TextView tv = (TextView)mGauge.findViewById(R.id.loading_text);
        tv.setText(msg);
		
        // The adapter starts empty; rows arrive one by one through onProgressUpdate.
        ArrayList<LTPurchasedOpportunity> array = new ArrayList<LTPurchasedOpportunity>();
        mAdapter = new ExpiryAdapter(this,R.layout.expiry_today_cell, array);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        new ExpiryTodayTask().execute();
        
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_ERROR:{
			// Pressing OK finishes the activity, so every error closes the screen.
			dialog = new AlertDlg(this, 0, mErrorMessage, android.R.string.ok, 
					0,0, new View.OnClickListener() {
	        	
	        	@Override
	        	public void onClick(View v) {
	        		finish();
	        	}
	        }, null);
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	
	private final class ExpiryAdapter extends ArrayAdapter<LTPurchasedOpportunity>{
		
		private Context mContext;
		private SimpleDateFormat mFormatter;
		
		public ExpiryAdapter(Context context, int textViewResourceId,
				List<LTPurchasedOpportunity> array) {
			super(context, textViewResourceId, array);
			mContext = context;
			mFormatter = new SimpleDateFormat("HH:mm", Locale.US);
		}
		
		final class ViewHolder {
			TextView asset;
			TextView value;
			TextView expiry;
			TextView amount;
			ImageView callput;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag instead of looking its views
			// up again.
			if (convertView == null) {
				LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.expiry_today_cell, null);
				holder = new ViewHolder();
				holder.asset = (TextView) convertView.findViewById(R.id.asset);
				holder.value = (TextView) convertView.findViewById(R.id.value);
				holder.expiry = (TextView) convertView.findViewById(R.id.expiry);
				holder.amount = (TextView) convertView.findViewById(R.id.sum);
				holder.callput = (ImageView) convertView.findViewById(R.id.type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			LTPurchasedOpportunity opp = getItem(position);
			holder.asset.setText(opp._assetName);
			holder.value.setText(String.valueOf(opp._purchaseLevel));
			// Only the hour and minute of the settlement time are shown, for example 14:05.
			holder.expiry.setText(mFormatter.format(opp._settledAt.getDate()));
			// The currency symbol is placed directly before the amount, with no space.
			holder.amount.setText(LTUser.INSTANCE.currencySymbol + String.valueOf(opp._amount));
			// Any type other than OPTIONTYPECALL shows the put icon.
			holder.callput.setImageResource(opp._type == LTPurchasedOpportunity.OPTIONTYPECALL ? R.drawable.mo_call : R.drawable.mo_put);
			
			
			return convertView;
		}
		
	}
	
	private final class ExpiryTodayTask extends AsyncTask<Void, LTPurchasedOpportunity, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			int id = getResources().getInteger(R.integer.GetPositionsMsgId);
			Date currentDate = BinaryApp.getInstance().getServerTime();
			
			// The current server time is passed as both of the first two arguments.
			LTGetPositions openPosition = new LTGetPositions(currentDate, currentDate, true, false,0,0,0);
			
			boolean retVal = false;
			try {
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, openPosition.buildXMLString(), false);
				
				// A 200 response is parsed; -400 uses the General_6 text; any other code shows the
				// raw response body as the error.
				switch (res.getResponseCode())
				{
					case 200: //OK
						
						Log.i("GetPositions response= " + res);
			
						LTXmlParser responseParser = new LTMyOptionsParser();
						responseParser.createParser(responseParser);
						
						LTXmlParseResult result = responseParser.parse(res.getResponse());
						
						if (result.parsingError == null) {
							Log.i("getPositions succeded");
							int size = result.parseResult.size();
							Log.i(TAG, "Got positions. number of positions=" + size);
							
							// No positions counts as an error: the message is set and an empty
							// publish opens the dialog.
							if (size == 0){
								mErrorMessage = getString(R.string.LTExpireToday_1);
								publishProgress();
							} else 
								for (int i = 0; i < size; i++) {
									LTPurchasedOpportunity opp = (LTPurchasedOpportunity) result.parseResult.get(i);
									publishProgress(opp);
								}
							// retVal is true even when the list was empty.
							retVal = true;
						} else {
							//opp list request failed;
							if (result.parsingError.getErrorCode() != 445){
								mErrorMessage = result.parsingError.getErrorMessage();
								publishProgress();
							}
						}
						break;
					case -400:
						
						mErrorMessage = LibraDefinitions.getTextValue(R.string.General_6);
						publishProgress();
						break;
					default: {
						mErrorMessage = res.getResponse();
						publishProgress();
						break;
					}
				}
			} catch (Exception e) {
				retVal = false;
				Log.e(e);
				mErrorMessage = e.getLocalizedMessage();
				publishProgress();
			}
			return retVal;
		}
		
		@Override
		protected void onProgressUpdate(LTPurchasedOpportunity... values) {
			super.onProgressUpdate(values);
			// A value adds one row; no values means an error.
			if (values != null && values.length > 0){
				mAdapter.add(values[0]);
			} else {
				mGauge.setVisibility(View.GONE);
				// Removing the dialog first makes onCreateDialog build it again with the current
				// mErrorMessage, instead of reusing a cached one.
				removeDialog(DIALOG_ERROR);
				showDialog(DIALOG_ERROR);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs in every case, so the gauge never stays visible after the task ends.
			mGauge.setVisibility(View.GONE);
		}
		
	}

}
