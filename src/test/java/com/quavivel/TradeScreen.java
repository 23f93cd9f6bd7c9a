package com.quavivel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quavivel.binary.ui.screens.OptionrallyActivity;

import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * What a user does on the trade screen and its menu.
 */
final class TradeScreen {

	/**
	 * Logs in as the demo user and opens the trade screen the login starts.
	 */
	static OptionrallyActivity open() throws Exception {
		return Robolectric.buildActivity(OptionrallyActivity.class, LoginTest.logIn(LoginTest.openLogin())).setup().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Opens the menu by its handle and taps a toolbar button; the screen changes once the menu has
	 * closed.
	 */
	static void choose(OptionrallyActivity main, int button) {
		main.findViewById(R.id.panelHandle).performClick();
		idle(1000);
		main.findViewById(button).performClick();
		idle(1000);
	}

	static int shown(OptionrallyActivity main) {
		return ((ViewFlipper) main.findViewById(R.id.flipper)).getDisplayedChild();
	}

	static void tapRow(OptionrallyActivity main, int list, int position) {
		shadowOf((ListView) main.findViewById(list)).performItemClick(position);
		idle(500);
	}

	static WebView webView(OptionrallyActivity main) {
		return (WebView) main.findViewById(R.id.webview);
	}

	/**
	 * The page of the web view has loaded, as the device's web engine reports it.
	 */
	static String pageLoaded(OptionrallyActivity main) {
		WebView web = webView(main);
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return shadowOf(web).getLastLoadedUrl();
	}
}
