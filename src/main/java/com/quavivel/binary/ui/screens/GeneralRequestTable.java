/*
 * Abstract base for paged, date-filtered request tables inside MainWindow. Subclasses supply the
 * request object, message id, parser and list operations. The submit button resets paging and
 * starts RequestTask. RequestTask sends the request off the UI thread, parses the reply and
 * streams each item back through publishProgress, with a "remove" marker to drop an earlier "more"
 * row. The date buttons share one picker: isFrom decides whether the picked day goes to the from
 * or the to fields.
 */
package com.quavivel.binary.ui.screens;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import com.quavivel.R;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public abstract class GeneralRequestTable implements View.OnClickListener {
	
	private static final String TAG = "GeneralRequestTable";
	
	public Button mAssetChooser;
	protected Button mFromDate;
	protected String mFromDateToSend;
	protected String mToDateToSend;

	protected Button mToDate;
	protected Button mSubmit;
	/**
	 * A weak reference, so the table does not keep the activity alive; get() returns null once the
	 * activity has been collected.
	 */
	protected WeakReference<MainWindow> myActivity;
	protected int mYear;
	protected int mMonth;
	protected int mDay;
	protected int startRow;
	/**
	 * True when the last page was full, so a "more" row sits at the end of the list.
	 */
	protected boolean _hasMoreRecords;
	protected String mTitle;
	/**
	 * One more than is shown. A reply with 21 records shows 20, and the extra record only signals
	 * that more exist.
	 */
	protected static final int RECORDS_TO_REQUEST = 21;
	protected ListView mListView;
	
	public GeneralRequestTable(MainWindow activity){

		myActivity = new WeakReference<MainWindow>(activity);
		
		 // get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // The month is zero-based, as Calendar returns it.
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
	}
	
	public void onClick(View v) {
		
		MainWindow act = myActivity.get();
		int viewId = v.getId();
		// resource ids are not compile-time constants here, so no switch
		if (viewId == R.id.submit || viewId == R.id.submit_pe || viewId == R.id.submit_bh) {
			// Submit starts a fresh query: the list is emptied and paging returns to the first
			// row.
			clearList();
			startRow = 0;
			_hasMoreRecords = false;
			act.setMessage(getLoadingMsg());
			act.removeDialog(MainWindow.DIALOG_PROGRESS);
			act.showDialog(MainWindow.DIALOG_PROGRESS);
			new RequestTask().execute();
		} else if (viewId == R.id.asset_chooser || viewId == R.id.asset_chooser_pe) {
			Intent intent = new Intent(act, MultichooseActivity.class);
	    	intent.putExtra("new_asset", OptionrallyActivity.ASSET_SELECTED_NAMES);
	    	act.startActivityForResult(intent, OptionrallyActivity.ASSET_SELECTED_NAMES);
	    	act.overridePendingTransition(R.anim.slide_top_to_bottom , 0);
		} else if (viewId == R.id.from || viewId == R.id.fromHistory) {
			// Records which button opened the picker, so onDateSet knows which field to update.
			isFrom = true;
			myActivity.get().showDialog(OptionrallyActivity.ASSET_SELECTED_NAMES);
		} else if (viewId == R.id.to || viewId == R.id.to_pe || viewId == R.id.toHistory) {
			isFrom = false;
			myActivity.get().showDialog(OptionrallyActivity.ASSET_SELECTED_NAMES);
		}
	}
	
	// the call back received when the user "sets" the date in the dialog
	private android.app.DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, and the two formatters add one.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			if(isFrom){
				mFromDate.setText(updateDisplay());
				mFromDateToSend = dateToSend();
			}
			else {
				mToDate.setText(updateDisplay());
				mToDateToSend = dateToSend();
			}
			
		}
		
	};
	
	protected String updateDisplay() {
	
		// Day first with no zero padding: mDay 5 and mMonth 2 give "5/3/" followed by the year.
		StringBuilder fullDate = new StringBuilder()
        .append(mDay).append("/")
        .append(mMonth + 1).append("/")
        .append(mYear);
		
		return fullDate.toString();
	}
	
	protected String dateToSend() {
		// Month first for the request: the same values give "3/5/" followed by the year.
		StringBuilder fullDate = new StringBuilder()
        .append(mMonth + 1).append("/")
        .append(mDay).append("/")
        .append(mYear);
		
		return fullDate.toString();
	}
	
	
	
	public Dialog createDateDialog() {
		
	    // The picker opens on the last picked date, or on today before any pick.
	    return new DatePickerDialog(myActivity.get(),
	    		mDateSetListener,
	                mYear, mMonth, mDay);
	}

	public void onPrepareDialog(int id, Dialog dialog) {

		((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
	}
	
	/**
	 * Unlike submit, this leaves the list, startRow and _hasMoreRecords as they are, so
	 * prepareXMLObject sees the current paging state.
	 */
	protected void requestTask()
	{
		MainWindow activity = myActivity.get();
		activity.setMessage(getLoadingMsg());
    	activity.removeDialog(MainWindow.DIALOG_PROGRESS);
		activity.showDialog(MainWindow.DIALOG_PROGRESS);
		new RequestTask().execute();
    
	}
	
	public final class RequestTask extends AsyncTask<Void, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			LTXmlObject request = prepareXMLObject();
			
			int id = getMsgId();
			
			boolean retVal = false;
			try {
				LTNetworkModule.Response res = LTNetworkModule.INSTANCE.sendXMLMessage(id, request.buildXMLString(), false);
				MainWindow act = myActivity.get();
				
				switch (res.getResponseCode())
				{
					case 200: //OK
						
						Log.i("GetPositions response= " + res);
						
						LTXmlParser responseParser = getParser();
						responseParser.createParser(responseParser);
						
						LTXmlParseResult result = responseParser.parse(res.getResponse());
						
						if (result.parsingError == null) {
							Log.i("getPositions succeded");
							int size = result.parseResult.size();
							// The flag still describes the previous page here, so its "more" row
							// is removed before new rows are added.
							if(_hasMoreRecords) {
								publishProgress("remove");
							}
							Log.i(TAG, "Got positions. number of positions=" + size);
							// Exactly 21 records means there may be more; fewer means this is the
							// last page.
							if (size < RECORDS_TO_REQUEST) {
								_hasMoreRecords = false;
							} else {
								_hasMoreRecords = true;
							}
							if (size == 0){
								act.setErrorMsg(getZeroErrorMessage());
								publishProgress();
							} else {
								if (_hasMoreRecords) {
									// The pre-decrement drops the 21st record from both the list
									// and the count, so only 20 are published.
									result.parseResult.remove(--size);
								}
								for (int i = 0; i < size; i++) {
									publishProgress(result.parseResult.get(i));
								}
								retVal = true;
							}
							
						} else {
							//opp list request failed;
							if (result.parsingError.getErrorCode() != 445){
								act.setErrorMsg(result.parsingError.getErrorMessage());
								publishProgress();
							}
						}
						break;
					case -400:
						
						// Every error path sets the message on the activity first, then sends an
						// empty publish to show it.
						act.setErrorMsg(LibraDefinitions.getTextValue(R.string.General_6));
						publishProgress();
						break;
					default: {
						act.setErrorMsg(res.getResponse());
						publishProgress();
						break;
					}
				}
			} catch (Exception e) {
				Log.e(e);
				myActivity.get().setErrorMsg(e.getLocalizedMessage());
				publishProgress();
			}
			return retVal;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			if (values != null && values.length > 0){
				// The "remove" marker is sent only when a previous "more" row needs to go.
				if (values[0].equals("remove")) {
					removeLastItem();
				} else {
					addItem(values[0]);
				}
			} else {
				MainWindow act = myActivity.get();
				act.removeDialog(MainWindow.DIALOG_PROGRESS);
				// Removing DIALOG_ERROR before showing it makes the dialog rebuild with the newly
				// set message.
				act.removeDialog(MainWindow.DIALOG_ERROR);
				act.showDialog(MainWindow.DIALOG_ERROR);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			MainWindow act = myActivity.get();
			act.removeDialog(MainWindow.DIALOG_PROGRESS);
			if (_hasMoreRecords) {
				// The "more" row is a String added after every real item, so removeLastItem can
				// drop it before the next page.
				addItem(act.getString(R.string.General_16));
			}
		}
		
	}

	protected abstract void removeLastItem();

	/**
	 * Receives parsed records, and the "more" row text as a String.
	 */
	protected abstract void addItem(Object object);

	protected abstract LTXmlParser getParser();

	protected abstract int getMsgId();

	protected abstract LTXmlObject prepareXMLObject();

	protected abstract int getLoadingMsg();

	public abstract boolean onBackPressed();

	protected abstract int getZeroErrorMessage();

	protected abstract void clearList();
	
	private boolean isFrom;
	
}
