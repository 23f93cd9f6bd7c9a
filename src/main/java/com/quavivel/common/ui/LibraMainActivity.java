/*
 * Base activity that only declares ids for dialogs used by its subclasses; each id is distinct,
 * from 1 to 7.
 */
package com.quavivel.common.ui;

import android.app.Activity;

public abstract class LibraMainActivity extends Activity{

	public final static int DIALOG_PROGRESS = 1;
	public final static int DIALOG_ERROR = 2;
	public final static int DIALOG_MULTICHOOSER = 3;
	public static final int DATE_DIALOG_ID = 4;
	public static final int DIALOG_KICKOUT = 5 ;
	public static final int DIALOG_FORGOT = 6;
	public static final int DIALOG_UPDATE = 7;
	
}
