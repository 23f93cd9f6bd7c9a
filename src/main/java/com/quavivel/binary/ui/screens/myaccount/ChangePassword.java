/*
 * Wires the change-password form. A submit click checks the fields and, if they pass, shows a
 * progress dialog and runs RequestTask with the old and new passwords. In the background the task
 * sends the request and parses the reply. Each failure stores a message and calls publishProgress,
 * so onProgressUpdate closes the progress dialog on the UI thread and shows DIALOG_ERROR.
 * onPostExecute always closes the progress dialog and, on success, shows the success text.
 */
package com.quavivel.binary.ui.screens.myaccount;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.xml.LTChangePassObject;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.LibraMainActivity;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.lang.ref.WeakReference;

/**
 * Change the user's password
 */
public class ChangePassword 
{
	/**
	 * The activity is held weakly, so neither the form nor the running task keeps it reachable.
	 */
	private WeakReference<MainWindow> mActivity;
	
	private TextView oldPw; 
	private TextView newPw;
	private TextView newRetypePw;
	
	public ChangePassword(final MainWindow activity)
	{
		mActivity = new WeakReference<MainWindow>(activity);
		
		oldPw = ((TextView)activity.findViewById(R.id.old)); 
		newPw = ((TextView)activity.findViewById(R.id.newpw));
		newRetypePw = ((TextView)activity.findViewById(R.id.retype));
		Button submit = (Button) activity.findViewById(R.id.submitcp);
		submit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Checks run in order: empty old password, then a new password that is too short,
				// then a retyped copy that does not match. Only the first check that fails shows
				// its message, and no request is sent. The first two checks use the same message.
				if(oldPw.getText().toString().equals(""))
				{
					activity.setErrorMsg(R.string.LTChangePasswordVC_4);
					activity.removeDialog(LibraMainActivity.DIALOG_ERROR);
					activity.showDialog(LibraMainActivity.DIALOG_ERROR);
				}
				else if(newPw.length() < 6)
				{
					activity.setErrorMsg(R.string.LTChangePasswordVC_4);
					activity.removeDialog(LibraMainActivity.DIALOG_ERROR);
					activity.showDialog(LibraMainActivity.DIALOG_ERROR);
				}
				else if(!newPw.getText().toString().equals(newRetypePw.getText().toString()))
				{
					activity.setErrorMsg(R.string.LTChangePasswordVC_1);
					activity.removeDialog(LibraMainActivity.DIALOG_ERROR);
					activity.showDialog(LibraMainActivity.DIALOG_ERROR);
				}
				else
				{
					// DIALOG_PROGRESS carries the progress message; DIALOG_ERROR carries error and result
					// text.
					activity.setMessage(R.string.LTChangePasswordVC_3);
					activity.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
					activity.showDialog(LibraMainActivity.DIALOG_PROGRESS);
					// The argument order matters: doInBackground reads the old password from
					// values[0] and the new one from values[1].
					new RequestTask().execute(oldPw.getText().toString(), newPw.getText().toString());
				}				
			}
		});
	}	
	public int getMsgId()
	{
		return mActivity.get().getResources().getInteger(R.integer.ChangePasswordMsgId);

	}
	
	public final class RequestTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... values)
		{
			int id = getMsgId();	
			LTChangePassObject params = new LTChangePassObject(values[0], values[1]);
			boolean retVal = false;
			try
			{
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, params.buildXMLString(), false);			
				MainWindow act = mActivity.get();
				
				// Code 200 means the reply is parsed; the connectivity code shows a general text;
				// any other code shows the response body itself as the error.
				switch (res.getResponseCode())
				{
				case 200:
					Log.i("ChangePassword response= " + res);
					LTXmlParser responseParser = new LTXmlParser();
				
					responseParser.createParser(responseParser);
					LTXmlParseResult result = responseParser.parse(res.getResponse());
					
					// A parse error with the kick-out code shows no dialog and still leaves retVal false.
					if (result.parsingError != null)
					{	
						if(result.parsingError.getErrorCode() != LTXmlParseResult.LTParsingError.KICK_OUT_ERROR_CODE)
						{
							act.setErrorMsg(result.parsingError.getErrorMessage());				
							publishProgress();
						}
					}
					else		
					{	
						Log.i("ChangePassword succeded");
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
				// An exception shows its message in the error dialog, and the task returns false.
				Log.e(e);		
				mActivity.get().setErrorMsg(e.getLocalizedMessage());
				publishProgress();
			}	
			
			return retVal;
		}
		
		/**
		 * Runs on the UI thread. removeDialog discards the stored dialog, so showDialog builds a
		 * new one with the message just set.
		 */
		@Override
		protected void onProgressUpdate (Void... values)
		{
			super.onProgressUpdate(values);
			MainWindow activity = mActivity.get();
			activity.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
			activity.removeDialog(LibraMainActivity.DIALOG_ERROR);
			activity.showDialog(LibraMainActivity.DIALOG_ERROR);
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			// The progress dialog is closed on both outcomes. Failures have already been shown
			// through onProgressUpdate.
			super.onPostExecute(result);
			MainWindow activity = mActivity.get();
			activity.removeDialog(LibraMainActivity.DIALOG_PROGRESS);
			if(result)
			{
				// The success text is shown through the same DIALOG_ERROR used for errors.
				activity.setErrorMsg(R.string.LTChangePasswordVC_2);
				activity.removeDialog(LibraMainActivity.DIALOG_ERROR);
				activity.showDialog(LibraMainActivity.DIALOG_ERROR);
			}
		}
	}
}
