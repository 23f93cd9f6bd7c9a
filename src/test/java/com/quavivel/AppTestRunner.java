/*
 * Uses its own test lifecycle and class loading, so every test meets the same running stub server
 * and the same device id. The lifecycle is made before each test's application, so the server is
 * up and ANDROID_ID is set by the time the app first reads them. Before each test it marks the
 * device online, and after each test it stops the app's feed.
 */
package com.quavivel;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.QuavivelApp;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowView;

import stubserver.StubServer;

import java.lang.reflect.Method;

/**
 * Robolectric runner that starts the stub server, and gives the device an ANDROID_ID, before the
 * application starts.
 */
public class AppTestRunner extends RobolectricTestRunner {

	/**
	 * Fixed, so the app sees the same device id in every test.
	 */
	public static final String ANDROID_ID = "4f2a9c1e7b3d5a60";

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * The stub server stays outside the sandboxes, so tests of every configuration share it.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Classes in the stubserver package are not loaded by Robolectric's instrumenting loader,
		// so their static state is not made again for each sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		// Makes Robolectric build a DeviceLifecycle for each test.
		return DeviceLifecycle.class;
	}

	/**
	 * Made for each test before the application is created.
	 */
	public static class DeviceLifecycle extends DefaultTestLifecycle {
		public DeviceLifecycle() throws Exception {
			StubServer.start();
			// Set here, before the application exists, so the app's first read of ANDROID_ID gets
			// this value.
			Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, ANDROID_ID);
		}

		/**
		 * The device is online: like Android, it keeps the last connectivity broadcast for the
		 * receivers registered later.
		 */
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			ShadowView.setUseRealViewAnimations(false);
		}

		/**
		 * The app's live feed stops with the test, as with the app's process: the server stops
		 * its updates and the feed stops reading.
		 */
		@Override
		public void afterTest(Method method) {
			try {
				// Either call throws NullPointerException when the test started no feed, and the
				// catch lets the cleanup go on.
				QuavivelApp.getInstance().mAssetPool.stopSendingUpdates();
				LTNetworkModule.INSTANCE.disconnectLiveFeed();
			} catch (NullPointerException e) {
				// no feed was started
			}
			// Runs even when no feed was started, so Robolectric's own cleanup always happens.
			super.afterTest(method);
		}
	}
}
