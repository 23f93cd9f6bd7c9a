/*
 * Lists help topics from a string array and, when one is tapped, builds a page address from the
 * live-feed server, the HTTP port, the current skin's language string and that topic's key, then
 * hands the address to the main window to show. Back leaves the web view for the list and restores
 * the title saved before the page was opened. The dialog and asset hooks do nothing on this
 * screen.
 */
package com.quavivel.binary.ui.screens.info;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.GenericListScreen;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LibraDefinitions;

public class Info extends GenericListScreen
{

	
	public Info(MainWindow activity) {
		super(activity);
		strArray = res.getStringArray(R.array.info);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_item, strArray);
		mListView.setAdapter(adapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_7);
		activity.setNewTitle(mTitle);
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) 
	{
		MainWindow act = myActivity.get();
		// The key is taken from info_key at the same position as the tapped label in R.array.info,
		// so the two arrays must list their entries in the same order; strArray holds keys rather
		// than labels from here on.
		strArray = res.getStringArray(R.array.info_key);
		String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
		String liveFeedServer = act.getString(R.string.LiveFeedServer);
		String htmlPrefix = act.getString(R.string.HTML,liveFeedServer, act.getString(R.string.HTTPPort),  currentLang,
				"Help/", strArray[pos]);
		act.popupToolbarAndHide(htmlPrefix);
		this.setTitle(((TextView)v).getText().toString());
	}


	@Override
	public boolean onBackPressed() 
	{
		MainWindow act = myActivity.get();
		// Only the web view is handled here; returning false from the list itself leaves the back
		// press to the caller.
		if(act.getDisplayedChild() == MainWindow.WEB_VIEW)
		{
			act.setDisplayedChild(MainWindow.GENERIC_LIST);
			act.showMenu();
			if (!mBackstackTitles.isEmpty())
			{
				mTitle = mBackstackTitles.pop();
				act.setNewTitle(mTitle);
			}
			return true;
		}
		
		return false;
	}

	@Override
	public Dialog onCreateDialog() 
	{
		return null;
	}

	@Override
	public void setAssetName(String assetName) 
	{
		return;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) 
	{
		return;
	}

}
