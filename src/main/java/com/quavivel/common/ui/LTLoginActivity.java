/*
 * Abstract login screen that subclasses finish by supplying the first screen to open and the
 * submit button's text colour. initView rebuilds the layout on every resume and configuration
 * change and refills the fields, either from the kept mUserNameStr/mPasswordStr or from stored
 * settings. Submitting calls login, which copies the fields, shows the inline gauge, arms a
 * 30-second timeout and runs LoginTask. LoginTask sends the login XML on a worker thread and sends
 * failures through publishProgress to the error dialog. On success it stores the credentials, and
 * onPostExecute shows the update dialog or opens loadFirstScreen. isCanceled, set by the timeout
 * or the back key, makes a late reply be ignored, or logged out if it succeeded.
 */
package com.quavivel.common.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quavivel.R;
import com.quavivel.common.data.StorageManager;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.SimpleCrypto;
import com.quavivel.common.utils.xml.LTLoginParser;
import com.quavivel.common.utils.xml.LTLoginXML;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

public abstract class LTLoginActivity extends LibraMainActivity implements
		View.OnClickListener, TextWatcher {

	private EditText mUserName;
	private EditText mPassword;
	private ToggleButton mSavepwSwitcher;

	/**
	 * Starts empty rather than null because initView compares it with "" to decide whether to fall
	 * back to the stored username.
	 */
	private String mUserNameStr = "";
	/**
	 * Null means no password is kept across a rebuild. LoginTask resets it to null on rejected
	 * logins, so the next initView refills only the username and leaves the password field blank.
	 */
	private String mPasswordStr;

	private View mGauge;
	/**
	 * True from login until a reply is shown or handled; initView reads it to restore the gauge
	 * and the typed text after a rebuild.
	 */
	private boolean mGaugeState;
	private Button mSubmitButton;

	/**
	 * Written on the main thread by the timeout and the back key, and read by LoginTask both on
	 * the worker thread and in onProgressUpdate.
	 */
	private boolean isCanceled;

	// resource to set the x to clear the field - changes dinamically according to the text
	private Drawable x;
	private String viewMode = "editing";//never, always, editing, unlessEditing 
	private String viewSide = "right";//right , left

	/**
	 * This class only reads the tracker, guarding every use with a null check.
	 */
	protected GoogleAnalyticsTracker tracker;
	
	/**
	 * Text for DIALOG_ERROR and DIALOG_UPDATE, captured when the dialog is created. Callers set it
	 * and then remove and re-show the dialog so the new text is used.
	 */
	protected String mErrorMessage;

	/**
	 * Created with the activity, so timeoutTimer runs on the main thread and may touch views.
	 */
	private Handler mTimeoutHandler = new Handler();

	/**
	 * Fires 30 seconds after login unless onPostExecute removed it first. It hides the gauge,
	 * marks the attempt cancelled so a later reply is discarded, and shows the message login
	 * preset. Removing the dialog first forces onCreateDialog to build it again with the current
	 * mErrorMessage.
	 */
	private Runnable timeoutTimer = new Runnable() {
		@Override
		public void run() {
			mGaugeState = false;
			startStopGauge(false);
			isCanceled = true;
			removeDialog(DIALOG_ERROR);
			showDialog(DIALOG_ERROR);
		}
	};


	/**
	 * Restyles the toggle from its checked state: the on background with text gravity left, the
	 * off background with gravity right. It must run again after every state change, because
	 * nothing else updates the look.
	 */
	private void setSwitcher() {
		
		if (mSavepwSwitcher.isChecked()) {
			mSavepwSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_toggle_on));
			mSavepwSwitcher.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		else {
			mSavepwSwitcher.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_toggle_off));
			mSavepwSwitcher.setGravity(Gravity.RIGHT  | Gravity.CENTER_VERTICAL);
			
		}
	}
	
	

	/**
	 * Called only after a successful login with no mandatory message, immediately before this
	 * activity finishes.
	 */
	public abstract void loadFirstScreen();

	/**
	 * Colour used for the enabled submit text when the fields change; initView uses white instead.
	 */
	public abstract int getColor();

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the whole layout on each resume, so the views are new and every listener is
		// attached again.
		initView();

		if (tracker != null) {
			tracker.trackPageView("/LoginActivity");
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// Cancels before leaving so that a request still in flight ends in a logout and shows no
		// dialog.
		isCanceled = true;
		mTimeoutHandler.removeCallbacks(timeoutTimer);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (tracker != null) {
			tracker.stopSession();
		}
		super.onDestroy();
	}

	/**
	 * The DIALOG_* ids are inherited. The error and update dialogs read mErrorMessage only here,
	 * at creation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
		String txt;
		switch (id) {
		case DIALOG_PROGRESS:
			String brokerName = getString(R.string.app_name);
			txt = getString(R.string.General_3, brokerName);
			ProgressDialog gauge = new ProgressDialog(this);
			gauge.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			gauge.setMessage(txt);
			gauge.setCancelable(false);
			dlg = gauge;
			break;
		case DIALOG_ERROR:
			dlg = new AlertDlg(this, 0, mErrorMessage, android.R.string.ok, 0, 0, null, null);
			break;
		case DIALOG_FORGOT:
			dlg = new ForgotDlg(this, R.layout.forgot_pw);
			break;
		case DIALOG_UPDATE:
			// The confirm button opens a view intent for this app's own package and then closes
			// the login screen.
			dlg = new AlertDlg(this, 0, mErrorMessage, android.R.string.cancel, android.R.string.ok, 0, null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LTLoginActivity.this.getPackageName())));
							finish();

						}
					});
			break;

		default : dlg=super.onCreateDialog(id);
		}
		return dlg;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// initView inflates the layout again itself, and it re-reads the kept strings so the typed
		// text survives the change.
		setContentView(R.layout.login);
		initView();
	}

	protected void initView() {

		// Applies the skin's language setting before the layout is inflated.
		QuavivelApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		setContentView(R.layout.login);

		mUserName = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);

		mGauge = findViewById(R.id.gauge);


		mUserName.addTextChangedListener(this);
		mPassword.addTextChangedListener(this);

		
		ImageView iv = (ImageView) findViewById(R.id.sharetbn);
		iv.setOnClickListener(this);
		
		mSubmitButton = (Button) findViewById(R.id.submitButton);
		mSubmitButton.setOnClickListener(this);
		
		mSavepwSwitcher =  (ToggleButton) findViewById(R.id.savePw);
		
		setSwitcher();
		mSavepwSwitcher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSwitcher();
			}
		});

		try {

			TextView forgotPW = (TextView) findViewById(R.id.forgotPW);
			SpannableString content = new SpannableString(
					getText(R.string.LTLoginAnyoptionVC_9));
			// Underlines the whole label, from index 0 to its length.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			forgotPW.setText(content);
			forgotPW.setOnClickListener(this);

			Button newUserButton = (Button) findViewById(R.id.newUserButton);
			newUserButton.setOnClickListener(this);

		} catch (Error e) {
			Log.e("Login Activity - initView", e);
		}

		// The views are new on every call, so the toggle takes its state from the saved password
		// each time.
		String pw = StorageManager.INSTANCE.getStringFromSettings("RealPassword","");
		mSavepwSwitcher.setChecked(!pw.equals(""));
		setSwitcher();
		// The listener is attached after setChecked, so restoring the state from settings clears
		// nothing. Only a later switch to off erases the field and the stored password.
		mSavepwSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked){
					mPassword.setText("");
					StorageManager.INSTANCE.setValue("RealPassword","", true);
				}
				
			}
		});

		// While a request is pending both kept strings are restored. Otherwise: a kept username
		// with a null password (for example after a -400 reply) gives the username only; a kept
		// password gives both; and nothing kept (first start) gives the stored username and the
		// stored password.
		if (!mGaugeState) {

			if (!mUserNameStr.equals("") && mPasswordStr == null) {
				mUserName.setText(mUserNameStr);
			} else if (mPasswordStr != null) {
				mUserName.setText(mUserNameStr);
				mPassword.setText(mPasswordStr);
			} else {
				mUserName.setText(StorageManager.INSTANCE.getStringFromSettings("RealtUser",""));

			 if (mSavepwSwitcher.isChecked()) {
					try {
						// Uses the same app_name key that LoginTask passes to encrypt, so the two
						// calls must stay matched. A failed decrypt leaves the field empty.
						pw = SimpleCrypto.decrypt(getString(R.string.app_name), pw);
					} catch (Exception e) {
						Log.e(e);
						pw = "";
					}
				}

				// When the toggle is off, pw is "", because the toggle was checked exactly when
				// the stored value was non-empty.
				mPassword.setText(pw);
			}

		} else {
			mUserName.setText(mUserNameStr);
			mPassword.setText(mPasswordStr);
		}

		startStopGauge(mGaugeState);

		// Submit is enabled only when both fields hold text. This runs after startStopGauge, so it
		// decides the button's final state here.
		if (mUserName.getText().length() > 0
				&& mPassword.getText().length() > 0) {
			mSubmitButton.setEnabled(true);
			mSubmitButton.setTextColor(Color.WHITE);	
		} else {
			mSubmitButton.setEnabled(false);
			mSubmitButton.setTextColor(Color.GRAY);
		}
		// Clear text button for user Name field
		x = getResources().getDrawable(R.drawable.clear_button);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set to the
		// intrinsic size or the icon would not appear.
		x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
		Drawable left = null;
		Drawable right = null;
		
		//Sets when the X appears according to a combination of the viewMode and viewSide properties
		if (viewMode.equals("never")){
				left = null;
				right = null;
			}
		else if (viewMode.equals("always")){
			if (viewSide.equals("left")){
				left = x;
				right = null;
			}
			else {
				left = null;
				right = x;	
			}
		}
		else if (viewMode.equals("editing")){
			if (mUserNameStr.equals("")){
				left = null;
				right = null;
			}
			else {
				if (viewSide.equals("left")){
					left = x;
					right = null;
				}
				else {
					left = null;
					right = x;	
				}
	
			}
		}
		else if (viewMode.equals("unlessEditing")){
			if (mUserNameStr.equals("")){
				if (viewSide.equals("left")){
					left = x;
					right = null;
				}
				else {
					left = null;
					right = x;	
				}
			}
			else {
				left = null;
				right = null;
			}
		}
		//We here define what happens when the user touch the x - in this case we clear the input and putting the x inside according to the properties
		mUserName.setCompoundDrawables(viewSide.equals("left") ? left : null, null, viewSide.equals("right") ? right : null, null);
		
		mUserName.setOnTouchListener(new View.OnTouchListener()  {
	        public boolean onTouch(View v, MotionEvent event) { 
	                // Reacts only to ACTION_UP inside the icon strip. For a right-side icon with
	                // width 300, right padding 10 and an icon 24 wide, a touch at x greater than
	                // 266 clears the text.
	                if (mUserName.getCompoundDrawables()[viewSide.equals("left") ? 0 : 2] != null) { // is there an x image to take care of?
	                    if (event.getAction() == MotionEvent.ACTION_UP) {
	                        if((viewSide.equals("left") && event.getX() < mUserName.getPaddingLeft() + x.getIntrinsicWidth())
	                          || (viewSide.equals("right") && event.getX() > (mUserName.getWidth() - mUserName.getPaddingRight() - x.getIntrinsicWidth()))) 
	                        {       

	                        	Drawable left = null;
	                			Drawable right = null;
	                			
	                			if (viewMode.equals("never")){
	                					left = null;
	                					right = null;
	                				}
	                			else if (viewMode.equals("always")){
	                				if (viewSide.equals("left")){
	                					left = x;
	                					right = null;
	                				}
	                				else {
	                					left = null;
	                					right = x;	
	                				}
	                			}
	                			else if (viewMode.equals("editing")){
	                				left = null;
	                				right = null;
	                			}
	                			else if (viewMode.equals("unlessEditing")){
	                				if (viewSide.equals("left")){
	                					left = x;
	                					right = null;
	                				}
	                				else {
	                					left = null;
	                					right = x;	
	                				}
	                			}
	                			// Clearing the text also fires onTextChanged. The line after then
	                			// sets the icon for an empty field: hidden in "editing", shown in
	                			// "unlessEditing".
	                			mUserName.setText("");
	                			mUserName.setCompoundDrawables(viewSide.equals("left") ? left : null, null, viewSide.equals("right") ? right : null, null);
	                        }
	                    }
	                }
	                // Returns false so the EditText still handles the touch for focus and cursor
	                // placement.
	                return false;   
	        }
		});
	
		}

	public void login() {

		// Integer.valueOf throws NumberFormatException if these string resources are not numeric.
		int parentBrokerId = Integer.valueOf(getString(R.string.ParentBrokerId));
		int brokerId = Integer.valueOf(getString(R.string.BrokerId));
		int utcOffset =LibraDefinitions.timezoneOffset();
		// The fields are copied so that a rebuild during the request shows the same text and the
		// worker reads a stable password.
		mUserNameStr = mUserName.getText().toString();
		mPasswordStr = mPassword.getText().toString();

		LTXmlObject params = new LTLoginXML(mUserNameStr, mPasswordStr,
				parentBrokerId, brokerId, utcOffset, LibraDefinitions.mSkinId, true);
		mGaugeState = true;
		startStopGauge(true);
		isCanceled = false;


			// Preset so that, if the timeout fires first, its error dialog has this text.
			mErrorMessage = getString(R.string.General_4);
			mTimeoutHandler.postDelayed(timeoutTimer, 30000);
			new LoginTask().execute(new LTXmlObject[] { params });

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return QuavivelApp.createOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Every item returns true, including ones that are not handled.
		case QuavivelApp.ITEM_SETTINGS:

			Intent i = new Intent(this, LTPreferencesScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);

			break;
		default:

		}

		return true;

	}

	/**
	 * The worker thread writes mErrorMessage and mPasswordStr. All view changes go through
	 * publishProgress to onProgressUpdate, or through onPostExecute, both of which run on the main
	 * thread.
	 */
	protected class LoginTask extends AsyncTask<LTXmlObject, Void, Boolean> {

		@Override
		protected Boolean doInBackground(LTXmlObject... xml) {
			String msg = xml[0].buildXMLString();
			int id;
			LTNetworkModule.Response res;

			Resources r = LTLoginActivity.this.getResources();
			boolean retVal = false;
			id = r.getInteger(R.integer.LoginMsgId);

			Log.i("logintask() sending login message");
			try {

				res = LTNetworkModule.INSTANCE.sendXMLMessage(id, msg,true);
				// Checked only after the reply arrives. A cancelled attempt that succeeded anyway
				// gets a logout message with a null body, whose failures are ignored. The result
				// stays false, so onPostExecute does nothing.
				if (isCanceled) {

					// login was canceled
					if (res.getResponseCode() == 200) {
						// log out the user
						try {

							id = r.getInteger(R.integer.LogoutMsgId);
							LTNetworkModule.Response resp = LTNetworkModule.INSTANCE.sendXMLMessage(id, null,false);
							Log.e("logout response= " + resp.getResponse());
						} catch (Exception e) {
						}

					}
				} else {
					switch (res.getResponseCode()) {
					// Fixed error text, and the kept password is dropped so the next rebuild shows
					// only the username.
					case -400:
						mErrorMessage = LibraDefinitions.getTextValue(R.string.General_6);
						LTLoginActivity.this.mPasswordStr = null;
						publishProgress();
						break;
					case 200: {
						Log.i("loginDemoUser response= " + res);
						LTXmlParser responseParser = new LTLoginParser();
						responseParser.createParser(responseParser);
						LTXmlParseResult result = responseParser.parse(res
								.getResponse());

						// Both branches show the parser's own error message; no credentials are
						// stored.
						if (result.parsingError != null) {
							if (result.parsingError.getErrorCode() == 445) {
								// The screen is given back with the server's notice.
								mErrorMessage = result.parsingError.getErrorMessage();
								publishProgress();
							} else {
								mErrorMessage = result.parsingError
										.getErrorMessage();
								publishProgress();
							}
						} else {
							Log.i("Login succeded");
							
							FlurryAgent.logEvent("Login succeded - user="+StorageManager.INSTANCE.getStringFromSettings("RealtUser", ""));
							
							// success
							if (mSavepwSwitcher.isChecked()) {
								String encryptedPassword;
								encryptedPassword = SimpleCrypto.encrypt(
										LTLoginActivity.this.getString(R.string.app_name),
										LTLoginActivity.this.mPasswordStr);
								Log.i("saveUserNameInSettings");
								StorageManager.INSTANCE.setValue("RealPassword", encryptedPassword,
										false);

							}
							StorageManager.INSTANCE.setValue("RealtUser", mUserNameStr, false);
							StorageManager.INSTANCE.setValue("UserRegister", true,false);
							StorageManager.INSTANCE.finish();
							retVal = true;
						}
						break;
					}

					// The response body becomes the message. Any other negative code drops the
					// kept password just as -400 does.
					default:
						mErrorMessage = res.getResponse();
						if (res.getResponseCode() < 0) {
							LTLoginActivity.this.mPasswordStr = null;
						}
						publishProgress();
						break;
					}
				}

			} catch (Exception e) {
				// Any exception from sending or parsing is shown as its localized message, and the
				// result stays false.
				mErrorMessage = e.getLocalizedMessage();
				publishProgress();
			}
			return retVal;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

			// Skipped after a cancel, because the timeout has already shown its dialog or the user
			// has left.
			if (!LTLoginActivity.this.isCanceled) {

				mGaugeState = false;
				startStopGauge(false);

				removeDialog(DIALOG_ERROR);
				showDialog(DIALOG_ERROR);
			}
		}

		@Override
		protected void onPostExecute(Boolean res) {
			super.onPostExecute(res);

			// Always removes the timer, even after a failure, so the timeout cannot show a second
			// error. Only a true result goes on.
			mTimeoutHandler.removeCallbacks(timeoutTimer);
			if (res) {
				removeDialog(DIALOG_PROGRESS);
				
				// A mandatory message keeps the user on this screen with the update dialog;
				// otherwise the subclass's first screen opens and the login closes.
				if (QuavivelApp.getInstance().mMandatoryMsg != null) {
					mErrorMessage = QuavivelApp.getInstance().mMandatoryMsg;
					removeDialog(DIALOG_UPDATE);
					showDialog(DIALOG_UPDATE);
					startStopGauge(false);
				} else {

					loadFirstScreen();
					finish();

				}
				
				
				mGaugeState = false;
				Log.i(LTUser.INSTANCE.toString());
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submitButton) {
			login();
		} else if (id == R.id.forgotPW) {
			showDialog(DIALOG_FORGOT);
		} else if (id == R.id.newUserButton) {
			
			Intent web = new Intent(this, RegistrationScreen.class );
			web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			startActivity(web);
		}
		else if (id == R.id.sharetbn) {
			QuavivelApp.getInstance().shareApp(this);

		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Also copies the fields into the kept strings, but only while both are non-empty. After
		// clearing the password, mPasswordStr still holds its last non-empty value, so a rebuild
		// restores it.
		if (mUserName.getText().length() > 0
				&& mPassword.getText().length() > 0) {
			mSubmitButton.setEnabled(true);
			mSubmitButton.setTextColor(getColor());

			mUserNameStr = mUserName.getText().toString();
			mPasswordStr = mPassword.getText().toString();
		} else {
			mSubmitButton.setEnabled(false);
			mSubmitButton.setTextColor(Color.GRAY);

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * This listener is on both fields, so typing in either one recomputes the username's clear
	 * icon. It uses the same rules as initView but reads the live username text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//show x clear icon dynamically
		Drawable left = null;
		Drawable right = null;
		
		if (viewMode.equals("never")){
				left = null;
				right = null;
			}
		else if (viewMode.equals("always")){
			if (viewSide.equals("left")){
				left = x;
				right = null;
			}
			else {
				left = null;
				right = x;	
			}
		}
		else if (viewMode.equals("editing")){
			if (mUserName.getText().toString().equals("")){
				left = null;
				right = null;
			}
			else {
				if (viewSide.equals("left")){
					left = x;
					right = null;
				}
				else {
					left = null;
					right = x;	
				}
	
			}
		}
		else if (viewMode.equals("unlessEditing")){
			if (mUserName.getText().toString().equals("")){
				if (viewSide.equals("left")){
					left = x;
					right = null;
				}
				else {
					left = null;
					right = x;	
				}
			}
			else {
				left = null;
				right = null;
			}
		}
		mUserName.setCompoundDrawables(viewSide.equals("left") ? left : null, null, viewSide.equals("right") ? right : null, null);
	}

	/**
	 * When turned on, shows the gauge with the General_3 text formatted with the app name. The
	 * fields and buttons are disabled while it shows and enabled again when it hides.
	 */
	private void startStopGauge(boolean state) {
		String txt;

		if (!state) {
			mGauge.setVisibility(View.GONE);
		} else {
			String brokerName = getString(R.string.app_name);
			txt = getString(R.string.General_3, brokerName);
			mGauge.setVisibility(View.VISIBLE);
			TextView tv = (TextView) mGauge.findViewById(R.id.loading_text);
			tv.setText(txt);
		}

		setEnableScreen(!state);
	}

	

	

	/**
	 * The two optional views are looked up again on each call, because initView may have replaced
	 * the layout.
	 */
	private void setEnableScreen(boolean enabled) {
		mUserName.setEnabled(enabled);
		mPassword.setEnabled(enabled);
		mSubmitButton.setEnabled(enabled);
		try {
			((TextView) findViewById(R.id.forgotPW)).setEnabled(enabled);
			((Button) findViewById(R.id.newUserButton)).setEnabled(enabled);
		} catch (Error e) {
			Log.e("Login Activity - initView", e);
		}

	}
}
