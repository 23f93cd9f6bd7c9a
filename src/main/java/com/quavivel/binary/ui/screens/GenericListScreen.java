/*
 * Abstract base for drill-down list screens inside MainWindow. The adapter and title back-stacks
 * are static, so every screen shares them. setTitle pushes the title it replaces, and
 * setListFromStack pops one adapter and one title together. Because of that pairing, each push to
 * mBackstack must be matched by a setTitle call, or titles and lists come back out of step.
 */
package com.quavivel.binary.ui.screens;

import android.app.Dialog;
import android.content.res.Resources;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavivel.R;

import java.lang.ref.WeakReference;
import java.util.Stack;

public abstract class GenericListScreen implements AdapterView.OnItemClickListener {
	
	/**
	 * Static, so the history outlives any one screen instance.
	 */
	protected static Stack<String> mBackstackTitles = new Stack<String>();
	
	protected static Stack<ArrayAdapter<String>> mBackstack  = new Stack<ArrayAdapter<String>>();
	protected ListView mListView;
	
	protected WeakReference<MainWindow> myActivity;
	protected String mTitle;
	protected String[] strArray;
	protected Resources res;
	
	public GenericListScreen(MainWindow activity){

		myActivity = new WeakReference<MainWindow>(activity);
		res = activity.getResources();
		mListView = (ListView)activity.findViewById(R.id.genericList);
		
	}
	
	public abstract void onPrepareDialog(int id, Dialog dialog);

	public abstract Dialog onCreateDialog();
	
	protected void setTitle(String title)
	{
		// The first push may be null, since mTitle starts unset.
		mBackstackTitles.push(mTitle);
		mTitle = new String(title);
		myActivity.get().setNewTitle(mTitle);
	}
	
	protected void showList(ArrayAdapter<String> arrayAdapter)
	{
		mListView.setAdapter(arrayAdapter);
	}
	
	protected void setListFromStack()
	{
		MainWindow act = myActivity.get();
		
		// The stack must not be empty: Stack.pop throws EmptyStackException otherwise.
		ArrayAdapter<String> adapter = mBackstack.pop();
		mListView.setAdapter(adapter);
		// The listener is set again because the restored adapter may have been shown under a
		// different screen's handler.
		mListView.setOnItemClickListener(this);
		mTitle = mBackstackTitles.pop();
		act.setNewTitle(mTitle);
		// Switches the activity's view flipper back to the generic list.
		act.setDisplayedChild(MainWindow.GENERIC_LIST);
	}
	
	public abstract void setAssetName(String assetName);
	
	public abstract boolean onBackPressed();
	

}
