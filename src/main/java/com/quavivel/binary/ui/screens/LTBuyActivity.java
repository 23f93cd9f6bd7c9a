/*
 * Runs a dialog-styled screen for buying a call or put on one opportunity. The opportunity is
 * looked up in the asset pool by the id passed in the intent, and the option type comes from a
 * second extra. While the user types an amount, the text watcher turns the buy button on or off
 * and rejects amounts above the balance. Win and lose figures are worked out from the current
 * odds. On the buy screen the activity listens to the asset feed to refresh the level and odds.
 * Buying swaps that listener for a purchase listener and sends the request. The reply comes back
 * through the delegate methods and is shown in the shared alert dialog 2.
 */
package com.quavivel.binary.ui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.OptionsAssetPool;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.AssetUpdateNotification;
import com.quavivel.common.data.PurchaseConfirmationDelegate;
import com.quavivel.common.ui.AlertDlg;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTPurchaseXML;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own text watcher, asset-feed listener and purchase delegate, so the asset pool calls
 * straight back into this instance.
 */
public class LTBuyActivity extends Activity implements TextWatcher, AssetUpdateNotification, PurchaseConfirmationDelegate {
	// PUBLIC CONSTANTS
	public static final String TAG = "LTBuyActivity";	
	
	// PRIVATE MEMBERS
	private TextView _marketLabel;
	private TextView _levelLabel;
	private TextView _loseLabel;
	private TextView _winLabel;
	private TextView _typeLabel;
	private TextView _expiryLabel;
	private TextView _currencyLabel;
	private ImageView _oppDirection;
	private TextView _topTitle;
	private TextView _bottomTitle;
	/**
	 * Holds the odds last shown; assetUpdated compares these with the opportunity's odds to see
	 * whether the win and lose figures must be redrawn.
	 */
	private float _winOdds;
	private float _loseOdds;
	private EditText _amount;
	private Button _buyButton;
	private View mGauge;
	
	private String mAlertMessage;
	/**
	 * Set true only in purchaseConfirmed and never reset, so from then on OK on dialog 2 always
	 * returns a result and finishes.
	 */
	private boolean succeeded;
	/**
	 * Stays 0 until an alert sets it. purchaseFailed and assetUpdatedFailed do not change it, so
	 * they reuse whatever title was set last.
	 */
	private int mTitleResid;
	
	// OPPORTUNITY
	private LTOpportunity _opportunity;
	private int _type;
	/**
	 * Null while the buy screen is live. actualBuy sets it, which switches assetUpdated to the
	 * bought view, and purchaseFailed clears it again.
	 */
	LTPurchasedOpportunity _purchasedOpportunity;
	/**
	 * Decimal places for the level, taken from the market's precision.
	 */
	private int fpoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId,false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_put_layout);
		getWindow().setFlags(LayoutParams.FLAG_DIM_BEHIND, LayoutParams.FLAG_DIM_BEHIND);
		
		Intent intent = getIntent();
		// The type is read under the key "LTPurchasedOpportunity" and the opportunity id under
		// "LTOpportunity"; both default to -1 when the extra is absent.
		_type = intent.getIntExtra("LTPurchasedOpportunity", -1);
		int oppId = intent.getIntExtra("LTOpportunity", -1);
		// The pool lookup runs only when an id was passed.
		if(oppId != -1)
			_opportunity = ((OptionsAssetPool)BinaryApp.getInstance().mAssetPool).getOpportunity(oppId);
		
		_marketLabel = (TextView) findViewById(R.id._marketLabel);
		_levelLabel = (TextView) findViewById(R.id._levelLabel);
		_typeLabel = (TextView) findViewById(R.id._typeLabel);
		_expiryLabel = (TextView) findViewById(R.id._expiryLabel);
	
		_amount = (EditText) findViewById(R.id._amount);
		_amount.addTextChangedListener(this);
		
		// The win and lose amounts go into the top and bottom value views. The fields named
		// _topTitle and _bottomTitle hold their titles.
		_winLabel = (TextView) findViewById(R.id._topExpiry);
		_loseLabel = (TextView) findViewById(R.id._bottomExpiry);
		_currencyLabel = (TextView) findViewById(R.id._currencyLabel);
		mGauge = findViewById(R.id.gauge);
		_oppDirection = (ImageView) findViewById(R.id._oppDirection);
		
		_topTitle = (TextView) findViewById(R.id._topExpiry_title);
		_bottomTitle = (TextView) findViewById(R.id._bottomExpiry_title);
		
		_buyButton = (Button) findViewById(R.id._buyButton);
		// The button starts disabled, and afterTextChanged enables it once the field holds any
		// text.
		_buyButton.setEnabled(false);
		_buyButton.setTextColor(Color.GRAY);
		_buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String amountStr = _amount.getText().toString();
				// A point alone is no amount yet.
				if(amountStr.equals("") || amountStr.equals(".")) {
					mAlertMessage = getString(R.string.LTBuyOpportunityVC_6);
					removeDialog(2);
					showDialog(2);
				} else {
					float amount = Float.valueOf(amountStr);
					// Checked again here on click, on top of the check in onTextChanged.
					if (amount > LTUser.INSTANCE.balance) { 
						mAlertMessage = getString(R.string.General_22);
						mTitleResid = R.string.LTBuyOpportunityVC_19;
						
						removeDialog(2);
						showDialog(2);
					} else {
						// updateWinLose rewrites the field with two decimals before actualBuy
						// parses it again, so "12.5" is sent as 12.50.
						updateWinLose();
						actualBuy();
					}
				}
			}
		});

		_amount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = true;
				// Only the Done action formats the amount and hides the keyboard. Other actions
				// return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					updateWinLose();
					 InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE); 
					 imm.hideSoftInputFromWindow(_amount.getWindowToken(), 0);
				} else {
					result = false;
				}
				return result;
			}
		});
		
		// Only puts set these titles here; calls keep the titles that come with the layout.
		if(_type == LTPurchasedOpportunity.OPTIONTYPEPUT) {
			_topTitle.setText(R.string.LTBuyOpportunityVC_2);
			_bottomTitle.setText(R.string.LTBuyOpportunityVC_1);
		}
		
		_marketLabel.setText(_opportunity._market.getString("Name"));
		
		fpoint = _opportunity._market.getInt("precision");
			
		_winOdds = _opportunity._oddsWin;
		_loseOdds = _opportunity._oddsLose;
		updateLabel();
		
		// Any type that is not CALL, including the -1 default, is drawn as a put.
		if (_type == LTPurchasedOpportunity.OPTIONTYPECALL) {
			_oppDirection.setImageResource(R.drawable.buy_call_triangle);
			_typeLabel.setText(R.string.LTBuyOpportunityVC_3);
			_typeLabel.setTextColor(getResources().getColor(R.color.kOptionRallyGreen));
		} else {
			_oppDirection.setImageResource(R.drawable.buy_put_triangle);
			_typeLabel.setText(R.string.LTBuyOpportunityVC_4);
			_typeLabel.setTextColor(getResources().getColor(R.color.kOptionRallyRed));
		}
		

		SimpleDateFormat dateFormatterToDays = new SimpleDateFormat("dd.MM.yy",Locale.US);
		
		String todayString = dateFormatterToDays.format(new Date());
		// Both the current date and the expiry are formatted to day precision, so that whole days
		// can be compared as strings.
		String expiryDateString = dateFormatterToDays.format(_opportunity._closingEstimationLocalTime.getDate());
		
		// An expiry on the same day shows only "HH:mm". Any other day also shows the day, month
		// and two-digit year.
		if ( todayString.equals( expiryDateString ) ) {
			dateFormatterToDays.applyPattern("HH:mm");
		} else {
			dateFormatterToDays.applyPattern("HH:mm , d.M.yy");
		}

		expiryDateString = dateFormatterToDays.format(_opportunity._closingEstimationLocalTime.getDate());
		
		_expiryLabel.setText(expiryDateString);
		_currencyLabel.setText(LTUser.INSTANCE.currencySymbol);

		// Removed again in actualBuy and onDestroy, and re-added in purchaseFailed.
		BinaryApp.getInstance().mAssetPool.addAssetListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bought or not, the closed screen hears neither the feed nor a purchase reply.
		BinaryApp.getInstance().mAssetPool.removeAssetListener(this);
		BinaryApp.getInstance().mAssetPool.removePurchaseListener();
	}

	private void updateLabel() {
		
		// A trade colour of 2 paints the level green and 0 paints it red; any other value paints
		// it gray.
		if (_opportunity._tradecolor == 2)
			_levelLabel.setTextColor(getResources().getColor(R.color.kOptionRallyGreen));
		else if (_opportunity._tradecolor == 0)
			_levelLabel.setTextColor(getResources().getColor(R.color.kOptionRallyRed));
		else
			_levelLabel.setTextColor(Color.GRAY);
		
		// The format string is built from the precision. For example, fpoint 2 gives "%.2f", so a
		// level of 1.5 shows as "1.50".
		_levelLabel.setText(String.format(Locale.US, "%."+fpoint+"f", _opportunity._level));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
			// Dialog 2 is shared by every alert. Callers call removeDialog before showDialog so it
			// is rebuilt with the current mAlertMessage, mTitleResid and succeeded.
			Dialog dialog;
			switch(id) {
				case 2:
					// When succeeded is true, OK packs the purchased opportunity into a RESULT_OK
					// intent and finishes. Otherwise no click listener is passed.
					dialog = new AlertDlg(this, mTitleResid,mAlertMessage,android.R.string.ok,0, 0, succeeded ?
						new View.OnClickListener() {
						
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("LTPurchasedOpportunity", _purchasedOpportunity);
								setResult(Activity.RESULT_OK,intent);
								finish();
							}			
						} : null, null);
					break;		
			
				case 5:
					// Has no title. OK opens the login screen in a new task and finishes this
					// screen.
					dialog = new AlertDlg(this, 0 ,mAlertMessage, android.R.string.ok,0, 0, new View.OnClickListener() {
						
						public void onClick(View v) {
							Intent newintent = new Intent(LTBuyActivity.this, LoginActivity.class);
							newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newintent);
							finish();
						}
					}, null);
					break;

				default:
					dialog = super.onCreateDialog(id);
			}
			return dialog;
	}

	private void actualBuy() {
		startGauge(true);
		// Set before the request goes out, so feed updates that arrive meanwhile already show the
		// bought level.
		_purchasedOpportunity = new LTPurchasedOpportunity(_opportunity);
		_purchasedOpportunity._purchaseLevel = _opportunity._level;
		_purchasedOpportunity._amount = Float.valueOf(_amount.getText().toString());
		_purchasedOpportunity._type = _type;
		
		LTPurchaseXML purchaseXML = new LTPurchaseXML();
		purchaseXML.amount = _purchasedOpportunity._amount;
		purchaseXML.tradableId = _opportunity.getId();
		// Direction 0 means call; any other type is sent as 1.
		purchaseXML.direction = (_type == LTPurchasedOpportunity.OPTIONTYPECALL) ? 0 : 1;
		purchaseXML.rate = _purchasedOpportunity._purchaseLevel;
		purchaseXML.oddsWin = _purchasedOpportunity._oddsWin;
		purchaseXML.oddsLose = _purchasedOpportunity._oddsLose;
		purchaseXML.utcOffset = LibraDefinitions.timezoneOffset();
		
		Log.i(purchaseXML.buildXMLString());
		
		// The order matters. The feed listener is dropped and the purchase listener added before
		// the request is sent, so the reply reaches this screen.
		BinaryApp.getInstance().mAssetPool.removeAssetListener(this);
		BinaryApp.getInstance().mAssetPool.addPurchaseListener(this);
		BinaryApp.getInstance().mAssetPool.sendPurchaseRequest(purchaseXML);
	}
	
	private void startGauge(boolean start) {
		mGauge.setVisibility(start ? View.VISIBLE : View.GONE);
		// input is locked while the request is running
		_buyButton.setEnabled(!start);
		_amount.setEnabled(!start);
	}
	
	//Implementing TextWatcher methods
	public void afterTextChanged(Editable e) {
		// Any non-empty text, including a single ".", enables the button; the click handler
		// catches the "." case.
		if(! _amount.getText().toString().equals("")) {
			_buyButton.setEnabled(true);
			_buyButton.setTextColor(Color.BLACK);
		}
		else {
			_buyButton.setEnabled(false);
			_buyButton.setTextColor(Color.LTGRAY);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) { }

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// If the amount goes over the balance, the alert is shown and the last typed character is
		// dropped. With a balance of 100, typing "1000" turns it back into "100". That setText
		// fires this method again with the shorter text.
		if(s.length() != 0 && !s.toString().equals(".") && Float.valueOf(s.toString()) > LTUser.INSTANCE.balance) {
			mAlertMessage = getString(R.string.General_22);
			mTitleResid = R.string.LTBuyOpportunityVC_19;
			removeDialog(2);
			showDialog(2);
			_amount.setText(s.subSequence(0, s.length()-1));
		}
	}
	
	//AssetUpdateNotification methods
	public void assetUpdated() {
		
		// Null here means no purchase has been made or the last one failed.
		if (_purchasedOpportunity == null) {
			// update BUY Screen
			
			updateLabel();
			
			// detect odds changed
			if(_winOdds != _opportunity._oddsWin || _loseOdds != _opportunity._oddsLose) {
				_winOdds = _opportunity._oddsWin;
				_loseOdds = _opportunity._oddsLose;
				updateWinLose();
			}
		}
		else {
			// update BOUGHT Screen
			_levelLabel.setText(String.format(Locale.US, "%."+fpoint+"f", _purchasedOpportunity._purchaseLevel));
		}
	}

	private void updateWinLose() {
		String amountstr = _amount.getText().toString();
		if (amountstr.length() != 0 && !amountstr.equals(".")) {
			float amount = Float.valueOf(amountstr);
			
			// A zero amount, or one equal to either int limit, clears both figures and leaves the
			// field as it is.
			if(amount == Integer.MAX_VALUE || amount == Integer.MIN_VALUE || amount == 0){
				_winLabel.setText("");
				_loseLabel.setText("");
				return;
			}
			// Rewriting the field fires the text watcher again with the two-decimal text.
			_amount.setText(String.format(Locale.US, "%.2f", amount));

			// The win figure includes the stake and the lose figure is the part kept. With amount
			// 100, winOdds 70 and loseOdds 15, the screen shows 170.00 and 15.00.
			_winLabel.setText(LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", amount * (1.0 + _winOdds/100.0)));
			_loseLabel.setText(LTUser.INSTANCE.currencySymbol +String.format(Locale.US, "%.2f", amount * (_loseOdds/100.0)));
		}
	}
	
	/**
	 * Posted to the UI thread because it touches views and dialogs. succeeded makes OK on dialog 2
	 * return the purchased opportunity as the result.
	 */
	public void purchaseConfirmed(final String ticketId) {
		runOnUiThread(new Runnable() {
			public void run() {
				startGauge(false);
				mAlertMessage =  getString(R.string.LTBuyOpportunityVC_8, ticketId);
				mTitleResid = R.string.AnyoptionAppDelegate_7;
				succeeded = true;
				
				removeDialog(2);
				showDialog(2);			
			}
		});
	}

	/**
	 * On failure the amount field is unlocked, the error is shown under the last title used, and
	 * the screen goes back to listening to the feed.
	 */
	public void purchaseFailed(final String error) {
		runOnUiThread(new Runnable() {
			public void run() {
				startGauge(false);
				mAlertMessage = error;	
				
				removeDialog(2);
				showDialog(2);
					
				_purchasedOpportunity = null;
				BinaryApp.getInstance().mAssetPool.addAssetListener(LTBuyActivity.this);
			}
		});
	}

	
	/**
	 * Shows the feed error in dialog 2 under the current title.
	 */
	public void assetUpdatedFailed(String msg) {
		mAlertMessage = msg;
		
		removeDialog(2);
		showDialog(2);
	}

	@Override
	public void kickOut(String msg) {
		// Only closes the screen, unlike kickout below, which first offers the way back to login
		// through dialog 5.
		finish();
	}

	@Override
	public void kickout(String error) {
		mAlertMessage = error;
		removeDialog(5);		
		showDialog(5);
	}
}
