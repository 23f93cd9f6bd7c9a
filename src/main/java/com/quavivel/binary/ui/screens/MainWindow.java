/*
 * Activity that hosts the app's main screens inside one ViewFlipper, whose children are picked by
 * the index constants below: the trade list, generic list screens, a WebView, a loading gauge and
 * others. A slide-out menu Panel drives navigation. A tap records mLastView and the right button's
 * text, closes the panel, and a one-shot panel listener swaps the flipper child once the close
 * finishes. Leaving the trade list stops the live feed and the asset and market listeners through
 * startTradeScreenFeeds(false), and showTradeView restarts them. A Handler refreshes the header
 * clock from server time every second. init and initToolbar look up views from R.layout.main, so
 * they only work after onCreate has set the content view.
 */
package com.quavivel.binary.ui.screens;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.quavivel.R;
import com.quavivel.binary.data.OptionsAssetPool;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.assetindex.AssetIndexList;
import com.quavivel.binary.ui.screens.help.Help;
import com.quavivel.binary.ui.screens.info.Info;
import com.quavivel.binary.ui.screens.myaccount.MyAccount;
import com.quavivel.binary.ui.screens.myoptions.MyOption;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.AlertDlg;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.LibraMainActivity;
import com.quavivel.common.ui.widget.Panel;
import com.quavivel.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Main menu to the App with the trading view and other views
 */
public class MainWindow extends LibraMainActivity implements
		View.OnClickListener {

	/**
	 * Indices of the flipper's children; setDisplayedChild(int) picks by position, so each value
	 * must match the order of the children in the layout.
	 */
	public static final int TRADE_LIST = 0;
	public static final int GENERIC_LIST = 1;
	public static final int WEB_VIEW = 2;
	public static final int GAUGE = 3;
	public static final int HEADER_LIST = 4;
	public static final int NO_TRADING = 5;
	public static final int MY_OPTION = 6;
	public static final int PAST_EXPIRY = 7;
	public static final int BANKING_HISTORY = 8;
	public static final int DETAILS_LIST = 9;
	public static final int CHANGE_PW = 10;
	public static final int LANDSCAPE_CHART = 11;
	

	/**
	 * Screen object behind the current non-trade view. onBackPressed hands the key to whichever of
	 * these is non-null, and both are cleared by showTradeView and by any new menu tap other than
	 * back.
	 */
	protected GeneralRequestTable genericTable;
	protected GenericListScreen genericList;
	private Ticker mTicker;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	private WindowManager mWindowManager;
	protected TextView mBalanceTV;
	private ImageButton mBackButton;
	public Panel mMenuPanel;
	private TextView mTimeTV;
	private TextView mDateTV;
	private SimpleDateFormat mDateFormatter;
	private SimpleDateFormat mHourFormatter;
	/** Layout holding the left and right buttons. */
	protected RelativeLayout mLayout;

	/** Callback to add / change the timer date and time. */
	private Runnable mTimer = new Runnable() {

		@Override
		public void run() {
			// mTimer is first posted at the end of init, after the text views and both formatters
			// exist; running it earlier would dereference null fields.
			Date serverTime = BinaryApp.getInstance().getServerTime();
			mDateTV.setText(mDateFormatter.format(serverTime));
			mTimeTV.setText(mHourFormatter.format(serverTime));
			// Reschedules itself every second. It is removed in onBackPressed, right before the
			// activity quits from the trade screen, and in onDestroy.
			mHandler.postDelayed(this, SEC);
		}
	};

	/** Button to open the expiry today screen. */
	protected Button mLeftbtn;
	/** Button to perform different actions from the different screens */
	private Button mRightbtn;

	/** Handler to manage the date and time. */
	private Handler mHandler = new Handler();
	/** One sec. */
	private static final long SEC = 1000;
	/** View flipper to manage the different screens. */
	protected ViewFlipper mFlipper;
	private ViewFlipper mTitleFlipper;
	private TextView mTitle;
	/**
	 * Child indices of mTitleFlipper: the logo is shown on the trade screen and the text title on
	 * every other screen.
	 */
	protected static final int TITLE_LOGO = 0;
	protected static final int TITLE_TEXT = 1;
	protected ListView mListView;

	private WebView mWebView;

	protected String mErrorMessage;

	protected String mDialogMessage;

	private AlertDlg mWebdialog;
	/**
	 * Id of the last menu button acted on. onClick ignores a tap whose id equals it, so choosing
	 * the screen already shown does nothing. Back, left and right never store their id, so they
	 * always stay repeatable.
	 */
	private int mLastView = R.id.trade;
	/**
	 * String resource that showLRButtons(true) puts on the right button. The trade entry sets the
	 * value whose click opens the help page; the other menu entries set the value whose click
	 * returns to trade.
	 */
	private int rightTxtBtn = R.string.AnyoptionAppDelegate_11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);

		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session opened here and closed in onStop, so it spans the visible lifetime.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// However the activity ends, the clock and the ticker stop with it.
		if (mTicker != null)
			mTicker.onDestroy();
		mHandler.removeCallbacks(mTimer);
	}

	protected void init() {
		initHeader();

		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		mWindowManager.getDefaultDisplay();
		// Bright-screen wake lock tagged with the class name, acquired in onResume and released in
		// onPause, so the screen stays on only while this activity is in front.
		mWakeLock = mPowerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		mTicker = new Ticker(this);

		mLayout = (RelativeLayout) findViewById(R.id.left_right_btn);
		mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		initWebView();
		mBalanceTV.setText(LTUser.INSTANCE.currencySymbol
				+ String.valueOf(LTUser.INSTANCE.balance));

		// Locale.US keeps these formats free of device-locale digits; they give day/month/year and
		// a 24-hour clock with seconds.
		mDateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		mHourFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
		// post runs the clock once right away; after that mTimer reposts itself every SEC.
		mHandler.post(mTimer);
		
		// onClick, loadWebView and popupToolbarAndHide all use the panel, so no menu action works
		// until init has returned.
		mMenuPanel = (Panel) findViewById(R.id.topPanel);
	}

	protected void onPause() {
		super.onPause();
		if (null != mTicker)
			mTicker.onPause();
		// A reference-counted wake lock throws on release when it is not held, so the call is
		// wrapped and the failure only logged.
		try {
			mWakeLock.release();
		} catch (Exception e) {
			Log.e("onPause", e.getMessage());
		}

		((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).removeAssetListener((OptionrallyActivity) this);
		((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).removeMarketListener((OptionrallyActivity) this);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		FlurryAgent.onPageView();
		if (null != mTicker)
			mTicker.onResume();
		try {
			// Wrapped like the release in onPause. The pool listeners are added here and removed
			// in onPause, so pool updates reach the activity only while it is resumed.
			mWakeLock.acquire();
		} catch (Exception e) {
			Log.e("onPause", e);
		}

		((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addAssetListener((OptionrallyActivity) this);
		((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addMarketListener((OptionrallyActivity) this);
		// The feed stops while the options expiring today are in front; back on the rows it starts
		// again.
		if (mFlipper.getDisplayedChild() == TRADE_LIST && !LTNetworkModule.INSTANCE.isLiveFeedConnected()) {
			startTradeScreenFeeds(true);
		}
	}

	/**
	 * Animate flipper from top to down.
	 */
	protected void animateFlipperDown() {
		// Moves the flipper's drawing down 100 pixels over 350 ms, and fillAfter keeps it there;
		// animateFlipperUp plays the reverse move from 100 back to 0. Only the drawing shifts, not
		// the layout bounds.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 100);
		anim.setDuration(350);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		mFlipper.startAnimation(anim);
	}

	/**
	 * Animate the flipper from down to top.
	 */
	public void animateFlipperUp() {
		TranslateAnimation anim = new TranslateAnimation(0, 0, 100, 0);
		anim.setDuration(350);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		mFlipper.startAnimation(anim);
	}

	/**
	 * Load the web view.
	 */
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// A load at 100% reveals the WEB_VIEW child. Any lower progress shows GAUGE as a
				// loading screen and stops the trade feed; the GAUGE check keeps the many progress
				// ticks from disconnecting the feed again each time.
				if (progress == 100) {
					mFlipper.setDisplayedChild(MainWindow.WEB_VIEW);
				} else {
					if (mFlipper.getDisplayedChild() != MainWindow.GAUGE) {
						startTradeScreenFeeds(false);
						mFlipper.setDisplayedChild(MainWindow.GAUGE);
					}
				}
			}

			/**
			 * Display alert from the web
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true tells the WebView the app shows the alert itself. The page's
				// script waits until result.confirm() runs in the OK handler. mWebdialog is kept
				// so that handler can dismiss it.
				mWebdialog = new AlertDlg(MainWindow.this,
						0, message, android.R.string.ok, 0,
						0, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								result.confirm();
								mWebdialog.dismiss();
								mWebdialog = null;
							}
						}, null);
				mWebdialog.show();
				return true;
			}
		});
		mWebView.setWebViewClient(new InsideWebViewClient());
	}

	public void loadScript(String script) {
		// Runs the script inside an immediately invoked function in the current page, so
		// loadScript("a()") loads "javascript:(function() { a()})()".
		mWebView.loadUrl("javascript:(function() { " + script + "})()");
	}

	private class InsideWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// cancel() stops any page whose certificate fails, so it never loads.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto: and tel: links go to the system through ACTION_VIEW, and every other URL
			// loads in this same WebView. Returning true marks the navigation as handled here.
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

	}

	private void initHeader() {
		mBalanceTV = (TextView) findViewById(R.id.balance);
		mDateTV = (TextView) findViewById(R.id.date);
		mTimeTV = (TextView) findViewById(R.id.time);
		mBalanceTV.setText(LTUser.INSTANCE.currencySymbol
				+ String.valueOf(LTUser.INSTANCE.balance));

		mTitleFlipper = (ViewFlipper) findViewById(R.id.title_flipper);
		// The title text is looked up inside the title flipper, whose TITLE_TEXT child holds it.
		mTitle = (TextView) mTitleFlipper.findViewById(R.id.title);
	}

	protected void initToolbar() {

		mBackButton = (ImageButton) findViewById(R.id.back);
		// The back button starts hidden; hideMenu shows it and showMenu hides it again. Every
		// toolbar button, along with left and right, routes to onClick.
		mBackButton.setVisibility(View.GONE);
		mBackButton.setOnClickListener(this);
		mLeftbtn = (Button) findViewById(R.id.leftBtn);
		mLeftbtn.setOnClickListener(this);
		mLeftbtn.setText(R.string.AnyoptionAppDelegate_10);
		mRightbtn = (Button) findViewById(R.id.rightBtn);
		mRightbtn.setOnClickListener(this);
		mRightbtn.setText(R.string.AnyoptionAppDelegate_11);

		((TextView) findViewById(R.id.trade_text))
				.setText(R.string.AnyoptionAppDelegate_0);
		((TextView) findViewById(R.id.myaccount_text))
				.setText(R.string.AnyoptionAppDelegate_1);
		((TextView) findViewById(R.id.myoption_text))
				.setText(R.string.AnyoptionAppDelegate_2);
		((TextView) findViewById(R.id.deposit_text))
				.setText(R.string.AnyoptionAppDelegate_3);
		((TextView) findViewById(R.id.pe_text))
				.setText(R.string.AnyoptionAppDelegate_5);
		((TextView) findViewById(R.id.assetIndex_text))
				.setText(R.string.AnyoptionAppDelegate_4);
		((TextView) findViewById(R.id.help_text))
				.setText(R.string.AnyoptionAppDelegate_6);
		((TextView) findViewById(R.id.info_text))
				.setText(R.string.AnyoptionAppDelegate_7);

		((Button) findViewById(R.id.trade)).setOnClickListener(this);
		((Button) findViewById(R.id.myaccount)).setOnClickListener(this);
		((Button) findViewById(R.id.myoption)).setOnClickListener(this);
		((Button) findViewById(R.id.deposit)).setOnClickListener(this);
		((Button) findViewById(R.id.pe)).setOnClickListener(this);
		((Button) findViewById(R.id.assetIndex)).setOnClickListener(this);
		((Button) findViewById(R.id.help)).setOnClickListener(this);
		((Button) findViewById(R.id.info)).setOnClickListener(this);
	}

	protected void showLRButtons(boolean shouldShow) {

		if (shouldShow) {
			// The right button's text is reapplied from rightTxtBtn on every show, because that
			// text decides its action in onClick. INVISIBLE, unlike GONE, keeps both buttons'
			// space in the layout.
			mRightbtn.setText(rightTxtBtn);

			mLeftbtn.setAnimation(AnimationUtils.loadAnimation(MainWindow.this,
					android.R.anim.fade_in));
			mRightbtn.setAnimation(AnimationUtils.loadAnimation(
					MainWindow.this, android.R.anim.fade_in));
			
			mRightbtn.setVisibility(View.VISIBLE);
			mLeftbtn.setVisibility(View.VISIBLE);
		} else {
			mLeftbtn.setAnimation(AnimationUtils.loadAnimation(MainWindow.this,
					android.R.anim.fade_out));
			
			mRightbtn.setAnimation(AnimationUtils.loadAnimation(
					MainWindow.this, android.R.anim.fade_out));
			
			mRightbtn.setVisibility(View.INVISIBLE);
			mLeftbtn.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (mLastView != id) {
			// Any tap except back drops the current screen object. Back keeps it so onBackPressed
			// can give it the key first.
			if (id != R.id.back) {
				genericTable = null;
				genericList = null;
			}

			switch (id) {
			case R.id.back:
				onBackPressed();
				break;

			case R.id.rightBtn:
				// The right button's visible text picks its role. The default text opens the
				// how-to-trade page in an external browser; the URL is the HTML resource filled
				// with the feed server, HTTP port, skin language, "Help/" and "howtotrade". Any
				// other text returns to the trade view.
				if (mRightbtn.getText().equals(
						getString(R.string.AnyoptionAppDelegate_11))) {// How to
																		// trade

					String lang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];

					String ip = getString(R.string.LiveFeedServer);
					String html = getString(R.string.HTML, ip,
							getString(R.string.HTTPPort), lang, "Help/",
							"howtotrade");

					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(html));
					startActivity(browserIntent);

				} else {
					mRightbtn.setText(R.string.AnyoptionAppDelegate_11);
					showTradeView();
				}
				break;
			case R.id.leftBtn:
				// Opens the expiry-today screen sliding from the top and stops the feed; this
				// activity's onResume restarts it if the trade list is still showing.
				Intent intent = new Intent(this, ExpiryTodayActivity.class);
				startActivity(intent);
				startTradeScreenFeeds(false);
				overridePendingTransition(R.anim.slide_top_to_bottom, 0);
				break;

			// Toolbar
			case R.id.trade:
				// Every panel entry follows this pattern: close the panel with animation and
				// switch content only in onPanelClosed, so the swap waits until the panel is fully
				// closed. setTitleAndShowLRButtons then clears the listener so a later close does
				// not run it again.
				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_11;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
						showTradeView();
						setTitleAndShowLRButtons(TITLE_LOGO);
					}
				});
				break;
			case R.id.myaccount:
				FlurryAgent.logEvent("MyAccount");

				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
					// The flipper child is shown before the screen object is built, so the object
					// works on the view already in front.
					mFlipper.setDisplayedChild(GENERIC_LIST);
						genericList = new MyAccount(MainWindow.this);
						startTradeScreenFeeds(false);
						setTitleAndShowLRButtons(TITLE_TEXT);

					}
				});
				break;
			case R.id.myoption:
				FlurryAgent.logEvent("MyOption");

				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
						
						mFlipper.setDisplayedChild(MY_OPTION);
						genericTable = new MyOption(MainWindow.this);
						setTitleAndShowLRButtons(TITLE_TEXT);
						startTradeScreenFeeds(false);
					}
				});
				break;
			case R.id.deposit:
				// Deposit does not close the panel itself: loadWebView does that when the panel is
				// open. The URL is the HTMLSecure resource filled with server, HTTPS port and
				// language, plus "&sessionId=" and the user's session id. During loading the
				// chrome client shows GAUGE, then WEB_VIEW. Since mLastView is stored, a second
				// deposit tap does not reload.
				FlurryAgent.logEvent("Deposit");
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				startTradeScreenFeeds(false);
				mLastView = id;
				String lang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
				String ip = getString(R.string.LiveFeedServer);
				String html = getString(R.string.HTMLSecure, ip,
						getString(R.string.HTTPSPort), lang);

				loadWebView(html + "&sessionId="
						+ LTUser.INSTANCE.sessionId);

				break;
			case R.id.pe:
				FlurryAgent.logEvent("Past Expiry");
				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
						mFlipper.setDisplayedChild(PAST_EXPIRY);
						genericTable = new PastExpiry(MainWindow.this);
						setTitleAndShowLRButtons(TITLE_TEXT);
						startTradeScreenFeeds(false);
					}
				});
				break;
			case R.id.assetIndex:
				FlurryAgent.logEvent("Asset Index");

				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
			            
						mFlipper.setDisplayedChild(GENERIC_LIST);
						genericList = new AssetIndexList(MainWindow.this);
						startTradeScreenFeeds(false);
						setTitleAndShowLRButtons(TITLE_TEXT);
					}
				});
				break;
			case R.id.help:
				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
						mFlipper.setDisplayedChild(GENERIC_LIST);
						genericList = new Help(MainWindow.this);
						startTradeScreenFeeds(false);
						setTitleAndShowLRButtons(TITLE_TEXT);
					}
				});

				break;
			case R.id.info:
				mLastView = id;
				rightTxtBtn = R.string.AnyoptionAppDelegate_12;
				mMenuPanel.setOpen(false, true);
				mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {
					public void onPanelOpened(Panel panel) {
					}

					public void onPanelClosed(Panel panel) {
						mFlipper.setDisplayedChild(GENERIC_LIST);
						genericList = new Info(MainWindow.this);
						startTradeScreenFeeds(false);
						mMenuPanel.setOnPanelListener(null);
						setTitleAndShowLRButtons(TITLE_TEXT);
					}
				});
				break;
			}

		}
	}

	private void setTitleAndShowLRButtons(int titleChild) {
		// Clears the one-shot panel listener, picks the title child and shows both side buttons at
		// once, without the fades that showLRButtons plays.
		mMenuPanel.setOnPanelListener(null);
		mTitleFlipper.setDisplayedChild(titleChild);
		mLeftbtn.setVisibility(View.VISIBLE);
		mRightbtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Popup toolbar, then hide menu and load url.
	 * 
	 * @param html
	 *            the page to load
	 */
	public void popupToolbarAndHide(final String html) {
		// With the panel open, the flipper is animated back up and loading and hiding wait for the
		// close to finish; otherwise both happen at once. A null html only hides the menu.
		if (mMenuPanel.isOpen()) {
			mMenuPanel.setOpen(false, true);// Pop toolbar
			animateFlipperUp();
			mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {

				public void onPanelOpened(Panel panel) {
				}

				public void onPanelClosed(Panel panel) {
					if (null != html) {
						loadWebView(html);
					}
					hideMenu();
					mMenuPanel.setOnPanelListener(null);
				}
			});
		} else {
			if (null != html) {
				loadWebView(html);
			}
			hideMenu();
		}
	}

	public void hideMenu() {
		// Detail mode: the side buttons go invisible, the panel is removed from the layout and
		// back becomes the way out; showMenu undoes each step.
		mLeftbtn.setVisibility(View.INVISIBLE);
		mRightbtn.setVisibility(View.INVISIBLE);
		mMenuPanel.setVisibility(View.GONE);
		mBackButton.setVisibility(View.VISIBLE);
	}

	public void showMenu() {
		mLeftbtn.setVisibility(View.VISIBLE);
		mRightbtn.setVisibility(View.VISIBLE);
		mMenuPanel.setVisibility(View.VISIBLE);
		mBackButton.setVisibility(View.GONE);
	}

	/**
	 * Load url inside the web view.
	 * 
	 * @param url
	 *            the link for the page
	 */
	public void loadWebView(final String url) {
		// isShown is false once hideMenu has made the panel GONE, so in that state the URL loads
		// at once even if the panel was left open.
		if (mMenuPanel.isShown() && mMenuPanel.isOpen()) {
			mMenuPanel.setOpen(false, true);// Pop toolbar

			mMenuPanel.setOnPanelListener(new Panel.OnPanelListener() {

				public void onPanelOpened(Panel panel) {
				}

				public void onPanelClosed(Panel panel) {
					mWebView.getSettings().setJavaScriptEnabled(true);
					mWebView.loadUrl(url);
					mMenuPanel.setOnPanelListener(null);
					// Only the deferred path shows the side buttons again; the immediate path
					// leaves them as they were.
					mLeftbtn.setVisibility(View.VISIBLE);
					mRightbtn.setVisibility(View.VISIBLE);
				}
			});
		} else {
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(url);
			mMenuPanel.setOnPanelListener(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The hardware menu key toggles the panel and still passes the event to the
			// superclass.
			mMenuPanel.setOpen(!mMenuPanel.isOpen(), true);
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Back does nothing while GAUGE shows. On the trade or no-trading screen it stops the
		// ticker and the clock, then quits through super. Elsewhere it returns to trade unless the
		// screen object consumes the key: for example, after deposit both screen objects are null,
		// so back goes straight to trade.
		if (mFlipper.getDisplayedChild() != GAUGE) {
			if (mFlipper.getDisplayedChild() != TRADE_LIST
					&& mFlipper.getDisplayedChild() != NO_TRADING) {
				if ((genericList == null && genericTable == null)
						|| (genericTable != null && !genericTable
								.onBackPressed())
						|| (genericList != null && !genericList.onBackPressed())) {
					mRightbtn.setText(R.string.AnyoptionAppDelegate_11);
					showTradeView();
				}
			} else {
				if (mTicker != null)
					mTicker.onDestroy();
				if (mHandler != null) {
					mHandler.removeCallbacks(mTimer);
				}
				super.onBackPressed();// Quit
			}
		}
	}

	/**
	 * Display the trading view.
	 */
	private void showTradeView() {
		// Restarts the feed, sets the logo title and stores the trade id in mLastView, so a later
		// trade tap is ignored. NO_TRADING is shown instead of the list when
		// LTMarket.hasOpenMarkets() is false.
		startTradeScreenFeeds(true);
		mTitleFlipper.setDisplayedChild(TITLE_LOGO);
		mLastView = R.id.trade;
		if (!LTMarket.hasOpenMarkets()) {
			mFlipper.setDisplayedChild(MainWindow.NO_TRADING);
		} else {
			mFlipper.setDisplayedChild(MainWindow.TRADE_LIST);
		}
		genericTable = null;
		genericList = null;
	}

	/**
	 * Start / Stop the live feed
	 */
	private void startTradeScreenFeeds(boolean shouldStart) {
		// Stopping disconnects the feed and unregisters both pool listeners. Starting registers
		// them first, then starts the feed and sends an opportunities request with the cookies
		// stored in the database.
		if (!shouldStart) {
			LTNetworkModule.INSTANCE.disconnectLiveFeed();
			((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).removeAssetListener((OptionrallyActivity) this);
			((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).removeMarketListener((OptionrallyActivity) this);
	
		} else {
	          ((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addAssetListener((OptionrallyActivity) this);
	          ((OptionsAssetPool) BinaryApp.getInstance().mAssetPool).addMarketListener((OptionrallyActivity) this);
			  LTNetworkModule.INSTANCE.startLiveFeed(this);
			  ArrayList<Cookie> data = BinaryApp.getInstance().getDBManager().getCookies();
			 BinaryApp.getInstance().mAssetPool.sendOpportunitiesRequest(data);
		}
	}

	/**
	 * Set the error message.
	 * 
	 * @param errResId
	 *            the error message resource id
	 */
	public void setErrorMsg(int errResId) {
		// Keeps the resolved string, not the id, so readers of mErrorMessage need no Context.
		mErrorMessage = this.getString(errResId);
	}

	/**
	 * Set the error message.
	 * 
	 * @param errMsg
	 *            the error message
	 */
	public void setErrorMsg(String errMsg) {
		mErrorMessage = errMsg;
	}

	/**
	 * Set message
	 * 
	 * @param dlgMsg
	 *            the message
	 */
	public void setMessage(int dlgMsg) {
		mDialogMessage = this.getString(dlgMsg);
	}

	/**
	 * Set the new title for the list and show the title screen
	 */
	public void setNewTitle(CharSequence c) {
		mTitle.setText(c);
		// Setting a title always switches the header to the text child, even on the trade screen.
		mTitleFlipper.setDisplayedChild(TITLE_TEXT);
	}

	/**
	 * Display the view on the position givens
	 * 
	 * @param view
	 *            the flipper view
	 */
	public void setDisplayedChild(int view) {
		if (mFlipper.getDisplayedChild() != view) {// Check not the same view
			mFlipper.setDisplayedChild(view);

		}
	}

	/**
	 * Return the current view
	 * 
	 * @return the index of the view
	 */
	public int getDisplayedChild() {
		return mFlipper.getDisplayedChild();

	}
}
