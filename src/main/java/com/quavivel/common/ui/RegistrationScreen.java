/*
 * Shows the server's registration page in a web view with JavaScript turned on, at an address
 * built from the text values for the server, its port and the skin's language.
 */
package com.quavivel.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * New user screen: the server's registration page in a web view.
 */
public class RegistrationScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the view is made, so the screen follows the skin's language.
		QuavivelApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links and the form's submit stay inside this screen.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// The language code is looked up by skin id, so mSkinId must be a valid index into
		// LTSkinIdString.
		String lang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
		webView.loadUrl(LibraDefinitions.getTextValue("Registration", LibraDefinitions.getTextValue("LiveFeedServer"),
				LibraDefinitions.getTextValue("HTTPPort"), lang));
	}
}
