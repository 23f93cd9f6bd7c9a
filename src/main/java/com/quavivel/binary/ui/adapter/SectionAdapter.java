/*
 * Flattens a list of named market sections into one run of rows, and maps between row positions
 * and section indexes. getItem, getPositionForSection and getSectionForPosition each walk the
 * sections in order, adding or subtracting their sizes, so each call costs one pass over the
 * sections. getView uses the two mappings to decide whether a row starts its section and should
 * show the header. The section list is kept as passed in, not copied here.
 */
package com.quavivel.binary.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.opportunities.LTMarket;

import java.util.List;

/**
 * Market rows of one asset group, in the order of their sections; each section's first row carries
 * its name in a header part. As a SectionIndexer it tells the list which section a row belongs to,
 * for the pinned header.
 */
public class SectionAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<Pair<String, List<LTMarket>>> mSections;
	/**
	 * When this is false, no row shows a header and getSections returns an empty array.
	 */
	private boolean mHasHeaders;

	public SectionAdapter(Context context, List<Pair<String, List<LTMarket>>> sections, boolean hasHeaders) {
		mContext = context;
		mSections = sections;
		mHasHeaders = hasHeaders;
	}

	@Override
	public int getCount() {
		// Sections of 2 and 3 markets give 5 rows, because headers take no rows of their own.
		int count = 0;
		for (Pair<String, List<LTMarket>> section : mSections) {
			count += section.second.size();
		}
		return count;
	}

	@Override
	public LTMarket getItem(int position) {
		// With sections of sizes 2 and 3, position 3 is not below 2, so it drops to 1 and the
		// second market of the second section is returned. A position past the end returns null.
		for (Pair<String, List<LTMarket>> section : mSections) {
			if (position < section.second.size()) {
				return section.second.get(position);
			}
			position -= section.second.size();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position itself, so ids do not stay with a market when the data
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when none is recycled, and recycled rows have their name,
			// header text and header visibility set again below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_composer, parent, false);
		}
		((TextView) convertView.findViewById(R.id.lName)).setText(getItem(position).getString("Name"));
		// The first row of each section shows the section's name above its market.
		TextView header = (TextView) convertView.findViewById(R.id.header);
		int section = getSectionForPosition(position);
		// With sections of sizes 2 and 3, row 2 falls in section 1, which starts at position 2, so
		// it shows the header, while row 3 does not.
		boolean first = mHasHeaders && getPositionForSection(section) == position;
		header.setVisibility(first ? View.VISIBLE : View.GONE);
		// The text is cleared as well, so a recycled row keeps no old section name.
		header.setText(first ? mSections.get(section).first : "");
		return convertView;
	}

	@Override
	public Object[] getSections() {
		if (!mHasHeaders) {
			return new String[0];
		}
		String[] names = new String[mSections.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mSections.get(i).first;
		}
		return names;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		int position = 0;
		// Sums the sizes of the sections before the index, so an index past the end gives the
		// total row count.
		for (int i = 0; i < sectionIndex && i < mSections.size(); i++) {
			position += mSections.get(i).second.size();
		}
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Subtracts each section's size until the position goes negative. Positions past the end
		// map to the last section, and with no sections the result is -1.
		for (int i = 0; i < mSections.size(); i++) {
			position -= mSections.get(i).second.size();
			if (position < 0) {
				return i;
			}
		}
		return mSections.size() - 1;
	}
}
