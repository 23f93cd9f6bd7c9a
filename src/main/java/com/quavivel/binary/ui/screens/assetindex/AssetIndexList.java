/*
 * Top asset-index menu listing the group names from R.array.asset_index. Tapping a group switches
 * the main window to the header list and hides the toolbar. It then builds an AssetIndex over the
 * same names and forwards the click with R.id.assetIndex, so the group at that position is loaded.
 * Back goes to that AssetIndex first. When it declines, the index is dropped and the menu and
 * generic list come back.
 */
package com.quavivel.binary.ui.screens.assetindex;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.GenericListScreen;
import com.quavivel.binary.ui.screens.MainWindow;

public class AssetIndexList extends GenericListScreen {

	private AssetIndex mAssetIndex;

	public AssetIndexList(MainWindow activity) {
		super(activity);
		strArray = res.getStringArray(R.array.asset_index);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
				R.layout.list_item, strArray);
		mListView.setAdapter(adapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_4);
		activity.setNewTitle(mTitle);
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		MainWindow act = myActivity.get();
		act.setDisplayedChild(MainWindow.HEADER_LIST);
		act.popupToolbarAndHide(null);

		// A fresh AssetIndex is built on every tap and replaces the earlier one. It shares
		// strArray, so pos names the same group in both.
		mAssetIndex = new AssetIndex(act, strArray);
		mAssetIndex.onItemClick(adapter, v, pos, R.id.assetIndex);

		setTitle(((TextView) v).getText().toString());
	}

	public boolean onBackPressed() {
		// Back counts as handled whenever an AssetIndex exists, even when it gave up the press;
		// only the plain menu returns false to the caller.
		boolean handled = true;
		MainWindow act = myActivity.get();
		if (mAssetIndex != null) {
			if (!mAssetIndex.onBackPressed()) {
				mAssetIndex = null;
				act.showMenu();
				act.setDisplayedChild(MainWindow.GENERIC_LIST);
			}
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
