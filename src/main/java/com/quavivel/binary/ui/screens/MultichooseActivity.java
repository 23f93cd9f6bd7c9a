/*
 * Builds a list of labels, together with a matching list mItems that says what each row stands
 * for, and shows them through an ArrayAdapter whose null rows are disabled and drawn as headers.
 * For expiries, each row's item is the index of an entry in the opportunity's additional expiries.
 * Otherwise the rows come from the market chooser data, folder by folder and section by section. A
 * click returns the chosen market or expiry index, together with the position the screen was
 * started with.
 */
package com.quavivel.binary.ui.screens;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.multichhoser.MultichooserData;
import com.quavivel.common.ui.LibraDefinitions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Chooser started for a result. The "new_asset" extra tells what to choose: a market for a trade
 * row, an expiry of the row's opportunity, or a market name for a filter. Markets are listed by
 * group and section, closed ones marked.
 */
public class MultichooseActivity extends ListActivity {

	private int mType;
	private int mPosition;
	/**
	 * What each row stands for: an LTMarket, the index of an expiry, or null for a header row.
	 */
	private ArrayList<Object> mItems = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BinaryApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		Intent intent = getIntent();
		mType = intent.getIntExtra("new_asset", 0);
		// This is -1 when the caller sends no position, and it is returned unchanged with the
		// result.
		mPosition = intent.getIntExtra(LTOpportunity.POSITION, -1);

		ArrayList<String> labels = new ArrayList<String>();
		if (mType == OptionrallyActivity.EXPIRY_SELECTED) {
			LTOpportunity opportunity = intent.getParcelableExtra("LTOpportunity");
			// Locale.US keeps the digits and the layout of the label the same in every language.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm , d.M.yy", Locale.US);
			for (Date expiry : opportunity._additionalExpiries) {
				// Only expiry rows are added on this path, so each row's index equals the index of
				// its expiry.
				mItems.add(mItems.size());
				labels.add(formatter.format(expiry));
			}
		} else {
			// LTMarket.loadMarketsData must have run before this, or getChooserData returns null
			// here.
			for (MultichooserData.MultichooserFolder folder : LTMarket.getChooserData().mFolders) {
				mItems.add(null);
				labels.add(folder.getName());
				ArrayList<MultichooserData.MultichooserSection> sections = folder.sections();
				// Sorts the list that sections() returned, using the sections' own ordering.
				Collections.sort(sections);
				for (MultichooserData.MultichooserSection section : sections) {
					// Sections with the default name get no header row, so their markets follow
					// the folder row directly.
					if (!section.getName().equals(MultichooserData.MultichooserFolder.MULTICHOOSER_DEFAULT)) {
						mItems.add(null);
						labels.add(section.getName());
					}
					for (Object asset : section.assets()) {
						LTMarket market = (LTMarket) asset;
						mItems.add(market);
						// A closed market shows its name placed inside the LTMarket_1 text.
						labels.add(market.getBoolean("open") ? market.getString("Name")
								: getString(R.string.LTMarket_1, market.getString("Name")));
					}
				}
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, labels) {
			@Override
			public boolean isEnabled(int position) {
				// labels and mItems are filled in step, so the same position names the same row in
				// both.
				return mItems.get(position) != null;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep recycled header views apart from ordinary rows, so getView
				// can treat a header's convertView as the TextView it inflated.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return isEnabled(position) ? 0 : 1;
			}

			/**
			 * Group and section rows take the look of a section header.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (isEnabled(position)) {
					return super.getView(position, convertView, parent);
				}
				TextView header = (TextView) (convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.list_section, parent, false));
				header.setText(getItem(position));
				return header;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent result = new Intent();
		result.putExtra(LTOpportunity.POSITION, mPosition);
		// Header rows are disabled, so the item here is either a market or an Integer.
		Object item = mItems.get(position);
		if (item instanceof LTMarket) {
			// A market goes under the new_asset key and an expiry index under pos, while POSITION
			// tells the caller which row the choice is for.
			result.putExtra("new_asset", (LTMarket) item);
		} else {
			result.putExtra("pos", (Integer) item);
		}
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
