/*
 * Shows a menu of account sections. Tapping a row switches the main window to that section's view
 * and builds the matching screen; the bonuses row builds a help-page address instead. The table
 * screens (options and banking history) are kept in genericTable, so the date-dialog and
 * asset-name hooks can be passed on to them. Back returns to the menu from any other view.
 */
package com.quavivel.binary.ui.screens.myaccount;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.GeneralRequestTable;
import com.quavivel.binary.ui.screens.GenericListScreen;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.binary.ui.screens.myoptions.MyOption;
import com.quavivel.common.ui.LibraDefinitions;

/**
 * Shows the option the user can choose from: MyOptions, Banking History, LTUser details, Bonuses, Change password
 *
 */
public class MyAccount extends GenericListScreen
{
	/**
	 * These positions must match the order of the entries in R.array.my_account, because
	 * onItemClick switches on the tapped position.
	 */
	private static final int MY_OPTION = 0;
	private static final int BANKING_HISTORY = 1;
	private static final int PERSONAL_DETAILS = 2;
	private static final int BONUSES = 3;
	private static final int CHANGE_PW = 4;
	

	/**
	 * Set only by the options and banking-history choices. The other choices leave the earlier
	 * table in place.
	 */
	protected GeneralRequestTable genericTable;
	
	
	public MyAccount(MainWindow activity) 
	{
		super(activity);
		strArray = res.getStringArray(R.array.my_account);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_item, strArray);
		mListView.setAdapter(adapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_1);
		activity.setNewTitle(mTitle);
	}

	
	@Override
	public boolean onBackPressed()
	{
		MainWindow act = myActivity.get();
		// Any view other than the menu counts as a sub-screen here, unlike Info, which checks only
		// for the web view.
		if(act.getDisplayedChild() != MainWindow.GENERIC_LIST)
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
	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) 
	{
		// htmlPrefix stays null for every choice except bonuses, yet it is passed to
		// popupToolbarAndHide in all cases.
		String htmlPrefix = null;
		MainWindow act = myActivity.get();
		switch(pos)
		{
		case MY_OPTION:
			act.setDisplayedChild(MainWindow.MY_OPTION);
			genericTable = new MyOption(act);
			break;
		case BANKING_HISTORY:
			act.setDisplayedChild(MainWindow.BANKING_HISTORY);
			genericTable = new BankingHistory(act);
			break;
		case PERSONAL_DETAILS:
			act.setDisplayedChild(MainWindow.DETAILS_LIST);
			new LTUserDetails(act);
			break;
		case BONUSES:
			strArray = res.getStringArray(R.array.help_key);
			String currentLang = LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId];
			String liveFeedServer = act.getString(R.string.LiveFeedServer);
			htmlPrefix = act.getString(R.string.HTML,liveFeedServer, act.getString(R.string.HTTPPort),  currentLang,
					"Help/", "bonus");
			break;
		case CHANGE_PW:
			act.setDisplayedChild(MainWindow.CHANGE_PW);
			new ChangePassword(act);
			break;
		}
		act.popupToolbarAndHide(htmlPrefix);
		this.setTitle(((TextView)v).getText().toString());			
	}
	
	@Override
	public Dialog onCreateDialog() 
	{
		// The date dialog comes from the active table screen. It is null if no table screen has
		// been opened yet.
		return (genericTable != null) ? genericTable.createDateDialog() : null;
	}


	@Override
	public void onPrepareDialog(int id, Dialog dialog) 
	{
		if(genericTable != null)
			genericTable.onPrepareDialog(id, dialog);		
	}

	@Override
	public void setAssetName(String assetName) 
	{
		// The chosen asset name is written into the active table's asset chooser. Nothing happens
		// if no table screen is active.
		if(genericTable != null)
			genericTable.mAssetChooser.setText(assetName);
	}
}
