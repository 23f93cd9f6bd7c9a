/*
 * Shows one purchased option as label and value pairs in the details list through a DetailAdapter.
 * The constructor switches to the DETAILS_LIST child, then adds ticket id, asset, direction and
 * purchase level, and branches on isSettled. A settled option adds its closing level, both times,
 * amount and one payout chosen by comparing closing and purchase levels; an open one adds both
 * times, amount and both possible returns. MyOption.onBackPressed later switches back to the list.
 */
package com.quavivel.binary.ui.screens.myoptions;

import android.util.Pair;
import android.widget.ListView;

import com.quavivel.R;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.screens.MainWindow;
import com.quavivel.common.ui.GenericDetails;
import com.quavivel.common.ui.LTUser;

import java.util.ArrayList;
import java.util.Locale;

public class MyOptionDetails extends GenericDetails {

	/**
	 * Kept so isSettled and the row builders can read the option.
	 */
	private LTPurchasedOpportunity	_opp;

	public MyOptionDetails(MainWindow activity, LTPurchasedOpportunity opp)
	{
		super(activity);
		
		activity.setDisplayedChild(MainWindow.DETAILS_LIST);

        mListview = (ListView)activity.findViewById(R.id.detailsList);
		_opp = opp;
        ArrayList<Pair<String, String>> 	data = new ArrayList<Pair<String,String>>();

        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_3), String.valueOf(opp._ticketId)));
        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_4), opp._assetName));
        String buy = activity.getString(R.string.LTBuyOpportunityVC_4);
        // Type 0 takes the LTBuyOpportunityVC_3 text, matching the list's call icon; every other
        // type keeps the LTBuyOpportunityVC_4 text.
        if (opp._type == 0)
        	buy = activity.getString(R.string.LTBuyOpportunityVC_3);
        
        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_13), buy));
        // Decimal places come from the option's own accuracy, so accuracy 3 and level 1.23456 give
        // "1.235".
        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_5), String.format("%." + opp._purchaseLevelAccuracy + "f", opp._purchaseLevel)));
        
        if (isSettled())
        {
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_2), String.format("%." + opp._closingLevelAccuracy + "f", opp._closingLevel)));
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_6), mDateFormatter.format(_opp._purchasedAt.getDate())));
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_7), mDateFormatter.format(_opp._settledAt.getDate())));
	        String		amount = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._amount);
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_8), amount));
	        String		payout;
	        // A close strictly above the purchase level pays _returnAbove; equal or lower pays
	        // _returnBelow. Purchase 1.20 and close 1.25 selects _returnAbove.
	        if (_opp._purchaseLevel < _opp._closingLevel)
	        	payout = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._returnAbove);
	        else
	        	payout = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._returnBelow);
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_12), payout));
        }
        else
        {
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_6), mDateFormatter.format(_opp._purchasedAt.getDate())));
	        // The settlement time is shown here under a different label than in the settled
	        // branch.
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_11), mDateFormatter.format(_opp._settledAt.getDate())));
	        String		amount = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._amount);
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_8), amount));
	        amount = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._returnAbove);
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_9), amount));
	        amount = LTUser.INSTANCE.currencySymbol + String.format(Locale.US, "%.2f", opp._returnBelow);
	        data.add(new Pair<String, String> (activity.getString(R.string.LTMyOptionDetailsVC_10), amount));
        }
        
        mListview.setAdapter(new DetailAdapter(activity, data));
        
        activity.setNewTitle(activity.getString(R.string.LTMyOptionDetailsVC_1));
	}

	// An option counts as settled once it has a closing level
	private boolean isSettled() 
	{
		// A closing level of 0.1 or less, including 0, counts as not settled.
		return (_opp._closingLevel > 0.1f);
	}
}
