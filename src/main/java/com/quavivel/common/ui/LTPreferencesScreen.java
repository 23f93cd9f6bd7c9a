/*
 * Preference screen that shows the chosen language as its summary along with the app version. A
 * language change shows a spinner dialog, applies the language on a worker thread, and then closes
 * the dialog and the screen on the main thread.
 */
package com.quavivel.common.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.quavivel.R;
import com.quavivel.common.utils.DeviceProperties;

public class LTPreferencesScreen extends PreferenceActivity {

	private int mNewLang;
	private String mLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QuavivelApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);

		addPreferencesFromResource(R.xml.preferences);

		// Get the custom preference
		ListPreference list = (ListPreference) findPreference("lang_type");

		list.setSummary(list.getEntry());
		list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The stored value is an index into LTSkinIdString. Setting mLang before
				// showDialog(1) puts the new language name in the spinner text, and removeDialog
				// makes sure the dialog is rebuilt.
				mNewLang = Integer.parseInt((String) newValue);
				mLang = LibraDefinitions.LTSkinIdString[mNewLang];
				// The value is stored after this listener returns, so the summary takes the entry of
				// the new value.
				ListPreference languages = (ListPreference) preference;
				preference.setSummary(languages.getEntries()[languages.findIndexOfValue((String) newValue)]);

				removeDialog(1);
				showDialog(1);
				// setLanguage runs off the main thread; removing the dialog and finishing must
				// happen back on it.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						QuavivelApp.getInstance().setLanguage(mNewLang, true);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								removeDialog(1);
								LTPreferencesScreen.this.finish();
								
							}
						});
						
					}
				}).start();
				// Returning true accepts the change so the list stores the new value.
				return true;
			}
		});

		Preference versionPreference = findPreference("version");
		versionPreference.setSummary(getString(R.string.version_summary, DeviceProperties.getVersionString()));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 has a dialog; any other id returns null.
		Dialog dlg = null;
		switch (id) {
		case 1:
			ProgressDialog gauge = new ProgressDialog(this);
			gauge.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			gauge.setMessage(getString(R.string.changing_language, mLang));
			gauge.setCancelable(false);

			dlg = gauge;
			break;

		default:
			break;
		}

		return dlg;
	}

}
