/*
 * Lists the questions of one FAQ category and loads the matching help page into the main window's
 * web view when one is tapped. mValues runs parallel to the question array, so the page key for
 * position pos is mValues[pos]. Back from the web view returns to the generic list and restores
 * the previous title. From the list itself it returns false, so FAQ can show the categories again.
 */
package com.quavivel.binary.ui.screens.help;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.GenericListScreen;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LibraDefinitions;

public class FAQSecondery extends GenericListScreen {

	/**
	 * Page keys indexed like the questions; it must be at least as long as the question array.
	 */
	String[] mValues;

	public FAQSecondery(MainWindow activity, String[] questions, String title,
			String[] values) {
		super(activity);
		strArray = questions;
		mValues = values;
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
				R.layout.list_item, strArray);
		mListView.setAdapter(arrayAdapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = title;
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		MainWindow act = myActivity.get();
		String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
		String liveFeedServer = act.getString(R.string.LiveFeedServer);
		// Fills the R.string.HTML format with server, port, the current skin's language code, the
		// "Help/" path and the tapped question's key.
		String htmlPrefix = act.getString(R.string.HTML, liveFeedServer,
				act.getString(R.string.HTTPPort), currentLang, "Help/",
				mValues[pos]);
		act.loadWebView(htmlPrefix);
		setTitle(mTitle);
	}

	public boolean onBackPressed() {
		MainWindow act = myActivity.get();
		boolean handled;
		if (act.getDisplayedChild() == MainWindow.WEB_VIEW) {
			act.setDisplayedChild(MainWindow.GENERIC_LIST);
			// With no saved title, the current title is kept.
			if (!mBackstackTitles.isEmpty()) {
				mTitle = mBackstackTitles.pop();
				act.setNewTitle(mTitle);
			}
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	
	public Dialog onCreateDialog() {
		return null;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		
	}
	
	@Override
	public void setAssetName(String assetName) {
		
	}
}
