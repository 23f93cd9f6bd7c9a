/*
 * Application class for the binary-options app. It installs a BinaryDBManager and an
 * OptionsAssetPool, and fills the market table from a bundled market file chosen by skin, or from
 * a downloaded plist.
 */
package com.quavivel.binary.ui;

import com.quavivel.binary.data.OptionsAssetPool;
import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.common.ui.LibraDefinitions;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryApp extends QuavivelApp {
	
	protected static final String MARKET_FILE_PREFIX_NAME = "markets_spotoption_";

	@Override
	public void onCreate() { 
		
		// Assigned before super.onCreate(), so the manager already exists when the base class's
		// startup code runs.
		mDBManager = new BinaryDBManager(this);
		super.onCreate();
		mAssetPool = new OptionsAssetPool(this);
		

	}

	@Override
	public void updateFiles(String fileName, byte[] fileContent) {
		InputStream io = new ByteArrayInputStream(fileContent);
		
		// Only this exact file name reloads the market table; any other update is ignored.
		if(fileName.equals("MarketsSpotOption_en.plist")){
			((BinaryDBManager)mDBManager).clearMarketTable();
			((BinaryDBManager)mDBManager).fillMarketTable(io);
			
		}
		
	}


	@Override
	public void setMarket() {
		
		((BinaryDBManager)mDBManager).clearMarketTable();
		InputStream is = null;
		try {
			is = Utils.loadFile(MARKET_FILE_PREFIX_NAME + LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId], true);
		} catch (IOException e) {
			Log.e("Error loading markets", e);
		}
		// If loading failed, the table stays cleared.
		if (is != null){
			((BinaryDBManager)mDBManager).fillMarketTable(is);
		}
		
		
	}
}
