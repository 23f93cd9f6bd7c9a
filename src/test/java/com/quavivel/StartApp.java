/*
 * Starts the app as a device launcher would and records the screen it ends up on. The package
 * manager's launch intent picks the first activity, which is built, given window focus and left to
 * run for two seconds of the main looper. The activity it then starts is built and runs for one
 * more second. That screen's view tree is laid out at 480 by 800, drawn into a bitmap, written as
 * a PNG, and its visible texts are printed. Shared preferences are read from a properties file
 * before launch and written back after, so they carry over from one run to the next.
 */
package com.quavivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

/**
 * Host glue that starts the app the way Android does: the application class and the launcher
 * activity from the manifest, against the stub server (AppTestRunner starts it first). It lets the splash hand over, saves a
 * picture of the screen it reached in target/screen.png, prints the texts on it and stops. The
 * device's preferences are kept in target/device between runs, as a phone keeps them.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Properties file that keeps every shared preference of the app between runs, with one
	 * "file/key" entry each.
	 */
	private static final File DEVICE = new File("target/device/preferences.properties");

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Restored before any activity exists, so the app reads the saved values when it starts.
		restorePreferences(app);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> splash = launch(launch);
		splash.windowFocusChanged(true);
		// Idling the main looper runs the work posted in that span, which lets the first activity
		// start the next one, taken below as the next started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		Activity screen = launch(shadowOf(app).getNextStartedActivity()).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View root = screen.getWindow().getDecorView();
		// Exact measure specs fix the picture at 480 by 800, whatever size the views would
		// otherwise ask for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// Quality 100 is passed for PNG, which is a lossless format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " (target/screen.png)");
		printTexts(root);
		savePreferences(app);
	}

	private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		// The intent's component names the activity class, which is loaded by reflection, and
		// setup takes it through create, start and resume.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup();
	}

	private static void printTexts(View view) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, and a view with neither text nor hint prints
			// nothing.
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				System.out.println("  " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/**
	 * Each entry is "file/key" = "type:value".
	 */
	private static void savePreferences(Application app) throws Exception {
		Properties saved = new Properties();
		// listFiles gives null when the shared_prefs folder does not exist yet, and that is read
		// as no files.
		File[] files = new File(app.getDataDir(), "shared_prefs").listFiles();
		for (File file : files == null ? new File[0] : files) {
			// The file name without ".xml" is the name that getSharedPreferences takes, and it
			// prefixes each key.
			String name = file.getName().replace(".xml", "");
			for (Map.Entry<String, ?> entry : app.getSharedPreferences(name, 0).getAll().entrySet()) {
				Object value = entry.getValue();
				// The value's simple class name, such as Boolean or Integer, goes before the colon
				// so restorePreferences can rebuild the type.
				saved.setProperty(name + "/" + entry.getKey(), value.getClass().getSimpleName() + ":" + value);
			}
		}
		DEVICE.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(DEVICE)) {
			saved.store(out, "Preferences of the device the start command runs");
		}
	}

	private static void restorePreferences(Application app) throws Exception {
		if (!DEVICE.exists()) {
			return;
		}
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(DEVICE)) {
			saved.load(in);
		}
		for (String property : saved.stringPropertyNames()) {
			// Both splits stop at the first separator, so a key containing "/" or a value
			// containing ":" stays whole.
			String[] place = property.split("/", 2);
			String[] value = saved.getProperty(property).split(":", 2);
			SharedPreferences.Editor editor = app.getSharedPreferences(place[0], 0).edit();
			if (value[0].equals("Boolean")) {
				editor.putBoolean(place[1], Boolean.parseBoolean(value[1]));
			} else if (value[0].equals("Integer")) {
				editor.putInt(place[1], Integer.parseInt(value[1]));
			} else if (value[0].equals("Long")) {
				editor.putLong(place[1], Long.parseLong(value[1]));
			} else if (value[0].equals("Float")) {
				editor.putFloat(place[1], Float.parseFloat(value[1]));
			} else {
				// String, and any type name not matched above, comes back as a string.
				editor.putString(place[1], value[1]);
			}
			// Commits each entry at once, so all values are stored before the launch reads them.
			editor.commit();
		}
	}
}
