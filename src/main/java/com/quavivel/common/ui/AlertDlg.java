/*
 * Builds an error dialog with an optional message and up to three buttons. The constructor only
 * stores its arguments; onCreate then builds the view from them. Button count comes from which
 * text resource ids are nonzero, checked in the order primary, secondary1, secondary2. A matching
 * one-, two- or three-button panel is inflated into the buttons container, and each button found
 * is given its text and a click listener.
 */
package com.quavivel.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.common.utils.Log;

/**
 * Dialog popup for showing app errors. 
 */
public class AlertDlg extends Dialog
{
	private static final String TAG = "AlertDlg";
	private int layoutResId;
	private View.OnClickListener secondaryListener;
	private View.OnClickListener primaryListener;
	private String alertMsg;
	/**
	 * A value of 0 means that button is absent; onCreate relies on this to count buttons.
	 */
	private int secondary1ButtonResId, secondary2ButtonResId, primaryButtonResId;
	private Context context;

	public AlertDlg(Context pContext, int pTitleResId,String msg, int pPrimaryButtonResId, int pSecondary1ButtonResId,int pSecondary2ButtonResId, View.OnClickListener primaryListener,View.OnClickListener secondary1Listener)
	{
		super(pContext,R.style.Libra_Theme_Dialog);
		context = pContext;
		this.layoutResId = R.layout.generic_alert_layout;
		this.primaryListener = primaryListener;
		// Only one secondary listener is kept, for secondary1; secondary2 is always given a
		// listener that just dismisses.
		this.secondaryListener = secondary1Listener;
		this.alertMsg = msg;
		this.primaryButtonResId = pPrimaryButtonResId;
		this.secondary2ButtonResId = pSecondary2ButtonResId;
		this.secondary1ButtonResId = pSecondary1ButtonResId;
		Log.i(TAG, "set alertDlgInterface");
	}

	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
		super.onWindowAttributesChanged(params);
	}

	/**
	 * Overriden method for defining the dialog view contents and handling click's on the different buttons
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, " onCreate");
		QuavivelApp.getInstance().setLanguage(LibraDefinitions.mSkinId, false);
		// requestWindowFeature must run before setContentView, since Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// setting dialog window layout
		setContentView(layoutResId);
		
		TextView msgTxt = ((TextView) findViewById(R.id.err_alert));
		if (alertMsg == null)
			msgTxt.setVisibility(View.GONE);
		else
			msgTxt.setText(alertMsg);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// A later button only counts if every earlier one is nonzero. For example, primary=5,
		// secondary1=0, secondary2=7 gives numButtons 1, so secondary2 is never shown.
		int numButtons = 0;
		
		// getting number of buttons by checking primary, secondary1, secondary2 buttons resource Id's
		if (this.primaryButtonResId != 0)
		{
			if (this.secondary1ButtonResId != 0)
			{
				if (this.secondary2ButtonResId != 0)
					numButtons = 3;
				else
					numButtons = 2;
			}
			else
				numButtons = 1;
		}
		
		// inflating the right button layout according to the number of buttons passed to the constructor
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup buttonsContainer = (ViewGroup) findViewById(R.id.buttons);
		View buttonsPanel = null;
		Button primaryButton = null, secondary1Button = null, secondary2Button = null;
		switch (numButtons)
		{
			// With no buttons, buttonsPanel stays null, so the binding steps below are skipped.
			case 0:
			{
				buttonsContainer.setVisibility(View.GONE);
				break;
			}
			case 1:
			{
				buttonsPanel = layoutInflater.inflate(R.layout.dialog_one_button, null);
				break;
			}
			case 2:
			{
				buttonsPanel = layoutInflater.inflate(R.layout.dialog_two_buttons, null);
				break;
			}
			case 3:
			{
				buttonsPanel = layoutInflater.inflate(R.layout.dialog_three_buttons, null);
				break;
			}
		}

		// link each button to it's view
		if (buttonsPanel != null)
		{
			// The panel was inflated with a null parent, so it must be attached to the container
			// here by hand.
			buttonsContainer.addView(buttonsPanel);

			// A layout may lack some of these ids; findViewById then returns null, and the null
			// checks below skip that button.
			primaryButton = (Button) buttonsPanel.findViewById(R.id.primaryButton);
			secondary1Button = (Button) buttonsPanel.findViewById(R.id.secondary1Button);
			secondary2Button = (Button) buttonsPanel.findViewById(R.id.secondary2Button);
		}

		// Needs both the view and a nonzero text id. A null primaryListener falls back to a
		// listener that only dismisses the dialog.
		if(primaryButton != null && this.primaryButtonResId != 0)
		{
			// setting button text passed by text resource Id 
			primaryButton.setText(this.primaryButtonResId);
			// setting click listener for button if passed on constructor
			if (this.primaryListener != null)
			{
				primaryButton.setOnClickListener(this.primaryListener);
			}
			// default listener for closing the dialog if no listener was passed to the constructor
			else
			{
				primaryButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.i(TAG, "primary button clicked");
						dismiss();
					}
				});
			}
		}

		// Follows the same pattern as primary, falling back to a dismissing listener when none was
		// passed.
		if( secondary1Button != null && this.secondary1ButtonResId != 0)
		{
			secondary1Button.setText(this.secondary1ButtonResId);
			if (this.secondaryListener != null)
			{
				secondary1Button.setOnClickListener(this.secondaryListener);
			}
			else
			{
				secondary1Button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Log.i(TAG, "primary button clicked");
						dismiss();
					}
				});
			}
			// Initial focus goes to secondary1 whenever it is shown, not to the primary button.
			secondary1Button.requestFocus();
		}

		if (secondary2Button != null && this.secondary2ButtonResId != 0)
		{
			secondary2Button.setText(this.secondary2ButtonResId);
			// No caller-supplied listener exists for this button, so clicking it always just
			// closes the dialog.
			secondary2Button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Log.i(TAG, "primary button clicked");
					dismiss();
				}
			});
		}
	}
}
