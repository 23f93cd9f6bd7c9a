/*
 * Shows the user's banking transactions in a paged list built on GeneralRequestTable. The
 * constructor sets the date buttons to a range from one month back up to the current month, fills
 * an empty adapter and sends the first request. The overridden hooks supply the request object,
 * the message id, the parser, the loading and empty-result texts, and the list edits. A String
 * item becomes a "load more" row, and tapping it asks for the next page from the current row
 * count.
 */
package com.quavivel.binary.ui.screens.myaccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.binary.data.BankingHistoryElement;
import com.quavivel.binary.data.xml.LTBankingHistory;
import com.quavivel.binary.data.xml.LTBankingHistoryParser;
import com.quavivel.binary.ui.screens.GeneralRequestTable;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the user's banking history
 * 
 */
public class BankingHistory extends GeneralRequestTable implements AdapterView.OnItemClickListener 
{
	/**
	 * Owns the rows shown in mListView; addItem, clearList and removeLastItem all change the list
	 * through it.
	 */
	private TableAdapter mAdapter;

	@SuppressWarnings("deprecation")
	public BankingHistory(MainWindow activity)
	{
		super(activity);
		mFromDate = (Button)activity.findViewById(R.id.fromHistory);
		mFromDate.setOnClickListener(this);

		mToDate = (Button)activity.findViewById(R.id.toHistory);
		mToDate.setOnClickListener(this);
		
		mSubmit = (Button) activity.findViewById(R.id.submit_bh);
		mSubmit.setOnClickListener(this);
		// The month is saved so the "to" date can go back to it after the "from" date moves back
		// one month. Example: month 0 of year Y makes the "from" date month 11 of Y-1; the "to"
		// date then restores month 0, and the mYear++ undoes the earlier decrement, giving year Y.
		int currentMonth = mMonth;
		if (mFromDate != null)
		{
			if(mMonth == 0)
			{	
				mMonth = 11;
				mYear--;
			}
			else
				mMonth--;
			mFromDate.setText(updateDisplay());
			mFromDateToSend = dateToSend();
		}
		if (mToDate != null)
		{
			mMonth = currentMonth;
			if(mMonth == 0)
				mYear++;
			mToDate.setText(updateDisplay());
			mToDateToSend = dateToSend();
		}
		ArrayList<BankingHistoryElement> array = new ArrayList<BankingHistoryElement>();
		mAdapter = new TableAdapter( activity, R.layout.banking_history_cell, array);
		
		mListView = (ListView) activity.findViewById(R.id.list_bh);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// The first page is requested right away with the default range and the current startRow.
		requestTask();		
	}
	@Override
	protected LTXmlObject prepareXMLObject()
	{
		// The two dates are built from the millisecond values saved by dateToSend, and startRow
		// with RECORDS_TO_REQUEST picks the page.
		return new LTBankingHistory(new Date(mFromDateToSend), new Date(mToDateToSend), startRow, RECORDS_TO_REQUEST);
	}

	@Override
	protected int getMsgId() 
	{
		return myActivity.get().getResources().getInteger(R.integer.BankingHistoryMsgId);
	}

	@Override
	protected void addItem(Object item) 
	{
		// A String item becomes a row with only method set and a null date, which getView shows
		// with that label alone.
		BankingHistoryElement bh;
		
		if(item instanceof String)
		{
			bh = new BankingHistoryElement();
			bh.method = (String)item;
		}
		else
			bh = (BankingHistoryElement) item;
		mAdapter.add(bh);		
	}

	@Override
	protected int getZeroErrorMessage() 
	{
		return R.string.LTBankingHistoryVC_2;
	}
	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	@Override
	protected void clearList()
	{
		mAdapter.clear();		
	}
	@Override
	protected int getLoadingMsg() 
	{
		return R.string.LTBankingHistoryVC_1;
	}
	@Override
	protected LTXmlParser getParser() 
	{
		return new LTBankingHistoryParser();
	}
	@Override
	protected void removeLastItem()
	{
		// Drops the final row. With an empty adapter getCount()-1 is -1, so this expects at least
		// one row to be present.
		mAdapter.remove(mAdapter.getItem(mAdapter.getCount()-1));
	}
	
    /**
     * Draws each row of the history list and reuses recycled row views through a ViewHolder stored
     * in the view's tag.
     */
    private final class TableAdapter extends ArrayAdapter<BankingHistoryElement> 
    {
    	private Context mContext;
		
		public TableAdapter(Context context, int textViewResourceId, List<BankingHistoryElement> array) 
		{
			super(context, textViewResourceId, array);
			mContext = context;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A layout is inflated only when there is no recycled view; the holder kept in the tag
			// lets later calls skip findViewById.
			if (convertView == null) 
			{
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.banking_history_cell, null);
				holder = new ViewHolder();
				holder.transId = (TextView) convertView.findViewById(R.id.idBH);
				holder.transDate = (TextView) convertView.findViewById(R.id.dateOfBH);
				holder.transType = (TextView) convertView.findViewById(R.id.typeBH);
				holder.amount = (TextView) convertView.findViewById(R.id.amountBH);
				holder.method = (TextView) convertView.findViewById(R.id.methodBH);
				holder.status = (TextView) convertView.findViewById(R.id.statusBH);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			BankingHistoryElement bh = getItem(position);
			// The amount is formatted with Locale.US so the decimal mark is always a dot, for
			// example 12.5 becomes "12.50" after the currency symbol. It is set even for rows that
			// hide it.
			holder.amount.setText(LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", bh.amount) );
			
			// Every field is made visible again because a recycled view may come from a load-more
			// row, where these fields were set to GONE.
			if(bh.date != null)
			{
				holder.amount.setVisibility(View.VISIBLE);
				holder.transId.setVisibility(View.VISIBLE);
				holder.transDate.setVisibility(View.VISIBLE);
				holder.transType.setVisibility(View.VISIBLE);
				holder.method.setVisibility(View.VISIBLE);
				holder.status.setVisibility(View.VISIBLE);
				holder.transId.setText(String.valueOf(bh.transactionId));
				holder.transDate.setText(bh.date);
				holder.transType.setText(bh.transactionType);
				holder.method.setText(bh.method);
				holder.status.setText(bh.status);
			}
			else
			{
				// The load-more row shows its label, the method, in place of an amount.
				holder.amount.setVisibility(View.GONE);
				holder.transId.setVisibility(View.GONE);
				holder.transDate.setVisibility(View.GONE);
				holder.transType.setVisibility(View.GONE);
				holder.method.setVisibility(View.VISIBLE);
				holder.method.setText(bh.method);
				holder.status.setVisibility(View.GONE);
			}
			return convertView;
		}
	    
		class ViewHolder 
		{
			TextView transId;
			TextView transDate;
			TextView transType;
			TextView amount;
			TextView method;
			TextView status;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) 
	{
		MainWindow act = myActivity.get();
		BankingHistoryElement item = (BankingHistoryElement)adapter.getItemAtPosition(pos);
		// Only the row whose method text equals General_16 starts a new request. startRow is the
		// row count minus one, so with 20 data rows plus the load-more row (21 rows in all) the
		// next page starts at row 20.
		if(item.method.equals(act.getString(R.string.General_16)))
		{
			startRow = mAdapter.getCount()-1;
			requestTask();
		}
	}
	
}
