/*
 * Top Help menu built from R.array.help. FAQ opens a nested FAQ list and saves the current adapter
 * on mBackstack. Contact us and About us each load a help page by passing its address to
 * popupToolbarAndHide, and the last entry shares the app. Back goes to the FAQ screen first while
 * one exists. Otherwise it leaves any page for the generic list, or returns false from the menu
 * itself.
 */
package com.quavivel.binary.ui.screens.help;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.GenericListScreen;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.QuavivelApp;

public class Help extends GenericListScreen {

	/**
	 * Positions in R.array.help; the array's order must match these values.
	 */
	private static final int FAQ = 0;
	private static final int CONTACT_US = 1;
	private static final int ABOUT_US = 2;
	private static final int TELL_A_FRIEND = 3;

	private GenericListScreen mFaq;

	public Help(MainWindow activity) {
		super(activity);
		strArray = res.getStringArray(R.array.help);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.list_item, strArray);
		mListView.setAdapter(adapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_6);
		activity.setNewTitle(mTitle);
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		MainWindow act = myActivity.get();
		String title = ((TextView) v).getText().toString();
		switch (pos) {
		case FAQ: {
			mBackstack.push((ArrayAdapter<String>) mListView.getAdapter());
			mFaq = new FAQ(act, title);
			act.popupToolbarAndHide(null);
			setTitle(title);
			break;
		}

		case CONTACT_US:
		case ABOUT_US: {
			// R.array.help_key replaces the menu labels in strArray and is indexed by the same
			// position, so its keys must line up with the menu; for example, pos 1 uses
			// strArray[1].
			strArray = res.getStringArray(R.array.help_key);
			String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
			String liveFeedServer = act.getString(R.string.LiveFeedServer);
			String htmlPrefix = act.getString(R.string.HTML, liveFeedServer,
					act.getString(R.string.HTTPPort), currentLang, "Help/",
					strArray[pos]);
			// The FAQ branch passes null to this call; here the page address is passed instead.
			act.popupToolbarAndHide(htmlPrefix);
			setTitle(title);
			break;
		}

		case TELL_A_FRIEND: {
			QuavivelApp.getInstance().shareApp(act);
			break;
		}

		}
	}

	public boolean onBackPressed() {
		MainWindow act = myActivity.get();
		boolean handled;
		if (mFaq != null) {
			// When FAQ declines, the menu is shown again and the Help list is restored from
			// mBackstack, and the FAQ reference is dropped.
			if (!mFaq.onBackPressed()) {
				mFaq = null;
				act.showMenu();
				setListFromStack();
			}
			handled = true;
		} else {
			// With no FAQ open, any other displayed child, such as a help page, goes back to the
			// list; already on the list, false lets the caller close Help.
			if (act.getDisplayedChild() != MainWindow.GENERIC_LIST) {
				act.setDisplayedChild(MainWindow.GENERIC_LIST);
				act.showMenu();
				if (!mBackstackTitles.isEmpty()) {
					mTitle = mBackstackTitles.pop();
					act.setNewTitle(mTitle);
				}
				handled = true;
			} else {
				handled = false;
			}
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
