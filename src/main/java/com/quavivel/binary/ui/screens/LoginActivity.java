/*
 * Login screen for this app, built on the shared login activity. It adds analytics sessions, a
 * tutorial menu entry and a video tutorial button. After login it opens the trading screen.
 */
package com.quavivel.binary.ui.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.quavivel.R;
import com.quavivel.binary.ui.screens.wizard.WizardActivity;
import com.quavivel.common.ui.LTLoginActivity;
import com.quavivel.common.ui.QuavivelApp;

public class LoginActivity extends LTLoginActivity{  
	@Override
	protected void onStart() {		
		super.onStart();
	    // A Flurry session is started every time the activity becomes visible.
	    FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = GoogleAnalyticsTracker.getInstance();
	    // pass in the activity context and start the tracker session
	    tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    initView();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		 boolean handled = true;
	    	switch (item.getItemId()) {
			    // The tutorial item opens the wizard in a new task with the extra "wizard" set to
			    // 1.
			    case QuavivelApp.ITEM_TUTORIAL: {
			    	Intent i = new Intent(this, WizardActivity.class);
			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	i.putExtra("wizard", 1);
			    	startActivity(i);
			    	break;
			    }
		    
		    default: 
		    	// Other menu items fall through to the shared login activity's handling.
		    	handled = super.onOptionsItemSelected(item);
		    	break;
		    }
		    
		    return handled;
	}

	public void onClick(View v) {
		int id = v.getId();
		// The video button hands the 3GPP clip to whatever viewer the system picks; other clicks
		// go to the base class.
		if(id == R.id.video) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
	        Uri data = Uri.parse("http://media.example/movies/VideoTutorial_en.3gp");
	        intent.setDataAndType(data, "video/3gpp");
	        startActivity(intent);	
		} else {
			super.onClick(v);
		}
		
	}

	@Override
	public void loadFirstScreen() {
		// Called by the base class once login succeeds; it starts the trading screen in a new
		// task.
		Intent tradeintent = new Intent(LoginActivity.this,OptionrallyActivity.class);
		tradeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(tradeintent);		
	}

	@Override
	public int getColor() {
		return getResources().getColor(R.color.kOptionRallyBlue);
	}
}
