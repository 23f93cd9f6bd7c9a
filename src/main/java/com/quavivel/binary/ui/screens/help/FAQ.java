/*
 * Lists the FAQ categories from R.array.help_faq. A tap opens an FAQSecondery with that category's
 * question titles and page keys, which come from parallel arrays such as R.array.deposit and
 * R.array.value_of_deposit. Before the switch, the current adapter is pushed onto mBackstack, so
 * setListFromStack can bring the category list back when the question screen lets go of a back
 * press. mFaqsecond holds the open question screen, and back presses reach it before this list.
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

public class FAQ extends GenericListScreen {

	/**
	 * Positions in R.array.help_faq; the order of that array must match these five values.
	 */
	private static final int DEPOSIT = 0;
	private static final int OPEN_ACCOUNT = 1;
	private static final int TRADING = 2;
	private static final int PLATFORM = 3;
	private static final int SUPPORT = 4;

	private FAQSecondery mFaqsecond;

	public FAQ(MainWindow activity, String title) {
		super(activity);
		strArray = res.getStringArray(R.array.help_faq);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity,
				R.layout.list_item, strArray);
		mListView.setAdapter(arrayAdapter);
		mListView.startLayoutAnimation();
		mListView.setOnItemClickListener(this);
		mTitle = title;
	}

	public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
		MainWindow act = myActivity.get();
		mBackstack.push((ArrayAdapter<String>) mListView.getAdapter());
		// If pos matches none of the cases, strValue stays null and strArray keeps the previous
		// labels, and these are what FAQSecondery receives.
		String[] strValue = null;
		switch (pos) {
		case DEPOSIT: {
			strArray = res.getStringArray(R.array.deposit);
			strValue = res.getStringArray(R.array.value_of_deposit);
			break;
		}

		case OPEN_ACCOUNT: {
			strArray = res.getStringArray(R.array.open_account);
			strValue = res.getStringArray(R.array.value_of_open_account);
			break;
		}

		case TRADING: {
			strArray = res.getStringArray(R.array.trading);
			strValue = res.getStringArray(R.array.value_of_trading);
			break;
		}

		case PLATFORM: {
			strArray = res.getStringArray(R.array.platform);
			strValue = res.getStringArray(R.array.value_of_platform);
			break;
		}

		case SUPPORT: {
			strArray = res.getStringArray(R.array.support);
			strValue = res.getStringArray(R.array.value_of_support);
			break;
		}
		}
		setTitle(((TextView) v).getText().toString());
		mFaqsecond = new FAQSecondery(act, strArray, mTitle, strValue);
	}

	/**
	 * While a question screen exists, back is always consumed. When the question screen declines
	 * because no page is open, the category list is restored and the reference is cleared, so the
	 * next back returns false to Help.
	 */
	public boolean onBackPressed() {
		boolean handled;
		if (mFaqsecond != null) {
			if (!mFaqsecond.onBackPressed()) {
				mFaqsecond = null;
				setListFromStack();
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
