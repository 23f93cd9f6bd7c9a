/*
 * Shows the user's purchased options as a paged list screen built on GeneralRequestTable. The
 * constructor wires the date, asset and submit buttons and a state toggle, sets a default date
 * range, attaches a TableAdapter over an empty list and fires the first request. The base class
 * drives each request through the overrides here: prepareXMLObject builds an LTGetPositions query
 * from the dates, asset, toggle and paging row, getParser supplies the parser, and addItem,
 * clearList and removeLastItem feed results into the adapter. Tapping a row either pages in more
 * results or opens MyOptionDetails, and onBackPressed brings this list back from any other
 * displayed child.
 */
package com.quavivel.binary.ui.screens.myoptions;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavivel.R;
import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.data.xml.LTGetPositions;
import com.quavivel.binary.data.xml.LTMyOptionsParser;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.binary.ui.screens.GeneralRequestTable;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyOption extends GeneralRequestTable implements AdapterView.OnItemClickListener {

	/**
	 * Backs the ListView; every row added by addItem ends up here.
	 */
	private TableAdapter 	mAdapter;
	/**
	 * Its checked state picks which positions are requested and is passed to LTGetPositions as two
	 * opposite flags.
	 */
	private ToggleButton	mState;
	
	public MyOption(MainWindow activity) 
	{
		super(activity);
		
		mFromDate = (Button)activity.findViewById(R.id.from);
		mFromDate.setOnClickListener(this);
		mToDate = (Button)activity.findViewById(R.id.to);
		mToDate.setOnClickListener(this);
		mAssetChooser = (Button)activity.findViewById(R.id.asset_chooser);
		mAssetChooser.setOnClickListener(this);
		mSubmit = (Button)activity.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mState = (ToggleButton)activity.findViewById(R.id.state);
		// Called once here so the toggle's look matches its initial checked state before any
		// click.
		setSwitcher();
		mState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick (View v)
			{
				setSwitcher ();
			}
		});
		
		// Saved because mMonth is moved back one month for the from date and must be restored for
		// the to date.
		int		currentMonth = mMonth;
		
		if (mFromDate != null)
		{
			// Months run 0 to 11, so month 0 of year Y wraps to month 11 of year Y-1.
			if (mMonth == 0)
			{
				mMonth = 11;
				mYear -= 1;
			}
			else
				mMonth -= 1;
			
			mFromDate.setText(updateDisplay());
			// Stored for prepareXMLObject, which turns it into a Date for the query.
			mFromDateToSend = dateToSend();
		}
		
		if (mToDate != null)
		{
			mMonth = currentMonth;

			// When the month was 0 the year was decreased above, so adding one restores the
			// original year for the to date.
			if (mMonth == 0)
			{
				mYear += 1;
			}
			mToDate.setText(updateDisplay());
			mToDateToSend = dateToSend();
		}
		
		// Starts empty; rows arrive later through addItem.
		ArrayList<LTPurchasedOpportunity> array = new ArrayList<LTPurchasedOpportunity>();
		mAdapter = new TableAdapter(activity, R.layout.my_option_cell, array);
		mListView = (ListView)activity.findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_2);
		activity.setNewTitle(mTitle);
		
       	// Loads the first page with the default range and toggle state.
       	requestTask();
	}
	
	/**
	 * Toggle skin for each state. The Arabic and Hebrew skins put the label on the opposite side from
	 * every other skin.
	 */
	private void setSwitcher () 
	{
		MainWindow act = myActivity.get();
		
		if (mState.isChecked())
		{
			mState.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.btn_toggle_on));
			if (LibraDefinitions.mSkinId == LibraDefinitions.Arabic || LibraDefinitions.mSkinId == LibraDefinitions.Hebrew)
				mState.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			else
				mState.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		else
		{
			mState.setBackgroundDrawable(act.getResources().getDrawable(R.drawable.btn_toggle_off));
			if (LibraDefinitions.mSkinId == LibraDefinitions.Arabic || LibraDefinitions.mSkinId == LibraDefinitions.Hebrew)
				mState.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			else
				mState.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	public LTXmlObject prepareXMLObject()
	{
		// The asset button's text doubles as the asset filter; "All Assets" in any letter case
		// keeps marketId at 0, otherwise the id is looked up by that name in the database.
		String			marketName = mAssetChooser.getText().toString();
		int				marketId = 0;
		if (!marketName.equalsIgnoreCase("All Assets"))
		{
    		BinaryDBManager binaryDBManager = (BinaryDBManager)BinaryApp.getInstance().getDBManager();
    		marketId = binaryDBManager.getMarketID(marketName);
		}
		
		// startRow and RECORDS_TO_REQUEST page the query; the two toggle flags are always
		// opposite, so exactly one is true.
		return new LTGetPositions(new Date(mFromDateToSend), new Date(mToDateToSend), mState.isChecked(), !mState.isChecked(), marketId, startRow, RECORDS_TO_REQUEST);
	}
	
	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#getMsgId()
	 */
	@Override
	public int getMsgId()
	{
		// The message id comes from an integer resource, not a constant.
		return myActivity.get().getResources().getInteger(R.integer.GetPositionsMsgId);
	}

	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#addItem(java.lang.Object)
	 */
	@Override
	public void addItem(Object obj)
	{
		// A String becomes a row holding only that text as its asset name; onItemClick recognises
		// the paging row by that name. Any other object is cast directly and must be an
		// LTPurchasedOpportunity.
		LTPurchasedOpportunity opp;
		
		if (obj instanceof String)
		{
			opp = new LTPurchasedOpportunity();
			opp._assetName = (String)obj;
		}
		else
			opp = (LTPurchasedOpportunity)obj;
		
		mAdapter.add(opp);
	}

	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#getZeroErrorMessage()
	 */
	@Override
	public int getZeroErrorMessage()
	{
		 return R.string.LTMyOptionsVC_13;
	}

	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#clearList()
	 */
	@Override
	public void clearList()
	{
		mAdapter.clear();
	}
	
	@Override
	public int getLoadingMsg()
	{
		return R.string.LTMyOptionsVC_16; 
	}

	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#getParser()
	 */
	@Override
	public LTXmlParser getParser()
	{
		return new LTMyOptionsParser();
	}

	/**
	 * Renders rows through a ViewHolder stored as each view's tag, so a recycled row skips
	 * findViewById.
	 */
	private final class TableAdapter extends ArrayAdapter<LTPurchasedOpportunity> {

		class ViewHolder
		{
			TextView 		asset;
			TextView		value;
			TextView		opened;
			TextView		settled;
			TextView		amount;
			ImageView 		callput;
			LinearLayout	layout;
		}
		private Context mContext;
		private SimpleDateFormat  formatter;

		public TableAdapter(Context context, int textViewResourceId, List<LTPurchasedOpportunity> array)
		{
			super(context, textViewResourceId, array);
			mContext = context;
			// Fixed pattern "dd/MM/yy HH:mm" with Locale.US, so opened and settled times look the
			// same on every device locale.
			formatter = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);
		}

		@Override
		public void remove (LTPurchasedOpportunity object)
		{
			super.remove (object);
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			ViewHolder	holder;
			
			// Only a fresh view is inflated and has its children looked up; a recycled one reuses
			// the holder in its tag.
			if (convertView == null)
			{
				LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inf.inflate(R.layout.my_option_cell, null);
				holder = new ViewHolder();
				holder.asset = (TextView)convertView.findViewById(R.id.asset);
				holder.value = (TextView)convertView.findViewById(R.id.value);
				holder.opened = (TextView)convertView.findViewById(R.id.opened);
				holder.settled = (TextView)convertView.findViewById(R.id.setteled);
				holder.amount = (TextView)convertView.findViewById(R.id.amount);
				holder.callput = (ImageView)convertView.findViewById(R.id.type);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.level_layout);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			
			LTPurchasedOpportunity opp = getItem(position);
			holder.asset.setText(opp._assetName);
			// Rows without a purchase level (e.g. the "more" row) show only the asset name
			if (opp._purchaseLevel != 0)
			{
				holder.layout.setVisibility(View.VISIBLE);
				holder.opened.setVisibility(View.VISIBLE);
				holder.settled.setVisibility(View.VISIBLE);
				holder.amount.setVisibility(View.VISIBLE);
				
				holder.value.setText(String.valueOf(opp._purchaseLevel));
				String settled = formatter.format(opp._settledAt.getDate());
				String opened = formatter.format(opp._purchasedAt.getDate());
				
				holder.opened.setText(opened);
				holder.settled.setText(settled);
				// Two decimals with the currency symbol in front, so an amount of 12.5 shows as
				// the symbol followed by "12.50".
				holder.amount.setText(LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._amount));
				
				// Type 0 shows the call icon; any other value shows the put icon.
				holder.callput.setImageResource(opp._type == 0 ? R.drawable.mo_call : R.drawable.mo_put);
			}
			else
			{
				// Hiding is required because a recycled view may still show fields from an earlier
				// full row.
				holder.layout.setVisibility(View.GONE);
				holder.opened.setVisibility(View.GONE);
				holder.settled.setVisibility(View.GONE);
				holder.amount.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}

	@Override
	public void onItemClick (AdapterView<?> adapter, View view, int pos, long id)
	{
		MainWindow	act = myActivity.get();
		LTPurchasedOpportunity item = (LTPurchasedOpportunity)adapter.getItemAtPosition(pos);
		// A row whose asset name equals the General_16 string is the paging row, not a real
		// option.
		if (item._assetName.equals(act.getString(R.string.General_16)))
		{
			// With 20 rows, the last being the paging row, the next request starts at row 19, the
			// count of real rows.
			startRow = mAdapter.getCount() - 1;

			requestTask();
		}
		else
		{
			// Constructing the details screen switches the displayed child and fills it; no
			// reference is kept.
			new MyOptionDetails (act, (LTPurchasedOpportunity)adapter.getItemAtPosition(pos));
			
			act.popupToolbarAndHide(null);
		}
	}

	/* (non-Javadoc)
	 * @see com.quavivel.binary.ui.screens.GeneralRequestTable#removeLastItem()
	 */
	@Override
	protected void removeLastItem()
	{
		// Drops the final row and needs at least one row present.
		mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));
	}

	@Override
	public boolean onBackPressed()
	{
		MainWindow act = myActivity.get();
		boolean	consumed = false;

		// Back is consumed only when another child, such as the details list, is on screen; on the
		// list itself it returns false so the caller handles it.
		if (act.getDisplayedChild() != MainWindow.MY_OPTION)
		{
			act.setDisplayedChild(MainWindow.MY_OPTION);
			act.showMenu();
			act.setNewTitle(mTitle);
			consumed = true;
		}
		
		return consumed;
	}
}
