/*
 * Shows the current user's details as a read-only list. The constructor switches to the details
 * view, clears the old list, shows a progress dialog and starts RequestTask. The task sends the
 * user-details message with no body and parses the reply in the background. On success,
 * onPostExecute builds label/value rows from LTUser.INSTANCE and sets them on the list. Errors are
 * reported through publishProgress and DIALOG_ERROR, and the progress dialog closes in every case.
 */
package com.quavivel.binary.ui.screens.myaccount;

import android.os.AsyncTask;
import android.util.Pair;
import android.widget.ListView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.GenericDetails;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.LibraMainActivity;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTUserDetailsParser;
import com.quavivel.common.utils.xml.LTXmlParseResult;

import java.util.ArrayList;

/**
 * Shows details about the current user. This data cannot be modified.
 */
public class LTUserDetails extends GenericDetails
{
	public LTUserDetails(MainWindow activity)
	{
		super(activity);
		activity.setDisplayedChild(MainWindow.DETAILS_LIST);
		
		this.mListview = (ListView)activity.findViewById(R.id.detailsList);
		// The adapter is cleared so rows from an earlier visit are not shown while the request
		// runs.
		this.mListview.setAdapter(null);
		activity.setMessage(R.string.LTUserDetailsVC_14);
		activity.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
		activity.showDialog(LibraMainActivity.DIALOG_PROGRESS);
		new RequestTask().execute();
	}
	
	public boolean hasStateField()
	{
		// Only users whose country is the US get a state row.
		return (LTUser.INSTANCE.countryId == LibraDefinitions.kUSCountryCode);
	}

	public int getMsgId()
	{
		return mActivity.get().getResources().getInteger(R.integer.GetUserDetailsMsgId);		
	}
	
	public final class RequestTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			int id = getMsgId();
			boolean retVal = false;
			
			try
			{
				// The body is null, so the request carries only the message id.
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, null, false);			
				MainWindow act = mActivity.get();
				
				switch (res.getResponseCode())
				{
				case 200:
					Log.i("GetPositions response= " + res);
					LTUserDetailsParser responseParser = new LTUserDetailsParser();
					
					responseParser.createParser(responseParser);
					LTXmlParseResult result = responseParser.parse(res.getResponse());
					
					if (result.parsingError != null)
					{	
						// The kick-out code is skipped without a dialog, so the list stays empty and only
						// the progress dialog closes.
						if(result.parsingError.getErrorCode() != LTXmlParseResult.LTParsingError.KICK_OUT_ERROR_CODE)
						{
							act.setErrorMsg(result.parsingError.getErrorMessage());				
							publishProgress();
						}
					}
					else		
					{	
						Log.i("getPositions succeded");
						retVal = true;					
					}	
					break;
				case LTNetworkModule.Response.NO_CONNECTIVITY_ERROR:
					act.setErrorMsg(LibraDefinitions.getTextValue(R.string.General_6));
					publishProgress();					
				break;
				default:
					act.setErrorMsg(res.getResponse());
					publishProgress();					
					break;								
				}				
			}
			catch (Exception e)
			{		
				Log.e(e);		
			}	
			
			return retVal;
		}
		
		@Override
		protected void onProgressUpdate (Void... values)
		{
			// The progress dialog is closed before the error is shown in DIALOG_ERROR.
			super.onProgressUpdate(values);
			MainWindow act = mActivity.get();
			act.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
			act.removeDialog(LibraMainActivity.DIALOG_ERROR);
			act.showDialog(LibraMainActivity.DIALOG_ERROR);
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			MainWindow act = mActivity.get();
			
			if(result)
			{
				// The order of the pairs sets the row order on screen. There are 11 rows, or 12
				// when hasStateField adds the state row between country and birthday.
				ArrayList<Pair<String, String>> data = new ArrayList<Pair<String,String>>();
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_0), LTUser.INSTANCE.username));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_1), LTUser.INSTANCE.firstName));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_2), LTUser.INSTANCE.lastName));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_4), LTUser.INSTANCE.aptNumber));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_5), LTUser.INSTANCE.zipCode));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_7), LTUser.INSTANCE.countryName));
				if(hasStateField())
					data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_8), LTUser.INSTANCE.stateName));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_9), LTUser.INSTANCE.birthday));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_10), LTUser.INSTANCE.gender));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_11), LTUser.INSTANCE.email));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_12), LTUser.INSTANCE.mobile));
				data.add(new Pair<String, String>(act.getString(R.string.LTUserDetailsVC_13), LTUser.INSTANCE.additionalPhone));
				mListview.setAdapter(new DetailAdapter(act, data));
			}
			// Closing here covers every path, including success and a kick-out error that showed
			// no dialog.
			act.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
		}
	}
}
