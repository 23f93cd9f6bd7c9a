/*
 * Shows a paged table of past expiry results, built on the shared request-table base class. The
 * constructor wires the date, asset and submit buttons, attaches the adapter and asks for the
 * first page. prepareXMLObject builds each request from the chosen date, the chosen asset and the
 * current page window. The base class parses the reply with LTPastExpiryParser and hands each
 * parsed object to addItem. Plain strings become name-only rows, and clicking a row whose name
 * equals the General_16 text asks for the next page.
 */
package com.quavivel.binary.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.PastExpiryElement;
import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.data.xml.LTPastExpiry;
import com.quavivel.binary.data.xml.LTPastExpiryParser;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.utils.Utils;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PastExpiry extends GeneralRequestTable implements OnItemClickListener{


	 private TableAdapter mAdapter; 

	 /**
	  * Reuses recycled cells through a ViewHolder stored in each cell's tag, so findViewById runs
	  * only when a cell is first inflated.
	  */
	 private final class TableAdapter extends ArrayAdapter<PastExpiryElement> {

	    	private Context mContext;

	    	public TableAdapter(Context context, int textViewResourceId, List<PastExpiryElement> array) {
				super(context, textViewResourceId, array);
				mContext = context;
			}	

	    	class ViewHolder {
	    		TextView asset;
	    		TextView expiryValue;
	    		TextView expiryDate;
	    	}
	    	
	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) { 
	    		ViewHolder holder;
	    	
	    		if (convertView == null) 
	    		{ 
	    			LayoutInflater inf = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			// The cell layout is inflated here, so the layout id handed to the super
	    			// constructor is not used for drawing rows.
	    			convertView = inf.inflate(R.layout.past_expiry_cell, null);
	    			holder = new ViewHolder();
	    			holder.asset = (TextView) convertView.findViewById(R.id.asset_pe);
	    			holder.expiryValue = (TextView) convertView.findViewById(R.id.exValue);
	    			holder.expiryDate = (TextView) convertView.findViewById(R.id.exDate);    			
	    			convertView.setTag(holder);
	    		} 
	    		else
	    			holder = (ViewHolder) convertView.getTag();

	    		PastExpiryElement pe = getItem(position);

	    		// Rows without an expiry date are name-only rows. Both branches set visibility
	    		// because a recycled cell may come from the other kind of row.
	    		if (pe.expiryDate != null) {
	    			holder.asset.setText(pe.assetName);
	    			holder.expiryValue.setVisibility(View.VISIBLE);
	    			holder.expiryDate.setVisibility(View.VISIBLE);
	    			holder.expiryValue.setText(Utils.trimEnd(pe.expiryLevel,'0'));
	    			holder.expiryDate.setText(pe.expiryDate);
	    		}

	    		else {
	    			holder.asset.setText(pe.assetName);
	    			holder.expiryValue.setVisibility(View.GONE);
	    			holder.expiryDate.setVisibility(View.GONE);
	    		}
	    		return convertView; 
	    	} 
	 }
	
	public PastExpiry(MainWindow activity) {
		super(activity);
		
		mToDate = (Button) activity.findViewById(R.id.to_pe);
		mToDate.setOnClickListener(this);
		mAssetChooser = (Button) activity.findViewById(R.id.asset_chooser_pe);
		mAssetChooser.setOnClickListener(this);
		mSubmit = (Button) activity.findViewById(R.id.submit_pe);
		mSubmit.setOnClickListener(this);

		// The date button shows the display form of the date, while mToDateToSend keeps the value
		// put into the request.
		if (mToDate != null) {
			mToDate.setText(updateDisplay());
			mToDateToSend = dateToSend();
		}
		
		ArrayList<PastExpiryElement> array = new ArrayList<PastExpiryElement>();
		
		mAdapter = new TableAdapter(activity, R.layout.expiry_today_cell, array);
		
		mListView = (ListView) activity.findViewById(R.id.list_pe);
		mListView.setAdapter(mAdapter);
		
		mTitle = activity.getString(R.string.AnyoptionAppDelegate_5);
		
		activity.setNewTitle(mTitle);
		mListView.setOnItemClickListener(this);

		requestTask();
	}
	
	
	@Override
	protected LTXmlObject prepareXMLObject() {
		
		// The market group is always sent as 0. The market id stays 0 when the asset button reads
		// "All Assets".
		int marketId = 0;
		int marketGroupId = 0;
		
		String marketName = mAssetChooser.getText().toString();
		
		// The comparison ignores case, so any other text is looked up as a market name in the
		// database.
		if (!marketName.equalsIgnoreCase("All Assets"))
		{
			marketId = ((BinaryDBManager) BinaryApp.getInstance().getDBManager()).getMarketID(marketName);
		}
		

		// startRow and RECORDS_TO_REQUEST set the page window, so each request asks for the next
		// block after the rows already loaded.
		return new LTPastExpiry( new Date(mToDateToSend), marketGroupId, marketId, startRow, RECORDS_TO_REQUEST);
	}


	@Override
	protected int getMsgId() {
		return myActivity.get().getResources().getInteger(R.integer.PastExpiryMsgId);
	}


	@Override
	protected void addItem(Object obj) {
		
		PastExpiryElement pe;
		
		// A string from the parser becomes a row that has only a name, with no level or date.
		if ( obj instanceof String ) {
			pe = new PastExpiryElement();
			pe.assetName = (String) obj;
		} else {
			pe = (PastExpiryElement) obj;
		}		
		
		mAdapter.add(pe);
	}


	@Override
	protected int getZeroErrorMessage() {
		return R.string.LTMyOptionsVC_13;
	}


	@Override
	protected void clearList() {
		mAdapter.clear();
	}


	@Override
	protected int getLoadingMsg() {
		return R.string.LTPastExpiryVC_2;
	}


	@Override
	protected LTXmlParser getParser() {
		return new LTPastExpiryParser();
	}


	@Override
	protected void removeLastItem() {
		// Drops the final row, the trailing name-only row that the next page replaces.
		mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));	
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}


	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		MainWindow act = myActivity.get();
		
		PastExpiryElement item = (PastExpiryElement) parent.getItemAtPosition(pos);
	    
		if (item.assetName.equals(act.getString(R.string.General_16)))
	    {
			// startRow leaves out the trailing name-only row. With 20 rows shown, 19 of them real,
			// the next request starts at 19.
			startRow = mAdapter.getCount() - 1;
	    	requestTask();
	    }
		
	}
}
