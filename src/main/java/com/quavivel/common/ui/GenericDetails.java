/*
 * Holds what the details screens share: the main window, the list they fill, a date format and an
 * adapter that shows title and value pairs.
 */
package com.quavivel.common.ui;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.ui.screens.MainWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the screens that show title and value rows in the details list.
 */
public class GenericDetails {

	/**
	 * Held weakly so that this object does not keep a closed window in memory; get() can return
	 * null.
	 */
	protected WeakReference<MainWindow> mActivity;
	protected ListView mListview;
	/**
	 * Formats day, month, two-digit year and 24-hour time, and Locale.US keeps the digits the same
	 * in every language.
	 */
	protected SimpleDateFormat mDateFormatter;

	public GenericDetails(MainWindow activity) {
		mActivity = new WeakReference<MainWindow>(activity);
		mDateFormatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);
	}

	/**
	 * One generic_details row per pair: the first is the title, the second the value.
	 */
	protected class DetailAdapter extends ArrayAdapter<Pair<String, String>> {

		public DetailAdapter(Context context, ArrayList<Pair<String, String>> data) {
			super(context, R.layout.generic_details, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row the list hands back is reused, and only its two texts are set again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.generic_details, parent, false);
			}
			Pair<String, String> item = getItem(position);
			((TextView) convertView.findViewById(R.id.detailTitle)).setText(item.first);
			((TextView) convertView.findViewById(R.id.detailValue)).setText(item.second);
			return convertView;
		}
	}
}
