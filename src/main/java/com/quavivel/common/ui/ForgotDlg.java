package com.quavivel.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quavivel.R;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.Utils;
import com.quavivel.common.utils.xml.LTForgotPassXML;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

/**
 * This one object is the click listener for both the submit and customer support buttons, and the
 * text watcher for the email field.
 */
public class ForgotDlg extends Dialog implements View.OnClickListener, TextWatcher
{
	private int mLayoutId;
	private static final String TAG = "ForgotDlg";
	private Button mSubmitBtn;
	private EditText mEmail;
	private Context mContext;
	private String mErrorMessage;

	public ForgotDlg(Context context, int layoutId)
	{
		super(context, R.style.Libra_Theme_Dialog);
		mLayoutId = layoutId;
		mContext = context;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// super.onBackPressed only cancels when the dialog is cancelable, so this explicit dismiss
		// closes it either way.
		this.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, " onCreate");
		QuavivelApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setting dialog window layout
		setContentView(mLayoutId);
		
		mSubmitBtn = (Button) findViewById(R.id.submitButton);
		mSubmitBtn.setOnClickListener(ForgotDlg.this);
		// Submit starts disabled and is enabled only by afterTextChanged.
		mSubmitBtn.setEnabled(false);
		mSubmitBtn.setTextColor(Color.GRAY);
		mEmail = (EditText) findViewById(R.id.username);
		mEmail.setText("");
		// The watcher is added after the field is cleared, so clearing it does not trigger it.
		mEmail.addTextChangedListener(this);
		Button customerButton = (Button) findViewById(R.id.customer_support_btn);
		customerButton.setOnClickListener(this);
		
	}

	/**
	 * perform the different functions on each button clicked on the forgot password dialog layout
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.submitButton)
		{
			// The network request runs on a background thread, away from the UI thread.
			new ForgotPWTask().execute();
		}
		else if (v.getId() == R.id.customer_support_btn)
		{
			// set language
			String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
			
			// preparing the customer support URL string
			String liveFeedServer = LibraDefinitions.getTextValue("LiveFeedServer");
			String httpPort = LibraDefinitions.getTextValue("HTTPPort");
			String contactUsBaseURL = LibraDefinitions.getTextValue("HTML", liveFeedServer, httpPort, currentLang, "Help/","contactus");
			// calling the URL from a browser
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(contactUsBaseURL));
			mContext.startActivity(browserIntent);
		}
		
	}

	/**
	 * enable the submit button only when the email field contains '@'
	 */
	@Override
	public void afterTextChanged(Editable e)
	{
		// Any text containing '@' passes, so even "@" alone enables submit.
		if((mEmail.getText().length()>0)&&(mEmail.getText().toString().contains("@")))
		{
			mSubmitBtn.setEnabled(true);
			mSubmitBtn.setTextColor(Color.WHITE);
		}
		else
		{
			mSubmitBtn.setEnabled(false);
			mSubmitBtn.setTextColor(Color.GRAY);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	/**
	 * Asynctask for sending the forgot password request and receiving response 
	 * 
	 */
	private class ForgotPWTask extends AsyncTask<Void, Void, Boolean>
	{
		
		// showing the result as a toast
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// A successful request closes the dialog, while a failed one leaves it open for another
			// try. Both show the toast.
			if(result)
			{
				ForgotDlg.this.dismiss();
			}
			Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
		}

		@Override
		protected Boolean doInBackground(Void... args)
		{
			// create the xml for the forgot password message
			int parentBrokerId = Integer.valueOf(Utils.getString("ParentBrokerId"));
			int brokerId = Integer.valueOf(Utils.getString("BrokerId"));
			LTXmlObject params = new LTForgotPassXML(null, mEmail.getText().toString(), parentBrokerId, brokerId);
			String msg = params.buildXMLString();

			// getting the forgot password message id from resources
			Resources r = mContext.getResources();
			int id = r.getInteger(R.integer.ForgotPasswordMsgId);

			// try to send forgot password message
			Log.i("ForgotPWTask() sending message = " + msg);
			boolean retVal = false;
			try
			{
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, msg, false);
				switch (res.getResponseCode())
				{
				// general error
					case -400:
					{
						mErrorMessage = LibraDefinitions.getTextValue("General_6");
						break;
					}
					// valid response
					case 200:
					{
						Log.i("ForgotPW response= " + res);
						LTXmlParser responseParser = new LTXmlParser();
						responseParser.createParser(responseParser);
						LTXmlParseResult forgotPWResult = responseParser.parse(res.getResponse());
						if (forgotPWResult.parsingError == null)
						{
							Log.i("forgot password succeded");
							mErrorMessage = LibraDefinitions.getTextValue("LTForgotPasswordVC_1");
							retVal = true;
						}
						else
						{
							// show the server error unless its code is 445
							if (forgotPWResult.parsingError.getErrorCode() != 445)
							{
								mErrorMessage = forgotPWResult.parsingError.getErrorMessage();
								publishProgress();
							}
						}
						break;
					}
					// any other response code
					default:
					{
						mErrorMessage = res.getResponse();
						break;
					}
				}
			}
			catch (Exception e)
			{
				// Every exception, including network failures, ends in false; the localized
				// message may be null.
				mErrorMessage = e.getLocalizedMessage();
			}
			// This is true only for a 200 response that parsed with no error.
			return retVal;
		}

	}
}
