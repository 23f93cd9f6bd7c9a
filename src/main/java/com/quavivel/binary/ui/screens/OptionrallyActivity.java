/*
 * Shows a fixed number of trading opportunity rows. From each row the user can pick an asset and
 * an expiry, buy a put or call, or open a chart, which becomes a full-screen landscape chart when
 * the device is rotated. onCreate fills mOpportunities with empty placeholders and hands that same
 * list to the asset pool, which fills it. assetUpdated and marketUpdated then redraw the list or
 * switch the flipper between the trade list and the no-trading view. Choices made on other screens
 * come back through onActivityResult, are stored as cookies in the database manager, and lead to a
 * new opportunities request to the pool. TradeAdapter draws each row according to its state, holds
 * the scroll flag that delays refreshes, and runs per-row countdown timers.
 */
package com.quavivel.binary.ui.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quavivel.R;
import com.quavivel.binary.data.OptionsAssetPool;
import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.AssetUpdateNotification;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.data.MarketUpdateNotification;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.network.NetworkConnectivityListener;
import com.quavivel.common.network.NetworkConnectivityManager;
import com.quavivel.common.ui.AlertDlg;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.ui.view.Flip3dAnimation;
import com.quavivel.common.ui.view.GraphView;
import com.quavivel.common.ui.view.InverseSeekBar;
import com.quavivel.common.ui.widget.Panel;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTChartDataParams;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class OptionrallyActivity extends MainWindow implements View.OnClickListener, MarketUpdateNotification, AssetUpdateNotification {
	private NetworkConnectivityListener mConnectivityListener;
	private TradeAdapter mAdapter;
	/**
	 * Shared by reference with the asset pool and the adapter, so rows are filled in place. This
	 * code never adds or removes slots after onCreate.
	 */
	private ArrayList<LTOpportunity> mOpportunities;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. ASSET_SELECTED_NAMES
	 * also serves as a dialog id in onCreateDialog and onPrepareDialog.
	 */
	public static final int BUY_SELECTED = 1, ASSET_SELECTED = 2, EXPIRY_SELECTED = 3, ASSET_SELECTED_NAMES = 4;
	/**
	 * Stays null until the landscape chart is built in onConfigurationChanged.
	 */
	NumberFormat numberformatter ;
	/**
	 * The message code given to the connectivity listener and matched in mConnectivityHandler.
	 */
	private static final int EVENT_DATA_STATE_CHANGED = 0;
	/**
	 * Header views of the landscape chart, bound only from the land_graph layout.
	 */
	private TextView mAssetName,mLevelTV ;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LTNetworkModule.INSTANCE.startLiveFeed(this);
		// request the re-ordered markets list
		LTMarket.loadMarketsData();
        // The row count comes from a string resource parsed as an int. A value that is not a
        // number throws NumberFormatException here.
        int arrSize = Integer.valueOf(getString(R.string.OpportunitiesToDisplay));
        mOpportunities = new ArrayList<LTOpportunity>(arrSize);
		// Each placeholder has no market. getView leaves such a row blank unless its state is
		// suspended or server error, in which case it shows the no-trade message.
		for (int i = 0 ; i< arrSize; i++) {
			mOpportunities.add(new LTOpportunity());
		}
		((OptionsAssetPool) (BinaryApp.getInstance().mAssetPool)).setOpportunitiesArrToFill(mOpportunities);
	}

	@Override
	protected void init() {
		super.init();
        initToolbar();
		// init is called again after returning from landscape. Each call binds the current
		// layout's list and builds a new adapter over the same mOpportunities.
		mListView = (ListView) findViewById(R.id.trade_list);
		mAdapter = new TradeAdapter(this, mOpportunities);
		mListView.setAdapter(mAdapter);

		// Moving down counts as scrolling until the panel opens, so list refreshes wait; moving up
		// lets them go on, as the screens chosen from the menu replace the panel listener. Moving
		// down hides the left/right buttons; moving up shows them.
		mMenuPanel.setOnPanelMoveListener(new Panel.OnPanelMoveListener() {
			public void onPanelStartMove(boolean isDown) {
				// Set at the start of every panel move. The panel listener below clears it once
				// the panel has finished opening or closing.
				mAdapter.isScrollState = isDown;
				if (isDown){
					animateFlipperDown();
				}else {
					animateFlipperUp();
				}
				showLRButtons(isDown? false : true);
			}
		});
		
		mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel panel) {
				mAdapter.isScrollState = false;
			}
			
			@Override
			public void onPanelClosed(Panel panel) {
				mAdapter.isScrollState = false;
			}
		});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The order matters. init builds the adapter, initOpportunities then attaches it as scroll
		// listener, and assetUpdated can notify it.
		super.onPostCreate(savedInstanceState);
		init();
		initOpportunities();
		
		assetUpdated();
		
		// When a state change arrives, the listener sends EVENT_DATA_STATE_CHANGED to
		// mConnectivityHandler. That handler restarts the feed or redraws the list.
		mConnectivityListener = new NetworkConnectivityListener();
		mConnectivityListener.registerHandler(mConnectivityHandler, EVENT_DATA_STATE_CHANGED);
		mConnectivityListener.startListening(this);
	}

	private void initOpportunities() {
		// The adapter's onScrollStateChanged sets isScrollState, which holds back list redraws in
		// assetUpdated.
		mListView.setOnScrollListener(mAdapter);

		final float centerX = mListView.getWidth() / 2.0f;
        final float centerY = mListView.getHeight() / 2.0f;

		mListView.setAlwaysDrawnWithCacheEnabled(true);
		// Turns the list from 180 to 0 degrees around its centre over 1000 ms, slowing toward the
		// end. fillAfter keeps the final frame.
		final Flip3dAnimation rotation = new Flip3dAnimation(180, 0, centerX, centerY);
        rotation.setDuration(1000);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new DecelerateInterpolator());
        mListView.startAnimation(rotation);
	}
	
	/**
	 * Called as the pool's asset listener and from the connectivity handler when the network is
	 * off. It acts only while the flipper shows TRADE_LIST. The null chart means updateChart
	 * pushes levels only to a landscape chart. The redraw is skipped while the user scrolls or the
	 * panel moves down, and the next call after that catches up.
	 */
	public void assetUpdated() {
		if (mFlipper.getDisplayedChild() == TRADE_LIST) {
			Log.d("assetUpdated() called");
			for (LTOpportunity opp : mOpportunities) {
				updateChart(opp,null);
			}
			if (!mAdapter.isScrollState) {
				Log.d("user is not in touch mode");
				mAdapter.notifyDataSetChanged();
			}
		}	
	}

	
	public void assetUpdatedFailed(String errorMessage) {
		Log.d("assetUpdatedFailed() called="+errorMessage);
		// removeDialog drops the cached dialog, so onCreateDialog builds a new one carrying the
		// current mErrorMessage.
		mErrorMessage = errorMessage;
		removeDialog(DIALOG_ERROR);
		showDialog(DIALOG_ERROR);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the activity ends, it stops hearing connectivity changes.
		mConnectivityListener.stopListening();
	}

	public void onBackPressed() {
	    
	    // Logging out happens only when leaving from the trade list or the no-trading view. logout
	    // makes network calls, so it runs on its own thread while super.onBackPressed ends the
	    // activity as usual.
	    if (mFlipper.getDisplayedChild() == TRADE_LIST || mFlipper.getDisplayedChild() == NO_TRADING) {
	    	mAdapter.notifyDataSetChanged();
	    	mConnectivityListener.stopListening();

	    	Thread logout = new Thread(new Runnable() {
	    		@Override
	    		public void run() {
	    			logout();
	    		}
	    	});
	    	logout.setName("login out");
	    	logout.start();
	    }
	    super.onBackPressed();
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
	    // Each dialog reads mErrorMessage or mDialogMessage when it is built. That is why callers
	    // remove the dialog before showing it again.
	    Dialog dialog = null;
	    switch(id) {
	    case DIALOG_PROGRESS:
	        ProgressDialog gauge = new ProgressDialog(this);
            gauge.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            gauge.setMessage(mDialogMessage);
            // The progress dialog has a spinner and cannot be cancelled by the user.
            gauge.setCancelable(false);
	        dialog = gauge;
	        break;
	    case DIALOG_ERROR:
        	dialog = new AlertDlg(this, 0,mErrorMessage,android.R.string.ok , 0, 0, null,null);
	    	break;	
	    case ASSET_SELECTED_NAMES:
	    	// Whichever of genericList or genericTable is set builds the picker dialog.
	    	// onPrepareDialog and onActivityResult use the same test.
	    	dialog = genericList != null ? genericList.onCreateDialog(): genericTable.createDateDialog();
	    	break;
	    case DIALOG_KICKOUT:
	    	dialog = new AlertDlg(this, 0,mErrorMessage, android.R.string.ok, 0 , 0, 
	    			new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// As on Back, the logout message goes out on its own thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									logout();
								}
							}).start();
							// After the kick-out, the login screen starts as a new task.
							Intent newintent = new Intent(BinaryApp.getAppContext(), LoginActivity.class);
							newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newintent);
							
						}
					}, null);
			break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
        case ASSET_SELECTED_NAMES:
	    	// Refreshes the cached picker dialog each time it is shown, using the same picker that
	    	// built it.
	    	if (genericList != null)
	    		genericList.onPrepareDialog(id, dialog);
	    	else
	    		genericTable.onPrepareDialog(id, dialog);
	    	break;

        }
    }
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case BUY_SELECTED:
			if (resultCode == Activity.RESULT_OK) {
				// The buy screen returns the purchased opportunity. Its market, expiry, row and id
				// become that row's cookie, and the balance label is rebuilt from LTUser.
				LTPurchasedOpportunity pOpp = data.getParcelableExtra("LTPurchasedOpportunity");
				
				if (pOpp!= null) {
					newCookies(pOpp._market.getInt("Id"),pOpp._expiry.getDate(),pOpp.positionOnList,pOpp.getId()); // update cookies as well
					mBalanceTV.setText(LTUser.INSTANCE.currencySymbol + String.valueOf(LTUser.INSTANCE.balance));
				}
			}
			break;
		case EXPIRY_SELECTED:
			if (resultCode == Activity.RESULT_OK) {
				// The row index comes back under POSITION, and the chosen index into that row's
				// additional expiries comes back under "pos".
				int oppLocation = data.getIntExtra(LTOpportunity.POSITION,-1);
				LTOpportunity opportunity = mOpportunities.get(oppLocation);
				Date expiry = opportunity._additionalExpiries.get(data.getIntExtra("pos",-1));
				// Keeps the row's own market, so newCookies asks for new data only if the expiry
				// changed.
				newCookies(opportunity._market.getInt("Id"),expiry,oppLocation,0); // update cookies as well
			}
			break;
		case ASSET_SELECTED:
			if (resultCode == Activity.RESULT_OK) {
				LTMarket asset = data.getParcelableExtra("new_asset");
				if (asset != null) {
					// The cookie is written only for an open asset not already shown on any row.
					// Its null expiry makes newCookies store the default expiry string.
					if (canSelectObject(requestCode,asset)) {
						newCookies(asset.getInt("Id"),null,data.getIntExtra(LTOpportunity.POSITION,-1),0);						
					}
				}					
			}
			break;
			case ASSET_SELECTED_NAMES:
				if (resultCode == Activity.RESULT_OK) {
					// Here the choice only sets the picker's asset name. No cookie is written.
					LTMarket asset = data.getParcelableExtra("new_asset");
					if (genericList != null)
						genericList.setAssetName(asset.getString("Name"));
					else
						genericTable.mAssetChooser.setText(asset.getString("Name"));
				}
				break;

		default:
			break;
		}
	}
	
	/**
	 * Only ASSET_SELECTED is checked; any other type returns true. Each rejection sets
	 * mErrorMessage, rebuilds the error dialog and returns false. The loop also checks the row
	 * being changed, so picking the asset that row already shows is rejected as already selected.
	 */
	private boolean canSelectObject(int type, Object object) {
		if (type == ASSET_SELECTED) {
			LTMarket asset = (LTMarket) object; 

			if (!asset.getBoolean("open")) {// asset closed
				mErrorMessage = getString(R.string.LTOpportunitiesVC_4,asset.getString("Name"));
				removeDialog(DIALOG_ERROR);
				showDialog(DIALOG_ERROR);			
				return false;
			}
            LTOpportunity selectedopportunity = null;
			for (LTOpportunity opportunity : mOpportunities) {
				// Rows still waiting for their first opportunity have no market yet.
				if(opportunity._market != null && opportunity._market.getInt("Id") == asset.getInt("Id")) {
					selectedopportunity = opportunity;
				}
			}
			
			if (selectedopportunity != null) { // asset already selected
				mErrorMessage = getString(R.string.LTOpportunitiesVC_3, asset.getString("Name"));
				removeDialog(DIALOG_ERROR);
				showDialog(DIALOG_ERROR);
				return false;
			} 
		}
		return true;
	}
	
	public void logout() {
		// Cancels every row's countdown timer and clears it, so no timer keeps ticking into list
		// views after logout.
		for (int i = 0; i < mOpportunities.size(); i++) {
			LTOpportunity opp = mOpportunities.get(i);
			if (opp.mCountDownTimer != null) {
				opp.mCountDownTimer.cancel();
				opp.mCountDownTimer = null;
			}
		}
		// The logout message id comes from an integer resource. The live feed is disconnected
		// before the message is sent, and any exception from either call is caught and dropped.
		int id = getResources().getInteger(R.integer.LogoutMsgId);
		try {
			LTNetworkModule.INSTANCE.disconnectLiveFeed();
			LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, null ,false);
			Log.i("logout response= "+ res.getResponse());
		} catch (Exception e) {

		}
	}

	/**
	 * Called as the pool's market listener. With no open market it switches to NO_TRADING, but
	 * only from the trade list or the no-trading view, so other flipper children are left alone.
	 * Once a market opens, NO_TRADING goes back to TRADE_LIST.
	 */
	public void marketUpdated() {
		if (!LTMarket.hasOpenMarkets()) {
			if (mFlipper.getDisplayedChild()==TRADE_LIST || mFlipper.getDisplayedChild()==NO_TRADING)
				mFlipper.setDisplayedChild(NO_TRADING);
		} else {
			if (mFlipper.getDisplayedChild()==NO_TRADING) 
				mFlipper.setDisplayedChild(TRADE_LIST);
		}            
	}

	/**
	 * Replaces the stored cookie for marketId with one tied to row cookieLocation, then asks the
	 * pool for opportunities if the row's market or expiry differs. cookieLocation must be a valid
	 * index into mOpportunities, and that row must already have a market.
	 */
	void newCookies(int marketId, Date expiry, int cookieLocation,int oppId) {

		// remove previous cookie of this market
		ArrayList<Cookie>     cookies       =  BinaryApp.getInstance().getDBManager().getCookies();
		if (cookies != null) {
			// The loop only decides whether a cookie for this market exists. removeCookie then
			// removes it by market id, and the loop stops at the first match.
			for (Cookie currCookie : cookies) {
				if (currCookie.marketId == marketId) {
					BinaryApp.getInstance().getDBManager().removeCookie(marketId);
					break;
				}
			}
		}
		LTOpportunity opportunity = mOpportunities.get(cookieLocation);
		int marketIdNumberFromOpp = opportunity._market.getInt("Id");
		int marketIdNumber;
		// Zero or a negative marketId falls back to the row's current market.
		if (marketId > 0) {
			marketIdNumber = marketId;
		} else {
			marketIdNumber = marketIdNumberFromOpp;
		}
		
		// Any non-zero oppId is replaced by the row's opportunity id; 0 stays 0.
		if (oppId != 0) oppId = opportunity.getId();
		String stringDate;
		SimpleDateFormat dateFormatterToDays = null;
		// The expiry is stored as day-month-two-digit-year-hour:minute, formatted in US locale in
		// the zone given below.
		dateFormatterToDays = new SimpleDateFormat("dd-MM-yy-HH:mm",Locale.US);
		dateFormatterToDays.setTimeZone(TimeZone.getTimeZone("GMT + 0:00"));

		if (expiry == null) {
			stringDate = "01-01-70-00:00"; // default expiry
		} else {
			stringDate = dateFormatterToDays.format(expiry);
		}

		BinaryApp.getInstance().getDBManager().addCookie(new Cookie(marketIdNumber,oppId,stringDate,cookieLocation));
		// For example, with the row on market 7: an expiry choice passes 7 and refreshes only if
		// the chosen expiry differs from the row's; a new asset 9 passes 9, so 9 != 7 always sends
		// a request. The request carries every stored cookie, not only the new one.
		if (marketIdNumberFromOpp != marketId  ||  (null != expiry && !opportunity._expiry.getDate().equals(expiry))) {
			Log.i("setting opp"+opportunity._market.getString("Name")+"waiting for change");
			BinaryApp.getInstance().mAssetPool.sendOpportunitiesRequest(BinaryApp.getInstance().getDBManager().getCookies());
		} 
	}
	
	/**
	 * The row whose chart fills the landscape layout. It is set when that layout is built and
	 * cleared when returning to portrait, which decides whether the portrait branch rebuilds the
	 * list.
	 */
	private LTOpportunity currOppGraphOpened;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape, this picks the row to chart. The last row in the list with an open chart
		// always wins, because at that row the next row either does not exist or has no open
		// chart, so the else branch assigns it. For example, with rows 0 and 1 open and row 1
		// later in time, the loop picks row 0 at i=0 and then row 1 at i=1.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LTOpportunity currOpp = null;
			for (int i = 0; i <  mOpportunities.size(); i++) {
				LTOpportunity opp = mOpportunities.get(i);
				LTOpportunity nextOpp = i + 1 < mOpportunities.size() ? mOpportunities.get(i+1) : null;
				if (opp._isChartOpened && nextOpp != null && nextOpp._isChartOpened) {
					if (nextOpp.chartDate > opp.chartDate) {
						currOpp = opp;
					}
				} else if (opp._isChartOpened) {
					currOpp = opp;
				}

			}
			// Without loaded points there is nothing to draw, so the else branch forces the screen
			// back to portrait.
			if (currOpp != null && currOpp.mPoints != null ) {
				BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId,false);
				setContentView(R.layout.land_graph);
				currOpp.landScapeChart = (GraphView) findViewById(R.id.graphLayout);			
				mAssetName = (TextView) findViewById(R.id.asset_name);
				mLevelTV = (TextView) findViewById(R.id.asset_level);
				numberformatter = NumberFormat.getNumberInstance(Locale.US);
				currOpp.isLandscape=true;
				// The chart gets the market's decimal precision, the time the chart was opened
				// (its x values are offsets from that time), the header flipper and the time
				// label.
				currOpp.landScapeChart.initChart(currOpp._market.getInt("precision"), currOpp.chartDate, (ViewFlipper) findViewById(R.id.header_flipper), (TextView) findViewById(R.id.asset_time));
				currOpp.landScapeChart.chartResponseOK(currOpp.mPoints);
				
				mAssetName.setText(currOpp._market.getString("Name"));
				// The formatter was just created, so this always runs. With precision 3, a level
				// of 1.5 shows as "1.500".
				if (numberformatter != null) {
					int precision = currOpp._market.getInt("precision");
					numberformatter.setMaximumFractionDigits(precision);
					numberformatter.setMinimumFractionDigits(precision);
				}
				mLevelTV.setText(getString(R.string.LTGraph_0) + numberformatter.format(currOpp._level));
				currOppGraphOpened = currOpp;

			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else { // landing from landscape go back to our list, and make sure we reset our values. 
			// Only a built landscape chart is torn down. Rotating to portrait without one changes
			// nothing here.
			if (currOppGraphOpened != null) {
				currOppGraphOpened.isLandscape=false;
				currOppGraphOpened.landScapeChart = null;
				currOppGraphOpened =null;
				BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId,false);
				setContentView(R.layout.main);
				// setContentView replaced all views, so init binds the new list and builds a fresh
				// adapter over the same opportunities, whose scrolling the adapter hears again.
				init();
				// The new list needs the adapter as its scroll listener, as initOpportunities set
				// it before.
				mListView.setOnScrollListener(mAdapter);
				if (!mAdapter.isScrollState) {
					Log.d("user is not in touch mode");
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	 
	/**
	 * Pushes the opportunity's current level to its charts. This happens only when the chart is
	 * open or shown in landscape, points are loaded, and the level differs from the one last
	 * pushed. returnFastUpdate is false at most once per 10 seconds: on the first push, or when
	 * more than 10000 ms have passed since _lastUpdate. For example, a push at 0 s gives false,
	 * one at 4 s gives true, and one at 11 s gives false again. The flag goes only to the
	 * landscape chart.
	 */
	private void updateChart(LTOpportunity opportunity, GraphView chart) {
			boolean returnFastUpdate = true;
			if (opportunity.isLandscape || opportunity._isChartOpened  ) {
				if (opportunity.mPoints != null && opportunity.mPoints.size() > 0
						&& opportunity._lastChartLevel != opportunity._level ) {
					long currDate = System.currentTimeMillis();
					if (opportunity._lastUpdate == 0 || Math.abs(currDate - opportunity._lastUpdate) > (10 * DateUtils.SECOND_IN_MILLIS)) {
						opportunity._lastUpdate = currDate;
						returnFastUpdate  = false;
					}
					opportunity._lastChartLevel = opportunity._level;
					// The x value is the number of milliseconds, in server time, since the chart
					// was opened (chartDate). This matches the offsets the stored points use.
					long currentDate =QuavivelApp.getInstance().getServerTime().getTime();

					GraphView.GraphData[] gdata = { 
						new GraphView.GraphData((currentDate - opportunity.chartDate), opportunity._level) };

					// we're not in landscape
					if (chart != null) {
						// The clone leaves the stored history unchanged. Only the copy's last
						// point is moved to the current level before redrawing the row chart.
						LinkedList<Pair<Long, Float>> points = (LinkedList<Pair<Long, Float>>) opportunity.mPoints.clone();
						points.set(points.size()-1, new Pair<Long, Float>(currentDate - opportunity.chartDate, opportunity._level));
						chart.chartResponseOK(points);
					}
					
					if (opportunity.isLandscape) {
						opportunity.landScapeChart.updateHistoryWithX(gdata,returnFastUpdate);
						mAssetName.setText(opportunity._market.getString("Name"));
						if (numberformatter == null) {
							int precision = opportunity._market.getInt("precision");
							numberformatter.setMaximumFractionDigits(precision);
							numberformatter.setMinimumFractionDigits(precision);
						}
						mLevelTV.setText(getString(R.string.LTGraph_0) + numberformatter.format(opportunity._level));
					}
				}
			}
		
	}
	
	 /**
	  * Created as a field, so its messages run on the main thread. With the network on, it
	  * restarts the live feed, registers the activity for market and asset updates, and resends
	  * the stored cookies so the pool reloads every row. With the network off, it only redraws.
	  */
	 private Handler mConnectivityHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case EVENT_DATA_STATE_CHANGED:
	                if (NetworkConnectivityManager.isNetworkOn(OptionrallyActivity.this)) {
	                    				
	    					LTNetworkModule.INSTANCE.startLiveFeed(OptionrallyActivity.this);
	    					((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addMarketListener(OptionrallyActivity.this);
	    					((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addAssetListener(OptionrallyActivity.this);
							ArrayList<Cookie>  cookies = ((BinaryDBManager) BinaryApp.getInstance().getDBManager()).getCookies();
							BinaryApp.getInstance().mAssetPool.sendOpportunitiesRequest(cookies);	                    
	                } else {


	                   assetUpdated();
	                }
	                break;
	            }
	        }
	    };
	    
	@Override
	public void kickOut(final String errorMessage) {
		// May be called from outside the main thread, so the dialog work is posted to the UI
		// thread. The kick-out dialog is rebuilt so it shows the new message.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mErrorMessage = errorMessage;
				removeDialog(DIALOG_KICKOUT);
				showDialog(DIALOG_KICKOUT);
			}
		});
	}
	
	/**
	 * Binds each opportunity in the shared list to a row. It is also the click listener for each
	 * row's buttons and the scroll listener of the list.
	 */
	public final class TradeAdapter extends ArrayAdapter<LTOpportunity> implements  View.OnClickListener,AbsListView.OnScrollListener{
		/**
		 * The progress bar's maximum, in seconds, because progress is set in whole seconds: 300
		 * means five minutes.
		 */
		private static final int TOTAL_TIME = 300;
		private static final String TIME_FORMAT = "HH:mm";
		private static final String LONG_DATE_TIME_FORMAT = "HH:mm , d.M.yy";
		/**
		 * A currency format reset to the pattern "#.#" with the decimal point always shown. Before
		 * each use, its fraction digits are set to the market precision. For example, precision 0
		 * and level 7 give "7.".
		 */
		private DecimalFormat numberFormat;
		private List<LTOpportunity> assetList;
		private Context mContext;
		/**
		 * One formatter shared by all rows, whose pattern is switched per use. getView resets it
		 * to LONG_DATE_TIME_FORMAT before each row.
		 */
		private SimpleDateFormat dateFormatterToDays;
		private Animation fadeOut, fadeIn;
		private LayoutInflater inflater;
		/**
		 * True during a fling or touch scroll, or while the menu panel moves down. The activity
		 * reads it to hold back notifyDataSetChanged.
		 */
		private boolean isScrollState;

		public TradeAdapter(Context context, List<LTOpportunity> assets) {
			super(context, R.layout.app_item_layout, assets);
			assetList = assets;
			mContext = context;
			dateFormatterToDays = new SimpleDateFormat(LONG_DATE_TIME_FORMAT,Locale.US);
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			numberFormat=(DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.ENGLISH);
			numberFormat.applyLocalizedPattern("#.#");
			numberFormat.setDecimalSeparatorAlwaysShown(true);
		}

		/*
		 * This is main method that manage appearance of the cell in the table.
		 * For every cell we describe all posibles cases by setting down
		 * appropriate buttons text and its visability e.g. visible, invisible,
		 * gone
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row brings its holder through the tag. Every row first hides or disables
			// all its parts, and then the branch for the opportunity's state shows what applies,
			// so nothing from the row's previous use survives. Outside chart mode the states are
			// tested in order: feed disconnected, invalid, suspended or server error, waiting for
			// change, closed, created, and otherwise live.
			Log.i("getView pos=" + position+ "convertView=" + convertView);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.app_item_layout, null);
				// The font is loaded from assets each time a new row is inflated, and only the
				// progress title uses it.
				Typeface tf = Typeface.createFromAsset(mContext.getAssets(),"fonts/DalilaBold.ttf");
				holder = new ViewHolder();
				holder.body = (RelativeLayout) convertView.findViewById(R.id.inner_layout);
				holder.mMarkets = (Button) convertView.findViewById(R.id.markets);
				holder.mExpiry = (Button) convertView.findViewById(R.id.expiry);
				holder.mPut = (Button) convertView.findViewById(R.id.putBtn);
				holder.mCall = (Button) convertView.findViewById(R.id.callBtn);
				holder.mChartImage = (ImageView) convertView.findViewById(R.id.chart);
				holder.mValue = (TextView) convertView.findViewById(R.id.value);
				holder.mOddwin = (TextView) convertView.findViewById(R.id.oddWin);
				holder.mNoTradeLabel = (TextView) convertView.findViewById(R.id.noTradeLabel);
				holder.mWaiting = (TextView) convertView.findViewById(R.id.expiry_tv);
				holder.mGauge = (ProgressBar) convertView.findViewById(R.id.loading);  
				holder.mExpiryLevel = (TextView) convertView.findViewById(R.id.expiry_level);
				holder._timeLeftToInvestView =  convertView.findViewById(R.id.progress_layout);
				((TextView) convertView.findViewById(R.id.progress_title)).setTypeface(tf);
				holder.mProgressBar = (InverseSeekBar) convertView.findViewById(R.id.progressBar);
				holder.chart = (GraphView) convertView.findViewById(R.id.graph);
				holder.mPut.setOnClickListener(this);
				holder.mCall.setOnClickListener(this);
				holder.mMarkets.setOnClickListener(this);
				holder.mExpiry.setOnClickListener(this);
				convertView.setTag(holder);

			} else
				holder = (ViewHolder) convertView.getTag();

			LTOpportunity opportunity = assetList.get(position);
			holder.mMarkets.setText("");
			holder.mExpiry.setText("");
			holder.body.setVisibility(View.GONE);
			holder.mWaiting.setVisibility(View.GONE);
			// Drops the blink without ending it: clearAnimation would end it, and its listener
			// would start the other fade on the hidden label.
			holder.mWaiting.setAnimation(null);
			holder.mNoTradeLabel.setVisibility(View.GONE);
			holder.mExpiryLevel.setVisibility(View.GONE);
			holder.mProgressBar.setVisibility(View.GONE);
			holder._timeLeftToInvestView.setVisibility(View.GONE);
			holder.chart.setVisibility(View.GONE);
			enableTradeButtons(holder, false);
			enableAssetExpBtns(holder, false);
			// Rows still without a market skip to the suspended or server-error test at the end.
			if (opportunity._market != null  ) {
				enableAssetExpBtns(holder,true);
				opportunity.isLandscape = false;
				holder.mGauge.setVisibility(View.GONE);
				// The row index is stored on the opportunity, so the click handlers and returned
				// results can find its slot in mOpportunities.
				opportunity.positionOnList = position;
				holder.mCall.setTag(R.id.KEY_VIEW, opportunity);
				holder.mPut.setTag(R.id.KEY_VIEW, opportunity);
				holder.mExpiry.setTag(R.id.KEY_VIEW, opportunity);
				holder.mMarkets.setTag(R.id.KEY_VIEW, opportunity);
				holder.mChartImage.setTag(R.id.KEY_VIEW, opportunity);
				// The holder tag lets openChart and closeChart reach this row's views from the
				// view that was clicked.
				holder.mChartImage.setTag(R.id.KEY_VIEW_HOLDER, holder);
				
				holder.mChartImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openChart(view);
					}
				});
				
				holder.chart.setTag(R.id.KEY_VIEW,opportunity);
				holder.chart.setTag(R.id.KEY_VIEW_HOLDER,holder);
				holder.chart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						closeChart(view);
					}
				});

				String marketName = opportunity._market.getString("Name");
				if (marketName == null)
					marketName = "";
				holder.mMarkets.setText(marketName);
				// A previous row may have left TIME_FORMAT or the trading-date pattern in the
				// shared formatter.
				dateFormatterToDays.applyPattern(LONG_DATE_TIME_FORMAT);
				if (opportunity._closingEstimationLocalTime != null) {
					String expiryDateString=null;
					// An expiry later today shows as hour:minute, a comma and the "today" string.
					// Other days use the full "HH:mm , d.M.yy" pattern.
					if ( DateUtils.isToday(opportunity._closingEstimationLocalTime.getDate().getTime())) {// if today then just time
						dateFormatterToDays.applyPattern(TIME_FORMAT);
						expiryDateString  = dateFormatterToDays.format(opportunity._closingEstimationLocalTime.getDate()) + ", "
								+ mContext.getString(R.string.LTAnyoptionCell_7); //id LTAnyoptionCell_7  - Today
					} else {
						expiryDateString = dateFormatterToDays.format(opportunity._closingEstimationLocalTime.getDate());	
					}

					holder.mExpiry.setText(expiryDateString);
				} else {
					holder.mExpiry.setText("");
				}

				if (!opportunity._isChartOpened) { // if not in chart mode. 
					// While the feed is down, the label keeps whatever text an earlier bind gave
					// it.
					if (!LTNetworkModule.INSTANCE.isLiveFeedConnected()) { 
						holder.mNoTradeLabel.setVisibility(View.VISIBLE);
					} else { // live feed Connected
						if (!opportunity._isValid) { // we have valid=false. 
							holder.mNoTradeLabel.setText(R.string.LTAnyoptionCell_9);
							holder.mNoTradeLabel.setVisibility(View.VISIBLE);
							holder.mExpiry.setText("");
							holder.mMarkets.setText(opportunity._market != null ? opportunity._market.getString("Name") : "");
						} else if (opportunity._state == LTOpportunity.OpportunitySuspended || opportunity._state == LTOpportunity.OpportunityServerError) {  //  had no trade message. 
							holder.mNoTradeLabel.setText(opportunity._noTradeMessage);
							holder.mNoTradeLabel.setVisibility(View.VISIBLE);
							if (opportunity._market == null && opportunity._expiry.getDate().toString().equals(new Date("1/1/1970"))) { // reset the title; placeholder 
								holder.mExpiry.setText("");
								holder.mMarkets.setText("");	
							}
						} else if (opportunity._isWaitingForChange) {
							// A new market or expiry has been requested for this row, so only the
							// spinner shows and both titles are blank.
							holder.mGauge.setVisibility(View.VISIBLE); 
							holder.mExpiry.setText("");
							holder.mMarkets.setText("");
						} else if (opportunity._state == LTOpportunity.OpportunityClosed) { //expiry opportunity
							holder.body.setVisibility(View.VISIBLE);
							enableTradeButtons(holder, false);
							int fpoint = opportunity._market.getInt("precision");
							float levelValue =opportunity._level;
							numberFormat.setMaximumFractionDigits(fpoint);
							numberFormat.setMinimumFractionDigits(fpoint);
							// For example, a closed row at precision 2 with level 1.2 shows
							// "1.20", and the trade buttons stay off.
							holder.mValue.setText(numberFormat.format(levelValue));
							holder.mExpiryLevel.setVisibility(View.VISIBLE);
						} else if (opportunity._state == LTOpportunity.OpportunityCreated) { //trading dates
							holder.body.setVisibility(View.VISIBLE);
							enableTradeButtons(holder, false);
							holder.mExpiry.setText("");
							// The row is not trading yet, so the label shows when it opens, in
							// "dd.MM.yy HH:mm".
							dateFormatterToDays.applyPattern("dd.MM.yy HH:mm");
							String date = dateFormatterToDays.format(opportunity._closingEstimationLocalTime.getDate());
							holder.mNoTradeLabel.setText(mContext.getString(R.string.LTAnyoptionCell_10,date));
							holder.mNoTradeLabel.setVisibility(View.VISIBLE);

						} else { // live opportunity 
							enableTradeButtons(holder, true);
							NumberFormat nFormat= NumberFormat.getInstance(Locale.US);
							// A _oddsWin of 70 becomes "70%" inside the LTAnyoptionCell_1 text,
							// formatted in US locale.
							holder.mOddwin.setText(mContext.getString(R.string.LTAnyoptionCell_1,nFormat.format(opportunity._oddsWin) + "%"));
							if (opportunity._tradecolor == 2) // green
								holder.mValue.setTextColor(mContext.getResources().getColor(R.color.kOptionRallyGreen));
							else if (opportunity._tradecolor == 0)  //  red
								holder.mValue.setTextColor(mContext.getResources().getColor(R.color.kOptionRallyRed));
							else
								holder.mValue.setTextColor(Color.GRAY);  //  grey

							
							

							if (opportunity._level == 0.0f) // level 0 means we didnt get value from levels
								holder.mValue.setText("");
							else {
								int fpoint = opportunity._market.getInt("precision");
								float levelValue = opportunity._level;	
								numberFormat.setMaximumFractionDigits(fpoint);
								numberFormat.setMinimumFractionDigits(fpoint);
								holder.mValue.setText(numberFormat.format(levelValue));
							}
							holder.body.setVisibility(View.VISIBLE);

							if (opportunity._state == LTOpportunity.OpportunityLast10min) {

								// The timer is created once and kept on the opportunity. A
								// recycled row only points the running timer at its own views.
								if (opportunity.mCountDownTimer == null) {
									holder.mProgressBar.setVisibility(View.VISIBLE);

									holder._timeLeftToInvestView.setVisibility(View.VISIBLE);

									ShapeDrawable	 pgDrawable = new ShapeDrawable(new RectShape());
									pgDrawable.getPaint().setColor(mContext.getResources().getColor(R.color.greenStart));
									ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
									holder.mProgressBar.setProgressDrawable(progress);
									holder.mProgressBar.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.progress_color));
									if (opportunity._lastTimeToInvestLocalTime != null) {
										// The seconds left are last-invest time minus server time.
										// For example, 240000 ms gives 240, drawn against the
										// maximum of TOTAL_TIME (300).
										long timeToExpire = opportunity._lastTimeToInvestLocalTime.getDate().getTime()- BinaryApp.getInstance().getServerTime().getTime();
										int startTime = (int) timeToExpire / 1000;

										holder.mProgressBar.setProgress(startTime);
										holder.mProgressBar.setMax(TOTAL_TIME);
										// The constructor starts the timer immediately.
										opportunity.mCountDownTimer = new TradeCountDownTimer(timeToExpire, holder.mProgressBar, holder._timeLeftToInvestView);
									}
								} else {
									holder._timeLeftToInvestView.setVisibility(View.VISIBLE);
									holder.mProgressBar.setVisibility(View.VISIBLE);
									opportunity.mCountDownTimer.setViews(holder._timeLeftToInvestView,holder.mProgressBar);	
								}
							
							
							} else 	{
								// Outside state 3 the row stops and drops its timer, so a later
								// state 3 builds a fresh one.
								if (opportunity.mCountDownTimer != null)
									opportunity.mCountDownTimer.cancel();
								opportunity.mCountDownTimer = null;
							}
							if (opportunity._state == LTOpportunity.OpportunityWaitingForExpiry || opportunity._state == LTOpportunity.Opportunity1minAfterInvestTime) { // waiting for expiry 
								// The label was hidden at the top of getView, so each bind in
								// these states restarts the blink and disables the body and both
								// trade buttons.
								if (holder.mWaiting.getVisibility() != View.VISIBLE) {
									handleWaitingForExpiry(holder.mWaiting);
									holder.body.setEnabled(false);
									enableTradeButtons(holder, false);
								}
							} else {
								holder.mWaiting.setVisibility(View.GONE);
								holder.body.setEnabled(true);
								holder.mWaiting.clearAnimation();
							}
						}
					} 
				} else { // chart is opened

					// With points, the row chart draws them and then updateChart overlays the
					// current level. With a stored error, the chart gets that message. Otherwise
					// the spinner shows until the chart data arrives.
					holder.chart.setVisibility(View.VISIBLE);
					holder.chart.initChart(opportunity._market.getInt("precision"), opportunity.chartDate);
					if (opportunity.mPoints != null ) {
						holder.chart.chartResponseOK(opportunity.mPoints);
						updateChart(opportunity,holder.chart);
					}else if (opportunity.mErrorChart != null) {
						holder.chart.mErrorLoading = opportunity.mErrorChart;
					}
					else {
						holder.mGauge.setVisibility(View.VISIBLE);
					}
				}
				
			} else if (opportunity != null && (opportunity._state == LTOpportunity.OpportunitySuspended || opportunity._state == LTOpportunity.OpportunityServerError) ){ // markets closed.
				holder.mNoTradeLabel.setText(opportunity._noTradeMessage);
				holder.mNoTradeLabel.setVisibility(View.VISIBLE);
			}

			return convertView;

		}

		@Override
		public int getCount() {
			// Counts the activity's list, which is the same object as assetList.
			return mOpportunities.size();
		}

		/**
		 * Marks the row as charted and shows the chart with a spinner in place of the trade body.
		 * chartDate is stamped with server time, so later x values are offsets from it. The
		 * opportunity becomes the pool's chart listener before the request is sent. The user may
		 * rotate the screen afterwards, so onConfigurationChanged can take over.
		 */
		private void openChart(View view) {
			
			Log.i("open Chart ");
			TradeAdapter.ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.KEY_VIEW_HOLDER);
			LTOpportunity opp = (LTOpportunity) view.getTag(R.id.KEY_VIEW);
			opp._isChartOpened = true;
			viewHolder.chart.setVisibility(View.VISIBLE);
			viewHolder.body.setVisibility(View.GONE);
			viewHolder.mGauge.setVisibility(View.VISIBLE);
			long currentDate = BinaryApp.getInstance().getServerTime().getTime();
			opp.chartDate = currentDate;
			LTChartDataParams chartParam = new LTChartDataParams(opp._market.getInt("Id"), null);
			viewHolder.chart.initChart(opp._market.getInt("precision"), currentDate);
			BinaryApp.getInstance().mAssetPool.setChartListener(opp);
			BinaryApp.getInstance().mAssetPool.sendChartRequest(chartParam,true);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

		}
		/**
		 * Clearing the points and the error makes the next open send a fresh chart request. The
		 * pool's chart listener is cleared as well.
		 */
		private void closeChart(View view) {
			Log.i("close chart");
			TradeAdapter.ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.KEY_VIEW_HOLDER);
			viewHolder.mGauge.setVisibility(View.GONE);
			LTOpportunity opp = (LTOpportunity) view.getTag(R.id.KEY_VIEW);
			opp._isChartOpened = false;
			opp.mErrorChart = null;
			opp.mPoints = null; //triggers for reload.
			viewHolder.chart.setVisibility(View.GONE);
			viewHolder.body.setVisibility(View.VISIBLE);
			BinaryApp.getInstance().mAssetPool.setChartListener(null);
		}

		private void enableTradeButtons(ViewHolder holder, boolean enable) {
			holder.mCall.setEnabled(enable);
			holder.mPut.setEnabled(enable);
		}
		private void enableAssetExpBtns(ViewHolder holder, boolean enable) {
			holder.mExpiry.setEnabled(enable);
			holder.mMarkets.setEnabled(enable);
		}
		/**
		 * The position itself serves as the row id.
		 */
		public long getItemId(int index) {
			return index;
		}
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.expiry) {
				LTOpportunity opp = (LTOpportunity) v.getTag(R.id.KEY_VIEW);
				OptionrallyActivity.this.onPause();
                Intent intent = new Intent(mContext, MultichooseActivity.class);
                intent.putExtra("LTOpportunity", opp);
                intent.putExtra(LTOpportunity.POSITION, opp.positionOnList);
				intent.putExtra("new_asset", EXPIRY_SELECTED );
				((OptionrallyActivity) mContext).startActivityForResult(intent,EXPIRY_SELECTED);
			} else if (id == R.id.markets) {
				LTOpportunity opp = (LTOpportunity) v.getTag(R.id.KEY_VIEW);
				OptionrallyActivity.this.onPause();
				Intent intent = new Intent(mContext, MultichooseActivity.class);
				intent.putExtra(LTOpportunity.POSITION, opp.positionOnList);
				intent.putExtra("new_asset", ASSET_SELECTED);
				((OptionrallyActivity) mContext).startActivityForResult(intent,ASSET_SELECTED);
            } else if (id == R.id.putBtn) {
				LTOpportunity opp = (LTOpportunity) v.getTag(R.id.KEY_VIEW);
				Intent intent = new Intent(mContext, LTBuyActivity.class);
				intent.putExtra("LTPurchasedOpportunity", LTPurchasedOpportunity.OPTIONTYPEPUT );
				intent.putExtra("LTOpportunity", opp.getId() );
				((OptionrallyActivity) mContext).startActivityForResult(intent,BUY_SELECTED);
				((OptionrallyActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
			} else if (id == R.id.callBtn) {	
				LTOpportunity opp = (LTOpportunity) v.getTag(R.id.KEY_VIEW);
				Intent intent = new Intent(mContext, LTBuyActivity.class);
				intent.putExtra("LTPurchasedOpportunity", LTPurchasedOpportunity.OPTIONTYPECALL );
				intent.putExtra("LTOpportunity", opp.getId() );
				((OptionrallyActivity) mContext).startActivityForResult(intent,BUY_SELECTED);
				((OptionrallyActivity) mContext).overridePendingTransition(R.anim.zoom_enter, 0);
			}
		}
		/**
		 * The two fades are loaded once and shared. Each one's end starts the other, making a 1000
		 * ms fade-in and fade-out loop. The listeners are set again on every call, so the loop
		 * drives the view passed last.
		 */
		private void handleWaitingForExpiry(final TextView view) {
			if (fadeIn == null) {
				fadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				fadeOut = AnimationUtils.loadAnimation(mContext,android.R.anim.fade_out);
			}
			view.setVisibility(View.VISIBLE);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.startAnimation(fadeOut);
				}
			});
			fadeIn.setDuration(1000);
			fadeOut.setDuration(1000);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					view.startAnimation(fadeIn);
				}
			});
			view.startAnimation(fadeIn);
		}
		/**
		 * Caches a row's views in its tag, so recycled rows skip the lookups.
		 */
		private class ViewHolder {
			RelativeLayout body;
			Button mPut, mCall,mMarkets,mExpiry;
			TextView mOddwin, mValue, mWaiting, mExpiryLevel, mNoTradeLabel;
			View mGauge;
			InverseSeekBar mProgressBar;
			ImageView mChartImage;
			GraphView chart;
			View _timeLeftToInvestView;
		}
		@Override
		public void   onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void   onScrollStateChanged(AbsListView view, int scrollState) {
			// Going idle clears the flag but does not redraw. The next assetUpdated call refreshes
			// the list.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				isScrollState = true;
			else
				isScrollState = false;
		}


		/**
		 * Counts down in one-second ticks and shows the whole seconds left on the bar. For
		 * example, 125000 ms left gives progress 125 and the text "02:05". When it finishes, it
		 * hides the bar and its panel. setViews points it at the views of whichever row now shows
		 * the opportunity.
		 */
		public class TradeCountDownTimer extends CountDownTimer {

			private static final long INTERVAL = DateUtils.SECOND_IN_MILLIS;
			InverseSeekBar _progressBar;
			View _timeLeftToInvestView;
			public TradeCountDownTimer(long millisInFuture, InverseSeekBar progressBar, View timeLeftToInvestView) {
				super(millisInFuture, INTERVAL);
				_progressBar = progressBar;
				_timeLeftToInvestView = timeLeftToInvestView;
				this.start();
			}

			@Override
			public void onFinish() {
				_timeLeftToInvestView.setVisibility(View.GONE);
				_progressBar.setVisibility(View.GONE);
				
			}

			@Override
			public void onTick(long millisUntilFinished) {
				int progress = (int) (millisUntilFinished / INTERVAL);
				_progressBar.setProgress(progress);
				String timer = DateUtils.formatElapsedTime(progress);
				_progressBar.setText(timer);
				Log.d("DEBUG_COUNTER-TIME", timer);
			}
			public void setViews(View timeLeftToInvestView, InverseSeekBar progress) {
				_progressBar = progress;
				_timeLeftToInvestView = timeLeftToInvestView;
			}
		}
	}
}
