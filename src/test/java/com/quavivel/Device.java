/*
 * Lets tests block on the app's asynchronous work by pumping the main looper in a polling loop,
 * and read the text of the alert dialog on top; both helpers are static and keep no state.
 */
package com.quavivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.quavivel.common.ui.AlertDlg;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What tests do on the device: wait for the app's network work, and read its dialogs.
 */
final class Device {

	/**
	 * Runs the main looper until the condition holds; background tasks and the stub server run
	 * meanwhile.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 15 s limit is wall-clock time, and past it the wait fails with an AssertionError
		// rather than hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The condition is tested before each pass, so one that already holds returns without
			// idling; idling runs queued main-thread work, and the 20 ms sleep gives worker
			// threads time to deliver.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * The message of the alert dialog now showing, or null.
	 */
	static String alertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is looked at, so null comes back for an alert hidden under a
		// later dialog, for a dialog that is not an AlertDlg, or for a closed one.
		if (!(dialog instanceof AlertDlg) || !dialog.isShowing()) {
			return null;
		}
		return ((TextView) dialog.findViewById(R.id.err_alert)).getText().toString();
	}
}
